/*
 * Describes one cross-promotion entry: an app to recommend, how to show it and where to send the
 * user. Rows are made by copying a parsed entry and stamping smart_cross_id with the parent
 * content's pubId, which is how PushMsgContent later finds and deletes them. verification decides
 * whether this build can show the entry by checking open_type and style against two static lists
 * of supported values. toString gives the Gson JSON of the object.
 */
package com.elrotix.app.models;

import com.google.gson.Gson;
import com.orm.SugarRecord;

//智能交叉推荐内容
public class PushMsgContentElroTixList extends SugarRecord {

    //open_type支持的格式类型
    public static int[] SUPPORT_OPEN_TYPES = {1,2};
    //该版本SDK支持展示的style格式类型
    public static int[] SUPPORT_STYLES = {1,4};

    //包名
    private String pkgname;

    //标题
    private String title;

    //展示样式
    private int style;

    //跳转类型
    private int open_type;

    //应用商店统计指标
    private String referrer;

    //统一标识
    private String unique_key;

    /**
     * A plain int carried through the copy constructor like the other fields; this class gives it
     * no unit.
     */
    private int delay;

    //可以展示的次数
    private String rate;

    //跳转url地址
    private String ad_url;

    //dialog停留时间
    private int duration;

    //弹框icon
    private String icon;

    //曝光地址
    private String impression_url;

    //曝光地址返回最大宽
    private int impression_url_width;

    //曝光地址返回最大高
    private int impression_url_height;

    //取消按钮名
    private String btn_cancel;

    //确认按钮名
    private String btn_ok;

    //不展示广告的应用
    private String not_show_apps;

    //描述
    private String description;

    //状态
    private int state;

    //创建时间
    private String create_time;

    //更新时间
    private String update_time;

    //推荐优先级
    private int priority;

    //活跃天数
    private int inactive_days;

    //应用名称
    private String app_name;

    //通知大图
    private String big_banner;

    //通知小图
    private String small_banner;

    //智能交叉id
    private long smart_cross_id;

    //h5url
    private String h5_url;

    public void setPkgname(String pkgname) {
        this.pkgname = pkgname;
    }

