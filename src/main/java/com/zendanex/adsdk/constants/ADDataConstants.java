/*
 * Shared constants for the ad SDK's data collection: event type names that label stored data,
 * short values for the trigger-type field, endpoint and host strings, short keys for fields in
 * reported records, type= parameter strings for posts, and limits on stored file size, age and
 * line count. All members are final except debug and DEFAULT_BANNER_AD_PRIOIRTY, which code can
 * change at run time.
 */
package com.zendanex.adsdk.constants;

public class ADDataConstants {

	/** sdkversion */
	public static final String adSDKVersion = "3.0.3.2";
	/**
	 * key相关
	 */
	public static final int KEY_SIZE = 128;
	
	public static final String NEWLINE = "\n";
	/**
	 * FileInfo.Type repeats fifteen of these sixteen values, all but ad_runningprocess. A new type
	 * needs an entry in Type and at the same index in nums to get its own pending-file flag.
	 */
	public static final String AD_CLICK_TYPE = "ad_click";
	public static final String AD_INSTALL_TYPE = "ad_install";
	public static final String AD_TRACKER_TYPE = "ad_tracker";
	public static final String AD_GETADRESOURCE_TYPE = "ad_getadresource";
	public static final String AD_GETADRESOURCE_TIMEUSED_TYPE = "ad_getadresource_timeused";
	public static final String AD_SHOW_IMAGE_TYPE = "ad_show_image";
	public static final String AD_META_TYPE = "ad_meta";
	public static final String AD_USER_INFO = "ad_userinfo";
	public static final String AD_PACKAGE = "ad_installpkg";
	public static final String AD_SHOW_TYPE = "ad_show";
	public static final String AD_PAGE_ENTER = "ad_page_enter";
	public static final String AD_PAGE_EXIT = "ad_page_exit";
	public static final String AD_RUNNINGPROCESS_TYPE = "ad_runningprocess";
	public static final String ERROR_PRELOAD_TYPE = "error_preload";
	public static final String ERROR_TYPE = "error";
	public static final String AD_LOAD = "ad_load";
	
	/**
	 * Values for the field keyed by TRIGGER_TYPE. They are not the same strings as the event names
	 * above, e.g. click versus ad_click, so the two sets cannot be used in place of each other.
	 */
	public static final String TTP_AD_PRELOAD_TRACES = "preload_traces";
	public static final String TTP_AD_CLICK = "click";
	public static final String TTP_AD_INSTALL = "install";
	public static final String TTP_AD_GETADRESOURCE = "AD_GETADRESOURCE";
	public static final String TTP_AD_GETADRESOURCE_TIMEUSED = "getadresourcce_timeused";
	public static final String TTP_AD_SHOW_IMAGE = "show_image";
	public static final String TTP_AD_META = "meta";
	public static final String TTP_AD_USER_INFO = "userinfo";
	public static final String TTP_AD_INSTALL_PKG = "installpkg";
	public static final String TTP_AD_SHOW = "show";
	public static final String TTP_AD_PAGE_ENTER = "page_enter";
	public static final String TTP_AD_PAGE_EXIT = "page_exit";
	public static final String TTP_AD_RUNNINGPROCESS = "runnningprocess";
	public static final String TTP_AD_LOAD = "load";

	
	/***
	 * 对应类型的服务器路径
	 */
	public static final String AD_RESOURCE_SERVER = "http://api.adsdk.example/api/getADResource";
	/**
	 * The debug resource endpoint equals the release one, while the two config endpoints differ.
	 */
	public static final String AD_RESOURCE_DEBUG_SERVER = "http://api.adsdk.example/api/getADResource";
	public static final String AD_CONFIG_SERVER = "http://api.adsdk.example/api/getADConfig";
	public static final String AD_CONFIG_DEBUG_SERVER = "http://testapi.adsdk.example/api/getADConfig";
	public static final String AD_AGENCY_SERVER = "http://api.adsdk.example/api/getADAgency";
	/**
	 * FileController posts stored data to this same collection endpoint but writes it as a
	 * literal, so a change here must also be made there.
	 */
	public static final String AD_DC_SERVER = "http://collect.adsdk.example/log/receive";
	public static final String AD_USAGE_SERVER = "http://api.adsdk.example/api/adUsage";
	
	public static final String AD_HOST = "api.adsdk.example";
	public static final String DC_HOST = "collect.adsdk.example";
	
	/**
	 * Field keys: the constant name says what the field holds and the value is the short key, e.g.
	 * MANUFACTURER_NAME maps to mf.
	 */
	public static final String ANDROID_ID = "aid";
	public static final String APP_VERSION = "app";
	public static final String APP_KEY = "app_key";
	
	public static final String TELECOM_OPERATOR = "op";
	public static final String MANUFACTURER_NAME = "mf";
	public static final String PRODUCT_NAME = "pn";
	public static final String MODEL_NAME = "model";
	public static final String TRIGGER_TYPE = "ttp";
	public static final String OS_VERSION = "os";
	public static final String SIMOP = "simop";
	public static final String NETOP = "netop";
	public static final String RESOLUTION = "res";
	public static final String PRE_LAYOUT = "pl";
	public static final String CUR_LAYOUT = "cl";
	public static final String STACK_TRACE = "st";
	public static final String GAID = "gaid";
	public static final String OBJECT_ID = "oid";
	public static final String RecommendOid = "lite_themerec_facebook_ad2";
	public static final String CUSTOME = "extra";
	public static final String ERROR_ID = "eid";
	public static final String PRELOADERROR = "pe";
	public static final String LOCATION_LATITUDE = "lat";
	public static final String LOCATION_LONGITUDE = "lng";
	public static final String TIMESTAMP = "ts";
	public static final String LANGUAGE = "language";
	public static final String NATION = "na";
	public static final String TIMEZONE = "tz";
	public static final String DEVICE_UID = "duid";
	public static final String AD_SDK_VERSION = "sdk_version";
	
