package com.bralerix.plugin.kika.utils;

import android.content.Context;

import com.bralerix.plugin.utils.AppUtils;

public class GooglePlay {

    /**
     * Opens the url in the Play Store, or in a browser when the store is missing.
     */
    public static void startGooglePlayOrByBrowser(Context context, String url) {
        // This only forwards to AppUtils, so both entry points behave alike.
        AppUtils.startGooglePlayOrByBrowser(context, url);
    }
}
