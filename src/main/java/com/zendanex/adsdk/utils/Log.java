package com.zendanex.adsdk.utils;

import com.zendanex.adsdk.constants.ADDataConstants;

/**
 * The SDK's log: prints through android.util.Log under the tag "adsdk" while ADDataConstants.debug is
 * set; callers check isLoggable() first.
 */
public class Log {
	private static final String TAG = "adsdk";

	/**
	 * Checking this first avoids building a message, such as a stack trace string, while debug is
	 * off.
	 */
	public static boolean isLoggable() {
		return ADDataConstants.debug;
	}

	public static void d(String msg) {
		android.util.Log.d(TAG, msg);
	}

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}
