package com.bralerix.plugin;

import com.bralerix.plugin.managers.AdManager;
import com.bumptech.glide.Glide;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/** One JVM runs every test: this drops the ad state an earlier test's App left, as a new process would start. */
public final class FreshProcess {

    public static void resetAdManager() throws Exception {
        // Nulling mInstance makes the next AdManager use build a new instance; the map and the
        // show flag are cleared too.
        Field instance = AdManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AdManager.mAdMap.clear();
        AdManager.isShowAd = false;
    }

    /** Glide's one instance would keep serving the earlier test's app, and its loads never arrive. */
    public static void resetGlide() throws Exception {
        // tearDown is not public, so it is called through reflection; a rename in Glide breaks
        // this only at run time.
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
    }
}
