package app.core;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.zzb;

import android.support.v4.util.ArrayMap;

import java.util.Set;

public final class AvailabilityTracker {
   /**
    * Completion source to signal on success or failure.
    */
   private final TaskCompletionSource<Void> taskCompletionSource = new TaskCompletionSource<Void>();

   /**
    * The number of APIs still waiting for a result.
    */
   private int remaining;

   /**
    * {@code true} iff a failure was encountered.
    */
   private boolean hasFailure = false;

   /**
    * The current results collected.
    */
   private final ArrayMap<ApiKey<?>, ConnectionResult> results;

   /**
    * Creates a new instance expecting one result for the key of each given source.
    * @param sources the sources whose keys are tracked.
    */
   public AvailabilityTracker(Iterable<HasApiKey<? extends GoogleApi.Options>> sources) {
      results = new ArrayMap<>();
      for (HasApiKey<? extends GoogleApi.Options> source : sources) {
         // Null marks a pending result, so getKeys also lists keys still waiting.
         results.put(source.getApiKey(), null /* initial */);
      }

      // Counts distinct keys in the results, not the number of sources passed.
      remaining  = results.keySet().size();
   }

   /**
    * Signals success - goes directly to the task completion source.
    */
   public final void signalSuccess() {
      // Completes the task directly, whatever is still pending.
      taskCompletionSource.setResult(null);
   }

   /**
    * Sets the connection result for a specific API.
    */
   public final void recordResult(ApiKey<?> key, ConnectionResult result) {
      results.put(key, result);
      // Every call counts once, even a repeated key.
      remaining--;
      if (!result.isSuccess()) {
         // Never cleared, so one failing result fails the whole task.
         hasFailure = true;
      }

      // With no keys, remaining starts at zero and only signalSuccess completes the task.
      if (remaining == 0) {
         if (hasFailure) {
            zzb error = new zzb(results);
            taskCompletionSource.setException(error);
         } else {
            taskCompletionSource.setResult(null);
         }
      }
   }
   
   /**
    * Returns the task in order to fetch the results.
    */
   public final Task<Void> getTask() {
      return taskCompletionSource.getTask();
   }

   /**
    * Returns the keys of all the checked APIs, pending or finished.
    */
   public final Set<ApiKey<?>> getKeys() {
      return results.keySet();
   }
}
