/*
 * Shows the splash layout, starts the Ins_splash load and leaves for MainActivity on whichever
 * comes first: a local "ad_loaded" or "ad_failed_to_load" broadcast, or the timer. The isLeaving
 * flag in openMain lets only the first of these act.
 */
package com.bralerix.plugin.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.bralerix.plugin.R;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.managers.AdManager;
import com.elrotix.app.Tracker;

/**
 * The launcher: shows the splash while the splash interstitial loads, then opens the home screen,
 * which shows it. The home screen opens on the ad's first load result or after SPLASH_TIMEOUT.
 */
public class SplashActivity extends Activity {

    private static final long SPLASH_TIMEOUT = 3000;

    private final Handler mHandler = new Handler();
    private BroadcastReceiver mAdReceiver;
    private boolean isLeaving = false;

    private final Runnable mTimeout = new Runnable() {
        @Override
        public void run() {
            openMain();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Tracker.onEvent(this, "plugin_apk", "splash_open");

        // The action is not checked, so a failed load moves on as soon as a loaded one does.
        mAdReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                openMain();
            }
        };
        IntentFilter filter = new IntentFilter("ad_loaded");
        filter.addAction("ad_failed_to_load");
        // Registered before loadAd starts, so a result broadcast during the load is not missed.
        LocalBroadcastManager.getInstance(this).registerReceiver(mAdReceiver, filter);

        AdManager.getInstance().loadAd(AdConstants.AdUnit.Ins_splash.ordinal());
        mHandler.postDelayed(mTimeout, SPLASH_TIMEOUT);
    }

    private void openMain() {
        if (isLeaving) {
            return;
        }
        // Set before startActivity so a later timeout or broadcast cannot open a second
        // MainActivity.
        isLeaving = true;
        Tracker.onEvent(this, "plugin_apk", "splash_exit");
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending timer and the receiver so neither fires on a destroyed activity.
        mHandler.removeCallbacks(mTimeout);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mAdReceiver);
    }
}
