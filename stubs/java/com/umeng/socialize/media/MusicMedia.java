// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: music
// media with the members the app's WeixinMessageBuilder reads (this app shares none).
package com.umeng.socialize.media;

/**
 * 音乐: given by URL.
 */
public class MusicMedia extends UMediaObject {

    private String lowBandUrl;
    private String lowBandDataUrl;

    public MusicMedia(String url) {
        super(url);
    }

    public String getLowBandUrl() {
        return lowBandUrl;
    }

    public String getLowBandDataUrl() {
        return lowBandDataUrl;
    }

    @Override
    public byte[] toBytes() {
        return null;
    }
}