	public static final String GMS = "gms";

	public static final String AD_TITLE = "title";
	public static final String AD_DESC = "desc";
	public static final String AD_ID = "adid";
	public static final String AD_STRATEGY = "strategy";
	
	/*
	 * postData中httpParam字段
	 */
	public static final String httpParamOfUserInfo = "type=aduserinfo";
	/**
	 * Parameter strings, one per data kind, that go with a post. FileController sends the value of
	 * httpParamOfError as a literal when data is too large.
	 */
	public static final String httpParamOfInstallAd = "type=adinstall";
	public static final String httpParamOfGetAdResourceAd = "type=adgetadresource";
	public static final String httpParamOfGetAdResourceTimeUsedAd = "type=adgetadresourcetimeused";
	public static final String httpParamOfTrackerAd = "type=adtracker";
	public static final String httpParamOfShowAdImage = "type=adshowimage";
	public static final String httpParamOfClickAd = "type=adclick";
	public static final String httpParamOfMeta = "type=admeta";
	public static final String httpParamOfConfig = "type=config";
	public static final String httpParamOfPackageInstall = "type=adintallpkg";
	public static final String httpParamOfKeywords = "type=adkeywords";
	public static final String httpParamOfPreloadError = "type=preloaderror";
	public static final String httpParamOfError = "type=error";
	public static final String httpParamOfShowAd = "type=adshow";
	public static final String httpParamOfRunningProcess = "type=adrunningprocess";
	public static final String httpParamOfAdPageEnter = "type=adPageEnter";
	public static final String httpParamOfAdPageExit = "type=adPageExit";
	public static final String httpParamOfAdLoad = "type=adLoad";
	
	public static final String LASTRECORDMETATIME = "LASTRECORDMETATIME";
	/*
	 * 发送数据超过40K则不允许发送
	 */
	public static final long fileMax = 40000;
	/*
	 * 数据文件保存2天
	 */
	public static final long fileTimeMax = 48*60*60*1000;
	/*
	 * 活动日志记录最大个数
	 */
	public static final int countLinePerFile = 100;
	
	
	/**
	 * misc
	 */
	public static final String ISFIRST = "isfirst";
	
	/**
	 * Prefixes for store links: the market scheme, and the Play web host over http and over https.
	 */
	public static final String MARKET_ANCHOR = "market://";
		
	public static final String GOOGLE_PLAY_HTTP_ANCHOR = "http://play.google.com";
	
	public static final String GOOGLE_PLAY_HTTPS_ANCHOR = "https://play.google.com";
	
	/**默认的广告描述*/
	public static final String DEFAULT_AD_DESCRIPTION = "Enjoy your life start with this APP";
	
	/**默认的广告图标*/
	public static final String DEFAULT_ICON_URL = "https://lh5.ggpht.com/tq3WqEUxtRyBn-d_0t3j6WKNHuJDrmLq-FE3GAYrsAMQFIaS7FIgRLfzzql2SvfvLqto=w100-rw";
	public static final String ZENDANEX_APP_WALL = "http://recommend.appwall.example/list";
	public static final String DEFAULT_CALL_TO_ACTION = "INSTALL NOW";

	public static final String DEFAULT_UA = "Apache-HttpClient/UNAVAILABLE (java 1.4)";

	/**
	 * Not final, so it can be switched at run time, and every reader sees the same static value.
	 */
	public static boolean debug = false;

	public static final long ADDATA_POST_DELAY = 2000;

	/**
	 * A public mutable array, so any code can reorder or replace its entries and every user sees
	 * the change; the default order puts FB before AM.
	 */
	public static String[] DEFAULT_BANNER_AD_PRIOIRTY = new String[]{"FB","AM"};

	public static final String AD_REPORT_OPEN_RESULT_AGENCY = "randomTest";

	/**
	 * Codes 0 to 7 are distinct, so they can be compared with == or used in a switch. 0 is the
	 * default and 1 to 7 each name one case.
	 */
	public static final int CAN_PRELOAD_DEFAULT = 0;
	public static final int CAN_PRELOAD_GOOGLE_PLAY = 1;
	public static final int CAN_PRELOAD_MARKET = 2;
	public static final int CAN_PRELOAD_SERVER_UNREACHABLE = 3;
	public static final int CAN_PRELOAD_TRACKER_BLOCKED = 4;
	public static final int CAN_PRELOAD_MANUAL_BLOCKED = 5;
	public static final int CAN_PRELOAD_BLACKLIST_BLOCKED = 6;
	public static final int CAN_PRELOAD_API_SERVER_BLOCKED = 7;
	/**
	 * These markers, together with in_full below, share the in_ prefix, so a check on the prefix
	 * alone cannot tell them apart.
	 */
	public static final String APP_INSTALLED_ADD = "in_+";
	public static final String APP_INSTALLED_REMOVE = "in_-";
	public static final int CONTENT_MAXLENGTH = 32767;
	public static final int HTML_CONTENT_MAXLENGTH = 1600;
	public static final String APP_INSTALLED_FULL = "in_full";

	/**
	 * Recommendation codes: 1 recommended, 2 not recommended, 0 for any other case, so an int
	 * field that was never set reads as the other case.
	 */
	public static final int Recommended = 1;
	public static final int notRecommend = 2;
	public static final int otherOfRecommend = 0;

}
