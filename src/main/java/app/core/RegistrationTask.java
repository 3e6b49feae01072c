package app.core;

import android.os.DeadObjectException;
import android.os.RemoteException;
import android.util.Log;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.zza;

/**
 * Base for work run against a client connection. The constructor argument is kept as statusCode.
 */
public abstract class RegistrationTask {
   public RegistrationTask(int features) {
      this.statusCode = features;
   }

   public final int statusCode;

   public abstract void execute(GoogleApiManager.ClientConnection<?> apiClient) throws DeadObjectException;
   public abstract void fail(Status status);
   public abstract void dispatch(Dispatcher dispatcher, boolean requiresToMainMsg);

   static abstract class ListenerTask extends RegistrationTask {
      /**
       * The completion source to signal.
       */
      protected final TaskCompletionSource<Void> completer;

      /**
       * Constructs a new task.
       *
       * @param features the value stored in {@link #statusCode}.
       * @param completer the completion source to signal.
       */
      public ListenerTask(int features, TaskCompletionSource<Void> completer) {
         super(features);
         this.completer = completer;
      }

      @Override
      public void dispatch(Dispatcher dispatcher, boolean requiresToMainMsg) {
         // Listener tasks have nothing to dispatch.
      }

      @Override
      public void fail(Status status) {
         completer.setException(new zza(status));
      }

      @Override
      public final void execute(GoogleApiManager.ClientConnection<?> apiClient) throws DeadObjectException {
         // DeadObjectException is a RemoteException, so it must be caught first. It fails the
         // completer and is rethrown so the caller sees the dead connection, while other remote
         // errors only fail the completer.
         try {
            doExecute(apiClient);
         } catch (DeadObjectException ex) {
            handleRemoteError(ex);
            throw ex;
         } catch (RemoteException ex) {
            handleRemoteError(ex);
         }
      }

      /**
       * Remote errors become status code 8 carrying the exception message.
       */
      private void handleRemoteError(RemoteException ex) {
         // Transform remote errors to status codes.
         Status remoteError = new Status(
            8, ex.getLocalizedMessage(), /* pendingIntent */ null);
         fail(remoteError);
      }

      /**
       * Does the actual work. Called from {@link #execute(GoogleApiManager.ClientConnection)} while
       * catching exceptions.
       *
       * @param apiClient the client connection.
       * @throws RemoteException if a remote call fails.
       */
      protected abstract void doExecute(GoogleApiManager.ClientConnection<?> apiClient) throws RemoteException;
   }

   public static final class UnregisterTask extends ListenerTask {
      /**
       * Key of the listener to unregister.
       */
      public final ApiRegistry.ListenerKey<?> listenerKey;

      /**
       * Constructs a new task for removing a registered listener.
       * @param listenerKey the key of the listener.
       * @param completer the task completion source.
       */
      public UnregisterTask(
              ApiRegistry.ListenerKey<?> listenerKey,
              TaskCompletionSource<Void> completer) {
         super(4, completer);
         this.listenerKey = listenerKey;
      }

      @Override
      public final void doExecute(GoogleApiManager.ClientConnection<?> apiClient) throws DeadObjectException {
         // Removing before acting means a repeated unregister with the same key finds nothing and
         // fails.
         ListenerRegistration registration =
                 apiClient.registrations().remove(listenerKey);
         if (registration != null) {
            registration.notifier.register(apiClient.getClient(), completer);
            registration.unregister.run();
         } else {
            // The new Exception records the caller's stack trace in the log.
            Log.wtf(
                    "UnregisterListenerTask",
                    "Received call to unregister a listener without a matching registration call.",
                    new Exception());
            // Fails the completer so the caller is not left waiting.
            completer.setException(new zza(Status.RESULT_INTERNAL_ERROR));
         }
      }
   }


   public static class CallbackTask<A extends TaskHolder.ApiCallTask<? extends Result,
           GoogleApi.Client>> extends RegistrationTask {

      public CallbackTask(int feature, A task) {
         super(feature);
         this.task = task;
      }

      protected final A task;

      @Override
      public void dispatch(Dispatcher dispatcher, boolean requiresToMainMsg) {
         dispatcher.run(task, requiresToMainMsg);
      }

      @Override
      public void fail(Status status) {
         task.setFailedResult(status);
      }

      @Override
      public void execute(GoogleApiManager.ClientConnection<?> apiClient) throws DeadObjectException {
         // ApiCallTask.execute already fails the task on remote errors; only DeadObjectException
         // reaches the caller.
         task.execute(apiClient.getClient());
      }
   }
}
