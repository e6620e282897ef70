package com.zendanex.adsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public class CompressUtil {

	/**
	 * GZIP-compresses data; on failure the data is returned as it was.
	 */
	public static byte[] compress(byte[] data) {
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(bos);
			gzip.write(data);
			gzip.close();
			return bos.toByteArray();
		} catch (IOException e) {
			if (Log.isLoggable()) {
				Log.e("compress failed, " + e);
			}
			// On an IOException the input array itself is returned, neither copied nor compressed.
			return data;
		}
	}
}
