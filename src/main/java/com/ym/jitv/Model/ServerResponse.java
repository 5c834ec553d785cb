/*
 * Response holding a result code, a control type, a message, a page of AppInfoModel entries, a
 * page-number string and a hasNext flag.
 */
package com.ym.jitv.Model;

import java.util.ArrayList;

public class ServerResponse {
    public int resultCode;
    public int controlType;
    public String msg;
    public ArrayList<AppInfoModel> data;
    public String pageNo;
    public boolean hasNext;

    public ArrayList<AppInfoModel> getData() {
        return data;
    }

    public void setData(ArrayList<AppInfoModel> data) {
        this.data = data;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * Omits data, pageNo and hasNext, so logs show only the status fields.
     */
    @Override
    public String toString() {
        return "ServerResponse{" +
                "controlType=" + controlType +
                ", resultCode=" + resultCode +
                ", msg='" + msg + '\'' +
                '}';
    }
}
