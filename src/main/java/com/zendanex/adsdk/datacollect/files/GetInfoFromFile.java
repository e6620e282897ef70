/*
 * Background thread that uploads every stored file for one type. It collects the files through
 * GetAllFileOfType and stops early if ADData.canSend refuses. It deletes files older than
 * fileTimeMax, reads each remaining file whole, passes it to FileController.uploadFromFile and
 * deletes it when that succeeds. At the end it resets the type's file count when the last upload
 * succeeded, and clears the FileInfo flag once no files are left.
 */
package com.zendanex.adsdk.datacollect.files;

import android.content.Context;

import com.zendanex.adsdk.constants.ADDataConstants;
import com.zendanex.adsdk.datacollect.ADAgent;
import com.zendanex.adsdk.datacollect.ADData;
import com.zendanex.adsdk.utils.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Set;

public class GetInfoFromFile extends Thread {
	public Context context;
	public String type;

	public GetInfoFromFile(Context context, String type) {
		this.context = context;
		this.type = type;
	}

	@Override
	public void run() {
		super.run();
		BufferedInputStream bis = null;
		try {
			Set<File> fileSet = GetAllFileOfType.getAllFileOfType(context, type);
			if (fileSet == null) {
				return;
			}
			if (!ADData.canSend(context, type)) {
				return;
			}
			// 最后一次上传是否成功
			boolean ret = false;
			for (File file : fileSet) {
				if (!file.exists()) {
					continue;
				}
                if (Log.isLoggable()) {
                    Log.d("data file path = " + file.getAbsolutePath() + " type = " + type);
                }
				String name = file.getName();
				// The part after the last underscore is read as a millisecond timestamp, e.g. the
				// name d_5000 gives 5000; a file whose name does not parse is skipped and kept.
				int index = name.lastIndexOf("_");
				long filetime = 0;
				try {
					filetime = Long.valueOf(name.substring(index + 1));
				} catch (Exception e) {
                    if (Log.isLoggable()) {
                        Log.e(ADData.errorStackToString(e));
                    }
					continue;
				}
				// Math.abs removes files more than 48 hours (172,800,000 ms) off in either
				// direction, so a timestamp in the future also counts as stale.
				if (Math.abs(System.currentTimeMillis() - filetime) > ADDataConstants.fileTimeMax) {
                    if (Log.isLoggable()) {
                        Log.d("data too old so delete");
                    }
					deletefile(file);
					continue;
				}
				bis = new BufferedInputStream(new FileInputStream(file));
				int count = 0;
				int remain = (int) file.length();
				byte[] content = new byte[remain];
				boolean complete = false;
				// read may return fewer bytes than asked, so the loop keeps filling from offset
				// length minus remain until the buffer is full. If the file ends early, complete
				// stays false and the file is left for a later run.
				while ((count = bis.read(content, (content.length - remain),remain)) != -1) {
					remain -= count;
					if (remain == 0) {
						complete = true;
						break;
					}
				}
				bis.close();
				if (complete) {
					if (FileController.uploadFromFile(context, content,
							type)) {
                        if (Log.isLoggable()) {
                            Log.d("send data success");
                        }
						deletefile(file);
						ret = true;
					} else {
						ret = false;
					}
				}
			}
			// ret holds the outcome of only the last fully read file, so an earlier failure is
			// overwritten by a later success.
			if (ret) {
				ADData.setCountOfFile(type, 0);
			}
            if (GetAllFileOfType.getAllFileOfType(context, type).isEmpty()) {
                FileInfo.hasSentFileofType(type);
            }
		} catch (Exception e) {
			ADAgent.OnError(context, e);
		} finally {
			// Each file's stream is closed after its read; this closes the one a failed read left open.
			if (bis != null) {
				try {
					bis.close();
				} catch (Exception e) {
                    if (Log.isLoggable()) {
                        Log.e(ADData.errorStackToString(e));
                    }
				}
			}
		}
	}

	/**
	 * Tries each step in turn: delete the file where it is; failing that, rename it to a timestamp
	 * name in the same folder and delete that; if that delete also fails, write zero bytes to the
	 * original path. Failures are logged, not thrown.
	 */
	private void deletefile(File file) {
		if (!file.delete()) {
			String deleteFile = file.getParent() + File.separator
					+ System.currentTimeMillis();
			File delete = new File(deleteFile);
			if (file.renameTo(delete)) {
				if (!delete.delete()) {
					BufferedOutputStream bos = null;
					try {
						bos = new BufferedOutputStream(new FileOutputStream(file));
						bos.write(("").getBytes("UTF8"));
						bos.flush();
						bos.close();
					} catch (Exception e) {
							if(bos != null){
								try {
									bos.close();
								} catch (IOException e1) {
									e1.printStackTrace();
								}
							}
						if (Log.isLoggable()) {
							Log.e(ADData.errorStackToString(e));
						}
					}
				}
			}
		}

	}
}
