// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg), which no Maven repository serves: a
// plain message class with only the fields the app (com.umeng.socialize.media.WeixinMessageBuilder) sets.
package com.tencent.mm.sdk.modelmsg;

/** 音乐 */
public class WXMusicObject implements WXMediaMessage.IMediaObject {
    public String musicUrl;
    public String musicDataUrl;
    public String musicLowBandUrl;
    public String musicLowBandDataUrl;
}
