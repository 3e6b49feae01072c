/*
 * Exercises location and API client pieces without a real service: parcel round trips, a location
 * client bound to an in-test service, and a settings callback sent through its binder proxy. It
 * also covers API call tasks turning exceptions into statuses, per-key availability collection,
 * retry backoff, and whether the client executor runs tasks at the same time. Each test builds its
 * own objects; only KEY and the Call class are shared.
 */
package app.core;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.zzb;
import com.google.android.gms.internal.zzr;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.internal.FusedLocationProviderResult;
import com.google.android.gms.location.internal.IGoogleLocationManagerService;
import com.google.android.gms.playlog.internal.PlayLoggerContext;
import com.google.android.gms.signin.internal.CheckServerAuthResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesPartsTest {

    /**
     * Writes the value, rewinds, and reads it back with the creator. The assertion that the reader
     * stopped exactly at the end means a field written but not read, or read too far, fails the
     * test.
     */
    private static <T> T roundTrip(android.os.Parcelable value, android.os.Parcelable.Creator<T> creator) {
        Parcel p = Parcel.obtain();
        value.writeToParcel(p, 0);
        p.setDataPosition(0);
        T back = creator.createFromParcel(p);
        assertEquals(p.dataSize(), p.dataPosition());
        p.recycle();
        return back;
    }

    @Test
    public void safeParcelCreatorsRoundTrip() {
        // Every argument differs from the others, so two fields swapped by the writer or the
        // creator would show up in the comparison below.
        LocationRequest lr = roundTrip(new LocationRequest(1, 100, 5000L, 1000L, true, 99L, 3, 2.5f, 7L), LocationRequest.CREATOR);
        assertEquals(Arrays.asList(1, 100, 5000L, 1000L, true, 99L, 3, 2.5f, 7L),
                Arrays.<Object>asList(lr.getVersionCode(), lr.priority, lr.interval, lr.fastestInterval, lr.explicitFastestInterval, lr.expirationTime, lr.numUpdates, lr.smallestDisplacement, lr.maxWaitTime));
        // The null uploadAccountName checks that a null string survives the parcel.
        PlayLoggerContext pc = roundTrip(new PlayLoggerContext(1, "pkg", 2, 3, null, "id", false, "src", true, 4), PlayLoggerContext.CREATOR);
        assertEquals(Arrays.<Object>asList(1, "pkg", 2, 3, null, "id", false, "src", true, 4),
                Arrays.<Object>asList(pc.versionCode, pc.packageName, pc.packageVersionCode, pc.logSource, pc.uploadAccountName, pc.loggingId, pc.logAndroidId, pc.logSourceName, pc.isAnonymous, pc.qosTier));
        CheckServerAuthResult cs = roundTrip(new CheckServerAuthResult(1, true,
                Arrays.asList(new Scope("a"), new Scope("b"))), CheckServerAuthResult.CREATOR);
        assertTrue(cs.newAuthCodeRequired);
        assertEquals(Arrays.asList(new Scope("a"), new Scope("b")), cs.scopes);
        FusedLocationProviderResult fr = roundTrip(new FusedLocationProviderResult(2, new Status(7, "x", null)), FusedLocationProviderResult.CREATOR);
        assertEquals(new Status(7, "x", null), fr.getStatus());
        assertEquals(2, fr.getVersionCode());
    }

    @Test
    public void locationClientRequestsUpdatesThroughBinderCallbacks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IGoogleLocationManagerService.Service service = new IGoogleLocationManagerService.Service();
        // Maps the location service start intent, aimed at the services package, to the in-test
        // Service, so the client's bind reaches it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.location.internal.GoogleLocationManagerService.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "Location"), service);
        LocationClientImpl client = new LocationClientImpl(app, Looper.getMainLooper(), null, null, "acct", null);
        // Connecting completes through a callback posted to the main looper, so idling is needed
        // before isConnected is true.
        client.connect();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(client.isConnected());

        final List<Object> got = new ArrayList<>();
        // The listener adds each location to got and the callback adds the request's status, so
        // got holds both in the order they run.
        client.requestLocationUpdates(new LocationRequest(1, 100, 1000L, 500L, false, Long.MAX_VALUE, 1, 0f, 0L),
                got::add, Looper.getMainLooper(),
                new IFusedLocationProviderCallback.FusedLocationProviderCallbackStub() {
                    @Override public void onResult(FusedLocationProviderResult r) { got.add(r.getStatus()); }
                });
        Location fix = new Location("gps");
        fix.setLatitude(12.5);
        service.reportLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // The success status, code 0, arrives before the first location.
        assertEquals(new Status(0, null, null), got.get(0));
        assertEquals(12.5, ((Location) got.get(1)).getLatitude(), 0);
        // The reported fix is also kept as the client's last location.
        assertEquals(12.5, client.getLastLocation().getLatitude(), 0);

        client.disconnect();
        // disconnect removes the client's listener from the service.
        assertEquals(0, service.listenerCount());
        assertFalse(client.isConnected());
    }

    @Test
    public void settingsCallbackResultCrossesTheBinderProxy() throws RemoteException {
        final LocationSettingsResult[] got = new LocationSettingsResult[1];
        ISettingsCallbacks.SettingsCallbacksStub stub = new ISettingsCallbacks.SettingsCallbacksStub() {
            @Override public void onResult(LocationSettingsResult r) { got[0] = r; }
            @Override public android.os.IBinder asBinder() { return this; }
        };
        // Because asBinder returns the stub itself, the proxy transacts straight into it, so the
        // result is written by the proxy and read back by the stub within one process.
        new ISettingsCallbacks.SettingsCallbacksStub.SettingsCallbacksProxy(stub).onResult(new LocationSettingsResult(new Status(6, "resolve", null)));
        assertEquals(new Status(6, "resolve", null), got[0].getStatus());
    }

    /**
     * Client key shared by Call and the ApiKey test, so the GoogleApi instances built on it name
     * the same client type.
     */
    static final GoogleApi.ClientKey<GoogleApi.Client> KEY = new GoogleApi.ClientKey<>();

    /**
     * Task that either throws the given exception or sets a success status. createFailedResult
     * returns the status it is given, so a failure's status is observed unchanged.
     */
    static class Call extends TaskHolder.ApiCallTask<Status, GoogleApi.Client> {
        final RemoteException error;
        Call(GoogleApiClient c, RemoteException error) { super(new GoogleApi<>("api", KEY), c); this.error = error; }
        @Override protected Status createFailedResult(Status s) { return s; }
        @Override public void doExecute(GoogleApi.Client client) throws RemoteException {
            if (error != null) throw error;
            setResult(new Status(0, "done", null));
        }
    }

    @Test
    public void apiCallsBecomeStatusesAndAvailabilityIsCollectedPerKey() throws Exception {
        ApiClientHolder<GoogleApi.ApiOptions> holder = new ApiClientHolder<GoogleApi.ApiOptions>() {
            @Override public Looper getLooper() { return Looper.getMainLooper(); }
            // execute hands the task back without running it, so the test runs each task itself
            // and reads the result.
            @Override public <A extends GoogleApi.Client, T extends TaskHolder.ApiCallTask<? extends Result, A>> T execute(T task) { return task; }
        };
        GoogleApiClient client = new ConnectionlessClientAdapter<>(holder);
        Call ok = client.execute(new Call(client, null));
        ok.execute(null);
        assertEquals(new Status(0, "done", null), ok.getResult());
        Call failed = new Call(client, new RemoteException("gone"));
        failed.execute(null);
        // A plain RemoteException becomes status code 8 carrying its message.
        assertEquals(new Status(8, "gone", null), failed.getResult());
        try {
            // A DeadObjectException, a subclass of RemoteException, is rethrown instead of
            // becoming a status.
            new Call(client, new android.os.DeadObjectException()).execute(null);
            fail();
        } catch (android.os.DeadObjectException expected) { }

        GoogleApi<GoogleApi.Options> api = new GoogleApi<>("api", KEY);
        ApiKey<GoogleApi.Options> a = ApiKey.forApiWithOption(api, null), b = ApiKey.forApi(api);
        // The third source builds a new key equal to a, so the tracker keeps two keys, not three.
        List<HasApiKey<? extends GoogleApi.Options>> sources = Arrays.<HasApiKey<? extends GoogleApi.Options>>asList(() -> a, () -> b, () -> ApiKey.forApiWithOption(api, null));
        AvailabilityTracker tracker = new AvailabilityTracker(sources);
        assertEquals(2, tracker.getKeys().size());
        tracker.recordResult(a, new ConnectionResult(0));
        // One result out of two keys does not complete the task.
        assertFalse(tracker.getTask().isComplete());
        tracker.recordResult(b, new ConnectionResult(2));
        // Once both keys have reported, the failing result for b, error code 2, can be looked up
        // per key in the task's exception.
        assertEquals(2, ((zzb) tracker.getTask().getException()).getConnectionResult(b).getErrorCode());
    }

    @Test
    public void retryPolicyGrowsTimeoutAndStopsAfterItsRetries() throws Exception {
        // Starts at a 1000 ms timeout, allows two retries, and uses multiplier 1.0, so the first
        // retry doubles the timeout to 2000.
        BackoffRetryPolicy policy = new BackoffRetryPolicy(1000, 2, 1.0f);
        assertEquals(1000, policy.getCurrentTimeout());
        policy.retry(new zzr());
        assertEquals(2000, policy.getCurrentTimeout());
        assertEquals(1, policy.getCurrentRetryCount());
        policy.retry(new zzr());
        // The third retry exceeds the two allowed and rethrows the error it was passed.
        try {
            policy.retry(new zzr("last"));
            fail();
        } catch (zzr expected) {
            assertEquals("last", expected.getMessage());
        }
    }

    @Test
    public void gacExecutorRunsTasksSideBySide() throws Exception {
        java.util.concurrent.CyclicBarrier both = new java.util.concurrent.CyclicBarrier(2);
        // Each task waits at a two-party barrier, whose await returns 1 to the first arrival and 0
        // to the last. The sum is 1 only if both ran at the same time; on one thread the first
        // would time out after 5 seconds.
        java.util.concurrent.Callable<Integer> meet = () -> both.await(5, java.util.concurrent.TimeUnit.SECONDS);
        java.util.concurrent.Future<Integer> first = GacExecutors.getExecutor().submit(meet);
        java.util.concurrent.Future<Integer> second = GacExecutors.getExecutor().submit(meet);
        assertEquals(1, first.get() + second.get());
    }
}
