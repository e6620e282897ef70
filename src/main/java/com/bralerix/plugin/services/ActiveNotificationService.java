/*
 * Schedules, posts and handles taps on a one-time notification that opens SplashActivity.
 * trySchedule sets a one-shot alarm whose PendingIntent restarts this service with ACTION_SHOW,
 * unless the shown flag is already set in the preferences from getSp, and it broadcasts
 * ACTION_CANCEL carrying this package name. On ACTION_SHOW the service sends an ordered
 * ACTION_SHOW_CHECK broadcast. If no receiver marks the result extras as canceled, it sets the
 * flag, records the time and posts the notification. A tap on the notification comes back as
 * ACTION_CLICK. cancel removes both the pending alarm and the posted notification.
 */
package com.bralerix.plugin.services;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.bralerix.plugin.R;
import com.bralerix.plugin.activities.SplashActivity;
import com.bralerix.plugin.managers.App;
import com.bralerix.plugin.receivers.ActiveNotificationReceiver;
import com.elrotix.app.Tracker;

public class ActiveNotificationService extends Service {
    private static final String TAG = "ActiveNotificationService";
    public static final String ACTION_SHOW = "kika.theme.active_notification.show";
    public static final String ACTION_CLICK = "kika.theme.active_notification.click";
    /**
     * Keys in the getSp preferences: once SP_KEY_SHOWN is true, trySchedule schedules nothing, and
     * SP_KEY_SHOWN_TIME receives the wall-clock millis at which the notification was posted.
     */
    public static final String SP_KEY_SHOWN = "shown";
    public static final String SP_KEY_SHOWN_TIME = "shown.time";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives binders no interface, so all work arrives through onStartCommand.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A null intent, which a sticky restart can deliver, is ignored.
        if (null != intent) {
            String action = intent.getAction();
            // The ordered broadcast starts with RESULT_OK and no extras; receivers of
            // ACTION_SHOW_CHECK can put EXTRA_CANCELED into the result extras, and the inline
            // receiver below reads them after every receiver has run.
            if (ACTION_SHOW.equals(action)) {
                // Ask other receivers whether the notification should be suppressed
                sendOrderedBroadcast(new Intent(ActiveNotificationReceiver.ACTION_SHOW_CHECK), null,
                        new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // getResultExtras(false) returns null when no receiver created
                                // extras; that null counts as not canceled, so the notification
                                // shows by default.
                                Bundle result = getResultExtras(false);
                                if (null == result || !result.getBoolean(ActiveNotificationReceiver.EXTRA_CANCELED, false)) {
                                    Tracker.onEvent(context, TAG, "show");
                                    getSp().edit()
                                            .putBoolean(SP_KEY_SHOWN, true)
                                            .putLong(SP_KEY_SHOWN_TIME, System.currentTimeMillis())
                                            .apply();
                                    show();
                                }
                                // Runs whether or not the notification was posted, so the service
                                // stops only once the ordered broadcast has finished.
                                stopSelf();
                            }
                        }, null, Activity.RESULT_OK, null, null);
            } else if (ACTION_CLICK.equals(action)) {
                // The service is started again by the notification's content intent;
                // SplashActivity needs NEW_TASK because a Service context has no task of its own.
                Tracker.onEvent(this, TAG, "click");
                Intent i = new Intent(this, SplashActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }
        }
        // START_STICKY asks the system to recreate the service if it is killed, which is why a
        // null intent is possible above.
        return START_STICKY;
    }

    /**
     * The content text formats active_notification_content with getAppType(). The content intent
     * targets this service with ACTION_CLICK and request code 0.
     */
    private void show() {
        NotificationCompat.Builder nb = new NotificationCompat.Builder(this);
        nb.setContentTitle(getString(R.string.app_name));
        nb.setContentText(getString(R.string.active_notification_content, getAppType()));
        nb.setSmallIcon(R.drawable.ic_icon);
        nb.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.ic_icon));
        Intent intent = new Intent(this, ActiveNotificationService.class);
        intent.setAction(ACTION_CLICK);
        nb.setContentIntent(PendingIntent.getService(this, 0, intent, 0));
        NotificationManagerCompat nc = NotificationManagerCompat.from(this);
        // The id is the hash of the class name, the same value cancel uses, so a repeat show
        // replaces this notification and cancel removes it.
        nc.notify(ActiveNotificationService.class.getName().hashCode(), nb.build());
    }

    /**
     * Both callers build the same ACTION_SHOW intent with request code 0, so they refer to one
     * PendingIntent. With create, FLAG_CANCEL_CURRENT replaces any existing one; without it,
     * FLAG_NO_CREATE returns null when none exists, which lets cancel tell whether an alarm is
     * pending.
     */
    private static PendingIntent getSchedule(boolean create) {
        Intent intent = new Intent(App.getContext(), ActiveNotificationService.class);
        intent.setAction(ACTION_SHOW);
        return PendingIntent.getService(App.getContext(), 0, intent,
                create ? PendingIntent.FLAG_CANCEL_CURRENT
                        : PendingIntent.FLAG_NO_CREATE);
    }

    public static void trySchedule() {
        if (!getSp().getBoolean(SP_KEY_SHOWN, false)) {
            Tracker.onEvent(App.getContext(), TAG, "schedule");
            PendingIntent pendingIntent = getSchedule(true);
            AlarmManager am = (AlarmManager) App.getContext().getSystemService(Context.ALARM_SERVICE);
            // The trigger time is 10*60*60*500 = 18,000,000 ms, five hours from now. RTC does not
            // wake the device, so delivery can wait until the device is awake.
            am.set(AlarmManager.RTC, System.currentTimeMillis() + 10 * 60 * 60 * 500, pendingIntent);

            // Tell other apps to cancel their own pending active notification
            Intent intent = new Intent(ActiveNotificationReceiver.ACTION_CANCEL);
            intent.putExtra(ActiveNotificationReceiver.EXTRA_SOURCE, App.getContext().getPackageName());
            App.getContext().sendBroadcast(intent);
        }
    }

    /**
     * The shown flag is set only when an alarm was actually pending or forEver is true. A
     * cancel(false) with nothing scheduled therefore leaves later trySchedule calls free to
     * schedule again. The notification is removed in every case.
     */
    public static void cancel(boolean forEver) {
        Tracker.onEvent(App.getContext(), TAG, "cancel");
        PendingIntent current = getSchedule(false);
        if (null != current) {
            current.cancel();
        }
        if (null != current || forEver) {
            getSp().edit().putBoolean(SP_KEY_SHOWN, true).apply();
        }
        NotificationManagerCompat nc = NotificationManagerCompat.from(App.getContext());
        nc.cancel(ActiveNotificationService.class.getName().hashCode());
    }

    /**
     * Every call looks up the private preferences file "active_notification_service" through
     * App.getContext().
     */
    public static SharedPreferences getSp() {
        return App.getContext().getSharedPreferences("active_notification_service",
                MODE_PRIVATE);
    }

    private static String getAppType() {
        return "theme";
    }

}
