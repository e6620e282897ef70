/*
 * Maps each stored ad event type to the query its upload uses on the collect server: a fixed table
 * filled once when the class loads and only read after that.
 */
package com.zendanex.adsdk.datacollect;

import com.zendanex.adsdk.constants.ADDataConstants;

import java.util.HashMap;
import java.util.Map;

public class ADPost {
	/**
	 * Keys are the type strings from ADDataConstants; a type with no entry has no upload query.
	 */
	private static final Map<String, String> PARAMS = new HashMap<String, String>();

	static {
		// One entry per event type; a type added to ADDataConstants without an entry here makes
		// getParams return null for it.
		PARAMS.put(ADDataConstants.ERROR_TYPE, ADDataConstants.httpParamOfError);
		PARAMS.put(ADDataConstants.ERROR_PRELOAD_TYPE, ADDataConstants.httpParamOfPreloadError);
		PARAMS.put(ADDataConstants.AD_SHOW_TYPE, ADDataConstants.httpParamOfShowAd);
		PARAMS.put(ADDataConstants.AD_CLICK_TYPE, ADDataConstants.httpParamOfClickAd);
		PARAMS.put(ADDataConstants.AD_TRACKER_TYPE, ADDataConstants.httpParamOfTrackerAd);
		PARAMS.put(ADDataConstants.AD_GETADRESOURCE_TYPE, ADDataConstants.httpParamOfGetAdResourceAd);
		PARAMS.put(ADDataConstants.AD_INSTALL_TYPE, ADDataConstants.httpParamOfInstallAd);
		PARAMS.put(ADDataConstants.AD_GETADRESOURCE_TIMEUSED_TYPE, ADDataConstants.httpParamOfGetAdResourceTimeUsedAd);
		PARAMS.put(ADDataConstants.AD_SHOW_IMAGE_TYPE, ADDataConstants.httpParamOfShowAdImage);
		PARAMS.put(ADDataConstants.AD_META_TYPE, ADDataConstants.httpParamOfMeta);
		PARAMS.put(ADDataConstants.AD_USER_INFO, ADDataConstants.httpParamOfUserInfo);
		PARAMS.put(ADDataConstants.AD_LOAD, ADDataConstants.httpParamOfAdLoad);
		PARAMS.put(ADDataConstants.AD_PAGE_ENTER, ADDataConstants.httpParamOfAdPageEnter);
		PARAMS.put(ADDataConstants.AD_PAGE_EXIT, ADDataConstants.httpParamOfAdPageExit);
		PARAMS.put(ADDataConstants.AD_PACKAGE, ADDataConstants.httpParamOfPackageInstall);
		PARAMS.put(ADDataConstants.AD_RUNNINGPROCESS_TYPE, ADDataConstants.httpParamOfRunningProcess);
	}

	/**
	 * The "type=..." query of the collect server for an event type; null for a type it does not take.
	 */
	public static String getParams(String type) {
		// HashMap.get gives null both for an unmapped type and for a null type; it does not throw.
		return PARAMS.get(type);
	}
}
