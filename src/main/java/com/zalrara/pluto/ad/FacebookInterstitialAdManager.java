/*
 * Loads Facebook interstitials and shows them later by a NativeAd handle, following the same flow
 * as the AdMob interstitial manager. loadInterstitialAd checks the network, resolves the placement
 * id and registers a listener. On load, the InterstitialAd is stored in a static map under a new
 * NativeAd that is passed to the caller. showInterstitialAd records the caller's preload listener
 * and shows the ad. On dismissal the listener is told of the close, both map entries are removed
 * and the ad is destroyed.
 */
package com.zalrara.pluto.ad;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zalrara.pluto.constants.KoalaErrorCode;
import com.zalrara.pluto.util.KoalaNotification;
import com.zalrara.pluto.util.KoalaThirdSDKAdData;
import com.zendanex.adsdk.nativeads.ADFactory;
import com.zendanex.adsdk.nativeads.NativeAd;
import com.zendanex.adsdk.nativeads.NativeAdListener;
import com.zendanex.adsdk.utils.Log;
import com.zendanex.adsdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class FacebookInterstitialAdManager {
	private Context mContext;
	/**
	 * Static, so handles stay valid across manager instances. An ad that loads but is never shown
	 * stays in this map.
	 */
	private static Map<NativeAd, InterstitialAd> KOALA_AD_FB_AD_MAP = 
			new HashMap<NativeAd, InterstitialAd>();
	private static Map<NativeAd, NativeAdListener.PreloadAdListener> KOALA_AD_PRELOAD_LISTENER_MAP =
			new HashMap<NativeAd, NativeAdListener.PreloadAdListener>();
	
	public FacebookInterstitialAdManager(Context context) {
		mContext = context;
	}
	
	public void loadInterstitialAd(final ADFactory.ADRequestSetting adRequestSetting, 
			final NativeAdListener.RequestAdListener requestAdListener) { 
		if (!Util.isNetworkAvailable(mContext)) {
			KoalaNotification.notifyAdLoadFailed(requestAdListener, 
					"network is not available", KoalaErrorCode.KOALA_REQUEST_NETWORK_NOT_AVAILABLE);
			return;
		}
		String facebookInterstitialAdUnitId = null;
		// An absent or empty mapped id falls through to the request's Facebook id and then to the
		// default interstitial id.
		if (!TextUtils.isEmpty(KoalaThirdSDKAdData.FB_OID_AD_UNIT_ID_MAP
				.get(adRequestSetting.getOid()))) {
			facebookInterstitialAdUnitId = KoalaThirdSDKAdData.FB_OID_AD_UNIT_ID_MAP
					.get(adRequestSetting.getOid());
		} else if (!TextUtils.isEmpty(adRequestSetting.getFacebookAdUnitId())) {
			facebookInterstitialAdUnitId = adRequestSetting.getFacebookAdUnitId(); 
		} else {
			facebookInterstitialAdUnitId = KoalaThirdSDKAdData.DEFAULT_INTERSTITIAL_FACEBOOK_AD_UNIT_ID;
		}
		final InterstitialAd mInterstitialAd = new InterstitialAd(
				mContext, facebookInterstitialAdUnitId);
		final NativeAd nativeAd = new NativeAd();
		mInterstitialAd.setAdListener(new InterstitialAdListener() {
					
					@Override
					public void onError(Ad ad, AdError adError) {
						if (Log.isLoggable()) {
							Log.d("facebook interstitial ad load error, " 
									+ adError.getErrorMessage() + ", error code is " + adError.getErrorCode()); 
						}
						// Failed ads are destroyed here. They were never put in the map, so there
						// is nothing to remove.
						KoalaNotification.notifyAdLoadFailed(requestAdListener, 
								"Facebook interstitial load failed", KoalaErrorCode.KOALA_LOAD_FACEBOOK_INTERS_AD_FAILED);
						mInterstitialAd.destroy();
					}
					
					@Override
					public void onAdLoaded(Ad ad) {
						if (Log.isLoggable()) {
							Log.d("facebook interstitial ad loaded");
						}
				    	nativeAd.setOid(adRequestSetting.getOid());
						KOALA_AD_FB_AD_MAP.put(nativeAd, mInterstitialAd);
				    	KoalaNotification.notifyAdLoaded(requestAdListener, nativeAd);
					}
					
					@Override
					public void onAdClicked(Ad ad) {
						if (Log.isLoggable()) {
							Log.d("facebook interstitial ad clicked");
						}
					}
					
					@Override
					public void onInterstitialDisplayed(Ad ad) {
						if (Log.isLoggable()) {
							Log.d("facebook interstitial ad displayed");
						}
						
					}
					
					@Override
					public void onInterstitialDismissed(Ad ad) {
						if (Log.isLoggable()) {
							Log.d("facebook interstitial ad dismissed");
						}
						// The close is reported only when the ad was shown through
						// showInterstitialAd, which is what registers the listener.
						if (KOALA_AD_PRELOAD_LISTENER_MAP.containsKey(nativeAd)) {
							KoalaNotification.notifyAdClosed(KOALA_AD_PRELOAD_LISTENER_MAP.get(nativeAd),
									adRequestSetting.getOid());
						}
						// Cleanup runs after the notification so the lookup above still finds its
						// entry. Afterwards the handle no longer resolves to an ad.
						KOALA_AD_FB_AD_MAP.remove(nativeAd);
						KOALA_AD_PRELOAD_LISTENER_MAP.remove(nativeAd);
						mInterstitialAd.destroy();
					}
				});
		
		//Load the ad from the ad server.
		mInterstitialAd.loadAd();
		// isAdLoaded is read right after loadAd and before any callback, so it logs only the state
		// at request time.
		if (Log.isLoggable()) {
			Log.d("facebook interstitial ad loading, sdk version is 4.8.0");
			Log.d("ad loaded > " + mInterstitialAd.isAdLoaded());
		}
	}
	
	public void showInterstitialAd(NativeAd nativeAd, 
			NativeAdListener.PreloadAdListener preloadAdListener) {
		InterstitialAd mInterstitialAd = KOALA_AD_FB_AD_MAP.get(nativeAd);
		// Unknown handles and ads not yet loaded are ignored without any callback.
		if (mInterstitialAd != null && mInterstitialAd.isAdLoaded()) {
			KOALA_AD_PRELOAD_LISTENER_MAP.put(nativeAd, preloadAdListener);
			mInterstitialAd.show();
			KoalaNotification.notifyAdPreloaded(preloadAdListener, "Admob InterstitialAd is shown.");
		}
	}
}
