package app.core;

import android.os.DeadObjectException;
import android.os.RemoteException;

import com.google.android.gms.common.api.Status;

/**
 *  Holds the base class of API call tasks and the callback that receives their results.
 */

public class TaskHolder {

    /**
     * The basis of all concrete API calls. Delegates to the abstract method {@link
     * #doExecute(GoogleApi.Client)} and provides exception catching and result assembly.
     */
    public static abstract class ApiCallTask<R extends Result, A extends GoogleApi.Client> extends ResultHandler<R> implements ResultCallback {
        /**
         * The client key for this task.
         */
        private final GoogleApi.ClientKey<A> clientKey;
        private final GoogleApi<?> apiInstance;

        /**
         * The client is checked before the superclass sees it. The api must not be null either,
         * since getClientKey is called on it.
         */
        protected ApiCallTask(GoogleApi<?> api, GoogleApiClient googleApiClient) {
            super(Preconditions.checkNotNull(googleApiClient, "GoogleApiClient must not be null"));
            // Unchecked cast; the api's client key must be for client type A.
            this.clientKey = (GoogleApi.ClientKey<A>) api.getClientKey();
            this.apiInstance = api;
        }

        /**
         * Same mapping as elsewhere: status code 8 with the exception message.
         */
        private void handleRemoteError(RemoteException ex) {
            this.setFailedResult(new Status(8, ex.getLocalizedMessage(), null));
        }

        public final GoogleApi<?> getApi() {
            return apiInstance;
        }

        @Override
        public void onResult(Object r) {
            // Unchecked cast; the value must be an R or a ClassCastException follows.
            super.setResult((R) r);
        }

        /**
         * Called after a failed result has been set. Does nothing by default.
         */
        protected void onFailedResult(R result) {
        }

        /**
         * Returns the client key for this task.
         */
        public final GoogleApi.ClientKey<A> getClientKey() {
            return clientKey;
        }

        /**
         * Invoked to execute a specific API request.
         *
         * @param client the client to run the request on.
         * @throws RemoteException in case of a failure in the remote service.
         */
        public abstract void doExecute(A client) throws RemoteException;

        /**
         * Sets a failure result for this task.
         *  @param status the reason for the failure; must not be a success.
         */
        public final void setFailedResult(Status status) {
            // The result is set before onFailedResult runs, so overrides already see it.
            Preconditions.checkArgument(!status.isSuccess(), "Failed result must not be success");
            R r = createFailedResult(status);
            setResult(r);
            onFailedResult(r);
        }

        /**
         * Executes the request safely by catching exceptions thrown for the actual logic. For the
         * actual logic, look at {@link #doExecute(GoogleApi.Client)}.
         *
         * @param client the client to run the request on.
         */
        public final void execute(A client) throws DeadObjectException {
            // DeadObjectException is caught first because it is a RemoteException. The failure is
            // recorded and then rethrown. Runtime exceptions pass through without a failed result.
            try {
                doExecute(client);
            } catch (DeadObjectException ex) {
                handleRemoteError(ex);
                throw ex;
            } catch (RemoteException ex) {
                handleRemoteError(ex);
            }
        }
    }

    /**
     * ApiCallTask implements this type raw, so its onResult takes Object.
     */
    public interface ResultCallback<R> {
        /**
         * Called when the result is delivered.
         * @param result the result available.
         */
        void onResult(R result);
    }
}
