package com.selberio.adsystem.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selberio.adsystem.service.TriggerIntentService;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive( final Context context, final Intent intent ) {
        TriggerIntentService.start( context );
    }
}
