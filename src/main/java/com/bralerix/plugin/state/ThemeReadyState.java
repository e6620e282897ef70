/*
 * action shows the Ins_active ad through AdManager and launches the keyboard only from onAdClosed;
 * the other callbacks do nothing. startKeyboard reads the static package name in ReadyState, which
 * holds the package passed to the most recently constructed ready state.
 */
package com.bralerix.plugin.state;

import android.content.Context;
import android.content.Intent;

import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.managers.AdManager;

/**
 * Ready state for theme plugins: shows an ad, then opens the keyboard on its theme page.
 */
public class ThemeReadyState extends ReadyState {

    public ThemeReadyState(String imePkgName) {
        super(imePkgName);
    }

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

    public static void startKeyboard(Context context) {
        Intent intent = new Intent();
        try {
            intent.setAction(Intent.ACTION_MAIN);
            // Targets an explicit activity class inside the keyboard package rather than its
            // launcher entry.
            intent.setClassName(pkgName, "com.bralerix.ikeyboarduirestruct.NavigationActivity");
            // NEW_TASK allows starting from a non-activity context; CLEAR_TOP brings an existing
            // navigation screen forward instead of stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Asks the navigation screen to open the theme fragment.
            intent.putExtra("currentFragment", "theme");
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
