package com.zendanex.adsdk.nativeads;

import java.util.Map;

/**
 * Keeps the ads clicked lately with their click times (epoch ms), so ADReceiver can match an
 * install to a click. Null until the first click.
 */
public class NativeAdAgent {
	/**
	 * The lock covers only swapping the reference; callers share the returned map itself.
	 */
	private static Map<NativeAd, Long> clickadMap;

	public static synchronized Map<NativeAd, Long> getClickadMap() {
		return clickadMap;
	}

	public static synchronized void setClickadMap(Map<NativeAd, Long> map) {
		clickadMap = map;
	}
}
