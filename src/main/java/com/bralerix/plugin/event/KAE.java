/*
 * Holds the string constants used as layout, item, operation and extra-key values for analytics
 * events, plus static helpers that send those events and error reports. Each helper forwards to
 * Umeng's MobclickAgent, to the Agent collector from the datacollect SDK, or to both. The
 * LogEventP overloads and start only send events while CURRENT_EDITOR_PACKAGENAME is non-null, and
 * they add it under the "p" key. The String-parameter overloads and start all clear and refill one
 * shared static map, extraMap, before passing it on. start and end wrap Umeng's onResume and
 * onPause, so callers pair them around a visible session.
 */
package com.bralerix.plugin.event;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bralerix.datacollect.sdk.Agent;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * Has only static members, so callers use it as a namespace (KAE.LogEvent, KAE.THEME_DETAILS).
 * Many constants hold the same string: "show" appears under a dozen names, and "home", "local",
 * "category" and "font" repeat. A receiver therefore sees only the value and cannot tell which
 * constant produced it.
 */
public class KAE {


    public static final boolean enable = true;

    /**
     * Gate for the LogEventP overloads and start, which test it only against null. Setting it to
     * null stops those calls from sending anything. Any non-null value, including the initial one,
     * passes the gate and is sent under MAP_TYPE_P.
     */
    public static String CURRENT_EDITOR_PACKAGENAME = "";
    /**
     * One map shared by the String-parameter LogEvent and LogEventP overloads and by start. Each
     * of them clears it and then fills it just before calling Agent.onEvent, so its contents only
     * ever belong to the most recent of those calls. It is protected and non-final, so code
     * outside this class can replace it; start checks it for null before use.
     */
    protected static Map<String, String> extraMap = new HashMap<String, String>();

    /**
     * Holds null, not a string. A value taken from here behaves like an absent value: LogEvent and
     * LogEventP skip a null parameter, and in a HashMap it would sit as a null entry.
     */
    public static final String WORD_STATUS_NONE = null;

    public static String theme_category_name = "";

    public static final String WORD_STATUS_SEARCH = "from_search";

    /**
     * Values for the operate argument of LogEvent and LogEventP; start always sends
     * OPERATE_TYPE_ITEM with the callout event.
     */
    public static final String OPERATE_TYPE_ITEM = "item";
    public static final String OPERATE_TYPE_TECH = "tech";
    public static final String OPERATE_TYPE_PAGE = "page";

//==================Layout===============

    /**
     * root activity
     */
    public static final String APP_LAYOUT_ACTIVITY = "Fragment";

    /**
     * Theme & Category
     */
    public static final String APP_LAYOUT_CATEGORY = "category";

    public static final String APP_LAYOUT_THEME_LOCAL = "theme_local";
    public static final String APP_LAYOUT_THEME_DETAIL = "theme_detail";

    public static final String APP_LAYOUT_STICKER_LOCAL = "sticker_local";
    public static final String APP_LAYOUT_STICKER_FRAGMENT = "sticker_fragment";
    public static final String APP_LAYOUT_STICKER_RECOMMEND = "sticker_recommend";
    public static final String APP_LAYOUT_STICKER_DETAILS = "sticker_details";

    public static final String APP_LAYOUT_FONT_LOCAL = "font_local";

    public static final String APP_LAYOUT_SOUND_LOCAL = "sound_local";

    public static final String APP_LAYOUT_EMOJI_LOCAL = "emoji_local";

    public static final String APP_LAYOUT_SOUND_ONLINE = "sound_online";
    public static final String APP_LAYOUT_EMOJI_ONLINE = "emoji_online";

    /**
     * Recommend
     */
    public static final String APP_LAYOUT_HOME = "home";

    /**
     * Designer
     */
    public static final String APP_LAYOUT_DESIGNER = "designer_page";

//==================MENU===================

    /**
     * DRAWER MENU
     */

    //MAIN
    public static final String APP_MENU = "app_menu";
    /**
     * Constants in this block pair a layout name such as APP_MENU with short item strings; "show"
     * under APP_MENU_SHOW is the same value used by ABOUT_SHOW, THEME_DETAILS_SHOW and others.
     */
    public static final String APP_MENU_SHOW = "show";

    //EXTRA
    public static final String APP_MENU_EXTRA_LOGIN = "1";
    /**
     * "1" and "0" are extra values rather than item names, sent as strings, not numbers.
     */
    public static final String APP_MENU_EXTRA_UNLOGIN = "0";
    public static final String APP_MENU_EXTAR_GREY = "grey";
    public static final String APP_MENU_EXTRA_SLIDE = "slide";

