// Stand-in for part of the mobile-ads SDK (not served by any registry): only the members the app's code calls.
package com.google.android.gms.ads.internal.request;

import android.content.Context;

import app.core.AdResult;
import app.core.AdServerClient;
import app.core.AdSignals;
import app.core.CancellableTask;
import app.core.RequestFactory;

/** The request task that asks the ad server for an ad and hands the answer to its callback. */
public class zzb extends CancellableTask {
    private final AdRequestInfoParcel.RequestTaskInfo request;
    private final RequestFactory.RequestCallback callback;
    private volatile boolean cancelled;

    public zzb(Context context, AdRequestInfoParcel.RequestTaskInfo request, AdSignals signals, RequestFactory.RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void execute() {
        android.os.Bundle extras = request.adRequest.extras;
        String format = extras != null && extras.getString("format") != null ? extras.getString("format") : "banner";
        AdResponseParcel response = AdServerClient.load(request.adUnitId, format);
        if (!cancelled) {
            callback.onResponse(new AdResult.Info(request, response));
        }
    }

    @Override
    public void onCancel() {
        cancelled = true;
    }
}
