/*
 * Shows the Ins_active ad unit through AdManager and, only when that ad reports closed, launches
 * NavigationActivity in the keyboard package held by the inherited static pkgName. The launch
 * carries the from_third_emoji flag. Every other ad callback is empty, so only onAdClosed leads to
 * the keyboard.
 */
package com.bralerix.plugin.state;

import android.content.Context;
import android.content.Intent;

import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.managers.AdManager;

/* Ready state for emoji plugins: shows an ad, then starts the keyboard
 */
public class EmojiReadyState extends ReadyState {
    /**
     * Boolean extra set to true on the launch intent; the sound state uses from_third_sound
     * instead, and the sticker state sends a currentFragment value.
     */
    private static final String FROMTHIRD = "from_third_emoji";

    public EmojiReadyState(String imePkgName) {
        super(imePkgName);
    }

    /**
     * The unit is passed as the ordinal of AdUnit.Ins_active, and the keyboard opens only after
     * the user dismisses the ad.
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
     * Static, so it can also be called without a state instance. Any exception from building or
     * starting the intent, such as the target package or activity being absent, is caught and only
     * printed.
     */
    public static void startKeyboard(Context context) {
        Intent intent = new Intent();
        try {
            intent.setAction(Intent.ACTION_MAIN);
            intent.setClassName(pkgName, "com.bralerix.ikeyboarduirestruct.NavigationActivity");
            // NEW_TASK is needed because context may not be an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra(FROMTHIRD, true);
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