    public String getPkgname() {
        return pkgname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    /**
     * style must be 1 or 4 for verification to pass; for example, 2 fails even when open_type is
     * supported.
     */
    public void setStyle(int style) {
        this.style = style;
    }

    public int getStyle() {
        return style;
    }

    /**
     * open_type is the other value verification tests; only 1 and 2 pass.
     */
    public void setOpen_type(int open_type) {
        this.open_type = open_type;
    }

    public int getOpen_type() {
        return open_type;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getReferrer() {
        return referrer;
    }

    /**
     * Copied as given; this class does not enforce uniqueness.
     */
    public void setUnique_key(String unique_key) {
        this.unique_key = unique_key;
    }

    public String getUnique_key() {
        return unique_key;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public int getDelay() {
        return delay;
    }

    /**
     * The display count is held as text and is not parsed in this class, so a non-numeric value is
     * stored without error.
     */
    public void setRate(String rate) {
        this.rate = rate;
    }

    public String getRate() {
        return rate;
    }

    /**
     * The URL fields are plain strings with no validation in this class.
     */
    public void setAd_url(String ad_url) {
        this.ad_url = ad_url;
    }

    public String getAd_url() {
        return ad_url;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getDuration() {
        return duration;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public void setImpression_url(String impression_url) {
        this.impression_url = impression_url;
    }

    public String getImpression_url() {
        return impression_url;
    }

    /**
     * Width and height are kept as raw ints with no range check; zero or negative values pass
     * through unchanged.
     */
    public void setImpression_url_width(int impression_url_width) {
        this.impression_url_width = impression_url_width;
    }

    public int getImpression_url_width() {
        return impression_url_width;
    }

    public void setImpression_url_height(int impression_url_height) {
        this.impression_url_height = impression_url_height;
    }

    public int getImpression_url_height() {
        return impression_url_height;
    }

    public void setBtn_cancel(String btn_cancel) {
        this.btn_cancel = btn_cancel;
    }

    public String getBtn_cancel() {
        return btn_cancel;
    }

    public void setBtn_ok(String btn_ok) {
        this.btn_ok = btn_ok;
    }

    public String getBtn_ok() {
        return btn_ok;
    }

    /**
     * Kept as one string; this class does not split or inspect the app list.
     */
    public void setNot_show_apps(String not_show_apps) {
        this.not_show_apps = not_show_apps;
    }

    public String getNot_show_apps() {
        return not_show_apps;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getState() {
        return state;
    }

    /**
     * Both timestamps stay strings; no date parsing or format check happens here.
     */
    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setUpdate_time(String update_time) {
        this.update_time = update_time;
    }

    public String getUpdate_time() {
        return update_time;
    }

    /**
     * Only stored; nothing in this class sorts entries by it.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setInactive_days(int inactive_days) {
        this.inactive_days = inactive_days;
    }

    public int getInactive_days() {
        return inactive_days;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setBig_banner(String big_banner) {
        this.big_banner = big_banner;
    }

    public String getBig_banner() {
        return big_banner;
    }

    public void setSmall_banner(String small_banner) {
        this.small_banner = small_banner;
    }

    public String getSmall_banner() {
        return small_banner;
    }

    /**
     * The copy constructor ignores the source's value and sets this from its elrotixId argument,
     * so rows saved by PushMsgContent carry that content's pubId.
     */
    public void setSmart_cross_id(long smart_cross_id) {
        this.smart_cross_id = smart_cross_id;
    }

    public long getSmart_cross_id() {
        return smart_cross_id;
    }

    public void setH5_url(String h5_url) {
        this.h5_url = h5_url;
    }

    public String getH5_url() {
        return h5_url;
    }

    /**
     * Sugar ORM and Gson build instances through this no-argument constructor; the fields keep
     * Java defaults until they are set.
     */
    public PushMsgContentElroTixList() {
    }

    /**
     * Every field is copied except the row id. smart_cross_id is replaced by elrotixId so that
     * the new row belongs to the parent's pubId. The source must not be null.
     */
    public PushMsgContentElroTixList(PushMsgContentElroTixList pushMsgContentElroTixList, long elrotixId){
        setPkgname(pushMsgContentElroTixList.getPkgname());
        setTitle(pushMsgContentElroTixList.getTitle());
        setStyle(pushMsgContentElroTixList.getStyle());
        setOpen_type(pushMsgContentElroTixList.getOpen_type());
        setReferrer(pushMsgContentElroTixList.getReferrer());
        setUnique_key(pushMsgContentElroTixList.getUnique_key());
        setDelay(pushMsgContentElroTixList.getDelay());
        setRate(pushMsgContentElroTixList.getRate());
        setAd_url(pushMsgContentElroTixList.getAd_url());
        setDuration(pushMsgContentElroTixList.getDuration());
        setIcon(pushMsgContentElroTixList.getIcon());
        setImpression_url(pushMsgContentElroTixList.getImpression_url());
        setImpression_url_width(pushMsgContentElroTixList.getImpression_url_width());
        setImpression_url_height(pushMsgContentElroTixList.getImpression_url_height());
        setBtn_cancel(pushMsgContentElroTixList.getBtn_cancel());
        setBtn_ok(pushMsgContentElroTixList.getBtn_ok());
        setNot_show_apps(pushMsgContentElroTixList.getNot_show_apps());
        setDescription(pushMsgContentElroTixList.getDescription());
        setState(pushMsgContentElroTixList.getState());
        setCreate_time(pushMsgContentElroTixList.getCreate_time());
        setUpdate_time(pushMsgContentElroTixList.getUpdate_time());
        setPriority(pushMsgContentElroTixList.getPriority());
        setInactive_days(pushMsgContentElroTixList.getInactive_days());
        setApp_name(pushMsgContentElroTixList.getApp_name());
        setBig_banner(pushMsgContentElroTixList.getBig_banner());
        setSmall_banner(pushMsgContentElroTixList.getSmall_banner());
        setH5_url(pushMsgContentElroTixList.getH5_url());
        // The source's own smart_cross_id is never read.
        setSmart_cross_id(elrotixId);
    }


    /**
     * Both checks run, and both must be true. For example, open_type 2 with style 4 passes, while
     * open_type 3 with style 1 fails.
     */
    public boolean verification(){
        boolean isSupportOpenType = isSupportOpenType();
        boolean isSupportStyle = isSupportStyle();
        return isSupportOpenType && isSupportStyle;
    }

    private boolean isInstalled(){
        return false;
    }

    //判断打开类型是否支持
    private boolean isSupportOpenType(){
        boolean res = false;
        // A linear scan of the static array that stops at the first match. If the array is empty,
        // every value is unsupported.
        for(int temp : SUPPORT_OPEN_TYPES){
            if(open_type == temp){
                res = true;
                break;
            }
        }
        return res;
    }

    //判断该SDK版本是否支持style
    private boolean isSupportStyle(){
        boolean res = false;
        // The same scan, but against SUPPORT_STYLES. The arrays are public and non-final, so
        // changing them at run time changes what verification accepts for every instance.
        for(int temp : SUPPORT_STYLES){
            if(style == temp){
                res = true;
                break;
            }
        }
        return res;
    }

    @Override
    public String toString() {
        // Gson serializes the fields reflectively, so the JSON keys are the Java field names, such
        // as open_type and unique_key.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
