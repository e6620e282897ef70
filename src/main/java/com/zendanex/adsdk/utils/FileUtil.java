package com.zendanex.adsdk.utils;

import android.content.Context;

import java.io.File;

public class FileUtil {

	/**
	 * The folder subPath under the app's private files directory, created when missing.
	 */
	public static File getFileDir(Context context, String subPath) {
		File dir = new File(context.getFilesDir(), subPath);
		if (!dir.exists()) {
			// Missing parent folders are created too; an existing folder is left as it is.
			dir.mkdirs();
		}
		return dir;
	}
}
