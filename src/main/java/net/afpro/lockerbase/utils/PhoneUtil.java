package net.afpro.lockerbase.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.TimeZone;
import java.util.UUID;

public class PhoneUtil {

    public static int getDisplayWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    /** A random id made on first use and kept for this installation. */
    public static String getDeviceUUId(Context context) {
        // Same preferences file as LockConfig, under its own key.
        SharedPreferences sp = context.getSharedPreferences("lockerbase", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }

    /** The current offset of the default time zone from UTC, in whole hours. */
    public static int getCurrTimeZone() {
        // Includes any daylight saving now in effect. Integer division drops partial hours: +5:30
        // (19800000 ms) gives 5, and -3:30 gives -3.
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000;
    }

    /** The whole display, status and navigation bars included where the API tells it. */
    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics exists only from API 17; older releases report the size without system
        // bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(dm);
        } else {
            wm.getDefaultDisplay().getMetrics(dm);
        }
        return dm;
    }
}
