/*
 * Runs the checkout that PaymentMainActivity shows, end to end, against BillingServer and
 * StoreServer through StubServer. startCheckout sends the store's broadcast to NotifyReceiver, and
 * openCheckout builds the activity from the intent that the receiver started. pay fills in the
 * phone and OTP screens, taps Done and returns the last broadcast sent, and resultHeard follows
 * that broadcast to PaymentResultService and a PaymentProcessManager listener. The helpers tap and
 * text share the activity field, so openCheckout must run before them. After each test,
 * unpaidAgain resets the billing answer and registers a new StoreServer, so paid state does not
 * carry over.
 */
package com.zenreren.paymentprocessing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.core.AnalyticsDbHelper;
import app.core.JitteredBackoff;
import app.core.PaymentResultService;
import app.core.Prefs;
import app.core.R;
import app.core.StoreContract.ProviderUris;
import app.core.StoreDatabase;

import com.zenreren.playstore.provider.SyncManagerProvider;
import com.zenreren.playstore.provider.model.ApplicationIdentity;
import com.zenreren.playstore.service.DownloadService;
import com.zenreren.playstore.utils.PaymentProcessManager;
import com.zenreren.playstore.view.home.HomeActivity;
import com.zenreren.playstore.view.home.TopPaidApplicationListFragment;
import com.zenreren.stubs.BillingServer;
import com.zenreren.stubs.StoreServer;
import com.zenreren.stubs.StubServer;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PaymentCheckoutTest {

    private PaymentMainActivity activity;

    @After
    public void unpaidAgain() throws Exception {
        // Tests that switch to the paid answer leave it on the shared server; this turns it back
        // to unpaid.
        BillingServer.answerPaid(false);
        // the payments reported here stay with this test: the tests after it get a new store stand-in
        StubServer.start().register("api.store.example", new StoreServer());
    }

    /** Starts the checkout as the store does: the broadcast to NotifyReceiver. */
    private void startCheckout() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Item 112 at price 10.0; the same id is checked later in the result broadcast and in the
        // paid check.
        app.sendBroadcast(new Intent().setClass(app, NotifyReceiver.class).putExtra("ITEMID", "112")
                .putExtra("ITEMNAME", "Space Game").putExtra("PRICE", 10.0)
                .putExtra("ITEMICON", "https://api.store.example/icons/game.png"));
        // Idling delivers the broadcast, so NotifyReceiver has started the checkout before
        // openCheckout reads it.
        shadowOf(Looper.getMainLooper()).idle();
        openCheckout("SPACE GAME");
    }

    /** Opens the checkout NotifyReceiver started, for the item named. */
    private void openCheckout(String name) throws Exception {
        // getNextStartedActivity consumes the intent, so each started checkout is read only once.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PaymentMainActivity.class.getName(), started.getComponent().getClassName());
        activity = Robolectric.buildActivity(PaymentMainActivity.class, started).setup().get();
        // The item name appears in capitals: "Space Game" is shown as "SPACE GAME".
        assertEquals("You are buying " + name, text(R.id.txttransactionremark));
        assertNotNull(JitteredBackoff.defaultTypeface);
        // The operator screen appears only after asynchronous work, so it is polled rather than
        // checked at once.
        waitFor(() -> activity.findViewById(R.id.operator_screen).getVisibility() == View.VISIBLE);
    }

    /** Number and OTP through the stand-in, then Done; returns the result broadcast. */
    private Intent pay(String otp) throws Exception {
        ((EditText) activity.findViewById(R.id.editPhone)).setText("9876543210");
        // Tapping btn_close_popup after entering the number moves the flow on to the OTP screen.
        tap(R.id.btn_close_popup);
        waitFor(() -> activity.findViewById(R.id.otp_screen).getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.editOTP)).setText(otp == null ? BillingServer.lastOtp("919876543210") : otp);
        // The OTP entered is either the one given or the last one BillingServer issued for
        // 919876543210, which is the entered number with 91 in front.
        tap(R.id.btnConfirm);
        waitFor(() -> activity.findViewById(R.id.transaction_screen).getVisibility() == View.VISIBLE);
        tap(R.id.btnFinish);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The result is the newest broadcast; earlier ones from the same run stay in the list.
        Intent result = sent.get(sent.size() - 1);
        assertEquals("com.zenreren.playStore.PAY_PERMISSION", result.getAction());
        assertEquals("112", result.getStringExtra("itemid"));
        assertTrue(activity.isFinishing());
        return result;
    }

    @Test
    public void anUnpaidAccountEndsInTheFailurePath() throws Exception {
        startCheckout();
        Intent result = pay(null);
        assertEquals("Transaction failed: Insufficient balance on 919876543210", text(R.id.txttransactionStatus));
        // Extra 2 goes with the failure text, and the provider reports the same status 2
        // afterwards.
        assertEquals(2, result.getIntExtra("extra", 0));
        assertEquals(2, resultHeard(result).status);
    }

    @Test
    public void withThePaidAnswerTheSuccessPathRuns() throws Exception {
        startCheckout();
        BillingServer.answerPaid(true);
        Intent result = pay(null);
        assertEquals("Transaction successful. Paid ₹10.0", text(R.id.txttransactionStatus));
        // Extra 3 goes with the success path, and the transaction id starts with TXN.
        assertEquals(3, result.getIntExtra("extra", 0));
        assertEquals("TXN", result.getStringExtra("transactionID").substring(0, 3));
        assertEquals(3, resultHeard(result).status);
        Bundle item = new Bundle();
        item.putString("itemId", "112");
        item.putString("source", "indus");
        // After success, the provider's hasUserPaid call for item 112 from indus answers true.
        assertTrue(RuntimeEnvironment.getApplication().getContentResolver()
                .call(ProviderUris.itemsUri, "hasUserPaid", null, item).getBoolean("hasUserPaid"));
    }

    /** An Install tap on the unpaid ₹10 app's row in Top Paid opens its checkout; once paid, the app is fetched and installed. */
    @Test
    public void installTapOnAnUnpaidAppPaysThenInstalls() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Binds DownloadService to a real service object, so HomeActivity can report download
        // states.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class),
                Robolectric.setupService(DownloadService.class).onBind(new Intent()));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewPager)).setCurrentItem(4);
        // Switching to page 4 makes the pager create the Top Paid fragment that topPaidRow looks
        // for; its first row appears asynchronously.
        waitFor(() -> topPaidRow(home) != null);
        topPaidRow(home).findViewById(R.id.row_install).performClick();
        // peek leaves the intent in place for openCheckout to consume.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(10.0, shadowOf(app).peekNextStartedActivity().getDoubleExtra("PRICE", 0), 0);
        openCheckout("CHESS MASTER PRO");
        BillingServer.answerPaid(true);
        // Cleared so that the only started service afterwards is the one the result broadcast
        // leads to.
        shadowOf(app).clearStartedServices();
        pay(null);
        // Running PaymentResultService by hand reports the payment, and this lets the pending
        // install go on.
        Robolectric.buildService(PaymentResultService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        ApplicationIdentity paid = new ApplicationIdentity("112", "indus");
        // The installing state and the install activity arrive separately, so the wait needs both.
        waitFor(() -> home.getDownloadService().getDownloadState(paid) == DownloadService.STATE_INSTALLING
                && shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, shadowOf(app).getNextStartedActivity().getAction());
    }

    private static View topPaidRow(HomeActivity home) {
        // Fragments are nested: the Top Paid list lives in the child manager of the first
        // top-level fragment.
        for (Fragment f : home.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments()) {
            if (f instanceof TopPaidApplicationListFragment && f.getView() != null) {
                RecyclerView.ViewHolder row = ((RecyclerView) f.getView().findViewById(R.id.appList)).findViewHolderForLayoutPosition(0);
                // Null until the first row has been laid out; waitFor polls on that.
                return row == null ? null : row.itemView;
            }
        }
        return null;
    }

    /**
     * Runs the result broadcast on: its receiver starts PaymentResultService, which reports the
     * procurement status through the provider; returns what a registered listener then hears.
     */
    private PaymentProcessManager.PaymentProcessingResult resultHeard(Intent broadcast) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StoreDatabase.instance = null;
        // Clearing both static instances makes the provider open fresh ones.
        AnalyticsDbHelper.instance = null;
        // a device that registered with the store before: the provider skips its first-start work
        Prefs.init(app);
        Prefs.setUserId("u-buyer");
        // The real provider is registered after the prefs are set, so its onCreate sees the stored
        // user id.
        Robolectric.setupContentProvider(SyncManagerProvider.class, "com.zenreren.playstore.provider");
        // A one-element array lets the lambda store what it hears.
        final PaymentProcessManager.PaymentProcessingResult[] heard = new PaymentProcessManager.PaymentProcessingResult[1];
        PaymentProcessManager.PaymentResultListener listener = r -> heard[0] = r;
        PaymentProcessManager.addListener(listener);
        // Idling lets the broadcast left pending by pay reach its receiver before the started
        // service is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PaymentResultService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(PaymentResultService.class, started).create().startCommand(0, 1);
        waitFor(() -> heard[0] != null);
        // Removed so this listener does not hear the results of later tests.
        PaymentProcessManager.removeListener(listener);
        assertEquals(broadcast.getStringExtra("itemid"), heard[0].itemId);
        return heard[0];
    }

    @Test
    public void aWrongOtpFailsEvenWhenPaid() throws Exception {
        startCheckout();
        BillingServer.answerPaid(true);
        // A value that does not match the issued OTP fails even under the paid answer.
        Intent result = pay("000000x");
        assertEquals("Transaction failed: The OTP does not match.", text(R.id.txttransactionStatus));
        assertEquals(2, result.getIntExtra("extra", 0));
    }

    @Test
    public void cancellingEndsInTheCancelledPath() throws Exception {
        startCheckout();
        // Cancelling asks for confirmation, and the dialog's positive button confirms it.
        tap(R.id.btnCancelOperator);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Transaction cancelled.", text(R.id.txttransactionStatus));
        tap(R.id.btnFinish);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Extra 1 marks the cancelled path.
        assertEquals(1, sent.get(sent.size() - 1).getIntExtra("extra", 0));
    }

    @Test
    public void aSecondCheckoutReportsNoneOfTheFirstPayment() throws Exception {
        startCheckout();
        BillingServer.answerPaid(true);
        pay(null);
        // A second checkout opens a new activity within the same test.
        startCheckout();
        tap(R.id.btnCancelOperator);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(R.id.btnFinish);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // No_Id shows that the cancelled second checkout did not pick up the first payment's
        // transaction id.
        assertEquals("No_Id", sent.get(sent.size() - 1).getStringExtra("transactionID"));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        // A brief idle first lets pending layout finish, so the view has a position and a size.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View view = activity.findViewById(id);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // Touches the centre of the view in window coordinates: a 200 by 100 view at (40, 300) is
        // touched at (140, 350).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The down and up events go through the activity's own touch dispatch, so they reach
        // whatever view lies at that point, as a finger would.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 200 rounds, each a 25 ms sleep and a 50 ms looper advance; the final check fails
        // with "timed out" if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }
}
