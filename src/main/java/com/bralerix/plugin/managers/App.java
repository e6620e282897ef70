package com.bralerix.plugin.managers;

import android.app.Application;
import android.content.Context;

import com.elrotix.app.Tracker;
import com.orm.SugarContext;
import com.zalrara.batterymodule.BatteryLockScreenManager;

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
        sContext = this;
        SugarContext.init(this);
        Tracker.init(this);
        Tracker.errorInit(this);
        BatteryLockScreenManager.getInstance().init(this);
    }
}
