package com.bralerix.plugin.state;

import android.content.Context;

/**
 * No state known yet, or a build kind without a ready state: the button does nothing.
 */
public class EmptyState extends State {

    /**
     * The package name is ignored; this state keeps nothing.
     */
    public EmptyState(String imePkgName) {
    }

    @Override
    public void action(Context context) {
    }
}
