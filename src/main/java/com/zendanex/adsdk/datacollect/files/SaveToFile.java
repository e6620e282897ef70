/*
 * Appends a byte record to a hidden per-type file on a background thread. run builds a hidden
 * directory from the disk files dir plus the package name, app key and type. It creates the target
 * file on first use, lets ADData.preWrap put a header into the buffer ahead of the record, and
 * then appends the buffer to the file. Any failure is logged and reported through ADAgent.OnError
 * instead of being thrown, and a successful write marks the type with FileInfo.setFileofType.
 */
package com.zendanex.adsdk.datacollect.files;

import android.content.Context;

import com.zendanex.adsdk.datacollect.ADAgent;
import com.zendanex.adsdk.datacollect.ADData;
import com.zendanex.adsdk.utils.Log;
import com.zendanex.adsdk.utils.Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class SaveToFile extends Thread {
	public byte[] info;
	public String fileName;
	public String type;
	public Context context;

	public SaveToFile(Context context, String saveFileName, byte[] info, String type) {
		this.context = context;
		this.fileName = saveFileName;
		this.info = info;
		this.type = type;
	}

	@Override
	public void run() {
		super.run();
		BufferedOutputStream fo = null;
		ByteArrayOutputStream bufferout = null;
		try {
			File filesDir = GetAllFileOfType.getDiskFilesDir(context);
			// Package name, app key and type are joined with no separators, giving one directory
			// per type, and the leading dot hides the directory.
			String dirpath = filesDir.getAbsolutePath() + "/." + context.getPackageName() +
					Util.getAppKey(context) + type;

			if (Log.isLoggable()) {
				Log.d("save file in dirPath = " + dirpath + "type = " + type);
			}

			File dir = new File(dirpath);
			// mkdir creates only the last path segment, so the files dir returned above must
			// already exist.
			if (!dir.exists()) dir.mkdir();
			bufferout = new ByteArrayOutputStream();
			String filename = dirpath + "/." + fileName;
			File file = new File(filename);
			// Only a brand-new file gets the preWrap header, and later appends add just the
			// record; if preWrap fails, the record is dropped.
			if (!file.exists()) {
				file.createNewFile();
				if (!ADData.preWrap(bufferout, null, type, context)) {
					String errorMsg = "SaveToFile ADData.preWrap return false , so give up saving file";
					if (Log.isLoggable()) {
						Log.d(errorMsg);
					}
					ADAgent.OnError(context, new Exception(errorMsg));
					return;
				}
			}
			// Receives the file length before this append, which is 0 for a file created just
			// above.
			ADData.changeName(type, file.length());
			bufferout.write(info);

			// The true flag opens the file in append mode, so earlier records are kept.
			fo = new BufferedOutputStream(new FileOutputStream(file, true));
			fo.write(bufferout.toByteArray());
			fo.flush();
			if (Log.isLoggable()) {
				Log.d("save file success");
			}
			FileInfo.setFileofType(type, 1);
		} catch (Exception e) {
			String errorMsg = "SaveToFile Exception happened , so give up saving file";
			if (Log.isLoggable()) {
				Log.d(errorMsg + ", " + ADData.errorStackToString(e));
			}
			ADAgent.OnError(context, new Exception(errorMsg, e));
		} finally {
			try {
				if (bufferout != null) {
					bufferout.close();
				}
				if (fo != null) {
					fo.close();
				}
			} catch (Exception e) {
				if (Log.isLoggable()) {
					Log.d("BufferedOutPutStream close failed, " + ADData.errorStackToString(e));
				}
			}
		}
	}
}
