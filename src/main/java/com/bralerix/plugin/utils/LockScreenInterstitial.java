package com.bralerix.plugin.utils;

import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.ad.AdListener;
import com.bralerix.plugin.managers.AdManager;
import com.bralerix.plugin.managers.App;

import net.afpro.lockerbase.LockConfig;

/**
 * The locker interstitial (Ins_locker). When it closes while App.waitAdForLock is set, the locker
 * is shown and the flag cleared.
 */
public class LockScreenInterstitial {

    /**
     * One shared instance, so there is one close listener for every show.
     */
    public static final LockScreenInterstitial instance = new LockScreenInterstitial();

    private final AdListener closeListener = new AdListener() {
        @Override
        public void onAdStartLoad(boolean firstLoad) {
        }

        @Override
        public void onAdLoaded() {
        }

        @Override
        public void onAdLoadFailed() {
        }

        @Override
        public void onAdClosed() {
            // The flag is checked and cleared before locking, so each time it is set the locker is
            // shown at most once.
            if (App.waitAdForLock) {
                App.waitAdForLock = false;
                LockConfig.locker.lock();
            }
        }

        @Override
        public void onAdClicked() {
        }
    };

    public void load() {
        AdManager.getInstance().loadAd(AdConstants.AdUnit.Ins_locker.ordinal());
    }

    /** Returns false when nothing was shown; the caller then locks itself, so the flag is cleared. */
    public boolean show() {
        // The same listener goes to every show; whether it locks depends only on the flag.
        boolean shown = AdManager.getInstance().showInterstitialAd(AdConstants.AdUnit.Ins_locker.ordinal(), closeListener);
        if (!shown) {
            App.waitAdForLock = false;
        }
        return shown;
    }
}
