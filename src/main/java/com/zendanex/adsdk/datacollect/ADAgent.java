package com.zendanex.adsdk.datacollect;

import android.content.Context;

import com.zendanex.adsdk.constants.ADDataConstants;
import com.zendanex.adsdk.datacollect.files.FileInfo;
import com.zendanex.adsdk.datacollect.files.GetInfoFromFile;
import com.zendanex.adsdk.datacollect.files.SaveToFile;
import com.zendanex.adsdk.utils.Log;
import com.zendanex.adsdk.utils.ThreadManager;

import org.json.JSONObject;

/**
 * Records ad events and errors: each record is one JSON line appended through SaveToFile to the
 * current file of its type, on the SDK's normal thread; while the type may be sent, its files are
 * uploaded ADDATA_POST_DELAY ms later by GetInfoFromFile.
 */
public class ADAgent {
	/** True while an error record is being saved: an error in that save is not recorded again. */
	private static boolean savingError = false;

	/**
	 * Builds one event record of the given type and queues it for saving. JSON or encoding
	 * failures are only logged and never reach the caller.
	 */
	public static void onAd(Context context, String type, String oid, String id, String ttp, String custome) {
		try {
			JSONObject record = new JSONObject();
			record.put(ADDataConstants.TRIGGER_TYPE, ttp);
			record.put(ADDataConstants.OBJECT_ID, oid);
			record.put(ADDataConstants.AD_ID, id);
			record.put(ADDataConstants.CUSTOME, custome);
			record.put(ADDataConstants.TIMESTAMP, System.currentTimeMillis());
			save(context, type, record);
		} catch (Exception e) {
			if (Log.isLoggable()) {
				Log.e(ADData.errorStackToString(e));
			}
		}
	}

	public static void OnError(Context context, Throwable error) {
		// Stops recursion: an error raised while an error record is being saved would otherwise
		// queue yet another error record.
		if (savingError) {
			return;
		}
		try {
			JSONObject record = new JSONObject();
			record.put(ADDataConstants.ERROR_ID, error.getClass().getName());
			record.put(ADDataConstants.STACK_TRACE, ADData.errorStackToString(error));
			record.put(ADDataConstants.TIMESTAMP, System.currentTimeMillis());
			save(context, ADDataConstants.ERROR_TYPE, record);
		} catch (Exception e) {
			if (Log.isLoggable()) {
				Log.e(ADData.errorStackToString(e));
			}
		}
	}

	private static void save(final Context context, final String type, JSONObject record) throws Exception {
		// The bytes are built on the caller's thread, so the record keeps the timestamp taken
		// there. The trailing newline keeps each record on its own line.
		final byte[] info = (record.toString() + ADDataConstants.NEWLINE).getBytes("UTF-8");
		ThreadManager.getNormalHandler().post(new Runnable() {
			@Override
			public void run() {
				// Set only around the save of an error-type record and cleared right after, on the
				// normal thread.
				savingError = ADDataConstants.ERROR_TYPE.equals(type);
				new SaveToFile(context, ADData.getFileName(type), info, type).run();
				savingError = false;
				// An upload is scheduled only when canPost answers 1; any other answer schedules
				// nothing.
				if (FileInfo.canPost(context, type) == 1) {
					ThreadManager.getNormalHandler().postDelayed(new GetInfoFromFile(context, type),
							ADDataConstants.ADDATA_POST_DELAY);
				}
			}
		});
	}
}
