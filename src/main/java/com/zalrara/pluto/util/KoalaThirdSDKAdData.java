package com.zalrara.pluto.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The third-party unit ids per oid. The app fills the maps (oid to Facebook placement id, oid to
 * AdMob unit id); a setting's own ids are used for oids not mapped here, and the defaults below for
 * interstitials with neither.
 */
public class KoalaThirdSDKAdData {
	/**
	 * Both maps are keyed by oid and are static, so an entry stays for every later request until
	 * the app removes it.
	 */
	public static final Map<String, String> FB_OID_AD_UNIT_ID_MAP = new HashMap<String, String>();
	public static final Map<String, String> AM_OID_AD_UNIT_ID_MAP = new HashMap<String, String>();

	public static final String DEFAULT_INTERSTITIAL_FACEBOOK_AD_UNIT_ID = "YOUR_FACEBOOK_INTERSTITIAL_PLACEMENT_ID";
	public static final String DEFAULT_INTERSTITIAL_ADMOB_AD_UNIT_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
}
