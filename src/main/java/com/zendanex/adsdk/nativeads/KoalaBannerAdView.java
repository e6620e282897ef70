/*
 * Acts as a container for a loaded banner. loadBannerAd asks KoalaADAgent for a banner, adds the
 * returned view as its own child and then passes that view to the caller's listener. Failures are
 * forwarded with their original message and code.
 */
package com.zendanex.adsdk.nativeads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.zalrara.pluto.controller.KoalaADAgent;
import com.zalrara.pluto.util.KoalaNotification;

public class KoalaBannerAdView extends LinearLayout {

    public KoalaBannerAdView(Context context) {
        super(context);
    }

    public KoalaBannerAdView(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    public void loadBannerAd(ADFactory.ADRequestSetting adRequestSetting, final NativeAdListener.RequestBannerAdListener requestBannerAdListener){
        KoalaADAgent.loadBannerAd(adRequestSetting, new NativeAdListener.RequestBannerAdListener(){

            @Override
            public void onSuccess(KoalaBannerAdView bannerAdView) {
                // The child is added before the caller is notified, so the listener receives a
                // view that is already attached here.
                addView(bannerAdView);
                KoalaNotification.notifyBannerAdLoaded(requestBannerAdListener, bannerAdView);
            }

            @Override
            public void onFailure(String error, int errorCode) {
                KoalaNotification.notifyBannerAdFailed(requestBannerAdListener, error, errorCode);
            }
        });
    }

}
