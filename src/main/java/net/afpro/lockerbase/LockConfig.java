package net.afpro.lockerbase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.bralerix.plugin.managers.App;
import com.bralerix.plugin.views.LockScreen;

/**
 * The locker's on/off state (kept in preferences across restarts) and the locker itself, which
 * shows the app's lock screen over other apps in an overlay window.
 */
public class LockConfig {

    /** Tells the lockers of other apps to turn off; int extra "uid" is the sender's uid. */
    public static final String ACTION_DISABLE = "kika.locker.action.disable";

    // not "locker": LockScreen keeps its background path in that file
    private static final String PREFS = "lockerbase";
    /**
     * Off by default, so nothing locks until setLockerEnabled(true) is called.
     */
    private static final String KEY_ENABLED = "enabled";

    /**
     * One locker per process. It holds the shown view, so a second lock() does nothing.
     */
    public static final Locker locker = new Locker();

    /** Registers the screen-off receiver that locks while the locker is enabled. */
    public static void init(Context context) {
        // Registered on the application context so it outlives the caller; SCREEN_OFF reaches only
        // receivers registered in code. Each init call adds another receiver, and lock() returns
        // early while a view is shown.
        context.getApplicationContext().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isLockerEnabled()) {
                    locker.lock();
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_OFF));
    }

    public static boolean isLockerEnabled() {
        return prefs().getBoolean(KEY_ENABLED, false);
    }

    public static void setLockerEnabled(boolean enabled) {
        prefs().edit().putBoolean(KEY_ENABLED, enabled).apply();
        // Only enabling sends the broadcast. The receivers found may include this app's own, which
        // the uid extra lets it tell apart.
        if (enabled) {
            // Implicit broadcasts no longer reach manifest receivers, so each one gets its own copy.
            Context ctx = App.getContext();
            Intent intent = new Intent(ACTION_DISABLE);
            intent.putExtra("uid", Process.myUid());
            for (ResolveInfo info : ctx.getPackageManager().queryBroadcastReceivers(intent, 0)) {
                ctx.sendBroadcast(new Intent(intent).setClassName(info.activityInfo.packageName, info.activityInfo.name));
            }
        }
    }

    private static SharedPreferences prefs() {
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static class Locker {
        private LockScreen view;

        /** Shows the lock screen unless it is shown already or overlays are not allowed. */
        public void lock() {
            Context ctx = App.getContext();
            // From Android M the overlay permission must be granted at run time, otherwise addView
            // would fail.
            if (view != null || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(ctx))) {
                return;
            }
            // From Android O, TYPE_APPLICATION_OVERLAY is the overlay type apps may use; older
            // releases use TYPE_SYSTEM_ERROR.
            int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, type,
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.OPAQUE);
            view = LockScreen.inflate(ctx).asLocker();
            windowManager(ctx).addView(view, lp);
        }

        public void unlock() {
            if (view != null) {
                windowManager(view.getContext()).removeView(view);
                // Cleared after removal so the next lock() can show a new view.
                view = null;
            }
        }

        private static WindowManager windowManager(Context ctx) {
            return (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        }
    }
}
