package com.zendanex.adsdk.constants;

/**
 * Shared SDK constants; PRELOAD_TIMEOUT works out to 15 * 1000 = 15000 ms, fifteen seconds.
 */
public class ADConst {
	/** How long, in ms, a video ad may take to report its impression before it counts as failed. */
	public static final long PRELOAD_TIMEOUT = 15 * 1000;
}
