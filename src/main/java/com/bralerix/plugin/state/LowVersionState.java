package com.bralerix.plugin.state;

import android.content.Context;

import com.bralerix.plugin.utils.AppUtils;

/**
 * The keyboard is installed below the supported version: opens its store page to update it.
 */
public class LowVersionState extends State {

    private String pkgName;

    public LowVersionState(String pkg) {
        pkgName = pkg;
    }

    @Override
    public void action(Context context) {
        // Updating goes through the store page, the same way as installing in NotInstalledState.
        AppUtils.gotoGooglePlay(context, pkgName);
    }
}
