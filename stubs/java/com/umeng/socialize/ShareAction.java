// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the share
// builder as the app (ShareSelectDialog, ScreenCaptureActivity) calls it. There are no QQ, WeChat or
// Weibo apps here and nothing goes to the network: share() hands the content to the platform's
// handler, which delivers it to ShareOutbox (the stand-in for the receiving app), and reports the
// result to the listener on the main thread. WeChat and WeChat Moments get the message that the
// app's own WeixinMessageBuilder builds; QQ and Weibo get the content itself.
package com.umeng.socialize;

import android.app.Activity;

import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.umeng.socialize.b.c;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.ThreadUtils;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.WeixinMessageBuilder;
import com.umeng.socialize.utils.Log;

/**
 * 分享动作: collects title, text, target URL and image, then shares them to one platform.
 */
public class ShareAction {

    private final Activity activity;
    private final ShareContent content = new ShareContent();
    private c platform;
    private UMShareListener callback;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction withTitle(String title) {
        content.mTitle = title;
        return this;
    }

    public ShareAction withText(String text) {
        content.mText = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        content.mTargetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        content.mMedia = image;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.callback = listener;
        return this;
    }

    public ShareAction setPlatform(c platform) {
        this.platform = platform;
        return this;
    }

    /** The bean enum names the same platforms as c. */
    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform == null ? null : c.valueOf(platform.name());
        return this;
    }

    /**
     * Shares the content as it is now. Fails (onError) with no platform, a platform without
     * registered keys (PlatformConfig), or content the handler cannot turn into a message.
     */
    public void share() {
        final c target = platform;
        if (target == null) {
            report(null, new IllegalStateException("no share platform set"));
            return;
        }
        if (!PlatformConfig.isConfigured(target)) {
            report(target, new IllegalStateException(target + ": no app key configured"));
            return;
        }
        ShareContent snapshot = content.copy();
        Object payload;
        try {
            switch (target) {
                case WEIXIN:
                case WEIXIN_CIRCLE:
                    payload = new WeixinMessageBuilder(snapshot).buildMessage();
                    break;
                default:
                    payload = snapshot;
                    break;
            }
        } catch (RuntimeException e) {
            report(target, e);
            return;
        }
        if (payload == null) {
            report(target, new IllegalArgumentException(target + ": nothing to share"));
            return;
        }
        ShareOutbox.deliver(target, payload);
        Log.d("shared to " + target + (payload instanceof WXMediaMessage
                ? ": " + ((WXMediaMessage) payload).title : ""));
        report(target, null);
    }

    private void report(final c target, final Throwable error) {
        if (error != null) {
            Log.e(error.getMessage());
        }
        final UMShareListener listener = callback;
        if (listener == null) {
            return;
        }
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (error == null) {
                    listener.onResult(target);
                } else {
                    listener.onError(target, error);
                }
            }
        });
    }
}
