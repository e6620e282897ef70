/*
 * Loads a Facebook 320x50 banner and delivers it to the caller wrapped in a KoalaBannerAdView.
 * After a network check and id resolution, a listener on the Facebook AdView either inserts the
 * banner into the wrapper and reports success, or reports the Facebook error message as a failure.
 * loadAd is the last step, so the listener is in place before any result can arrive.
 */
package com.zalrara.pluto.ad;

import android.content.Context;
import android.text.TextUtils;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.zalrara.pluto.constants.KoalaErrorCode;
import com.zalrara.pluto.util.KoalaNotification;
import com.zalrara.pluto.util.KoalaThirdSDKAdData;
import com.zendanex.adsdk.nativeads.ADFactory;
import com.zendanex.adsdk.nativeads.KoalaBannerAdView;
import com.zendanex.adsdk.nativeads.NativeAdListener;
import com.zendanex.adsdk.utils.Log;
import com.zendanex.adsdk.utils.Util;

public class FacebookBannerAdManager {
	private Context mContext;
	
	public FacebookBannerAdManager(Context context) {
		mContext = context;
	}
	
	public void loadBannerAd(ADFactory.ADRequestSetting requestSetting,
			final NativeAdListener.RequestBannerAdListener requestBannerAdListener) {
		// Without a network the failure is reported and nothing else is built.
		if (!Util.isNetworkAvailable(mContext)) {
			KoalaNotification.notifyBannerAdFailed(requestBannerAdListener, 
					"banner load failed > no network", KoalaErrorCode.KOALA_REQUEST_NETWORK_NOT_AVAILABLE);
			return;
		}
		
		String facebookAdUnitId = null;
		// Same order as the AdMob banner: first the oid map whenever it contains the key, then a
		// non-empty id on the request, then the literal placement fallback.
		if (KoalaThirdSDKAdData.FB_OID_AD_UNIT_ID_MAP.containsKey(requestSetting.getOid())) {
			facebookAdUnitId = KoalaThirdSDKAdData.FB_OID_AD_UNIT_ID_MAP.get(requestSetting.getOid());
		} else if (!TextUtils.isEmpty(requestSetting.getFacebookAdUnitId())) {
			facebookAdUnitId = requestSetting.getFacebookAdUnitId();
		} else {
			facebookAdUnitId = "YOUR_FACEBOOK_BANNER_PLACEMENT_ID";
		}
		final KoalaBannerAdView adBannerAdView = new KoalaBannerAdView(mContext);
    	// Full width but only as tall as its content, so the wrapper takes the banner's height
    	// once the banner is added.
    	RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 
    			RelativeLayout.LayoutParams.WRAP_CONTENT);
    	adBannerAdView.setLayoutParams(layoutParams);
    	
    	final AdView bannerAdView = new AdView(mContext, facebookAdUnitId, AdSize.BANNER_320_50);

		AdListener listener = new AdListener() {
		    @Override
		    public void onError(Ad ad, AdError adError) {
				if (Log.isLoggable()) {
					Log.d("facebook banner ad load failed and error code is " 
							+ adError.getErrorCode() + ", error message is " + adError.getErrorMessage());
				}
                KoalaNotification.notifyBannerAdFailed(requestBannerAdListener, 
                        "banner load failed > " + adError.getErrorMessage(), KoalaErrorCode.KOALA_BANNER_AD_LOAD_FAILED);
		    }
		    
		    @Override
		    public void onAdLoaded(Ad ad) {
		        // The banner joins the wrapper only on success, so the caller never receives a
		        // wrapper from a failed load.
		        adBannerAdView.addView(bannerAdView);
		    	if (Log.isLoggable()) {
		    		Log.d("facebook banner ad loaded");
		    	}
		    	KoalaNotification.notifyBannerAdLoaded(requestBannerAdListener, adBannerAdView);
		    }
		    
			@Override
			public void onAdClicked(Ad ad) {
			}
		};
		bannerAdView.setAdListener(listener);

    	bannerAdView.loadAd();
	}
}