    //NOTIFY
    public static final String APP_MENU_SLIDE_SHOW = "slide_show";
    public static final String APP_MENU_SLIDE_DISMISS = "slide_dismiss";
    public static final String APP_MENU_PAGE_DISMISS = "page_dismiss";

    //HOME
    public static final String APP_MENU_HOME = "home";

    //READY
    public static final String APP_MENU_PLUGIN = "plugin";
    public static final String APP_MENU_THEME = "theme";
    public static final String APP_MENU_FONT = "font";
    public static final String APP_MENU_STICKER = "sticker";
    public static final String APP_MENU_EMOJI = "emoji";
    public static final String APP_MENU_SOUND = "sound";
    public static final String APP_MENU_LANGUAGE = "language";
    public static final String APP_MENU_PERSONAL_DICTIONARY = "personal_dictionary";
    public static final String APP_MENU_SETTINGS = "settings";

    //MARK
    public static final String APP_MENU_MARK_COMMENT = "mark_comment";
    public static final String APP_MENU_MARK_HELP = "help";

    //ACCOUNT
    public static final String APP_MENU_ACCOUNT = "account";
    public static final String APP_MENU_ACCOUNT_FACEBOOK = "account_facebook";
    public static final String APP_MENU_ACCOUNT_GOOGLE = "account_google";

    public static final String APP_MENU_ABOUT = "about";

    /**
     * page TOOLBAR
     */

    public static final String APP_TOOLBAR = "app_toolbar";

    //toolbar normal
    public static final String APP_TOOLBAR_MENU = "menu";
    public static final String APP_TOOLBAR_HELPCENTER = "app_toolbar_helpcenter";
    public static final String APP_TOOLBAR_HELPCENTER_SHOW = "show";
    public static final String APP_TOOLBAR_HELPCENTER_FAQ = "faq";
    public static final String APP_TOOLBAR_HELPCENTER_EMAIL = "email";
    public static final String APP_TOOLBAR_HELPCENTER_NEWS = "news";
    public static final String APP_TOOLBAR_HELPCENTER_TUTORIAL = "tutorial";
    public static final String APP_TOOLBAR_FB = "fb";
    public static final String APP_TOOLBAR_HELP = "help";
    public static final String APP_TOOLBAR_EXTRA_HELPCENTER = "helpcenter";
    public static final String APP_TOOLBAR_EXTRA_NEW_FUNTION = "new_function";

//ABOUT
    public static final String ABOUT = "about";
    public static final String ABOUT_UPDATE = "update";
    public static final String ABOUT_VERSION = "version";
    public static final String ABOUT_FOLLOWUS = "followus";
    public static final String ABOUT_THANKS = "thanks";
    public static final String ABOUT_BUSINESS = "business";
    public static final String ABOUT_SHOW = "show";
    public static final String ABOUT_SHARE = "share";

//==================THEME===================
    public static final String THEME = "theme";
    /**
     * THEME_LOCAL here is the short "local", while THEME_LOCAL1 further down is "theme_local";
     * pick the one matching the slot the event expects.
     */
    public static final String THEME_LOCAL = "local";
    public static final String THEME_DETAILS = "theme_details";
    public static final String THEME_CUSTOMIZED = "customized";

    public static final String THEME_CSTM_POPUP = "theme_cstm_popup";
    public static final String THEME_CSTM_POPUP_SHOW = "show";
    public static final String THEME_CSTM_POPUP_OK = "ok";
    public static final String THEME_CSTM_POPUP_FACEBOOK = "theme_cstm_popup_facebook";
    public static final String THEME_CSTM_POPUP_SYSTEM = "theme_cstm_popup_system";
    public static final String THEME_CSTM_POPUP_CANCEL = "cancel";
    public static final String THEME_CSTM_POPUP_POP = "pop";

    public static final String THEME_CUSTOM_COLOR_CHANGE = "color_change";




    /**
     * THEME LOCAL LOG
     */

    public static final String THEME_LOCAL_PRE_INSTALLED = "pre_installed";
    public static final String THEME_LOCAL_DOWNLOADED = "downloaded";
    public static final String THEME_LOCAL_CUSTOMIZED = "customized";

    public static final String THEME_LOCAL_DOWNLOAD_APPLY = "download_apply";
    public static final String THEME_LOCAL_PRE_APPLY = "pre_apply";
    public static final String THEME_LOCAL_CUSTOMIZED_APPLY  = "customized_apply";
    public static final String THEME_LOCAL_CUSTOMIZED_EDIT = "customized_edit";
    public static final String THEME_LOCAL_CUSTOMIZED_DELETE = "customized_delete";

