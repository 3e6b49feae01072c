/*
 * Passes checkout outcomes around as a static registry of weakly held listeners. ResultReceiver
 * turns the result broadcast's extras into a PaymentProcessingResult and gives it to
 * PaymentResultService. dispatchResult then delivers that result to each live listener on the main
 * thread. Listeners whose owner has been collected are pruned whenever removeListener or
 * dispatchResult meets them. PaymentProcessingResult is Parcelable so it can travel inside
 * intents.
 */
package com.zenreren.playstore.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.core.PaymentResultService;

/**
 * Links the payment module to the store: the result of a checkout, the listeners that hear it
 * (app lists start the download of a paid item), and dispatchResult, which PaymentResultService
 * calls once the result has been reported as a procurement status.
 */
public final class PaymentProcessManager {

    private static final List<WeakReference<PaymentResultListener>> listeners =
            new CopyOnWriteArrayList<WeakReference<PaymentResultListener>>();

    private PaymentProcessManager() {
    }

    public interface PaymentResultListener {
        void onPaymentResult(PaymentProcessingResult result);
    }

    /**
     * Registers a listener. It is held weakly: it hears results for as long as its owner keeps
     * it, and needs no removal when its screen goes away.
     */
    public static void addListener(PaymentResultListener listener) {
        // Adding the same listener twice stores two references, so it hears each result twice
        // until removeListener drops both.
        listeners.add(new WeakReference<PaymentResultListener>(listener));
    }

    public static void removeListener(PaymentResultListener listener) {
        for (WeakReference<PaymentResultListener> ref : listeners) {
            // Matches by identity, and also drops any reference whose listener is already gone.
            if (ref.get() == null || ref.get() == listener) {
                listeners.remove(ref);
            }
        }
    }

    /** Hands the result to every registered listener, on the main thread. */
    public static void dispatchResult(final PaymentProcessingResult result) {
        // Callers may be on any thread. Listeners always run later on the main thread, after
        // dispatchResult has returned.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (WeakReference<PaymentResultListener> ref : listeners) {
                    PaymentResultListener listener = ref.get();
                    // A cleared reference is removed as soon as it is met.
                    if (listener == null) {
                        listeners.remove(ref);
                    } else {
                        listener.onPaymentResult(result);
                    }
                }
            }
        });
    }

    /**
     * Hears the checkout's result broadcast (com.zenreren.playStore.PAY_PERMISSION, sent by
     * PaymentMainActivity when the buyer taps Done) and hands the result to PaymentResultService.
     */
    public static final class ResultReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The status comes from the int extra "extra" and is 0 when it is missing, a value
            // outside the three documented statuses.
            PaymentResultService.sendResult(context, new PaymentProcessingResult(intent.getStringExtra("itemid"),
                    intent.getIntExtra("extra", 0), intent.getStringExtra("transactionID"),
                    intent.getStringExtra("completeResponse")));
        }
    }

    /** One checkout's outcome. status: 1 cancelled, 2 failed, 3 paid. */
    public static final class PaymentProcessingResult implements Parcelable {
        public final String itemId;
        public final int status;
        public final String transactionId;
        public final String completeResponse;

        public PaymentProcessingResult(String itemId, int status, String transactionId, String completeResponse) {
            this.itemId = itemId;
            this.status = status;
            this.transactionId = transactionId;
            this.completeResponse = completeResponse;
        }

        @Override
        public int describeContents() {
            // The parcel holds no file descriptors, so there are no special contents to report.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The write order, string, int, string, string, must match the read order in
            // createFromParcel.
            out.writeString(itemId);
            out.writeInt(status);
            out.writeString(transactionId);
            out.writeString(completeResponse);
        }

        public static final Parcelable.Creator<PaymentProcessingResult> CREATOR =
                new Parcelable.Creator<PaymentProcessingResult>() {
            @Override
            public PaymentProcessingResult createFromParcel(Parcel in) {
                // Java evaluates arguments left to right, so the fields are read back in exactly
                // the order writeToParcel wrote them.
                return new PaymentProcessingResult(in.readString(), in.readInt(), in.readString(), in.readString());
            }

            @Override
            public PaymentProcessingResult[] newArray(int size) {
                return new PaymentProcessingResult[size];
            }
        };
    }
}
