/*
 * Like the emoji state, shows the Ins_active ad through AdManager and starts the keyboard's
 * NavigationActivity in the package from the inherited static pkgName once the ad closes. This
 * launch carries the from_third_sound flag. onAdClosed is the only callback with a body.
 */
package com.bralerix.plugin.state;

import android.content.Context;
import android.content.Intent;

import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.managers.AdManager;

public class SoundReadyState extends ReadyState {

    /**
     * Boolean extra set to true on the launch intent, distinct from the emoji and sticker markers.
     */
    private static final String FROMTHIRD = "from_third_sound";

    public SoundReadyState(String imePkgName) {
        super(imePkgName);
    }

    /**
     * startKeyboard runs from onAdClosed, so nothing opens until the user dismisses the Ins_active
     * ad.
     */
    @Override
    public void action(final Context context) {
        AdManager.getInstance().showAd(AdConstants.AdUnit.Ins_active.ordinal(), new AdListener() {
            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdLoadFailed() {

            }

            @Override
            public void onAdClosed() {
                startKeyboard(context);
            }

            @Override
            public void onAdClicked() {

            }

            @Override
            public void onAdStartLoad(boolean isFirstLoad) {

            }
        });
    }

    /**
     * Every exception from starting the activity, for example when the keyboard package is not
     * installed, is caught and printed rather than thrown to the caller.
     */
    public static void startKeyboard(Context context) {
        Intent intent = new Intent();
        try {
            intent.setAction(Intent.ACTION_MAIN);
            // CLEAR_TOP finishes the activities above an existing NavigationActivity instead of
            // stacking a new copy on top of them.
            intent.setClassName(pkgName, "com.bralerix.ikeyboarduirestruct.NavigationActivity");
            // NEW_TASK, so a non-activity context can start it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(FROMTHIRD, true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
