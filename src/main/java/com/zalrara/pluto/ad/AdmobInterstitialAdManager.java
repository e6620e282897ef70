/*
 * Loads AdMob interstitials on request and shows them later by a NativeAd handle.
 * loadInterstitialAd creates the InterstitialAd, and once AdMob reports it loaded, records it in a
 * static map under a fresh NativeAd that is passed to the caller. showInterstitialAd looks that
 * handle up, registers the caller's preload listener in a second static map and shows the ad. The
 * close callback removes both entries and reports the close to that listener, so a close is
 * reported only for ads shown through this class.
 */
package com.zalrara.pluto.ad;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.zalrara.pluto.constants.KoalaErrorCode;
import com.zalrara.pluto.util.KoalaNotification;
import com.zalrara.pluto.util.KoalaThirdSDKAdData;
import com.zendanex.adsdk.nativeads.ADFactory;
import com.zendanex.adsdk.nativeads.NativeAd;
import com.zendanex.adsdk.nativeads.NativeAdListener;
import com.zendanex.adsdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

public class AdmobInterstitialAdManager {
	private Context mContext;
	/**
	 * Shared by all instances, so a handle loaded through one manager can be shown by another. An
	 * entry lives from load until the ad is closed.
	 */
	private static Map<NativeAd, InterstitialAd> KOALA_AD_AM_AD_MAP = 
			new HashMap<NativeAd, InterstitialAd>();
	private static Map<NativeAd, NativeAdListener.PreloadAdListener> KOALA_AD_PRELOAD_LISTENER_MAP =
			new HashMap<NativeAd, NativeAdListener.PreloadAdListener>();
	
	public AdmobInterstitialAdManager(Context context) {
		mContext = context;
	}
	
	public void loadInterstitialAd(final ADFactory.ADRequestSetting adRequestSetting, 
			final NativeAdListener.RequestAdListener requestAdListener) {
		// With no network the failure is reported at once and no AdMob object is created.
		if (!Util.isNetworkAvailable(mContext)) {
    		KoalaNotification.notifyAdLoadFailed(requestAdListener, 
    				"network is not available", KoalaErrorCode.KOALA_REQUEST_NETWORK_NOT_AVAILABLE);
		} else {
			final InterstitialAd mInterstitialAd = new InterstitialAd(mContext);
			String admobAdUnitId = null;
			// Unlike the banner path, an absent or empty mapped id falls through to the request's
			// id and then to the default interstitial id.
			if (!TextUtils.isEmpty(KoalaThirdSDKAdData.AM_OID_AD_UNIT_ID_MAP
					.get(adRequestSetting.getOid()))) {
				admobAdUnitId = KoalaThirdSDKAdData.AM_OID_AD_UNIT_ID_MAP
						.get(adRequestSetting.getOid());
			} else if (!TextUtils.isEmpty(adRequestSetting.getAdmobAdUnitId())) {
				admobAdUnitId = adRequestSetting.getAdmobAdUnitId();
			} else {
				admobAdUnitId = KoalaThirdSDKAdData.DEFAULT_INTERSTITIAL_ADMOB_AD_UNIT_ID;
			}
			mInterstitialAd.setAdUnitId(admobAdUnitId);
			AdRequest adRequest = new AdRequest.Builder().build();
			final NativeAd nativeAd = new NativeAd();
			mInterstitialAd.setAdListener(new AdListener() {
			    @Override
			    public void onAdLoaded() {
			    	// The oid is stamped only on success, so every handle the caller receives
			    	// carries the requesting oid.
			    	nativeAd.setOid(adRequestSetting.getOid());
			    	KOALA_AD_AM_AD_MAP.put(nativeAd, mInterstitialAd);
			    	KoalaNotification.notifyAdLoaded(requestAdListener, nativeAd);
			    }
			    
			    @Override
			    public void onAdFailedToLoad(int errorCode) {
			    	super.onAdFailedToLoad(errorCode);
					KoalaNotification.notifyAdLoadFailed(requestAdListener, "Admob interstitial load failed, errorcode is " 
							+ errorCode, KoalaErrorCode.KOALA_LOAD_ADMOB_INTERS_AD_FAILED);
			    }
			    
                @Override
                public void onAdClosed() {
                	super.onAdClosed();
                	KOALA_AD_AM_AD_MAP.remove(nativeAd);
                	// The preload listener exists only if the ad was shown through
                	// showInterstitialAd, hence the null check.
                	NativeAdListener.PreloadAdListener preloadAdListener = KOALA_AD_PRELOAD_LISTENER_MAP.remove(nativeAd);
                	if (preloadAdListener != null) {
                		KoalaNotification.notifyAdClosed(preloadAdListener, adRequestSetting.getOid());
                	}
                }
			});
			mInterstitialAd.loadAd(adRequest);
		}
	}
	
	public void showInterstitialAd(NativeAd nativeAd, 
			NativeAdListener.PreloadAdListener preloadAdListener) {
		// A missing or not-yet-loaded ad is skipped silently, and no callback reaches the preload
		// listener.
		InterstitialAd mInterstitialAd = KOALA_AD_AM_AD_MAP.get(nativeAd);
		if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
			// Registered before show so that the close callback can find it.
			KOALA_AD_PRELOAD_LISTENER_MAP.put(nativeAd, preloadAdListener);
			mInterstitialAd.show();
			KoalaNotification.notifyAdPreloaded(preloadAdListener, "Admob InterstitialAd is shown.");
		}
	}
}
