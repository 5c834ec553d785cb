// Stand-in for the WeChat SDK (com.tencent.mm.sdk.modelmsg), which no Maven repository serves: a
// plain message class with only the fields the app (com.umeng.socialize.media.WeixinMessageBuilder) sets.
package com.tencent.mm.sdk.modelmsg;

/** 应用扩展数据 */
public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
    public String extInfo;
}
