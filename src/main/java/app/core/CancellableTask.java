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
      // Remembers the running thread so cancel() can interrupt it.
      this.task = new Runnable() {
         @Override
         public final void run() {
            CancellableTask.this.worker = Thread.currentThread();
            CancellableTask.this.execute();
         }
      };
      this.threaded = false;
   }

   public CancellableTask(boolean threaded) {
      this.task = new Runnable() {
         @Override
         public final void run() {
            CancellableTask.this.worker = Thread.currentThread();
            CancellableTask.this.execute();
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
      // The worker is null until the runnable starts, so cancelling a queued task only calls
      // onCancel().
      if (this.worker != null) {
         this.worker.interrupt();
      }

   }
}
