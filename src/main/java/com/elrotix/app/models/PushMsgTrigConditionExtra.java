/*
 * Sugar ORM record that stores a list of package names as one string column, packNameStr, and
 * rebuilds the array when asked for it; @Ignore keeps the array itself out of the table.
 */
package com.elrotix.app.models;

import com.orm.SugarRecord;
import com.orm.dsl.Ignore;
import com.orm.dsl.Table;
import com.elrotix.app.pushmsg.PushMsgUtil;

@Table
public class PushMsgTrigConditionExtra extends SugarRecord {

    String packNameStr;

    @Ignore
    String[] packName;

    public PushMsgTrigConditionExtra(){}

    public PushMsgTrigConditionExtra(String[] packageName){
        this.packNameStr = PushMsgUtil.convertArrayToString(packageName);
    }

    public String getPackNameStr() {
        return packNameStr;
    }

    public void setPackNameStr(String packageName) {
        this.packNameStr = packageName;
    }

    /**
     * Decodes packNameStr only once and caches the result in packName, so later calls to
     * setPackNameStr are not seen here until packName is set back to null.
     */
    public String[] getPackNameFromDB(){
        if(packName == null){
            packName = PushMsgUtil.convertStringToArray(packNameStr);
        }
        return packName;
    }

    /**
     * Returns just the cached array, which is null until getPackNameFromDB or setPackName has run.
     */
    public String[] getPackName() {
        return packName;
    }

    public void setPackName(String[] packName) {
        this.packName = packName;
    }
}
