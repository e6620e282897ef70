/*
 * Process-wide static state that controls uploads of stored data. nums holds a per-type flag
 * saying whether files may still be waiting for that type. A flag and a timestamp allow at most
 * one flush per flushIntervalnoWifi. canPost sets the flush flag whenever ADData allows sending,
 * hasSentFileofType clears a type's flag, and canflushThisTime either uses up the flag or waits
 * out the interval.
 */
package com.zendanex.adsdk.datacollect.files;

import android.content.Context;

import com.zendanex.adsdk.datacollect.ADData;

public class FileInfo {

	public static int isinit = 0;
	/*
	 * 有没有第一次信息发送，配合canflushThisTime使用 第一次收到网络信息时候可以发送 记录为1
	 * 发送阻止时间到后一次网络改变可以发送
	 */
	public static int isCanflushThisTime = 1;

	public static long firsttime = 0;
	/*
	 * flush的时候已经发送一次，至少过一小时才能再次发送
	 */
	public static int flushIntervalnoWifi = 1000 * 60 * 60;
	/**
	 * Type and nums are parallel arrays: nums[i] is the flag for Type[i], so both must keep the
	 * same length and order.
	 */
	public static final String[] Type = { "error", "error_preload", "ad_show",
			"ad_click", "ad_tracker", "ad_getadresource", "ad_install",
			"ad_getadresource_timeused", "ad_show_image", "ad_meta", "ad_userinfo","ad_load",
            "ad_page_enter","ad_page_exit","ad_installpkg" };

	public static int[] nums = { 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1,1,1,1,1 };

	/**
	 * The first call to either this method or setFileofType sets isinit. A first call here returns
	 * 1 without reading nums, and a type that is not in Type, such as ad_runningprocess, also gets
	 * 1.
	 */
	public static int hasFileofType(String type) {
		if (isinit == 0) {
			isinit = 1;
			return 1;
		}
		for (int i = 0; i < Type.length; i++) {
			if (type.equals(Type[i])) {
				return nums[i];
			}
		}
		return 1;
	}

	public static void setFileofType(String type, int num) {
		if (isinit == 0) {
			isinit = 1;
		}
		for (int i = 0; i < Type.length; i++) {
			if (type.equals(Type[i])) {
				nums[i] = num;
			}
		}
	}

	public static void setFlushIntervalnoWifi(int t) {
		flushIntervalnoWifi = t;
		System.out.print("sendIntervalnowifi has been modified" + "\n");
	}

	public static long getFirstTime() {
		if (firsttime == 0) {
			firsttime = System.currentTimeMillis();
		}
		return firsttime;
	}

	public static void setFirstTime() {
		firsttime = System.currentTimeMillis();
	}

	/**
	 * Returns 1 and restarts the timer when the flag is set; otherwise it returns 1 only once
	 * flushIntervalnoWifi ms have passed since firsttime. With the default 3,600,000 ms, a call 30
	 * minutes after the last flush returns 0.
	 */
	public static int canflushThisTime() {
		if (isCanflushThisTime == 1) {
			setFirstTime();
			isCanflushThisTime = 0;
			return 1;
		}
		if ((System.currentTimeMillis() - getFirstTime()) >= flushIntervalnoWifi) {
			setFirstTime();
			return 1;
		}
		return 0;
	}

	/**
	 * Sets isCanflushThisTime back to 1 whenever sending is allowed, even when this type then gets
	 * 0, so the next canflushThisTime call passes at once.
	 */
	public static int canPost(Context context, String type) {
		if (ADData.canSend(context, type)) {
            // 当发现网络又可以发送的时候Flag置为1；
            isCanflushThisTime = 1;
            // 该类型还有未发送的文件时才允许发送
			if (hasFileofType(type) != 0) {
				return 1;
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	public static void hasSentFileofType(String type) {
		setFileofType(type, 0);
	}
}
