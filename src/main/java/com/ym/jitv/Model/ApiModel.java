/*
 * Shared response envelope that API result models extend; every field is marked @Ignore, so
 * LiteOrm never maps it to a table column.
 */
package com.ym.jitv.Model;

import com.litesuits.orm.db.annotation.Ignore;

public class ApiModel extends BaseModel {
    @Ignore
    public String requestId;
    @Ignore
    public String errorMessage;
    @Ignore
    public Object error;
    @Ignore
    public String optCode;
    @Ignore
    public String result;
    @Ignore
    public String sysUUID;
    @Ignore
    public String version;


}
