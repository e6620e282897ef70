package com.zalrara.batterymodule.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.IBinder;
import android.view.View;

import com.zalrara.batterymodule.BatteryLockScreenManager;
import com.zalrara.batterymodule.constants.Constants;
import com.zalrara.batterymodule.receiver.BatteryReceiver;
import com.zalrara.batterymodule.receiver.PowerConnectionReceiver;

/**
 * Keeps the receivers that cannot be declared in the manifest registered while the charging lock
 * screen is on: screen on and user present, and BatteryReceiver for the battery broadcasts.
 * The action "com.zalrara.batterymodule" means the lock screen was switched off, so the service
 * stops and its receivers go with it.
 */
public class ScreenStatusService extends Service {
    public static final String ACTION_CLOSE = "com.zalrara.batterymodule";

    private BatteryReceiver mBatteryReceiver;
    private ScreenReceiver mScreenReceiver;

    /**
     * If the service is already running, this only calls onStartCommand again. onCreate, and so
     * the registration, happens once.
     */
    public static void startService(Context context) {
        context.startService(new Intent(context, ScreenStatusService.class));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registered in code because ACTION_BATTERY_CHANGED is sticky and cannot reach manifest
        // receivers. Being sticky, its last value is delivered as soon as the receiver registers.
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        batteryFilter.addAction(BatteryManager.ACTION_CHARGING);
        batteryFilter.addAction(BatteryManager.ACTION_DISCHARGING);
        batteryFilter.addAction(Intent.ACTION_BATTERY_LOW);
        mBatteryReceiver = new BatteryReceiver();
        registerReceiver(mBatteryReceiver, batteryFilter);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        mScreenReceiver = new ScreenReceiver();
        registerReceiver(mScreenReceiver, screenFilter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is a sticky restart, and it keeps the service running.
        if (intent != null && ACTION_CLOSE.equals(intent.getAction())) {
            stopSelf();
            return START_NOT_STICKY;
        }
        // START_STICKY brings the service, and with it the receivers, back after the system kills
        // it.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered in onCreate, so each is unregistered once here.
        unregisterReceiver(mBatteryReceiver);
        unregisterReceiver(mScreenReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            BatteryLockScreenManager manager = BatteryLockScreenManager.getInstance();
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // The charging screen comes back each time the screen turns on during charging.
                if (Constants.isCharging && manager.isOpen()) {
                    PowerConnectionReceiver.startActivity(context);
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                // An ad clicked over the keyguard is opened once the user has unlocked.
                if (manager.getIsAdClickBeforeUnlock()) {
                    manager.setAdClickBeforeUnlock(false);
                    View adView = manager.getFacebookAdView();
                    if (adView != null) {
                        // performClick runs the ad view's own click handling as if the view were
                        // tapped now.
                        adView.performClick();
                    }
                }
            }
        }
    }
}
