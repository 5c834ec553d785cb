// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the share
// content with the fields the app's WeixinMessageBuilder reads.
package com.umeng.socialize;

import com.umeng.socialize.media.UMediaObject;

import java.io.File;

/**
 * 分享内容: title, text, target URL and media; file and app stay null for the shares this app makes.
 */
public class ShareContent {
    public String mTitle;
    public String mText;
    public String mTargetUrl;
    public UMediaObject mMedia;
    public File file;
    public Object app;

    public ShareContent() {
    }

    /** A copy, so a later change of the action does not change a share already made. */
    ShareContent copy() {
        ShareContent content = new ShareContent();
        content.mTitle = mTitle;
        content.mText = mText;
        content.mTargetUrl = mTargetUrl;
        content.mMedia = mMedia;
        content.file = file;
        content.app = app;
        return content;
    }
}
