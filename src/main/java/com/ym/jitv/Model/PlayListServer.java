/*
 * API response for a play list. Besides the ApiModel fields, it carries device details, a message,
 * two control-type fields, two entry lists and paging values.
 */
package com.ym.jitv.Model;

import java.util.List;

public class PlayListServer extends ApiModel {
    /**
     * controlType is an int and ctrlType below is a String; they are separate fields, and nothing
     * here keeps them in step.
     */
    public int controlType;
    public String deviceId;
    public String deviceName;
    public String msg;
    public String ctrlType;
    /**
     * playList and list share the entry type but are independent, and each stays null until it is
     * filled.
     */
    public List<PlayListEntity> playList;
    public List<PlayListEntity> list;
    /**
     * pageSize is an int but pageNo is a String, so pageNo must be parsed before any arithmetic.
     */
    public int pageSize;
    public String pageNo;

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public String getPageNo() {
        return pageNo;
    }

    public void setPageNo(String pageNo) {
        this.pageNo = pageNo;
    }

    /**
     * One entry of a list. Unlike BoxInfo, it does not extend BaseModel and is not Serializable.
     */
    public static class PlayListEntity {

        public String series;
        public String appId;
        public String packageName;
        public String appName;
        public int versionCode;
        public String versionName;
        public String videoId;
        public int playType;
        public String videoNum;
        public String downloadUrl;
        public String videoType;
        public String playName;
        public String showIndex;
        public String url;
        public String imgUrl;
        public String beforeName;
        public String afterName;
        public String id;

        /**
         * videoType is the only entry field with a getter and setter; the others are read and
         * written as public fields.
         */
        public String getVideoType() {
            return videoType;
        }

        public void setVideoType(String videoType) {
            this.videoType = videoType;
        }

        @Override
        public String toString() {
            return "PlayListEntity{" +
                    "series='" + series + '\'' +
                    ", appId='" + appId + '\'' +
                    ", packageName='" + packageName + '\'' +
                    ", appName='" + appName + '\'' +
                    ", versionCode=" + versionCode +
                    ", versionName='" + versionName + '\'' +
                    ", videoId='" + videoId + '\'' +
                    ", playType=" + playType +
                    ", videoNum='" + videoNum + '\'' +
                    ", downloadUrl='" + downloadUrl + '\'' +
                    ", videoType='" + videoType + '\'' +
                    ", playName='" + playName + '\'' +
                    ", showIndex='" + showIndex + '\'' +
                    ", url='" + url + '\'' +
                    ", imgUrl='" + imgUrl + '\'' +
                    ", beforeName='" + beforeName + '\'' +
                    ", afterName='" + afterName + '\'' +
                    ", id='" + id + '\'' +
                    '}';
        }
    }

    /**
     * Leaves out ctrlType, pageSize, pageNo and the ApiModel fields, so a log line does not show
     * the paging state.
     */
    @Override
    public String toString() {
        return "PlayListServer{" +
                "controlType=" + controlType +
                ", deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", msg='" + msg + '\'' +
                ", playList=" + playList +
                ", list=" + list +
                '}';
    }

}