    public static final String THEME_MENU_ACCOUNT = "theme_menu_account";

    /**
     * THEME CATEGORY LOG
     */

    public static final String THEME_CATEGORY = "category";

    public static final String THEME_RECOMMEND = "recommend";

    public static final String THEME_RECOMMEND_NORMAL = "normal";
    public static final String THEME_RECOMMEND_ROLL = "roll";
    public static final String THEME_RECOMMEND_ROTATION = "rotation";
    public static final String THEME_MENU_ACCOUNT_LOGOUT = "logout";
    public static final String THEME_MENU_ACCOUNT_RESTORE = "restore";
    public static final String THEME_MENU_ACCOUNT_BACKUP = "backup";


    /**
     * THEME CATEGORY DETAILS LOG
     */

    public static final String THEME_CATEGORY_DETAILS = "theme_category_details";

    public static final String THEME_CATEGORY_DETAILS_CATEGORY = "category";
    public static final String THEME_CATEGORY_DETAILS_CATEGORY_SLIDE  = "category_slide";
    public static final String THEME_CATEGORY_DETAILS_THEME = "cate_theme";

    public static final String THEME_CATEGORY_DETAILS_SHOW = "show";



    /**
     * THEME DETAILS LOG
     */

    public static final String THEME_DETAILS_SHOW = "show";
    public static final String THEME_DETAILS_DOWNLOAD = "download";
    public static final String THEME_DETAILS_APPLY = "apply";
    public static final String THEME_DETAILS_FACEBOOK = "facebook";
    public static final String THEME_DETAILS_TWITTER = "twitter";
    public static final String THEME_DETAILS_SHARE = "share";
    public static final String THEME_DETAILS_GUESS = "guess";


    /**
     * THEME CUSTOMIZED LOG
     */

    public static final String THEME_CUSTOMIZED_SHOW = "show";

    public static final String THEME_CUSTOMIZED_BTN = "btn";
    public static final String THEME_CUSTOMIZED_BG = "bg";
    public static final String THEME_CUSTOMIZED_FONT = "font";
    public static final String THEME_CUSTOMIZED_SAVE = "save";


    /**
     * THEME CUSTOM FONT CHANGE LOG
     */

    public static final String THEME_CSTM_FONT = "theme_cstm_font";

    public static final String THEME_CSTM_FONT_COLOR = "color";
    public static final String THEME_CSTM_FONT_SIZE = "size";


    public static final String THEME_CSTM_FONT_COLOR_FONT = "font_color_font";

    public static final String THEME_CSTM_FONT_SIZE_FONT = "font_size_font";
    public static final String THEME_CSTM_FONT_SIZE_SIZE = "font_size_size";


    /**
     * THEME CUSTOM BG CHANGE LOG
     */

    public static final String THEME_CSTM_BG = "theme_cstm_bg";

    public static final String THEME_CSTM_BG_CAMERA = "camera";
    public static final String THEME_CSTM_BG_ALBUM = "album";
    public static final String THEME_CSTM_BG_COLOR = "color";

    public static final String THEME_CSTM_BG_WALLPAPER_APPLY = "wallpaper_apply";
    public static final String THEME_CSTM_BG_WALLPAPER_DOWNLOAD = "wallpaper_download";

    public static final String THEME_CSTM_BG_WALLPAPER_ICON_APPLY = "wallpaper_icon_apply";
    public static final String THEME_CSTM_BG_WALLPAPER_ICON_DOWNLOAD = "wallpaper_icon_download";


    /**
     * THEME CUSTOM BTN CHANGE LOG
     */

    public static final String THEME_CSTM_BTN = "theme_cstm_btn";

    public static final String THEME_CSTM_BTN_BODY = "body";
    public static final String THEME_CSTM_BTN_EDGE = "edge";

    public static final String THEME_CSTM_BTN_BODY_SHAPE = "btn_body_shape";
    public static final String THEME_CSTM_BTN_EDGE_SHAPE = "btn_edge_shape";


    public static final String THEME_CSTM_PREVIEW = "theme_cstm_preview";

    public static final String THEME_CSTM_PREVIEW_CLICK  = "preview_click";
    public static final String THEME_CSTM_PREVIEW_DOWNLOAD = "preview_download";

//==================FONT===================
    public static final String FONT_LOCAL1 = "font_local";
    /**
     * FONT_LOCAL1 and FONT_ONLINE1 are the prefixed names; FONT_LOCAL and FONT_ONLINE below are
     * the short forms.
     */
    public static final String FONT_ONLINE1 = "font_online";

