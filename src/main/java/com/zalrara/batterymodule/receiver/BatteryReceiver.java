/*
 * Keeps the shared Constants.isCharging flag in line with battery broadcasts. A battery-changed
 * intent sets it from its status extra, while the charging and discharging actions set it
 * directly.
 */
package com.zalrara.batterymodule.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.zalrara.batterymodule.BatteryLockScreenManager;
import com.zalrara.batterymodule.constants.Constants;

public class BatteryReceiver extends BroadcastReceiver{
    public static final String TAG = "BatteryReceiver";

    @Override
    public void onReceive(Context context, Intent batteryStatus) {
        if (batteryStatus != null) {
            if (Intent.ACTION_BATTERY_CHANGED.equals(batteryStatus.getAction())) {

                // A missing extra yields 0, which matches none of the BatteryManager status
                // constants, so the flag keeps its previous value.
                int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
                switch (status) {
                    case BatteryManager.BATTERY_STATUS_CHARGING:
                        Constants.isCharging = true;
                        break;
                    case BatteryManager.BATTERY_STATUS_DISCHARGING:
                        Constants.isCharging = false;
                        break;
                    // Full counts as charging, while not charging and unknown count as not
                    // charging.
                    case BatteryManager.BATTERY_STATUS_FULL:
                        Constants.isCharging = true;
                        break;
                    case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                        Constants.isCharging = false;
                        break;
                    case BatteryManager.BATTERY_STATUS_UNKNOWN:
                        Constants.isCharging = false;
                        break;
                }
            }else if(BatteryManager.ACTION_CHARGING.equals(batteryStatus.getAction())){
                Constants.isCharging = true;
            }else if(BatteryManager.ACTION_DISCHARGING.equals(batteryStatus.getAction())){
                Constants.isCharging = false;
            }else if(Intent.ACTION_BATTERY_LOW.equals(batteryStatus.getAction())){
                if (BatteryLockScreenManager.getInstance().isOpen()) {
                }
            }
        }
    }
}
