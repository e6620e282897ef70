/*
 * Handles two broadcasts for an active-notification feature. For a show-check broadcast, it sets a
 * canceled flag in the result extras when ActiveNotificationService's stored shown time is less
 * than 24 hours old. For a cancel broadcast sent from another package, it cancels through
 * ActiveNotificationService.cancel(false).
 */
package com.bralerix.plugin.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bralerix.plugin.services.ActiveNotificationService;

public class ActiveNotificationReceiver extends BroadcastReceiver {
    private static final String ACTION_PREFIX = "kika.theme.active_notification.";

    public static final String ACTION_SHOW_CHECK = ACTION_PREFIX + "show_check";
    public static final String ACTION_CANCEL = ACTION_PREFIX + "cancel";

    public static final String EXTRA_CANCELED = "canceled";
    public static final String EXTRA_SOURCE = "source";


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {
            case ACTION_SHOW_CHECK:
                long now = System.currentTimeMillis();
                long last = ActiveNotificationService.getSp().getLong(ActiveNotificationService.SP_KEY_SHOWN_TIME, 0);
                // 24 * 60 * 60 * 1000 is 86,400,000 ms and fits in an int. A stored 0, meaning
                // never shown, gives a huge gap, so nothing is flagged.
                if (now - last < 24 * 60 * 60 * 1000) {
                    getResultExtras(true).putBoolean(EXTRA_CANCELED, true);
                }
                break;

            case ACTION_CANCEL:
                // Broadcasts this package sent itself are ignored. A missing source extra reads as
                // null, which never equals the package name, so that broadcast does cancel.
                if (!context.getPackageName().equals(intent.getStringExtra(EXTRA_SOURCE))) {
                    ActiveNotificationService.cancel(false);
                }
                break;
        }
    }
}
