/*
 * API response holding a name and three id fields, exposed only through getters since it has no
 * setters.
 */
package com.ym.jitv.Model;

public class HomeTabModel extends ApiModel {
    private String name;
    private String MID;
    private String BID;
    private String dataid;

    public String getName() {
        return name;
    }

    public String getDataid() {
        return dataid;
    }

    public String getBID() {
        return BID;
    }

    public String getMID() {
        return MID;
    }

    /**
     * Prints only the four fields declared here, not the inherited ApiModel fields.
     */
    @Override
    public String toString() {
        return "HomeTabModel{" +
                "name='" + name + '\'' +
                ", MID='" + MID + '\'' +
                ", BID='" + BID + '\'' +
                ", dataid='" + dataid + '\'' +
                '}';
    }
}
