package com.zendanex.adsdk.nativeads;

/**
 * The callbacks of the SDK's ad requests; KoalaNotification delivers them on the main thread.
 */
public class NativeAdListener {

	public interface RequestAdListener {
		void onSuccess(NativeAd nativeAd);

		/**
		 * NativeAdManager passes KOALA_AD_NO_FILL when there is no ad or no server, and
		 * KOALA_RESPONSE_PARSE_ERROR when the answer cannot be read.
		 */
		void onFailure(String msg, int errorCode);
	}

	public interface RequestBannerAdListener {
		void onSuccess(KoalaBannerAdView bannerAdView);

		void onFailure(String error, int errorCode);
	}

	public interface RequestVideoAdListener {
		void onSuccess();

		void onFailure(String msg, int errorCode);

		void onComplete();

		void onClick();

		void onClosed();
	}

	/** Hears about an interstitial that was shown. */
	public interface PreloadAdListener {
		void onAdPreloaded(String msg);

		void onAdClosed(String oid);
	}
}
