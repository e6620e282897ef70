/*
 * On each broadcast, schedules at most one reminder notification 30 seconds later, but only when
 * the device is online and the whole days since last use reach a milestone not yet notified.
 * Milestones 2, 5 and 7 must match exactly, while 8 covers any later day. When the runnable fires,
 * it shows the notification and records the milestone through SilentPushUtils. Each new broadcast
 * first removes a pending runnable, so a burst of broadcasts leaves at most one reminder
 * scheduled.
 */
package com.bralerix.plugin.receivers;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.support.v7.app.NotificationCompat;

import com.bralerix.plugin.activities.MainActivity;
import com.bralerix.plugin.event.KAE;
import com.bralerix.plugin.utils.NetworkTools;
import com.bralerix.plugin.utils.SilentPushUtils;
import com.elrotix.app.LOG;

public class ConnectionChangeReceiver extends BroadcastReceiver {
    /**
     * Bound to the looper of the thread that created the receiver. mRunnable is only seen again if
     * this same receiver instance gets the next broadcast.
     */
    private Handler mHandler = new Handler();
    private NotificationRunnable mRunnable;

    @Override
    public void onReceive(Context context, Intent intent) {
        LOG.e("onReceive");
        if (context == null) {
            return;
        }
        // Dropping the pending reminder before deciding again means only the latest broadcast in a
        // 30-second window can lead to a notification.
        if (mRunnable != null) {
            mHandler.removeCallbacks(mRunnable);
            mRunnable = null;
        }
        if (NetworkTools.isNetworkConnected(context)) {
            long dayDiff = getDaysDiff(context);
            LOG.e("onReceive:" + dayDiff);
            // Example: 5.9 days since last use truncates to 5, so the 5 milestone fires if it is
            // not yet marked. Days 0, 1, 3, 4 and 6 match nothing.
            if (dayDiff == 2 && !SilentPushUtils.hasNotifiedDays(context, 2)) {
                mRunnable = new NotificationRunnable(context, 2);
            } else if (dayDiff == 5 && !SilentPushUtils.hasNotifiedDays(context, 5)) {
                mRunnable = new NotificationRunnable(context, 5);
            } else if (dayDiff == 7 && !SilentPushUtils.hasNotifiedDays(context, 7)) {
                mRunnable = new NotificationRunnable(context, 7);
            } else if (dayDiff >= 8 && !SilentPushUtils.hasNotifiedDays(context, 8)) {
                mRunnable = new NotificationRunnable(context, 8);
            }
        }
        if (mRunnable != null) {
            mHandler.postDelayed(mRunnable, 30 * 1000);
        }
    }

    /**
     * Counts whole days by integer division and returns 0 when no last-use time is stored, which
     * matches no milestone. Example: 50 hours is 180,000,000 ms, and dividing by 86,400,000 gives
     * 2.
     */
    private long getDaysDiff(Context context) {
        long dayDiff = 0;
        long lastUseTime = SilentPushUtils.getLastUsedTime(context);
        LOG.e("getLastUsedTime:" + lastUseTime);
        if (lastUseTime != 0) {
            long currentTime = System.currentTimeMillis();
            dayDiff = (currentTime - lastUseTime) / (1000 * 60 * 60 * 24);
        }
        return dayDiff;
    }

    /**
     * Title, content and icon are resolved when the runnable is created, not when it runs. It
     * stores the application context for use 30 seconds later.
     */
    private static class NotificationRunnable implements Runnable {
        private Context mContext;
        private int mDays;
        private String mTitle;
        private String mContent;
        private int mIconRes;

        public NotificationRunnable(Context context, int days) {
            mDays = days;
            mTitle = context.getString(SilentPushUtils.getTitleRes(context));
            mContent = context.getString(SilentPushUtils.getContentRes(context));
            mContext = context.getApplicationContext();
            mIconRes = SilentPushUtils.getIconRes(context);
        }

        @Override
        public void run() {
            showNotification(mContext, String.valueOf(mDays), mTitle, mContent, mIconRes);
            // The milestone is marked only after showing, so a runnable removed before it runs
            // leaves that milestone open for a later broadcast.
            SilentPushUtils.markNotifiedDays(mContext, true, mDays);
        }
    }


    /**
     * The tap opens MainActivity in a fresh task. The fixed id 0 means each new reminder replaces
     * the one shown before. An event is logged both before and after posting.
     */
    private static void showNotification(Context context, String day, String title, String content, int mipmapRes) {
        LOG.e("showNotification:");
        if (context == null) {
            return;
        }
        KAE.LogEvent(context, "push", "notification", "item", "day", day);

        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setSmallIcon(getAlertIcon(context)).setAutoCancel(true)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_VIBRATE)
                .setContentText(content)
                .setContentTitle(title)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), mipmapRes));
        notificationManager.notify(0, mBuilder.build());
        SilentPushUtils.updateLastResIndex(context);
        KAE.LogEvent(context, "push_notification", "show", "page", "day", day);
    }

    /**
     * Tries drawable ic_notif, then ic_icon, in this package, since getIdentifier returns 0 for a
     * missing name. If neither exists it throws IllegalArgumentException, which propagates out of
     * showNotification.
     */
    public static int getAlertIcon(Context context) {
        int icon = context.getResources().getIdentifier("ic_notif", "drawable", context.getPackageName());
        if (icon == 0) {
            icon = context.getResources().getIdentifier("ic_icon", "drawable", context.getPackageName());
        }
        if (icon == 0) {
            throw new IllegalArgumentException(
                    "need ic_notif args in res/drawable/ic_notif.png");
        }
        return icon;
    }
}
