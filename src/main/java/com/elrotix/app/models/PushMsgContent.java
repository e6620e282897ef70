/*
 * Stores the content part of a push message: a list of cross-promotion entries and one
 * notification, each saved in its own rows. Entries are linked back through pubId, and the
 * notification through pushMsgNotificationId, with -1 meaning none. Each getter loads from the
 * database when nothing is cached. deleteSubData removes both kinds of child row before the caller
 * deletes this one.
 */
package com.elrotix.app.models;

import com.google.gson.annotations.SerializedName;
import com.orm.SugarRecord;
import com.orm.dsl.Table;

import java.util.List;

@Table
public class PushMsgContent extends SugarRecord {

    private long pubId;

    //智能交叉推荐内容
    @SerializedName("elroTixList")
    private List<PushMsgContentElroTixList> elroTixLists;

    @SerializedName("notification")
    private PushMsgNotification pushMsgNotification;

    /**
     * Row id of the saved notification copy, or -1 when there was none. Only the list constructor
     * sets -1; the no-argument constructor leaves Java's default of 0.
     */
    private long pushMsgNotificationId;

    public PushMsgContent(){
    }


    /**
     * Each list item is saved as a new row tagged with pubId. The list that was passed in is kept
     * in elroTixLists, not the saved copies. A null or empty list saves nothing.
     */
    public PushMsgContent(List<PushMsgContentElroTixList> elroTixLists, PushMsgNotification pushMsgNotification, long pubId){
        this.pubId = pubId;

        if(elroTixLists != null && !elroTixLists.isEmpty()){
            for (int i = 0 ; i < elroTixLists.size(); i++){
                PushMsgContentElroTixList crossList = new PushMsgContentElroTixList(elroTixLists.get(i), pubId);
                crossList.save();
            }
            this.elroTixLists = elroTixLists;
        }

        if(pushMsgNotification != null){
            PushMsgNotification notification = new PushMsgNotification(pushMsgNotification);
            notification.save();
            this.pushMsgNotification = notification;
            pushMsgNotificationId = notification.getId();
        }else{
            pushMsgNotificationId = -1;
        }

    }

    /**
     * Entry rows are found by pubId through the SMARTCROSSID column, not by stored ids. So every
     * entry row tagged with this pubId is deleted, including rows saved by another content row
     * with the same pubId.
     */
    public void deleteSubData(){
        List<PushMsgContentElroTixList> elroTixList = PushMsgContentElroTixList.find(PushMsgContentElroTixList.class, "SMARTCROSSID = ?", String.valueOf(pubId));
        if(elroTixList != null && !elroTixList.isEmpty()){
            for(PushMsgContentElroTixList aElroTixList : elroTixList){
                if(aElroTixList != null)
                    aElroTixList.delete();
            }
        }

        if(pushMsgNotificationId != -1){
            PushMsgNotification pushMsgNotification = PushMsgNotification.findById(PushMsgNotification.class, pushMsgNotificationId);
            if(pushMsgNotification != null)
                pushMsgNotification.delete();
        }
    }


    /**
     * The query runs only while nothing is cached, so a list set by the constructor or
     * setElroTixList is returned as is.
     */
    public List<PushMsgContentElroTixList> getElroTixList() {
        if(elroTixLists == null){
            elroTixLists = PushMsgContentElroTixList.find(PushMsgContentElroTixList.class, "SMARTCROSSID = ?", String.valueOf(pubId));
        }
        return elroTixLists;
    }

    public void setElroTixList(List<PushMsgContentElroTixList> elroTixLists) {
        this.elroTixLists = elroTixLists;
    }

    public PushMsgNotification getPushMsgNotification() {
        if(pushMsgNotification == null && pushMsgNotificationId != -1) {
            pushMsgNotification = PushMsgNotification.findById(PushMsgNotification.class, pushMsgNotificationId);
        }
        return pushMsgNotification;
    }

    public void setPushMsgNotification(PushMsgNotification pushMsgNotification) {
        this.pushMsgNotification = pushMsgNotification;
    }

}
