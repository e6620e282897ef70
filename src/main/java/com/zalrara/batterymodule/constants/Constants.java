package com.zalrara.batterymodule.constants;

/**
 * State shared by the battery module's receivers and service.
 */
public class Constants {
    /**
     * Written by BatteryReceiver and PowerConnectionReceiver; ScreenStatusService reads it when the
     * screen turns on.
     */
    public static boolean isCharging = false;
}
