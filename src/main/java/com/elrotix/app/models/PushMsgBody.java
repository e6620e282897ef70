/*
 * Holds one push-message reply as a database row: an error code, a message, and the id of a
 * separately saved PushMsgData. The data object itself is kept out of the row and reloaded by that
 * id.
 */
package com.elrotix.app.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;

//push消息封装数据
@Table
public class PushMsgBody extends SugarRecord {

    private int errorCode;
    private String errorMsg;

    @Ignore
    private PushMsgData data;

    private long dataId;

    public PushMsgBody(){}


    /**
     * A non-null data is copied into a new PushMsgData and saved first, so its generated id is
     * known. Null data records -1 as the id. This row itself is not saved here.
     */
    public PushMsgBody(int errorCode, String errorMsg, PushMsgData data){
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.data = data;
        if(data != null) {
            PushMsgData pushMsgData = new PushMsgData(data.getPubId(), data.getMsgType(), data.getTrigCondition(), data.getTrigConditionExtra(), data.getPreCondition(), data.getStartTime(), data.getEndTime(), data.getTrigDelay(), data.getContent());
            pushMsgData.save();
            this.data = pushMsgData;
            dataId = pushMsgData.getId();
        }else{
            this.data = null;
            dataId = -1;
        }
    }

    public long getDataId() {
        return dataId;
    }

    public void setDataId(long dataId) {
        this.dataId = dataId;
    }

    /**
     * Loads by dataId only when nothing is cached. getData, by contrast, never touches the
     * database.
     */
    public PushMsgData getDataFromDB(){
        if(data == null){
            data = PushMsgData.findById(PushMsgData.class, dataId);
        }
        return data;
    }


    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public PushMsgData getData() {
        return data;
    }

    public void setData(PushMsgData data) {
        this.data = data;
    }
}
