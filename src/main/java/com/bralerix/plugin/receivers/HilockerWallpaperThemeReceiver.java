/*
 * Offers this package's "wallpaper" drawable through the shared result extras of a broadcast. The
 * newest stamp wins. setStampToCurrent stores the current time in the "wallpaper_cfg" preferences,
 * and getStamp reads it back, returning 0 when unset.
 */
package com.bralerix.plugin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

public class HilockerWallpaperThemeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int resId = context.getResources().getIdentifier("wallpaper", "drawable", context.getPackageName());
        if (resId != 0) {
            Bundle ext = getResultExtras(true);
            long otherLastStamp = ext.getLong("stamp", 0);
            long thisStamp = getStamp(context);
            // The comparison is strictly greater, so a tie keeps the entry already in the extras.
            // A package whose stamp was never set reads 0, and 0 never beats the extras' default
            // of 0.
            if (thisStamp > otherLastStamp) {
                ext.putString("pkg", context.getPackageName());
                ext.putString("res_name", "wallpaper");
                ext.putLong("stamp", thisStamp);
            }
        }

    }

    public static long getStamp(Context context) {
        return context.getSharedPreferences("wallpaper_cfg", Context.MODE_PRIVATE).getLong("stamp", 0);
    }

    public static void setStampToCurrent(Context context) {
        SharedPreferences sp = context.getSharedPreferences("wallpaper_cfg", Context.MODE_PRIVATE);
        // apply() writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        sp.edit().putLong("stamp", System.currentTimeMillis()).apply();
    }
}