    public static final String FONT = "font";
    public static final String FONT_LOCAL = "local";
    public static final String FONT_ONLINE = "online";


    public static final String FONT_LOCAL_FONT = "font_local_font";
    public static final String FONT_LOCAL_DOWNLOADED = "font_downloaded";

    public static final String FONT_ONLINE_DOWNLOADED = "font_online_downloaded";
    public static final String FONT_ONLINE_DOWNLOADED_ROTAION = "font_online_rotation_click";


//==================THEME CATEGORY===================
    public static final String THEME_CATEGORY1 = "theme_category";
    public static final String THEME_RECOMMEND1 = "theme_recommend";
    public static final String THEME_LOCAL1 = "theme_local";
    public static final String THEME_CUSTOMIZED1 = "theme_customized";
    public static final String THEME_CSTM_BTN_EDGE1 = "theme_cstm_btn_edge";
    public static final String THEME_CSTM_BTN_BODY1 = "theme_cstm_btn_body";
    public static final String THEME_CSTM_POPUP1 = "theme_cstm_popup";
    public static final String THEME_CSTM_POPUP_OK1 = "theme_cstm_popup_ok";
    public static final String THEME_CSTM_FONT_SIZE1 = "theme_cstm_font_size";
    public static final String THEME_CSTM_FONT_COLOR1 = "theme_cstm_font_color";
    public static final String THEME_CATEGORY_NAME = "category_name";



//==================STRICKER===================
    public static final String STICKER_DETAIL_LOCAL = "detail_local";
    public static final String STICKER_DETAIL_ONLINE = "detail_online";
    public static final String STICKER_DETAILS = "sticker_details";

    public static final String STICKER_DETAILS_SHOW = "show";
    public static final String STICKER_DETAILS_DOWNLOAD = "sticker_details_download";

    public static final String STICKER_FEATURE_POPUP = "sticker_feature_popup";
    public static final String STICKER_FEATURE_POPUP_UNDERSATND = "understand";

    public static final String STICKER_ADDED_POPUP = "sticker_added_popup";
    public static final String STICKER_ADDED_POPUP_SHOW = "show";
    public static final String STICKER_ADDED_POPUP_LATER = "later";
    public static final String STICKER_ADDED_POPUP_NOW = "now";

//==================Plugin===================

    public static final String PLUGIN = "plugin";
    public static final String PLUGIN_SHOW = "show";
    public static final String PLUGIN_DETAILS = "plugin_details";
    public static final String PLUGIN_ADD = "plugin_add";
    public static final String PLUGIN_REMOVE = "plugin_remove";




//==================Settings===================
    public static final String SETTINGS = "settings";
    public static final String SETTINGS_SHOW = "show";
    public static final String SETTINGS_CHECKBOX = "checkbox";
    public static final String SETTINGS_ADD = "add";
    public static final String SETTINGS_DELETE = "delete";
    public static final String SETTINGS_DISMISS = "dimiss";

    public static final String SETTINGS_PUSH_NOTICE = "push_notice";
    public static final String SETTINGS_ADV_SETTINGS = "adv_settings";
    public static final String SETTINGS_ADV_SETTINGS_SHOW = "show";
    public static final String SETTINGS_ADV_SETTINGS_GESTURE_TYPING = "gesture_typing";
    public static final String SETTINGS_ADV_SETTINGS_BLOCK = "block";

    public static final String SETTINGS_ADV_SETTINGS_CUSTOMIZED_INPUT_STYLE = "customized_input_style ";
    public static final String SETTINGS_ADV_SETTINGS1 = "settings_adv_settings";

    public static final String SETTINGS_PERSONAL_DICT= "lang_dict_ac";


    public static final String SETTINGS_LANG_DICT = "settings_lang_dict";



//Settings lang dict
    public static final String SETTINGS_LANG_DICT_SHOW = "show";
    public static final String SETTINGS_LANG_DICT_DOWNLOAD = "lang_dict_download";
    public static final String SETTINGS_LANG_DICT_DOWNLOAD_OK = "download_ok";
    public static final String SETTINGS_LANG_DICT_DOWNLOAD_ERROR = "download_error";

    /**
     * SETTINGS_PERSONAL_DICT1 has the same value as SETTINGS_LANG_DICT, while
     * SETTINGS_PERSONAL_DICT holds a different string.
     */
    public static final String SETTINGS_PERSONAL_DICT1 = "settings_lang_dict";
    public static final String SETTINGS_PERSONAL_DICT_SHOW = "show";
    public static final String SETTINGS_PERSONAL_DICT_ADD = "add";
    public static final String SETTINGS_PERSONAL_DICT_REMOVE = "remove";

