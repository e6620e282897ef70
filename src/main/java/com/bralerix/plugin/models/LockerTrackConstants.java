/*
 * Action, layout and parameter name strings used to track lock-screen events. As interface fields
 * they are implicitly public, static and final.
 */
package com.bralerix.plugin.models;

public interface LockerTrackConstants {

    String ACTION_SHOW = "Show";
    String ACTION_UNLOCK = "Unlock";
    String ACTION_CLICK_WALLPAPER = "ClickWallpaper";
    String ACTION_SET_LOCKER = "SetLocker";
    String ACTION_SET_WALLPAPER = "SetWallpaper";
    String ACTION_CLOSE = "Close";
    String ACTION_TURN_OFF_CONFIRM = "TurnOffConfirm";
    String ACTION_TURN_OFF = "TurnOff";
    String ACTION_TURN_ON = "TurnOn";
    String LAYOUT_LOCK_SCREEN = "LockScreen";
    String LAYOUT_LOCK_WALLPAPER = "LockWallpaper";
    String LAYOUT_LOCK_SCREEN_PROMOTE = "LockScreenPromote";

    /**
     * Parameter keys, kept apart from the action and layout values above.
     */
    String PARAM_WALLPAPER_URL = "WallpaperUrl";
    String PARAM_AD_STATUS = "AdStatus";
}
