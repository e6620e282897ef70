/*
 * Loads one ad per request on the back looper. The URL is built from the request setting and the
 * app key, a GET is made, and the outcome goes to the listener through KoalaNotification: loaded,
 * no fill, or a parse error. The connection is closed before the body is parsed. impression uses
 * no network and only records a show event through ADAgent.
 */
package com.zendanex.adsdk.nativeads;

import android.content.Context;

import com.zalrara.pluto.constants.KoalaErrorCode;
import com.zalrara.pluto.util.KoalaNotification;
import com.zendanex.adsdk.constants.ADDataConstants;
import com.zendanex.adsdk.datacollect.ADAgent;
import com.zendanex.adsdk.datacollect.ADData;
import com.zendanex.adsdk.utils.Log;
import com.zendanex.adsdk.utils.ThreadManager;
import com.zendanex.adsdk.utils.Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Loads the SDK's own ads from the ad resource server: GET AD_RESOURCE_SERVER?oid=...&app_key=...
 * answers the ad for the oid as JSON (see NativeAd.fromJson), or a non-200 status when it has none.
 */
class NativeAdManager {
	/**
	 * Used for both the connect and the read timeout, so each phase can fail after about 15 s (15
	 * * 1000 ms).
	 */
	private static final int TIMEOUT = 15 * 1000;
	private Context mContext;

	public NativeAdManager(Context context) {
		mContext = context;
	}

	public void loadAd(final ADFactory.ADRequestSetting adRequestSetting,
			final NativeAdListener.RequestAdListener requestAdListener) {
		// Posted to the back looper because the HTTP call blocks; requests run one at a time, in
		// the order they were posted.
		ThreadManager.getBackHandler().post(new Runnable() {
			@Override
			public void run() {
				String oid = adRequestSetting.getOid();
				HttpURLConnection conn = null;
				String body;
				try {
					// oid and app key are URL-encoded, but the ad source and SDK version are
					// appended as they are; a null ad source shows up as the text "null".
					String url = ADDataConstants.AD_RESOURCE_SERVER + "?" + ADDataConstants.OBJECT_ID + "="
							+ URLEncoder.encode(oid, "UTF-8")
							+ "&" + ADDataConstants.APP_KEY + "=" + URLEncoder.encode(Util.getAppKey(mContext), "UTF-8")
							+ "&adsource=" + adRequestSetting.getAdSource()
							+ "&" + ADDataConstants.AD_SDK_VERSION + "=" + ADDataConstants.adSDKVersion;
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(TIMEOUT);
					conn.setReadTimeout(TIMEOUT);
					// Any status other than 200, redirects and server errors included, is reported
					// as no fill, with the status in the message.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						KoalaNotification.notifyAdLoadFailed(requestAdListener,
								"no ad for " + oid + ", status " + conn.getResponseCode(), KoalaErrorCode.KOALA_AD_NO_FILL);
						return;
					}
					body = read(conn.getInputStream());
				} catch (Exception e) {
					if (Log.isLoggable()) {
						Log.e(ADData.errorStackToString(e));
					}
					// Network and I/O failures are reported as no fill too, with the exception
					// text in the message.
					KoalaNotification.notifyAdLoadFailed(requestAdListener, "ad server unreachable > " + e, KoalaErrorCode.KOALA_AD_NO_FILL);
					return;
				} finally {
					// Also runs on both early returns, so every path disconnects.
					if (conn != null) {
						conn.disconnect();
					}
				}
				try {
					// A body that is not a JSON object throws here and is reported as a parse
					// error, not as no fill.
					KoalaNotification.notifyAdLoaded(requestAdListener, NativeAd.fromJson(oid, new JSONObject(body)));
				} catch (Exception e) {
					KoalaNotification.notifyAdLoadFailed(requestAdListener, "bad ad response > " + e, KoalaErrorCode.KOALA_RESPONSE_PARSE_ERROR);
				}
			}
		});
	}

	/**
	 * Records that the ad was shown (ad_show).
	 */
	public void impression(NativeAd nativeAd) {
		ADAgent.onAd(mContext, ADDataConstants.AD_SHOW_TYPE, nativeAd.getOid(), nativeAd.getId(),
				ADDataConstants.TTP_AD_SHOW, nativeAd.getCustome());
	}

	/**
	 * Reads the whole stream into memory in 4096-byte chunks and decodes it as UTF-8; the stream
	 * is closed even when reading throws.
	 */
	private static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				bos.write(buf, 0, n);
			}
			return bos.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
