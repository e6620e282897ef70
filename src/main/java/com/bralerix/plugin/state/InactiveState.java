package com.bralerix.plugin.state;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/**
 * The keyboard is installed but not the active input method: opens the keyboard app, which guides
 * the switch, or the input-method settings when it has no launcher screen.
 */
public class InactiveState extends State {

    private String pkgName;

    public InactiveState(String pkg) {
        pkgName = pkg;
    }

    @Override
    public void action(Context context) {
        // Null when the package has no launcher activity or is not installed.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent == null) {
            intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        }
        // NEW_TASK lets this start from a context that is not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
