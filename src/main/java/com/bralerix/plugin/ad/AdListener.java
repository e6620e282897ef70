/*
 * Callbacks for one ad's load, close and click events.
 */
package com.bralerix.plugin.ad;

public interface AdListener {
    void onAdStartLoad(boolean firstLoad);

    void onAdLoaded();

    void onAdLoadFailed();

    void onAdClosed();

    void onAdClicked();
}
