/*
 * Integer error codes for ad loading. Each is a public constant, numbered 1001 through 1026 with
 * every number used exactly once. The first block covers fill, response, network, crash,
 * missing-callback and network-specific load failures. The second block holds internal parameter
 * and loader errors.
 */
package com.zalrara.pluto.constants;

/**
 * Holds only static constants and needs no instance.
 */
public class KoalaErrorCode {
    public static final int KOALA_AD_NO_FILL = 1001;///<没有填充该广告
    public static final int KOALA_RESPONSE_PARSE_ERROR = 1002;///<解析response错误
    public static final int KOALA_APP_ALREADY_INSTALLED = 1003;///<app已经安装
    public static final int KOALA_REQUEST_OID_IS_NULL = 1004;///oid为null
    public static final int KOALA_REQUEST_NETWORK_NOT_AVAILABLE = 1005;//< 网络环境不能用
    public static final int KOALA_CURRENT_THREAD_KILLED = 1006;//< 当前线程被kill
    public static final int KOALA_LOADAD_CRASH = 1007;//< loadAd crash
    public static final int KOALA_LOADADLIST_CRASH = 1008;//< loadAdList crash
    public static final int KOALA_LOADINTERTITIALAD_CRASH = 1009;//< loadInterstitialAd crash
    public static final int KOALA_LOADAD_PARAM_NULL = 1010;//< loadAd callback为空
    public static final int KOALA_LOADADLIST_PARAM_NULL = 1011;//< loadAdList callback为空
    public static final int KOALA_LOADINTERSTITIALAD_PARAM_NULL = 1012;//< loadInterstitialAd callback为空
    public static final int KOALA_FACEBOOK_LOAD_FAILED = 1013;//<FaceBook广告加载失败
    public static final int KOALA_FACEBOOK_AD_TIMEOUT = 1014;        /*!<FaceBook广告加载超时*/
    public static final int KOALA_LOAD_ADMOB_INTERS_AD_FAILED = 1015;       /*!<AdMob插页式广告加载失败*/
    public static final int KOALA_AD_CREATIVE_IS_NULL = 1016;       /*!<广告素材为空*/
    /**
     * Belongs with the load failures above even though its number falls after the internal codes
     * 1017 to 1022.
     */
    public static final int KOALA_ADMOB_NATIVE_AD_FAILED = 1023;        /*!<AdMob原生广告加载失败*/

    //内部参数错误
    public static final int KOALA_INTER_AD_SOURCE_NOT_FOUND = 1017; //没有这个interstitalAd广告源
    public static final int KOALA_INTER_AD_LOAD_FAILED = 1018;   //没有插页式广告加载器
    public static final int KOALA_WITHOUT_INIT = 1019;  //没有初始化
    public static final int KOALA_LOAD_FACEBOOK_INTERS_AD_FAILED = 1020;   //FaceBook插页式广告加载失败
    public static final int KOALA_REQUEST_INTERVAL_TOO_SHORT = 1021;    /*!<请求时间太短*/
    public static final int KOALA_RESPONSE_AD_IS_NULL = 1022;   //响应的广告为空
    /**
     * Has no description of its own; its meaning is only what its name states.
     */
    public static final int KOALA_AD_LOAD_TOO_FREQUENTLY = 1024;
    public static final int KOALA_BANNER_AD_LOAD_FAILED = 1025;     /*!<Banner广告加载失败*/
    /**
     * The highest code in use, so a new one would take 1027 to stay unique.
     */
    public static final int KOALA_VIDEO_AD_LOAD_FAILED      = 1026;     /*!<Video广告加载失败*/
}
