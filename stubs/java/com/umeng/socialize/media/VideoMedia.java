// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: video
// media with the members the app's WeixinMessageBuilder reads (this app shares none).
package com.umeng.socialize.media;

/**
 * 视频: given by URL.
 */
public class VideoMedia extends UMediaObject {

    private String lowBandUrl;

    public VideoMedia(String url) {
        super(url);
    }

    public String getLowBandUrl() {
        return lowBandUrl;
    }

    @Override
    public byte[] toBytes() {
        return null;
    }
}
