package com.zalrara.pluto.controller;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.zalrara.pluto.ad.AdmobBannerAdManager;
import com.zalrara.pluto.ad.FacebookBannerAdManager;
import com.zalrara.pluto.constants.KoalaErrorCode;
import com.zalrara.pluto.util.KoalaNotification;
import com.zendanex.adsdk.constants.ADDataConstants;
import com.zendanex.adsdk.datacollect.ADAgent;
import com.zendanex.adsdk.datacollect.ADData;
import com.zendanex.adsdk.nativeads.ADFactory;
import com.zendanex.adsdk.nativeads.BannerAdManager;
import com.zendanex.adsdk.nativeads.KoalaBannerAdView;
import com.zendanex.adsdk.nativeads.NativeAd;
import com.zendanex.adsdk.nativeads.NativeAdAgent;
import com.zendanex.adsdk.nativeads.NativeAdListener;
import com.zendanex.adsdk.utils.Log;
import com.zendanex.adsdk.utils.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's entry point: init once with a Context, then load banners; ad clicks come back here.
 */
public class KoalaADAgent {
	private static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";
	private static Context sContext;

	public static void init(Context context) {
		// Only the application context is kept, so the static field holds no Activity.
		sContext = context.getApplicationContext();
		ADData.isinit = true;
	}

	/**
	 * Tries the sources of ADDataConstants.DEFAULT_BANNER_AD_PRIOIRTY in order and then the SDK's own
	 * banner (XM), each after the one before failed; the listener hears the first banner loaded, or
	 * the last failure.
	 */
	public static void loadBannerAd(ADFactory.ADRequestSetting adRequestSetting,
			NativeAdListener.RequestBannerAdListener requestBannerAdListener) {
		// Without init, the listener gets KOALA_WITHOUT_INIT and no source is tried.
		if (sContext == null) {
			KoalaNotification.notifyBannerAdFailed(requestBannerAdListener, "sdk is not initialized", KoalaErrorCode.KOALA_WITHOUT_INIT);
			return;
		}
		if (!Util.isNetworkAvailable(sContext)) {
			KoalaNotification.notifyBannerAdFailed(requestBannerAdListener, "banner load failed > no network", KoalaErrorCode.KOALA_REQUEST_NETWORK_NOT_AVAILABLE);
			return;
		}
		loadBannerAdFrom(0, adRequestSetting, requestBannerAdListener);
	}

	private static void loadBannerAdFrom(final int index, final ADFactory.ADRequestSetting adRequestSetting,
			final NativeAdListener.RequestBannerAdListener requestBannerAdListener) {
		// E.g. {"FB", "AM"}: index 0 is Facebook, 1 is AdMob and 2 is the SDK's own
		// BannerAdManager.
		String[] priority = ADDataConstants.DEFAULT_BANNER_AD_PRIOIRTY;
		NativeAdListener.RequestBannerAdListener next = new NativeAdListener.RequestBannerAdListener() {
			@Override
			public void onSuccess(KoalaBannerAdView bannerAdView) {
				// Any success ends the chain, and later sources are not asked.
				KoalaNotification.notifyBannerAdLoaded(requestBannerAdListener, bannerAdView);
			}

			@Override
			public void onFailure(String error, int errorCode) {
				if (Log.isLoggable()) {
					Log.d("banner source " + index + " failed > " + error);
				}
				// An index equal to the length is the SDK's own banner. Its failure is the last
				// one and goes to the app.
				if (index < ADDataConstants.DEFAULT_BANNER_AD_PRIOIRTY.length) {
					loadBannerAdFrom(index + 1, adRequestSetting, requestBannerAdListener);
				} else {
					KoalaNotification.notifyBannerAdFailed(requestBannerAdListener, error, errorCode);
				}
			}
		};
		if (index >= priority.length) {
			new BannerAdManager(sContext).loadBannerAd(adRequestSetting, next);
		} else if ("FB".equals(priority[index])) {
			new FacebookBannerAdManager(sContext).loadBannerAd(adRequestSetting, next);
		} else if ("AM".equals(priority[index])) {
			new AdmobBannerAdManager(sContext).loadBannerAd(adRequestSetting, next);
		} else {
			// An unknown source name moves on at once, with no request and no failure report.
			loadBannerAdFrom(index + 1, adRequestSetting, requestBannerAdListener);
		}
	}

	/**
	 * Opens the ad's link: its app on Google Play (the browser when Play is missing) for a Play link
	 * or no link, else the link in the browser; then remembers the click for install matching and
	 * records ad_click. context may be null: the SDK's own is used.
	 */
	public static void openAd(NativeAd nativeAd, Context context) {
		Context ctx = context != null ? context : sContext;
		String link = nativeAd.getLink();
		// An empty link, or one already pointing to Google Play, opens the store page built from
		// the package name instead.
		if (TextUtils.isEmpty(link) || link.startsWith(ADDataConstants.MARKET_ANCHOR)
				|| link.startsWith(ADDataConstants.GOOGLE_PLAY_HTTP_ANCHOR)
				|| link.startsWith(ADDataConstants.GOOGLE_PLAY_HTTPS_ANCHOR)) {
			Intent play = view(ADDataConstants.MARKET_ANCHOR + "details?id=" + nativeAd.getPkgname());
			// setPackage limits the intent to the Play Store app. When Play is not installed,
			// startActivity throws ActivityNotFoundException and the web page opens instead.
			play.setPackage(GOOGLE_PLAY_PACKAGE);
			try {
				ctx.startActivity(play);
			} catch (ActivityNotFoundException e) {
				ctx.startActivity(view(ADDataConstants.GOOGLE_PLAY_HTTPS_ANCHOR + "/store/apps/details?id="
						+ nativeAd.getPkgname()));
			}
		} else {
			ctx.startActivity(view(link));
		}

		// a new map, as ADReceiver may be going through the current one on the SDK's thread
		Map<NativeAd, Long> clickadMap = NativeAdAgent.getClickadMap();
		clickadMap = clickadMap == null ? new HashMap<NativeAd, Long>() : new HashMap<NativeAd, Long>(clickadMap);
		clickadMap.put(nativeAd, System.currentTimeMillis());
		NativeAdAgent.setClickadMap(clickadMap);
		ADAgent.onAd(ctx, ADDataConstants.AD_CLICK_TYPE, nativeAd.getOid(), nativeAd.getId(),
				ADDataConstants.TTP_AD_CLICK, nativeAd.getCustome());
	}

	private static Intent view(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is needed when ctx is not an Activity, as with the application context kept by
		// init.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return intent;
	}
}
