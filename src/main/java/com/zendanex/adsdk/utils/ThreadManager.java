package com.zendanex.adsdk.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The SDK's two background loopers: "normal" runs the SDK's own work in order (saving and sending ad
 * data, install checks, timeouts), "back" runs blocking loads such as ad icons.
 */
public class ThreadManager {
	private static Handler sNormalHandler;
	private static Handler sBackHandler;

	/**
	 * Created lazily on first use and kept for the life of the process. Each looper runs its tasks
	 * one at a time, in the order they were posted.
	 */
	public static synchronized Handler getNormalHandler() {
		if (sNormalHandler == null) {
			sNormalHandler = newHandler("adsdk-normal");
		}
		return sNormalHandler;
	}

	public static synchronized Handler getBackHandler() {
		if (sBackHandler == null) {
			sBackHandler = newHandler("adsdk-back");
		}
		return sBackHandler;
	}

	/**
	 * The thread is started before getLooper, which waits until its looper is ready.
	 */
	private static Handler newHandler(String name) {
		HandlerThread thread = new HandlerThread(name);
		thread.start();
		return new Handler(thread.getLooper());
	}
}
