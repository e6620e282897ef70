package com.zendanex.adsdk.datacollect;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.zendanex.adsdk.constants.ADDataConstants;
import com.zendanex.adsdk.utils.Log;
import com.zendanex.adsdk.utils.Status;
import com.zendanex.adsdk.utils.Util;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * State and formats of the ad data collection. A stored event file is a JSON header line (preWrap)
 * followed by one JSON line per record; an upload body is a JSON line with the Status flags
 * (PreSendWrap) followed by the file's bytes, GZIP-compressed when Status says so.
 */
public class ADData {
	/** Set by KoalaADAgent.init. */
	public static boolean isinit = false;

	/** Current file name per type, "<type>_<epoch ms>", and the records written to it. */
	private static final Map<String, String> FILE_NAMES = new HashMap<String, String>();
	/**
	 * Record count per type for its current file. An absent entry means no record has been counted
	 * yet.
	 */
	private static final Map<String, Integer> COUNTS = new HashMap<String, Integer>();

	/**
	 * Stored data of any type may be sent while a network is connected.
	 */
	public static boolean canSend(Context context, String type) {
		// type is not used: only connectivity decides.
		return Util.isNetworkAvailable(context);
	}

	/**
	 * Writes the upload header: {"sdk_version":...,"encrypt":<int>,"compress":0|1} and a newline.
	 */
	public static boolean PreSendWrap(ByteArrayOutputStream bos, Status status) {
		// The write is the last step, so on failure false is returned and bos has received no
		// bytes.
		try {
			JSONObject head = new JSONObject();
			head.put(ADDataConstants.AD_SDK_VERSION, ADDataConstants.adSDKVersion);
			head.put("encrypt", status.getEncrypted());
			head.put("compress", status.isCompressed() ? 1 : 0);
			bos.write((head.toString() + ADDataConstants.NEWLINE).getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			if (Log.isLoggable()) {
				Log.e(errorStackToString(e));
			}
			return false;
		}
	}

	/**
	 * Writes the header line of a new event file: the app and device the records come from, plus the
	 * fields of extra when given.
	 */
	public static boolean preWrap(ByteArrayOutputStream bos, JSONObject extra, String type, Context context) {
		try {
			JSONObject head = new JSONObject();
			head.put(ADDataConstants.APP_KEY, Util.getAppKey(context));
			head.put(ADDataConstants.DEVICE_UID, Util.getDUID(context));
			head.put(ADDataConstants.ANDROID_ID, Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID));
			// An unknown package name throws here; it is caught below and the method returns
			// false.
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			head.put(ADDataConstants.APP_VERSION, pi.versionName);
			head.put(ADDataConstants.AD_SDK_VERSION, ADDataConstants.adSDKVersion);
			head.put(ADDataConstants.OS_VERSION, Build.VERSION.RELEASE);
			head.put(ADDataConstants.MANUFACTURER_NAME, Build.MANUFACTURER);
			head.put(ADDataConstants.MODEL_NAME, Build.MODEL);
			head.put(ADDataConstants.PRODUCT_NAME, Build.PRODUCT);
			head.put(ADDataConstants.LANGUAGE, Locale.getDefault().getLanguage());
			head.put(ADDataConstants.NATION, Locale.getDefault().getCountry());
			head.put(ADDataConstants.TIMEZONE, TimeZone.getDefault().getID());
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			head.put(ADDataConstants.RESOLUTION, dm.widthPixels + "*" + dm.heightPixels);
			// Extra keys are put after the standard ones, so an extra key with a standard name
			// replaces that value.
			if (extra != null) {
				Iterator<String> keys = extra.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					head.put(key, extra.get(key));
				}
			}
			bos.write((head.toString() + ADDataConstants.NEWLINE).getBytes("UTF-8"));
			return true;
		} catch (Exception e) {
			if (Log.isLoggable()) {
				Log.e(errorStackToString(e));
			}
			return false;
		}
	}

	/**
	 * The file the next record of type goes to.
	 */
	public static synchronized String getFileName(String type) {
		String name = FILE_NAMES.get(type);
		if (name == null) {
			// For example, type ad_show at epoch ms 1234 gives ad_show_1234. The name is kept
			// until changeName or setCountOfFile drops it.
			name = type + "_" + System.currentTimeMillis();
			FILE_NAMES.put(type, name);
		}
		return name;
	}

	/**
	 * Counts a record written to the current file of type (of fileLength bytes so far); once the file
	 * holds countLinePerFile records or fileMax bytes, later records go to a new file.
	 */
	public static synchronized void changeName(String type, long fileLength) {
		Integer count = COUNTS.get(type);
		// Example with a countLinePerFile of 100: the 100th record resets the count to 0 and drops
		// the name, so record 101 opens a new file.
		int newCount = (count == null ? 0 : count) + 1;
		if (newCount >= ADDataConstants.countLinePerFile || fileLength >= ADDataConstants.fileMax) {
			FILE_NAMES.remove(type);
			newCount = 0;
		}
		COUNTS.put(type, newCount);
	}

	/**
	 * Sets the record count of type's current file; 0 (its files were sent) starts a new file.
	 */
	public static synchronized void setCountOfFile(String type, int count) {
		COUNTS.put(type, count);
		if (count == 0) {
			FILE_NAMES.remove(type);
		}
	}

	public static String errorStackToString(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// The flush makes sure the whole trace has reached sw before it is read.
		e.printStackTrace(pw);
		pw.flush();
		return sw.toString();
	}
}