    public static final String SETTINGS_INPUT_LANG_CLICK = "input_lang_click";
    public static final String SETTINGS_INPUT_LANG_RETURN = "input_lang_return";


//==================PUSH===================
    public static final String LAYOUT_PUSH = "push";
    public static final String LAYOUT_PUSH_NOTIFICATION = "push_notification";

//==================SETUP WIZARD===================
    public static final String SETUP_STEP1 = "setup_step1";
    public static final String SETUP_STEP2 = "setup_step2";
    public static final String SETUP_STEP3 = "setup_step3";
    public static final String SETUP_STEP4 = "setup_step4";

    public static final String SETUP_NOTIFICATION = "notification";
    public static final String SETUP_NOTIFICATION_ACTIVE = "active";

    public static final String SETUP_LOGO = "setuplogo";
    public static final String SETUP_LOGO_SHOW = "show";

    public static final String SETUP_STEP = "setup_step";
    public static final String SETUP_STEP_FINISH = "finish";
    public static final String SETUP_STEP_PAUSE = "pause";
    public static final String SETUP_STEP_SINGNUP = "signup";
    public static final String SETUP_STEP_SLIDE = "slide";



    /**
     * SETUP_STEP1_TIME and SETUP_STEP2_TIME are extra-key names for step events, not durations.
     */
    public static final String SETUP_STEP1_TIME = "times1";
    public static final String SETUP_STEP1_POLICY = "step1_policy";
    public static final String SETUP_STEP1_SHOW = "show";
    public static final String SETUP_STEP1_CLICK = "step1_click";
    public static final String SETUP_POPUP_OK = "ok";
    public static final String UPDATE_POPUP = "update_popup";


    public static final String SETUP_STEP2_TIME = "times2";
    public static final String SETUP_STEP2_SHOW = "show";
    public static final String SETUP_STEP2_POLICY = "step2_policy";
    public static final String SETUP_STEP2_CLICK = "step2_click";

    public static final String SETUP_STEP3_OK = "download";
    public static final String SETUP_STEP3_SUCC = "complete";
    public static final String SETUP_STEP3_SHOW = "show";

    public static final String SETUP_STEP4_SKIP = "skip";
    public static final String SETUP_STEP4_FACEBOOK = "facebook";
    public static final String SETUP_STEP4_GOOGLE = "google";
    public static final String SETUP_STEP4_COMPLETE_GOOGLE = "complete_google";
    public static final String SETUP_STEP4_COMPLETE_FACEBOOK = "complete_facebook";
    public static final String SETUP_STEP4_SHOW= "show";

    public static final String SETUP_STEP1_POP_UP = "setup_step1_pop_up";

//==================AE KEY===================
    public static final String EXTRA_DAY = "day";
    public static final String ITEM_NOTIFICATION = "notification";
    public static final String GA_CAT_USER = "ga_cat_user";
    public static final String GA_ACT_USER_NEW = "ga_act_user_new";

    /**
     * Extra-map keys read by this class. LogEventP and start write the package name under "p".
     * LogEvent reads "n" and "i" to pick the label of a second Umeng event, preferring "i" when
     * both are present.
     */
    public static final String MAP_TYPE_P = "p";
    public static final String MAP_TYPE_N = "n";
    public static final String MAP_TYPE_I = "i";

//=================UPDATE=================
    public static final String UPDATE_POPUP_SHOW = "show";
    public static final String UPDATE_POPUP_LATER = "later";
    public static final String UPDATE_POPUP_GO = "go";
    public static final String UPDATE_POPUP_NOTHANKS = "nothanks";

//===============赞一下===================
    public static final String MARK_POPUP = "mark_popup";
    public static final String MARK_POPUP_SHOW = "show";
    public static final String MARK_POPUP_LATER = "later";
    public static final String MARK_POPUP_GO = "go";
    public static final String MARK_POPUP_NOTHANKS = "nothanks";

//================STICKER===================
    public static final String STICKER = "sticker";
    public static final String STICKER_SHOW = "show";
    public static final String STICKER_DIRECT_DOWNLOAD = "direct_download";

//================EMOJI===================
    public static final String EMOJI = "emoji";
    public static final String EMOJI_SHOW = "show";
    public static final String EMOJI_DOWNLOAD = "emoji_download";
    public static final String EMOJI_APPLY = "emoji_apply";


//================SOUND===================
    public static final String SOUND = "sound";
    public static final String SOUND_VOLUMN = "sound_volumn";
    public static final String SOUND_SOUND_CHOOSE = "sound_choose";
    public static final String SOUND_SHOW = "show";
    public static final String SOUND_SOUND_OFF = "sound_off";
    public static final String SOUND_SOUND_SOUND_DOWNLOADED = "sound_downloaded";
    public static final String SOUND_PREVIEW = "sound_preview";

//================MENU===================

