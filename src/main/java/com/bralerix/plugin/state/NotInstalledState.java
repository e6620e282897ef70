package com.bralerix.plugin.state;

import android.content.Context;

import com.bralerix.plugin.utils.AppUtils;

/**
 * No supported keyboard is installed: opens the store page of the given keyboard.
 */
public class NotInstalledState extends State {

    private String pkgName;

    public NotInstalledState(String pkg) {
        pkgName = pkg;
    }

    @Override
    public void action(Context context) {
        // Installing goes through the store page, as LowVersionState does for updates.
        AppUtils.gotoGooglePlay(context, pkgName);
    }
}
