// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the
// base of the share media, with the members the app's WeixinMessageBuilder calls on them.
package com.umeng.socialize.media;

import android.text.TextUtils;

/**
 * 分享的媒体: a URL (for web media), title, description and a thumbnail.
 */
public abstract class UMediaObject {

    protected String url;
    protected String title;
    protected String description;
    protected UMImage thumbImage;

    protected UMediaObject() {
    }

    protected UMediaObject(String url) {
        this.url = url;
    }

    public String toUrl() {
        return url;
    }

    /** True for media given by URL rather than by content. */
    public boolean isUrlMedia() {
        return !TextUtils.isEmpty(url);
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public UMImage getThumbImage() {
        return thumbImage;
    }

    /** The media's content as bytes, or null when it has none. */
    public abstract byte[] toBytes();
}
