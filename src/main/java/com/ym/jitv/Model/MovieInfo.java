/*
 * Read-only video record: its six private string fields have getters but no setters, so this class
 * offers no way to change them.
 */
package com.ym.jitv.Model;

public class MovieInfo extends BaseModel {
   private String videoId;//	    视频id
   private String type;//	String	视频类型
   private String name;//	String	视频名称
   /**
    * videoSource and imgUrl lack the inline notes the other fields carry; all six are returned
    * unchanged.
    */
   private String videoSource;
   private String info;//	String	视频描述
   private String imgUrl;

    public String getImgUrl() {
        return imgUrl;
    }

    public String getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    public String getVideoSource() {
        return videoSource;
    }

    public String getInfo() {
        return info;
    }

    public String getVideoId() {
        return videoId;
    }

    /**
     * Prints all six fields, showing null for any that were left unset.
     */
    @Override
    public String toString() {
        return "MovieInfo{" +
                "videoId='" + videoId + '\'' +
                ", type='" + type + '\'' +
                ", name='" + name + '\'' +
                ", videoSource='" + videoSource + '\'' +
                ", info='" + info + '\'' +
                ", imgUrl='" + imgUrl + '\'' +
                '}';
    }
}
