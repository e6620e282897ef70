package com.zendanex.adsdk.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class Util {
	/** Manifest meta-data holding the app key the SDK's data is filed under. */
	public static final String APP_KEY_META_DATA = "ADSDK_APPKEY";
	private static final String PREFS = "adsdk";
	private static final String PREF_DUID = "duid";
	private static final int TIMEOUT = 15 * 1000;

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = activeNetwork(context);
		// Connecting is not enough, the network must be connected. A missing ConnectivityManager
		// counts as no network.
		return info != null && info.isConnected();
	}

	public static boolean isWiFiActive(Context context) {
		NetworkInfo info = activeNetwork(context);
		// True only when the active network is connected Wi-Fi; a Wi-Fi link that is not the
		// active network does not count.
		return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	private static NetworkInfo activeNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	/**
	 * Downloads and decodes the image at url; blocks, so call it off the main thread. Null when it
	 * cannot be had.
	 */
	public static Bitmap loadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for data that is not an image, without throwing.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			if (Log.isLoggable()) {
				Log.e("load bitmap " + url + " failed, " + e);
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The id of this device for the SDK: made once at random and kept in the SDK's preferences.
	 */
	public static synchronized String getDUID(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String duid = sp.getString(PREF_DUID, null);
		// synchronized so that two first calls cannot create two different ids. apply writes in
		// the background, but the in-memory preferences already hold the value.
		if (duid == null) {
			// A 36-character UUID becomes 32 hex digits once its four dashes are removed.
			duid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(PREF_DUID, duid).apply();
		}
		return duid;
	}

	/**
	 * The app key from the manifest meta-data ADSDK_APPKEY, "" when there is none.
	 */
	public static String getAppKey(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// A key written as a number in the manifest is not a String, so getString gives null
			// and the result is "".
			if (ai.metaData != null && ai.metaData.getString(APP_KEY_META_DATA) != null) {
				return ai.metaData.getString(APP_KEY_META_DATA);
			}
		} catch (PackageManager.NameNotFoundException e) {
			if (Log.isLoggable()) {
				Log.e("no app info, " + e);
			}
		}
		return "";
	}

	/**
	 * The Google advertising id. The app carries no Play services advertising-id client, so there is
	 * none to give: always null.
	 */
	public static String getGaid(Context context) {
		return null;
	}
}
