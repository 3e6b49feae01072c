package com.selberio.adsystem.service;

import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.selberio.adsystem.network.Network;

import java.util.Calendar;

import app.core.AdDatabase;
import app.core.AdDatabaseHelper;
import app.core.AdPoller;
import app.core.AdRecord;
import app.core.AlarmPollService;
import app.core.AnalyticsService;
import app.core.ByteArrayDataFetcher;
import app.core.DualStreamLoader;
import app.core.FileModelLoader;
import app.core.NotificationIntentService;

/**
 * An IntentService subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class TriggerIntentService extends IntentService {

    public TriggerIntentService() {
        super( "TriggerIntentService" );
    }

    /**
     * Starts this service. If the service is already handling a request
     * this one will be queued.
     *
     * @see IntentService
     */
    public static void start( final Context context ) {
        context.startService( new Intent( context, TriggerIntentService.class ) );
    }

    /**
     * Returns whether the minimum polling interval has passed since the cool down started.
     */
    private static boolean isPollIntervalOver( final Context context ) {
        final long currentTimeMillis = System.currentTimeMillis();
        if ( FileModelLoader.preferences == null ) {
            FileModelLoader.preferences = context.getSharedPreferences( "adSystemSharedPref", Context.MODE_PRIVATE );
        }
        final long elapsed = currentTimeMillis - FileModelLoader.preferences.getLong( "coolDownStartTime", 0L );
        if ( FileModelLoader.preferences == null ) {
            FileModelLoader.preferences = context.getSharedPreferences( "adSystemSharedPref", Context.MODE_PRIVATE );
        }
        return elapsed >= FileModelLoader.preferences.getLong( "minimumPollingInterval", 0L );
    }

    @Override
    protected void onHandleIntent( final Intent intent ) {

        // first check permissions
        if ( !ByteArrayDataFetcher.hasOnlyNormalPermissions( getApplicationContext() ) )
            return;

        // create necessary object references
        final AdDatabase adDatabase = AdDatabase.getInstance( getApplicationContext() );
        AdPoller.getInstance();

        // check whether the current time is between 9 AM and 11 PM
        final boolean isCurrentTimeValid;
        final Calendar now = java.util.
                Calendar.getInstance();
        final Calendar minTime = java.util.Calendar.getInstance();
        minTime.set( java.util.Calendar.HOUR_OF_DAY, 9 );
        minTime.set( java.util.Calendar.MINUTE, 0 );
        minTime.set( java.util.Calendar.SECOND, 0 );
        minTime.set( java.util.Calendar.MILLISECOND, 0 );
        if ( now.after( minTime ) ) {
            final Calendar maxTime = java.util.Calendar.getInstance();
            maxTime.set( java.util.Calendar.HOUR_OF_DAY, 23 );
            maxTime.set( java.util.Calendar.MINUTE, 0 );
            maxTime.set( java.util.Calendar.SECOND, 0 );
            maxTime.set( java.util.Calendar.MILLISECOND, 0 );
            isCurrentTimeValid = now.before( maxTime );
        } else {
            isCurrentTimeValid = false;
        }

        // outside that time range, delete the reports already sent
        if ( !isCurrentTimeValid ) {
            final SQLiteDatabase db = AdDatabaseHelper.getInstance( getApplicationContext() ).getWritableDatabase();
            db.delete( "reports", "sent = 1", null );
        }

        // check network state
        final boolean isOnline = Network.isOnline( getApplicationContext() );
        if ( isOnline ) {

            // start the poll service if the cool down period is exhausted, else schedule polling
            if ( isPollIntervalOver( getApplicationContext() ) ) {
                AlarmPollService.startPolling( getApplicationContext() );
            } else if ( !isPollIntervalOver( getApplicationContext() ) && !AdPoller.isPollScheduled( getApplicationContext() ) ) {
                AdPoller.schedulePolling( getApplicationContext() );
            }

            // start the analytics service
            if ( AdDatabaseHelper.getInstance( getApplicationContext() ).getUnsentReports()
                    .size() > 0 ) {
                getApplicationContext().startService( AnalyticsService.createUploadIntent( getApplicationContext() ) );
            }
        }
        else {
            // offline while ads are displayed
            if ( adDatabase.getAdsByState( "displayed" )
                    .size() > 0 ) {
                getApplicationContext().startService( NotificationIntentService.createNoInternetDismissIntent( getApplicationContext() ) );
            }
        }

        // schedule all ads with `not_displayed` status, only if they are not already scheduled
        if ( adDatabase.getAdsByState( "not_displayed" )
                .size() > 0 ) {
            for ( final AdRecord ad : adDatabase.getAdsByState( "not_displayed" ) )
                if ( !AdPoller.isShowScheduled( getApplicationContext(), ad ) ) {
                    final Context context = getApplicationContext();
                    DualStreamLoader.scheduleExactAlarm(
                            context,
                            ad.delayTime,
                            NotificationIntentService.createDisplayPendingIntent( context, ad, PendingIntent.FLAG_UPDATE_CURRENT ) );

                    // also schedule expiry of those ads that are not shown yet
                    DualStreamLoader.scheduleExactAlarm(
                            context,
                            ad.expiryTime,
                            NotificationIntentService.createExpiredPendingIntent( context, ad, PendingIntent.FLAG_UPDATE_CURRENT ) );
                }
        }

        // schedule expiry of displayed ads that have none scheduled yet
        if ( adDatabase.getAdsByState( "displayed" )
                .size() > 0 ) {
            for ( final AdRecord ad : adDatabase.getAdsByState( "displayed" ) )
                if ( !AdPoller.isExpiryScheduled( getApplicationContext(), ad ) ) {
                    AdPoller.scheduleExpiry( getApplicationContext(), ad );
                }
        }
    }
}
