package app.core;

import android.support.annotation.Keep;
import java.util.concurrent.Future;

@Keep
public abstract class CancellableTask implements Cancellable {
   private boolean threaded;
   /**
    * Volatile so cancel() on another thread sees the thread recorded by run().
    */
   private volatile Thread worker;
   private final Runnable task;

   public abstract void execute();

   public abstract void onCancel();

   public CancellableTask() {
      // Remembers the running thread while execute() runs, so cancel() can interrupt it.
      this.task = new Runnable() {
         @Override
         public final void run() {
            CancellableTask.this.worker = Thread.currentThread();
            try {
               CancellableTask.this.execute();
            } finally {
               CancellableTask.this.worker = null;
            }
         }
      };
      this.threaded = false;
   }

   public CancellableTask(boolean threaded) {
      this.task = new Runnable() {
         @Override
         public final void run() {
            CancellableTask.this.worker = Thread.currentThread();
            try {
               CancellableTask.this.execute();
            } finally {
               CancellableTask.this.worker = null;
            }
         }
      };
      this.threaded = threaded;
   }

   public final Future submit() {
      return this.threaded ? TaskExecutor.submitToPool(1, this.task) : TaskExecutor.submit(this.task);
   }

   @Override
   public Object start() {
      return this.submit();
   }

   @Override
   public final void cancel() {
      this.onCancel();
      // The worker is null until the runnable starts and again once it has finished, so
      // cancelling a queued or finished task only calls onCancel().
      if (this.worker != null) {
         this.worker.interrupt();
      }

   }
}
