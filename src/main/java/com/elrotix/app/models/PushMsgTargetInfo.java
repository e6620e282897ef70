/*
 * Sugar ORM record with no fields of its own; the ORM needs the no-argument constructor to build
 * instances.
 */
package com.elrotix.app.models;

import com.orm.SugarRecord;
import com.orm.dsl.Table;

@Table
public class PushMsgTargetInfo extends SugarRecord {

    public PushMsgTargetInfo(){}
}
