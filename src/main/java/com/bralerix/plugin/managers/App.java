/*
 * Application entry point: stores itself as the process-wide context, then initialises the
 * database, tracking, ads, locker and battery modules in sequence. It records whether the Facebook
 * app is installed, starts the recommend fetch, and registers a connectivity receiver that lasts
 * as long as the application.
 */
package com.bralerix.plugin.managers;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.bralerix.plugin.kika.utils.PackageUtil;
import com.bralerix.plugin.receivers.ConnectionChangeReceiver;
import com.bralerix.plugin.utils.AppUtils;
import com.elrotix.app.Tracker;
import com.orm.SugarContext;
import com.zalrara.batterymodule.BatteryLockScreenManager;

import net.afpro.lockerbase.LockConfig;

public class App extends Application {

    /** Set when the locker should appear once the locker interstitial closes. */
    public static boolean waitAdForLock;

    private static Context sContext;

    public static Context getContext() {
        return sContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so App.getContext is already usable by everything started below, such as the
        // broadcast DataCenter sends when its data arrives.
        sContext = this;
        SugarContext.init(this);
        Tracker.init(this);
        Tracker.errorInit(this);
        // Read once at start; installing or removing that app later does not update the flag.
        PackageUtil.isFbInstalled = AppUtils.isPackageInstalled(this, "com.facebook.katana");
        AdManager.getInstance().init();
        LockConfig.init(this);
        BatteryLockScreenManager.getInstance().init(this);
        // Only enqueues the request; the result arrives later through DataCenter's callback.
        DataCenter.getInstance().fetchRecommendData();
        // One long-lived instance, so a newer connectivity change replaces its pending reminder.
        registerReceiver(new ConnectionChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