    public static final String MENU ="menu";

//=================MENU ITEM================
    public static final String GOOGLE_ACCOUNT ="google_account";

//=================GOOGLE ACCOUNT============
    public static final String LOGIN_POPUP_LOGIN_POPUP_GOOGLE = "login_google";
    public static final String LOGIN_POPUP_LOGIN_POPUP_FACEBOOK = "login_facebook";
    public static final String LOGIN_POPUP_GOOGLE = "login_popup_google";

    public static final String LOGIN_POPUP_GOOGLE_OK = "ok";


//==============KEYBOARD===========================

    public static final String KEYBOARD = "keyboard";

    /**
     * Keys of the extra map for a move event in the keyboard emoji or sticker panel: old and new
     * index and page name. Only their names are fixed here.
     */
    public static final String KEYBOARD_EXTRA_EMOJI_STICKER_OLDINDEX = "old_index";
    public static final String KEYBOARD_EXTRA_EMOJI_STICKER_OLDPAGENAME = "old_name";
    public static final String KEYBOARD_EXTRA_EMOJI_STICKER_NEWINDEX= "new_index";
    public static final String KEYBOARD_EXTRA_EMOJI_STICKER_NEWPAGENAME = "new_name";


    public static final String KEYBOARD_ITEM_EMOJI_STICKER_MOVE = "move";


    public static final String KEYBOARD_EXTRA_EMOJI_STICKER_INDEX = "index";
    public static final String KEYBOARD_EXTRA_EMOJI_STICKER_NAME = "name";

    /**
     * Extra keys for download timing; "Progress" is capitalised, unlike the other keys, and
     * receivers match it as written.
     */
    public static final String KEYBOARD_EXTRA_EMOJI_STICKER_DOWNLOADTIME = "time";
    public static final String KEYBOARD_EXTRA_EMOJI_STICKER_DOWNLOADPROGRESS = "Progress";

    public static final String KEYBOARD_LAYOUT_EMOJI_STICKER = "keyboard_sticker";

    public static final String KEYBOARD_ITEM_EMOJI_STICKER_CATEGOTY = "category";
    public static final String KEYBOARD_ITEM_EMOJI_STICKER_SHOW = "show";
    public static final String KEYBOARD_ITEM_EMOJI_STICKER_PLUS= "plus";
    public static final String KEYBOARD_ITEM_EMOJI_STICKER_BANNER= "banner";
    public static final String KEYBOARD_ITEM_EMOJI_STICKER_DOWNLOAD= "download";
    public static final String KEYBOARD_ITEM_EMOJI_STICKER_DOWNLOADFAILED= "downloadfailed";
    public static final String KEYBOARD_ITEM_EMOJI_STICKER_SEND= "send";
    public static final String KEYBOARD_ITEM_EMOJI_STICKER_DETAILS = "details";
    public static final String KEYBOARD_ITEM_EMOJI_STICKER_DELETE = "delete";
    public static final String KEYBOARD_ITEM_EMOJI_STICKER_MENUCLICK="menu_click";
    public static final String KEYBOARD_ITEM_EMOJI_STICKER_PAGESHOW = "category_show";
    public static final String KEYBOARD_ITEM_EMOJI_STICKER_DOWNLOADCLISK= "download_click";

//==============CALLOUT===========================
    public static final String KEYBOARD_CALLOUT = "callout";


//=============SLIDERmenu===========================
    public static final String APP_ITEM_SLIDER = "slider";
    public static final String APP_ITEM_LINK = "link";

//=============APP ITEM===============================
    public static final String APP_ITEM_SHOW = "show";
    public static final String APP_ITEM_SHARE = "share";
    public static final String APP_ITEM_DETAIL_DESIGNER = "designer";
    public static final String APP_ITEM_BANNER = "banner";
    public static final String APP_ITEM_CARD = "card";
    public static final String APP_ITEM_BACK = "back";
    public static final String APP_ITEM_ONLINE = "online";
    public static final String APP_ITEM_LOCAL = "local";

    public static final String APP_ITEM_MORE = "more";

    public static final String APP_ITEM_THEME_DELETE = "local_delete";
    public static final String APP_ITEM_THEME_APPLY = "local_apply";

    public static final String APP_ITEM_FONT_APPLY  = "font_apply";
    public static final String APP_ITEM_FONT_DELETE = "font_delete";


