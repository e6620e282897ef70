/*
 * Fills the Facebook layout in a recommend cell with one native ad's texts, icon and media, places
 * its AdChoices mark, and hands the layout to the SDK for clicks.
 */
package com.bralerix.plugin.kika.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralerix.plugin.R;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

/**
 * Binds a loaded Facebook native ad into the ad cell of recommend_view_layout.
 */
public class AdTasks {

    /**
     * adsFlagIconPosition 0 puts the AdChoices mark top left, any other value top right. height is
     * not needed: the cell's layout sizes the ad.
     */
    public static void inflateAd(NativeAd nativeAd, View view, Context context, int height,
                                 int adsFlagIconPosition) {
        // Either null leaves the view untouched.
        if (nativeAd == null || view == null) {
            return;
        }
        // Every lookup below is made under includeLayoutFbLayout, so the view must hold that
        // layout with all of these ids.
        View adView = view.findViewById(R.id.includeLayoutFbLayout);
        ((TextView) adView.findViewById(R.id.native_ad_title)).setText(nativeAd.getAdTitle());
        ((TextView) adView.findViewById(R.id.native_ad_body)).setText(nativeAd.getAdBody());
        ((TextView) adView.findViewById(R.id.nativeAdCallToAction)).setText(nativeAd.getAdCallToAction());
        NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), (ImageView) adView.findViewById(R.id.native_ad_icon));
        MediaView media = (MediaView) adView.findViewById(R.id.native_ad_media);
        media.setNativeAd(nativeAd);

        ViewGroup choices = (ViewGroup) adView.findViewById(R.id.ad_choices_container);
        // Cleared first, so binding the same cell again does not stack a second mark.
        choices.removeAllViews();
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                adsFlagIconPosition == 0 ? android.view.Gravity.LEFT : android.view.Gravity.RIGHT);
        choices.addView(new AdChoicesView(context, nativeAd, true), params);

        // The SDK takes over clicks on this layout and its children.
        nativeAd.registerViewForInteraction(adView);
    }
}
