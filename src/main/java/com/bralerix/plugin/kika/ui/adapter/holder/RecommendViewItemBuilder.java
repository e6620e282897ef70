/*
 * Builds a list item that shows a Facebook native ad for the home ad unit, with a loading view
 * shown until the ad arrives. build() clears earlier state, inflates the layout, starts the
 * loading animation and asks AdManager to load. If the manager already holds a loaded ad, it is
 * shown at once. A timeout runnable, posted with this builder as its token, later either picks up
 * a loaded ad or reports failure. onAdLoaded and onError share the view, nativeAd, loadContainer
 * and adLoadedOk fields, and clear() resets them and cancels the pending timeout.
 */
package com.bralerix.plugin.kika.ui.adapter.holder;

import android.content.Context;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.bralerix.plugin.R;
import com.bralerix.plugin.ad.AdConstants;
import com.bralerix.plugin.event.KAE;
import com.bralerix.plugin.kika.ad.AdTasks;
import com.bralerix.plugin.kika.common.buriedpoint.BuriedPointEvent;
import com.bralerix.plugin.kika.common.notice.ObserverManager;
import com.bralerix.plugin.kika.common.service.HandlerService;
import com.bralerix.plugin.kika.ui.adapter.LayoutListAdapter;
import com.bralerix.plugin.kika.widget.EmojiArtFaceBookAdLoadingView;
import com.bralerix.plugin.managers.AdManager;

public class RecommendViewItemBuilder implements AdListener {

    public interface RecommendAdPosition {
        int THEME_FRAGMENT = 0;
        int KEYBOARD_ART_VIEW = 1;
        int KEYBOARD_SMALL_AD = 2;
    }

    private static final String TAG = "RecommendViewItemBuilder";
    private View fbAdView;
    private View view;

    private EmojiArtFaceBookAdLoadingView loadContainer;

    NativeAd nativeAd;

    /**
     * Set once either the show path or the error path has run; the timeout runnable checks it so
     * that it does nothing after either outcome.
     */
    private boolean adLoadedOk = false;

    /**
     * Public flag that onError sets to false.
     */
    public boolean faceBookIsvalid = false;

    private String oid;
    private BuriedPointEvent buriedPointEvent;

    public BuriedPointEvent getBuriedPointEvent() {
        return buriedPointEvent;
    }

    public void setBuriedPointEvent(BuriedPointEvent buriedPointEvent) {
        this.buriedPointEvent = buriedPointEvent;
    }

    /**
     * Passed unchanged to AdTasks.inflateAd when the ad is shown; defaults to 0.
     */
    private int adsFlagIconPosition = 0;

    public View build(Context context) {
        // Clearing first drops any previous ad's listener, view and timeout, so a rebuilt item never
        // gets callbacks meant for the old one.
        clear(true);
        return inflateAdView(context);
    }

    /**
     * The null view references make any late callback hit the guard in onAdLoaded or onError and
     * return without touching a dropped layout.
     */
    private void clear(boolean reloadAd) {
        clearAd(reloadAd);
        // Removes only messages posted with this builder as the token, which is how the load
        // timeout is posted.
        HandlerService.getInstance().getMainHandler().removeCallbacksAndMessages(this);
        if (loadContainer != null) {
            loadContainer.cancel();
        }
        loadContainer = null;
        view = null;
        fbAdView = null;
    }

    /**
     * Public reset with the same teardown as build() performs first.
     */
    public void clear() {
        clear(false);
    }

    public void setAdsFlagIconPosition(int adsFlagIconPosition) {
        this.adsFlagIconPosition = adsFlagIconPosition;
    }

    /**
     * loadContainer and fbAdView must be looked up before inflateFaceBookAdView runs, because
     * dealView and the callbacks switch between them.
     */
    private View inflateAdView(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.recommend_view_layout, null);
        loadContainer = (EmojiArtFaceBookAdLoadingView) view.findViewById(R.id.load_container);
        fbAdView = view.findViewById(R.id.includeLayoutFbLayout);
        loadContainer.start();
        KAE.LogEvent(context, "home", "ad_show", "item");
        return inflateFaceBookAdView(context);
    }

    /**
     * show=true reveals the ad and hides the loader, false does the reverse; if clear() has
     * already dropped either reference, nothing changes.
     */
    private void dealView(boolean show) {
        if (fbAdView != null && loadContainer != null) {
            if (!show) {
                fbAdView.setVisibility(View.GONE);
                loadContainer.setVisibility(View.VISIBLE);
            } else {
                fbAdView.setVisibility(View.VISIBLE);
                loadContainer.setVisibility(View.GONE);
            }
        }
    }

    private View inflateFaceBookAdView(Context context) {

        if (view != null) {
            try {
                // Starts a load for the unit, then reads back whatever ad the manager currently
                // holds for it, which may be null or not yet loaded.
                AdManager.getInstance().loadAd(AdConstants.AdUnit.Native_home.ordinal());
                nativeAd = AdManager.getInstance().getFbAd(AdConstants.AdUnit.Native_home.ordinal());
                adLoadedOk = false;
                // Show the ad if the manager holds a loaded one by the timeout, else treat it as failed
                HandlerService.getInstance().getMainHandler().postAtTime(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main handler at uptimeMillis()+3000 ms. If adLoadedOk is
                        // already true, success or failure was handled and the run is a no-op.
                        if (!adLoadedOk) {
                            NativeAd loaded = AdManager.getInstance().getFbAd(AdConstants.AdUnit.Native_home.ordinal());
                            if (loaded != null && loaded.isAdLoaded()) {
                                nativeAd = loaded;
                                onAdLoaded(nativeAd);
                                return;
                            }
                            if (nativeAd != null) {
                                // Detaches the listener before reporting failure, so a late SDK
                                // callback from that ad is not delivered after the error.
                                nativeAd.setAdListener(null);
                            }
                            onError(null, null);
                        }
                    }
                }, this, SystemClock.uptimeMillis() + 3 * 1000L);
                // The manager hands out only an ad that has already loaded, so it is shown at once.
                if (nativeAd != null && nativeAd.isAdLoaded()) {
                    onAdLoaded(nativeAd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return view;
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (view == null || view.getContext() == null)
            return;
        adLoadedOk = true;
        try {
            AdTasks.inflateAd(nativeAd, view, view.getContext(), view.getHeight(),
                    adsFlagIconPosition);
            if (loadContainer != null) {
                // Stops the loading animation before dealView hides its container.
                loadContainer.cancel();
            }
            dealView(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Ad ad, AdError error) {
        if (view == null || view.getContext() == null)
            return;
        faceBookIsvalid = false;
        adLoadedOk = true;
        ObserverManager.getInstance().notify(LayoutListAdapter.NOTICE_AD_ERROR, 0L, 0L, null);
    }

    @Override
    public void onAdClicked(Ad ad) {

    }

    /**
     * unregisterView detaches the old ad from its view before the reference is dropped, and
     * clearing the listener keeps its callbacks away from this builder.
     */
    private void clearAd(boolean reloadAd) {
        if (nativeAd != null) {
            nativeAd.setAdListener(null);
            nativeAd.unregisterView();
            nativeAd = null;
        }
    }
}
