/*
 * Uploads one stored payload to the collection endpoint. Payloads over 150 bytes are compressed
 * first, the Status header from ADData.PreSendWrap is put in front, and the post carries the
 * type's parameters from ADPost and the device DUID. Returns true when the post gets HTTP 200 or
 * there is nothing to send, and false when wrapping or sending fails.
 */
package com.zendanex.adsdk.datacollect.files;

import android.content.Context;

import com.zendanex.adsdk.constants.ADDataConstants;
import com.zendanex.adsdk.datacollect.ADData;
import com.zendanex.adsdk.datacollect.ADPost;
import com.zendanex.adsdk.utils.CompressUtil;
import com.zendanex.adsdk.utils.HttpUtil;
import com.zendanex.adsdk.utils.Log;
import com.zendanex.adsdk.utils.Status;
import com.zendanex.adsdk.utils.Util;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;

public class FileController {

	/**
	 * 上传从文件中读取的数据，上传失败返回false
	 */
	public static boolean uploadFromFile(Context context, byte[] content,
			String type) {
		// Empty or null content counts as a success, so the caller deletes an empty file as if it
		// had been sent.
		if (content == null || content.length == 0) {
			return true;
		}
		Status status = new Status();
		boolean ret = true;
		/** 不加密 */
		status.setEncrypted(Status.ENCRYPT_NOT);
		status.setCompressed(false);
		// Payloads of up to 150 bytes are sent as they are. Above that, e.g. 400 bytes, the
		// CompressUtil output replaces content and Status is marked compressed before the header
		// is written.
		if (content.length > 150) {
            if (Log.isLoggable()) {
                Log.d(type + " data from file len too long , compress ");
            }
			content = CompressUtil.compress(content);
			status.setCompressed(true);
		}
		// The size is checked after compression, so 60,000 raw bytes that compress to 35,000 still
		// pass. A payload over the limit is replaced by a short error report and ret stays true,
		// so the caller treats the file as handled.
		if (content.length > ADDataConstants.fileMax) {
			String url = "http://collect.adsdk.example/log/receive";
			String params = "type=error" ;
			String error = type + "length is too big " + content.length ;
			HttpUtil.postContent(url, Util.getDUID(context), params, error.getBytes());
		} else {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			// The header goes into the buffer first so it comes before the payload in the posted
			// body; if PreSendWrap fails, nothing is sent and the result is false.
			if (!ADData.PreSendWrap(bos, status)) {
				ret = false;
			} else {
				try {
					bos.write(content);
					content = bos.toByteArray();
				} catch (Exception e) {
                    if (Log.isLoggable()) {
                        Log.e(ADData.errorStackToString(e));
                    }
					return false;
				}
				String url = "http://collect.adsdk.example/log/receive";
				String params = ADPost.getParams(type);
				// When ADPost has no parameters for the type, nothing is posted and ret stays
				// true.
				if (params != null) {
					ret = HttpUtil.postContent(url, Util.getDUID(context), params,
							content) == HttpURLConnection.HTTP_OK;
				}
			}
		}
		return ret;
	}
}
