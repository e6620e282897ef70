/*
 * Builds an AdMob smart banner for a request and hands it to the caller inside a KoalaBannerAdView
 * wrapper. The ad unit id is resolved from the request, and the AdView gets a listener that
 * reports load success or failure through KoalaNotification. The load is started before the AdView
 * is attached to the wrapper, so the caller receives the wrapper only from the loaded callback.
 */
package com.zalrara.pluto.ad;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.zalrara.pluto.constants.KoalaErrorCode;
import com.zalrara.pluto.util.KoalaNotification;
import com.zalrara.pluto.util.KoalaThirdSDKAdData;
import com.zendanex.adsdk.nativeads.ADFactory;
import com.zendanex.adsdk.nativeads.KoalaBannerAdView;
import com.zendanex.adsdk.nativeads.NativeAdListener;
import com.zendanex.adsdk.utils.Log;

public class AdmobBannerAdManager {
	private Context mContext;
	
	public AdmobBannerAdManager(Context context) {
		mContext = context;
	}
	
	public void loadBannerAd(ADFactory.ADRequestSetting requestSetting,
			final NativeAdListener.RequestBannerAdListener requestBannerAdListener) {
		// Id order: the oid map wins whenever it contains the key, whatever the mapped value is;
		// next comes a non-empty id set on the request; otherwise the literal fallback is used.
		String admobAdUnitId = null;
		if (KoalaThirdSDKAdData.AM_OID_AD_UNIT_ID_MAP.containsKey(requestSetting.getOid())) {
			admobAdUnitId = KoalaThirdSDKAdData.AM_OID_AD_UNIT_ID_MAP.get(requestSetting.getOid());
		} else if (!TextUtils.isEmpty(requestSetting.getAdmobAdUnitId())) {
			admobAdUnitId = requestSetting.getAdmobAdUnitId();
		} else {
			admobAdUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
		}
		// The wrapper is created up front so the loaded listener can capture it, and the gravity
		// set next centres the full-size AdView inside it.
		final KoalaBannerAdView adBannerAdView = new KoalaBannerAdView(mContext);
		adBannerAdView.setGravity(Gravity.CENTER);
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
    			RelativeLayout.LayoutParams.MATCH_PARENT);
		
    	final AdView bannerAdView = new AdView(mContext);
    	bannerAdView.setAdSize(AdSize.SMART_BANNER);
    	bannerAdView.setAdUnitId(admobAdUnitId);
    	// Errors arrive only as the integer AdMob code, which is copied into both the log line and
    	// the failure message.
    	bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            	if (Log.isLoggable()) {
            		Log.d("admob banner ad loaded");
            	}
            	KoalaNotification.notifyBannerAdLoaded(requestBannerAdListener, adBannerAdView);
            }
            
			@Override
			public void onAdFailedToLoad(int errorCode) {
				if (Log.isLoggable()) {
					Log.d("admob banner ad load failed and admob error code is " + errorCode);
            	}
				KoalaNotification.notifyBannerAdFailed(requestBannerAdListener, 
						"banner load failed and admob error code is " + errorCode, KoalaErrorCode.KOALA_BANNER_AD_LOAD_FAILED);
			}
            
			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}
        });
    	AdRequest adRequest = new AdRequest.Builder().build();
    	bannerAdView.loadAd(adRequest);
    	
    	// Attached after loadAd is called. The wrapper is not returned from this method and
    	// reaches the caller only through notifyBannerAdLoaded.
    	adBannerAdView.addView(bannerAdView, layoutParams);
	}
}