    public static final String APP_ITEM_SOUND_APPLY  = "sound_apply";
    public static final String APP_ITEM_SOUND_DELETE = "sound_delete";

    public static final String APP_ITEM_SOUND_CARD = "sound_card";
    public static final String APP_ITEM_EMOJI_CARD = "emoji_card";


    public static final String APP_ITEM_CUSTOMIZED_EDIT = "customized_edit";
    public static final String APP_ITEM_CUSTOMIZED_APPLY = "customized_apply";
    public static final String APP_ITEM_CUSTOMIZED_DELETE = "customized_delete";

    public static final String APP_ITEM_DOWNLOAD = "download";

    public static final String APP_ITEM_ACTIVITY_CREATE = "create";
    public static final String APP_ITEM_ACTIVITY_TAB_CHANGE = "tab_change";

//=============📢===============================

    public static final String APP_ITEM_AD_SHOW = "ad_show";

    /**
     * Reports a message string to Umeng. A null context makes the call do nothing, so callers in
     * detached components can call it freely.
     */
    public static void error(Context context, final String str){
        if(context != null ) {
            MobclickAgent.reportError(context, str);
        }
    }
    /**
     * Throwable overload. An argument whose static type is Exception binds to the more specific
     * Exception overload below instead, so only other Throwables, such as Errors, land here.
     */
    public static void error(Context context, final Throwable e){
        if(context != null ) {
            MobclickAgent.reportError(context, e);
        }
    }

    /**
     * Turns the exception into its full stack-trace text with a fixed prefix, writes it to logcat
     * at error level, then forwards it as a string to the String overload. Returns early on a null
     * exception or context.
     */
    public static void error(Context context, final Exception e){
        if (e == null || context == null) {
            return;
        }
        // Any exception thrown while formatting or reporting is swallowed, so error reporting can
        // never throw back into the caller's catch block.
        try {
            String st = "QISI " + Log.getStackTraceString(e);
            Log.e("acme error:", st);
            error(context, st);
        }catch (Exception ee){
        }
    }

    /**
     * Like the single-exception overload, but adds a caller message between the prefix and the
     * trace. With first = "load" and trace T, the report is "QISI load" followed by a newline and
     * then T. With an empty or null first, it is "QISI " followed by a newline and T.
     */
    public static void error(Context context, final String first ,final Exception e){
        if (e == null || context == null) {
            return;
        }
        try {
            String st = "QISI ";
            if (!TextUtils.isEmpty(first)) {
                st+=first;
            }

            // The newline is appended whether or not first was added, so the stack trace always
            // starts on its own line.
            st+="\n";
            st += Log.getStackTraceString(e);
            Log.e("acme error:", st);
            error(context, st);
        }catch (Exception ee){
        }
    }

    /**
     * Convenience form with no extra map; the five-argument overload then creates a fresh map, so
     * nothing leaks between calls.
     */
    public static void LogEventP(Context context, final String layout, final String first, final String operate){
        LogEventP(context,layout,first,operate,null);
    }

    /**
     * Sends to Agent only, not to Umeng, and only while CURRENT_EDITOR_PACKAGENAME is non-null.
     * When the caller passes a map, the "p" entry is written into that same map object, so the
     * caller sees it afterwards and a later reuse carries it. A "p" key the caller set is
     * overwritten.
     */
    public static void LogEventP(Context context, final String layout,final String first, final String operate,final Map extra){
        if(CURRENT_EDITOR_PACKAGENAME != null){
            Map tmap = extra;
            if(tmap == null){
                tmap = new HashMap();
            }
            // The empty-string concatenation yields a String for the raw Map; the guard above has
            // already ruled out null.
            tmap.put(MAP_TYPE_P,""+CURRENT_EDITOR_PACKAGENAME);
            Agent.onEvent(context,layout, first,  operate,tmap);
        }
    }

    /**
     * Single key/value form of LogEventP built on the shared extraMap. The map ends up with at
     * most two entries: type mapped to parameter when parameter is non-null, and "p" mapped to the
     * package name. If type is "p", the package name is written second and replaces the parameter.
     */
    public static void LogEventP(Context context, final String Layout, final String first, final String operate, final String type,final String parameter){

        if(CURRENT_EDITOR_PACKAGENAME != null){
            // Clearing first drops entries left by the previous LogEvent, LogEventP or start call,
            // which share this map.
            extraMap.clear();
            if (parameter!=null){
                extraMap.put(type,parameter);
            }
            extraMap.put(MAP_TYPE_P,""+CURRENT_EDITOR_PACKAGENAME);
            Agent.onEvent(context,Layout, first, operate,extraMap);
        }
    }

