// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg), which no Maven repository serves: a
// plain message class with only the fields the app (com.umeng.socialize.media.WeixinMessageBuilder) sets.
package com.tencent.mm.sdk.modelmsg;

/**
 * 微信消息: title, description, thumbnail bytes and one media object.
 */
public class WXMediaMessage {

    /**
     * The media part of a message (text, image, music, video, web page, emoji, file or app data).
     */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }
}
