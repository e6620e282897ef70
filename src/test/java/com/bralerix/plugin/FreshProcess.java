package com.bralerix.plugin;

import com.bralerix.plugin.managers.AdManager;

import java.lang.reflect.Field;

/** One JVM runs every test: this drops the ad state an earlier test's App left, as a new process would start. */
public final class FreshProcess {

    public static void resetAdManager() throws Exception {
        Field instance = AdManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdManager.mAdMap.clear();
        AdManager.isShowAd = false;
    }
}
