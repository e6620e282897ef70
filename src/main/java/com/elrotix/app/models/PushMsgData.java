package com.elrotix.app.models;

import com.google.gson.Gson;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;

//服务器返回的大数据
@Table
public class PushMsgData extends SugarRecord implements Comparable<PushMsgData>{

    //消息公告栏编号
    private int pubId;

    //消息类型
    private int msgType;

    //触发条件
    private int trigCondition;

    //开始时间
    private String startTime;

    //结束时间
    private String endTime;

    //触发延迟
    private int trigDelay;

    //触发条件扩展信息
    @Ignore
    private PushMsgTrigConditionExtra trigConditionExtra;
    /**
     * Stored link to the trigger-condition extra row; -1 when the constructor received no extra.
     */
    private long trigConditionExtraId;

    //前置条件
    @Ignore
    private PushMsgPreCondition preCondition;
    private long preConditionId;

    //内容
    @Ignore
    private PushMsgContent content;
    private long contentId;

    public PushMsgData(){}


    /**
     * Each non-null child is copied, saved, and its id stored. A null child gets id -1. Content is
     * rebuilt from content.getElroTixList(), which on a cache miss queries by the source's
     * pubId.
     */
    public PushMsgData(int pubId, int msgType, int trigCondition, PushMsgTrigConditionExtra trigConditionExtra,
                       PushMsgPreCondition preCondition, String startTime, String endTime,
                       int trigDelay, PushMsgContent content){
        // The plain fields are set before any child is saved. The row itself is saved later by
        // whoever builds it, as PushMsgBody does.
        this.pubId = pubId;
        this.msgType = msgType;
        this.trigCondition = trigCondition;
        this.startTime = startTime;
        this.endTime = endTime;
        this.trigDelay = trigDelay;
        if(trigConditionExtra != null){
            // Only packName is carried into the copy, so any other field on the source extra is
            // dropped.
            PushMsgTrigConditionExtra triCondExtra = new PushMsgTrigConditionExtra(trigConditionExtra.getPackName());
            triCondExtra.save();
            this.trigConditionExtra = triCondExtra;
            trigConditionExtraId = triCondExtra.getId();
        }else{
            this.trigConditionExtra = null;
            trigConditionExtraId = -1;
        }
        if(preCondition != null) {
            // Only kbActive and network are carried over.
            PushMsgPreCondition preCond = new PushMsgPreCondition(preCondition.getKbActive(), preCondition.getNetwork());
            preCond.save();
            this.preCondition = preCond;
            preConditionId = preCond.getId();
        }else{
            this.preCondition = null;
            preConditionId = -1;
        }
        if(content != null){
            // The int pubId widens to the content's long pubId and tags each saved list entry. The
            // content row is saved after its children, so its pushMsgNotificationId is already
            // set.
            PushMsgContent cont = new PushMsgContent(content.getElroTixList(), content.getPushMsgNotification(), pubId);
            cont.save();
            this.content = cont;
            contentId= cont.getId();
        }else{
            this.content = null;
            contentId = -1;
        }
    }

    /**
     * Each child is looked up by its stored id and deleted if found. The content first clears its
     * own list and notification rows, because those are found through fields read from its loaded
     * row.
     */
    public void deleteSubData(){
        PushMsgTrigConditionExtra triCondExtra = PushMsgTrigConditionExtra.findById(PushMsgTrigConditionExtra.class, trigConditionExtraId);
        if(triCondExtra != null)
            triCondExtra.delete();
        PushMsgPreCondition preCond = PushMsgPreCondition.findById(PushMsgPreCondition.class, preConditionId);
        if(preCond != null)
            preCond.delete();
        PushMsgContent cont = PushMsgContent.findById(PushMsgContent.class, contentId);
        if(cont != null) {
            cont.deleteSubData();
            cont.delete();
        }

    }

    public long getTrigConditionExtraId() {
        return trigConditionExtraId;
    }

    public void setTrigConditionExtraId(long trigConditionExtraId) {
        this.trigConditionExtraId = trigConditionExtraId;
    }

    public long getPreConditionId() {
        return preConditionId;
    }

    public void setPreConditionId(long preConditionId) {
        this.preConditionId = preConditionId;
    }

    public long getContentId() {
        return contentId;
    }

    public void setContentId(long contentId) {
        this.contentId = contentId;
    }

    public PushMsgTrigConditionExtra getTrigConditionExtraDB(){
        if(trigConditionExtra == null){
            trigConditionExtra = PushMsgTrigConditionExtra.findById(PushMsgTrigConditionExtra.class, trigConditionExtraId);
        }
        return trigConditionExtra;
    }

    public PushMsgPreCondition getPreConditionFromDB(){
        if(preCondition == null){
            preCondition = PushMsgPreCondition.findById(PushMsgPreCondition.class, preConditionId);
        }
        return preCondition;
    }

    public PushMsgContent getContentFromDB(){
        if(content == null){
            content = PushMsgContent.findById(PushMsgContent.class, contentId);
        }
        return content;
    }

    public int getPubId() {
        return pubId;
    }

    public void setPubId(int pubId) {
        this.pubId = pubId;
    }

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public int getTrigCondition() {
        return trigCondition;
    }

    public void setTrigCondition(int trigCondition) {
        this.trigCondition = trigCondition;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getTrigDelay() {
        return trigDelay;
    }

    public void setTrigDelay(int trigDelay) {
        this.trigDelay = trigDelay;
    }

    public PushMsgTrigConditionExtra getTrigConditionExtra() {
        return trigConditionExtra;
    }

    public void setTrigConditionExtra(PushMsgTrigConditionExtra trigConditionExtra) {
        this.trigConditionExtra = trigConditionExtra;
    }

    public PushMsgPreCondition getPreCondition() {
        return preCondition;
    }

    public void setPreCondition(PushMsgPreCondition preCondition) {
        this.preCondition = preCondition;
    }

    /**
     * Same lookup as getContentFromDB; either method returns the cached or reloaded content.
     */
    public PushMsgContent getContent() {
        if(content == null){
            content = PushMsgContent.findById(PushMsgContent.class, contentId);
        }
        return content;
    }

    public void setContent(PushMsgContent content) {
        this.content = content;
    }

    @Override
    public int compareTo(PushMsgData another) {
        // Subtracts this pubId from the other's, which gives descending order: this 3 against
        // another 5 gives 2, so 5 sorts first. A null argument counts as equal.
        return another != null ? another.pubId - getPubId() : 0;
    }

    @Override
    public String toString() {
        // @Ignore belongs to the ORM, not Gson, so cached child objects are written out too; Gson
        // leaves out null ones by default.
        Gson gson = new Gson();
        return gson.toJson(this);
    }
}