    /**
     * Routes to the six-argument String overload with type and parameter both null. That sends one
     * Umeng event for (Layout, first) and an empty extra map to Agent.
     */
    public static void LogEvent(Context context,final String Layout,final String first, final String operate){
        LogEvent(context,Layout,first,operate,null,null);
    }

    /**
     * Always sends the full event to Agent and an event with id Layout and label first to Umeng.
     * If extra has a non-null "n", a second Umeng event is sent with id first, labelled by "i"
     * when that is non-null and otherwise by "n". For example, extra {n: 3, i: "x"} sends
     * onEvent(context, first, "x"), and {n: 3} sends onEvent(context, first, "3").
     */
    public static void LogEvent(Context context,final String Layout, final String first, final String operate, final Map extra){
        Agent.onEvent(context,Layout,first,operate,extra);
        MobclickAgent.onEvent(context,Layout, first);
        // Both containsKey and a non-null get are required, so a key that is present but mapped to
        // null counts as absent.
        if(extra != null && extra.containsKey(KAE.MAP_TYPE_N) && extra.get(KAE.MAP_TYPE_N) != null){
            if(extra.containsKey(KAE.MAP_TYPE_I) && extra.get(KAE.MAP_TYPE_I) != null){
                MobclickAgent.onEvent(context,first,extra.get(KAE.MAP_TYPE_I).toString());
            }else{
                MobclickAgent.onEvent(context,first,extra.get(KAE.MAP_TYPE_N).toString());
            }

        }
    }

    /**
     * Unlike LogEventP, this runs regardless of CURRENT_EDITOR_PACKAGENAME and adds no "p" entry.
     * Umeng gets (Layout, first), plus (first, parameter) when parameter is non-null. Agent gets
     * the shared extraMap holding at most the type to parameter pair.
     */
    public static void LogEvent(Context context,final String Layout, final String first, final String operate, final String type,final String parameter){
        MobclickAgent.onEvent(context,Layout,first);
        if(parameter!=null){
            MobclickAgent.onEvent(context,first,parameter);
        }
        // Reset before refilling so a stale pair from an earlier call is not sent with this event;
        // a null parameter leaves the map empty.
        extraMap.clear();
        if (parameter!=null){
            extraMap.put(type,parameter);
        }
        Agent.onEvent(context,Layout, first,  operate,extraMap);
    }

    /**
     * Four-argument ad form with no agency data. Its second and third arguments become itemid and
     * preLayout of the six-argument form, so the two overloads take arguments in different orders.
     */
    public static void LogAd(Context context,final String Layout, final String second, final String operate){
        LogAd(context,Layout,second,operate,null,null);
    }

    /**
     * Sends an ad event to Agent only, always with the operation "click", passing itemid before
     * layoutid. The agency and id map is attached only when both agent and adid are non-null; with
     * either one null, the five-argument Agent.onAd call is used and the other value is dropped. A
     * null context sends nothing.
     */
    public static void LogAd(Context context,final String layoutid, final String itemid, final String preLayout, String agent, String adid){
        if(context != null){
            if(agent != null && adid != null) {
                Map<String, String> xmMap = new HashMap<String, String>();
                xmMap.put("agency", agent);
                xmMap.put("id", adid);
                Agent.onAd( context, itemid, layoutid, preLayout, "click", xmMap);
            }else{
                Agent.onAd( context, itemid, layoutid, preLayout, "click");
            }
        }
    }


    /**
     * Umeng onResume is always called, but the Agent callout event is sent only when
     * CURRENT_EDITOR_PACKAGENAME is non-null. The shared extraMap is cleared first, so entries
     * left by the last LogEvent or LogEventP call do not go out with this event.
     */
    public static void start(Context context){
        MobclickAgent.onResume(context);
        if(CURRENT_EDITOR_PACKAGENAME != null){
            // extraMap is protected and non-final, so it may have been set to null from outside;
            // recreating it here keeps clear() from throwing.
            if(extraMap == null){
                extraMap = new HashMap<String, String>();
            }
            extraMap.clear();
            // Only the package name goes out with the callout event, because the clear above
            // removed everything else.
            extraMap.put(MAP_TYPE_P,""+CURRENT_EDITOR_PACKAGENAME);
            Agent.onEvent(context,KEYBOARD, KEYBOARD_CALLOUT,  OPERATE_TYPE_ITEM,extraMap);
        }
    }


    /**
     * Counterpart of start. It only tells Umeng the session paused and sends nothing to Agent, so
     * callers pair it with start for the same context.
     */
    public static void end(Context context) {
        MobclickAgent.onPause(context);
    }


}
