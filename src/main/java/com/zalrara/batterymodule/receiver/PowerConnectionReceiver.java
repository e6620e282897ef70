/*
 * Reacts to power plug events. Connecting sets the shared charging flag and, when the lock screen
 * manager reports it is open, shows BatteryActivity; disconnecting only clears the flag.
 */
package com.zalrara.batterymodule.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrara.batterymodule.BatteryLockScreenManager;
import com.zalrara.batterymodule.activity.BatteryActivity;
import com.zalrara.batterymodule.constants.Constants;

public class PowerConnectionReceiver extends BroadcastReceiver {
    public static final String TAG = "PowerConnectionReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent != null) {
            if (intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)) {
                Constants.isCharging = true;
                if (BatteryLockScreenManager.getInstance().isOpen()) {
                    startActivity(context);
                }
            } else if(intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED)){
                Constants.isCharging = false;
            }
        }
    }

    /**
     * Does nothing while BatteryActivity reports that it is already started, so repeated plug
     * events do not launch it again.
     */
    public static void startActivity(Context context) {
        if (!BatteryActivity.isStarted) {
            Intent intent = new Intent(context, BatteryActivity.class);
            // NEW_TASK is needed to start an activity from a non-activity context such as a
            // receiver; combined with CLEAR_TASK it clears any existing task so the activity
            // starts as its root.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }
}
