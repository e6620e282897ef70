/*
 * Sugar ORM record holding two integer preconditions, kbActive and network, which SugarRecord
 * stores as table columns.
 */
package com.elrotix.app.models;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table
public class PushMsgPreCondition extends SugarRecord{

    private int kbActive;
    private int network;

    /**
     * Sugar ORM needs this empty constructor to build records before it fills in their fields.
     */
    public PushMsgPreCondition(){

    }

    public PushMsgPreCondition(int kbActive, int network){
        this.kbActive = kbActive;
        this.network = network;
    }

    public int getKbActive() {
        return kbActive;
    }

    public void setKbActive(int kbActive) {
        this.kbActive = kbActive;
    }

    public int getNetwork() {
        return network;
    }

    public void setNetwork(int network) {
        this.network = network;
    }
}
