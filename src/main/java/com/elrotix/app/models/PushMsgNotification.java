/*
 * Holds the notification shown for a push message: titles, ring and vibrate settings, image
 * strings and a linked target-info record. Gson maps the JSON keys icon and img1 onto pub_icon and
 * pub_img_1. The target info is linked by targetInfoId and reloaded lazily, and the copy
 * constructor saves it so the new notification row can point at it.
 */
package com.elrotix.app.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;

public class PushMsgNotification extends SugarRecord {
    private String title;
    private String subTitle;
    private int remindShock;
    private int remindRing;
    /**
     * Id of the linked target-info row; -1 means none. Only the copy constructor sets -1; the
     * no-argument constructor leaves Java's default of 0.
     */
    private long targetInfoId;
    private PushMsgTargetInfo targetInfo;
    private String img3;
    private String img2;
    private String img4;
    private String img5;
    @SerializedName("icon")
    private String pub_icon;
    @SerializedName("img1")
    private String pub_img_1;
    public String getPub_img_1() {
        return pub_img_1;
    }

    public void setPub_img_1(String pub_img_1) {
        this.pub_img_1 = pub_img_1;
    }

    public String getPub_icon() {
        return pub_icon;
    }

    public void setPub_icon(String pub_icon) {
        this.pub_icon = pub_icon;
    }


    public long getTargetInfoId() {
        return targetInfoId;
    }


    public void setTargetInfoId(long targetInfoId) {
        this.targetInfoId = targetInfoId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setRemindShock(int remindShock) {
        this.remindShock = remindShock;
    }

    public int getRemindShock() {
        return remindShock;
    }

    public void setRemindRing(int remindRing) {
        this.remindRing = remindRing;
    }

    public int getRemindRing() {
        return remindRing;
    }

    public void setTargetInfo(PushMsgTargetInfo targetInfo) {
        this.targetInfo = targetInfo;
    }

    public String getImg3() {
        return img3;
    }

    public void setImg3(String img3) {
        this.img3 = img3;
    }

    public String getImg2() {
        return img2;
    }

    public void setImg2(String img2) {
        this.img2 = img2;
    }

    public String getImg4() {
        return img4;
    }

    public void setImg4(String img4) {
        this.img4 = img4;
    }

    public String getImg5() {
        return img5;
    }

    public void setImg5(String img5) {
        this.img5 = img5;
    }

    /**
     * Queries only when nothing is cached and the id is not -1, so a notification copied without
     * target info never reaches the database.
     */
    public PushMsgTargetInfo getTargetInfo(){
        if(targetInfo == null && targetInfoId != -1){
            targetInfo = PushMsgTargetInfo.findById(PushMsgTargetInfo.class, targetInfoId);
        }
        return targetInfo;
    }

    public PushMsgNotification(){

    }

    /**
     * The source must not be null, or its first getter call throws NullPointerException. Reading
     * its target info through getTargetInfo may load it from the database.
     */
    public PushMsgNotification(PushMsgNotification pushMsgNotification){
        setSubTitle(pushMsgNotification.getSubTitle());
        setTitle(pushMsgNotification.getTitle());
        setRemindShock(pushMsgNotification.getRemindShock());
        setRemindRing(pushMsgNotification.getRemindRing());
        setTargetInfo(pushMsgNotification.getTargetInfo());
        setPub_icon(pushMsgNotification.getPub_icon());
        setPub_img_1(pushMsgNotification.getPub_img_1());
        setImg2(pushMsgNotification.getImg2());
        setImg3(pushMsgNotification.getImg3());
        setImg4(pushMsgNotification.getImg4());
        setImg5(pushMsgNotification.getImg5());
        // The target-info object from the source is saved as is, not copied, and its id becomes
        // this row's link; without one, the link is -1.
        if(targetInfo != null) {
            targetInfo.save();
            targetInfoId = targetInfo.getId();
        }else{
            targetInfoId = -1;
        }
    }

}
