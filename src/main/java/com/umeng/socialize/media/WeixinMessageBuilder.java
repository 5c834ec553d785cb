/*
 * Turns a ShareContent into a WeChat WXMediaMessage. The constructor copies the title, text, media
 * and target URL. buildMessage picks one private builder by checking for a file, then an app, then
 * the media type together with whether text and a target URL are present. It then trims the
 * result: thumbnail to 24 KB, title to 512 bytes and description to 1 KB. determineShareType
 * classifies the same content into shareType on its own and is not called by buildMessage.
 * buildWebpageMessage can overwrite the mTargetUrl field, so that state carries over to later
 * builds on the same instance.
 */
package com.umeng.socialize.media;

import android.text.TextUtils;

import com.tencent.mm.sdk.modelmsg.WXAppExtendObject;
import com.tencent.mm.sdk.modelmsg.WXEmojiObject;
import com.tencent.mm.sdk.modelmsg.WXFileObject;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXMusicObject;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXVideoObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.umeng.socialize.Config;
import com.umeng.socialize.ShareContent;
import com.umeng.socialize.utils.BitmapUtils;
import com.umeng.socialize.utils.FileUtils;
import com.umeng.socialize.utils.Log;

import java.io.File;

public class WeixinMessageBuilder {
    private final String defaultTitle = "分享到微信";
    /**
     * Set only by determineShareType, and left null when none of its branches match, for example
     * empty text with no media.
     */
    public String shareType; // 分享类型 [文字, 图片, 文字图片, 音乐, 视频, 表情]
    private UMediaObject mMedia;
    private String mText;
    private String mTitle;
    private String mTargetUrl;
    private WXMediaMessage wxMessage = null;
    private ShareContent mShareContent;

    private final int THUMB_SIZE = 150;
    /**
     * Byte limits: 24 * 1024 = 24576 for thumbnails, 18432 for webpage thumbnails, 524288 for full
     * images, 512 for titles and 1024 for descriptions. The image limits are passed to
     * compressBitmap as its target size.
     */
    private final int MAX_THUMB_SIZE = 24 * 1024;
    private final int MAX_WEBPAGE_THUMB_SIZE = 18 * 1024;
    private final int MAX_IMAGE_SIZE = 512 * 1024;
    private final int MAX_TITLE_BYTES = 512;
    private final int MAX_DESCRIPTION_BYTES = 1 * 1024;

    private final int FLAG_FIRST = 0x01;
    private final int FLAG_SECOND = 0x02;

    /**
     * The fields hold the values as they are at construction, so later reassignment of
     * shareContent's fields does not reach mTitle, mText, mMedia or mTargetUrl. Some builders read
     * mShareContent directly instead, and so they do see such changes.
     */
    public WeixinMessageBuilder(ShareContent shareContent) {
        mShareContent = shareContent;
        mTitle = shareContent.mTitle;
        mText = shareContent.mText;
        mMedia = shareContent.mMedia;
        mTargetUrl = shareContent.mTargetUrl;
    }

    // 分享类型
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_TEXT_IMAGE = "text_image";
    public static final String TYPE_VIDEO = "video";
    public static final String TYPE_MUSIC = "music";
    public static final String TYPE_EMOJI = "emoji";

    // 确定分享类型
    public void determineShareType() {
        if (!TextUtils.isEmpty(mText) && mMedia == null) { //只存在字符串
            shareType = TYPE_TEXT;
        } else if (mMedia != null && mMedia instanceof EmojiMedia) { //Emoji
            shareType = TYPE_EMOJI;
        } else if (TextUtils.isEmpty(mText) && mMedia != null && mMedia instanceof ImageMedia) { // 只存在image
            shareType = TYPE_IMAGE;
        } else if (mMedia != null && mMedia instanceof MusicMedia) {
            shareType = TYPE_MUSIC;
        } else if (mMedia != null && mMedia instanceof VideoMedia) {
            shareType = TYPE_VIDEO;
        } else if (!TextUtils.isEmpty(mText) && mMedia != null && mMedia instanceof ImageMedia) {
            shareType = TYPE_TEXT_IMAGE;
        }
    }

    // 根据分享内容, 生成微信消息
    public WXMediaMessage buildMessage() {
        WXMediaMessage message = null;
        // A file wins over an app, and both win over any media, so a ShareContent carrying a file
        // ignores its media entirely.
        if (mShareContent.file != null) {
            message = buildFileMessage();
        } else if (mShareContent.app != null) {
            message = buildAppMessage();
        } else if (mShareContent.mMedia == null) {
            // 没有media对象
            // - 网页分享
            // - 文本分享
            if (!TextUtils.isEmpty(mShareContent.mText)) {
                if (TextUtils.isEmpty(mShareContent.mTargetUrl)) {
                    // 文本分享
                    message = buildTextMessage();
                } else {
                    // 网页分享
                    message = buildWebpageMessage();
                }
            } else {
                // 默认为网页分享
                if (!TextUtils.isEmpty(mShareContent.mTargetUrl)) {
                    message = buildWebpageMessage();
                }
            }
        } else if (mShareContent.mMedia instanceof EmojiMedia) {
            // - 表情分享
            message = buildEmojiMessage();
        } else if (TextUtils.isEmpty(mShareContent.mText) && mShareContent.mMedia instanceof ImageMedia) {
            // - 图片分享
            if (TextUtils.isEmpty(mShareContent.mTargetUrl)) {
                message = buildImageMessage();
            } else {
                // 网页分享，图片作为网页缩略图
                message = buildWebpageMessage();
            }
        } else if (mShareContent.mMedia instanceof MusicMedia) {
            // - 音乐分享
            message = buildMusicMessage();
        } else if (mShareContent.mMedia instanceof VideoMedia) {
            // - 视频分享
            message = buildVideoMessage();
        } else if (!TextUtils.isEmpty(mShareContent.mText) && mShareContent.mMedia instanceof ImageMedia) {
            if (TextUtils.isEmpty(mShareContent.mTargetUrl)) {
                message = buildImageMessage();
            } else {
                // 网页分享，图片作为网页缩略图
                message = buildWebpageMessage();
            }
        }

        // Builders such as music, video and emoji do not compress their own thumbnails, so this
        // pass is what holds them to 24 KB.
        if (message != null) {
            // 缩略图限制在24k之内
            if (message.thumbData != null && message.thumbData.length > MAX_THUMB_SIZE) {
                message.thumbData = BitmapUtils.compressBitmap(message.thumbData, MAX_THUMB_SIZE);
                Log.d("压缩之后缩略图大小 : " + message.thumbData.length / 1024 + " KB.");
            }

            // 标题限制在512字节
            if (!TextUtils.isEmpty(message.title) && (message.title.getBytes().length >= MAX_TITLE_BYTES)) {
                message.title = truncateBytes(message.title, MAX_TITLE_BYTES);
            } else {
                mTitle = defaultTitle;
            }


            // 内容长度最大1k
            if (!TextUtils.isEmpty(message.description)
                    && (message.description.getBytes().length >= MAX_DESCRIPTION_BYTES)) {
                message.description = truncateBytes(message.description, MAX_DESCRIPTION_BYTES);
            }
        }

        return message;
    }

    /**
     * 创建表情分享消息
     *
     * @return 表情消息
     */
    private WXMediaMessage buildEmojiMessage() {
        // The emoji path starts as the local image file. For URL media it becomes the cache path
        // for that URL, and when nothing exists there yet, loadScaledImage is called with the URL
        // at 150 by 150.
        EmojiMedia media = (EmojiMedia) mShareContent.mMedia;
        ImageMedia imageMedia = media.image;
        WXEmojiObject emojiObj = new WXEmojiObject();

        String emojiPath = imageMedia.getImageFile().toString();
        if (media.image.isUrlMedia()) {
            emojiPath = BitmapUtils.getCachePath(imageMedia.toUrl());
            if (!new File(emojiPath).exists()) {
                BitmapUtils.loadScaledImage(imageMedia.toUrl(), THUMB_SIZE, THUMB_SIZE);
            }
        }
        emojiObj.emojiPath = emojiPath;

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = emojiObj;
        // The explicit thumbnail is used if present, otherwise the emoji image's own bytes. Either
        // may exceed 24 KB until buildMessage compresses it.
        if (media.getThumbImage() != null) {
            message.thumbData = media.thumbImage.getImageBytes();
        } else {
            message.thumbData = media.image.getImageBytes();
        }

        message.title = mTitle;
        message.description = mShareContent.mText;

        return message;
    }

    /**
     * 创建音乐消息
     *
     * @return 音乐消息
     */
    private WXMediaMessage buildMusicMessage() {
        MusicMedia music = (MusicMedia) mShareContent.mMedia;
        WXMusicObject musicObj = new WXMusicObject();
        // musicUrl takes the target URL when one is given and the music URL otherwise, while
        // musicDataUrl is always the music URL.
        if (TextUtils.isEmpty(mShareContent.mTargetUrl)) {
            musicObj.musicUrl = music.toUrl();
        } else {
            musicObj.musicUrl = mShareContent.mTargetUrl;
        }
        musicObj.musicDataUrl = music.toUrl();
        if (!TextUtils.isEmpty(music.getLowBandDataUrl())) {
            musicObj.musicLowBandDataUrl = music.getLowBandDataUrl();
        }
        if (!TextUtils.isEmpty(music.getLowBandUrl())) {
            musicObj.musicLowBandUrl = music.getLowBandUrl();
        }
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = musicObj;
        // Title fallback order: the music's own title, then the share title, then a fixed
        // placeholder.
        if (TextUtils.isEmpty(music.getTitle())) {
            if (TextUtils.isEmpty(mShareContent.mTitle)) {
                message.title = "分享音频";
            } else {
                message.title = mShareContent.mTitle;
            }
        } else {
            message.title = music.getTitle();
        }
        if (TextUtils.isEmpty(music.getDescription())) {
            message.description = mShareContent.mText;
        } else {
            message.description = music.getDescription();
        }
        message.mediaObject = musicObj;

        // The thumbnail comes only from the music's thumb image, with no fallback to other media;
        // oversize data is left to buildMessage.
        byte[] thumbData = null;
        if (music.getThumbImage() != null) {
            thumbData = music.getThumbImage().toBytes();
        }
        if (thumbData != null) {
            Log.d("share with thumb");
            message.thumbData = thumbData;
        }

        return message;
    }

    private WXMediaMessage buildFileMessage() {
        WXFileObject fileMessage = new WXFileObject();
        // The whole file is read into memory as the message payload.
        fileMessage.fileData = FileUtils.readBytes(mShareContent.file);
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = fileMessage;
        message.description = mShareContent.mText;
        message.title = mTitle;
        return message;
    }

    private WXMediaMessage buildAppMessage() {
        WXAppExtendObject appExtendObject = new WXAppExtendObject();
        appExtendObject.extInfo = "sssssss";
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = appExtendObject;
        message.description = mShareContent.mText;
        message.title = mTitle;
        return message;

    }

    /**
     * 创建文本消息
     *
     * @return 文本消息
     */
    private WXMediaMessage buildTextMessage() {
        // The text is set both as the text object's content and as the message description.
        WXTextObject textObj = new WXTextObject();
        textObj.text = mShareContent.mText;
        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = textObj;
        message.description = mShareContent.mText;
        message.title = mTitle;
        return message;
    }

    /**
     * 创建图片消息
     *
     * @return 图片消息
     */
    private WXMediaMessage buildImageMessage() {
        ImageMedia image = ((ImageMedia) mShareContent.mMedia);
        WXImageObject imageMessage = new WXImageObject();
        WXMediaMessage message = new WXMediaMessage();
        // Image bytes over 512 KB are recompressed toward that limit. Smaller images are sent as
        // they are.
        imageMessage.imageData = image.toBytes();
        // 限制大小在512K
        if(imageMessage.imageData != null && imageMessage.imageData.length > MAX_IMAGE_SIZE) {
            byte[] imageData = imageMessage.imageData;
            if (imageData != null && imageData.length > MAX_IMAGE_SIZE) {
                imageMessage.imageData = BitmapUtils.compressBitmap(imageData, MAX_IMAGE_SIZE);
            }
        }

        // 缩略图以缩略图对象为准, 如果不存在,以图片本身为准
        // 无论哪种, 均不能超过限制
        if (image.getThumbImage() != null) {
            message.thumbData = image.getThumbImage().toBytes();
            byte[] thumbData = message.thumbData;
            if (thumbData != null && thumbData.length > MAX_THUMB_SIZE) {
                message.thumbData = BitmapUtils.compressBitmap(thumbData, MAX_THUMB_SIZE);
            }
        } else {
            message.thumbData = image.toBytes();
            byte[] thumbData = message.thumbData;
            if (thumbData != null && thumbData.length > MAX_THUMB_SIZE) {
                message.thumbData = BitmapUtils.compressBitmap(thumbData, MAX_THUMB_SIZE);
            }
        }
        message.mediaObject = imageMessage;
        return message;
    }

    /**
     * 创建视频分享消息
     *
     * @return 视频消息
     */
    private WXMediaMessage buildVideoMessage() {
        VideoMedia video = (VideoMedia) mShareContent.mMedia;
        WXVideoObject videoObj = new WXVideoObject();
        videoObj.videoUrl = video.toUrl();
        if (!TextUtils.isEmpty(video.getLowBandUrl())) {
            videoObj.videoLowBandUrl = video.getLowBandUrl();
        }

        WXMediaMessage message = new WXMediaMessage();
        message.mediaObject = videoObj;
        // Title fallback order: the video's title, then the target URL, then a fixed placeholder.
        if (TextUtils.isEmpty(video.getTitle())) {
            if (TextUtils.isEmpty(mShareContent.mTargetUrl)) {
                message.title = "分享视频";
            } else {
                message.title = mShareContent.mTargetUrl;
            }
        } else {
            message.title = video.getTitle();
        }
        if (TextUtils.isEmpty(video.getDescription())) {
            message.description = mShareContent.mText;
        } else {
            message.description = video.getDescription();
        }
        byte[] thumbData = null;
        if (video.getThumbImage() != null) {
            thumbData = video.getThumbImage().toBytes();
        }
        // A zero-length thumbnail is treated like a missing one and not attached.
        if (thumbData != null && thumbData.length > 0) {
            message.thumbData = thumbData;
        }
        return message;
    }

    /**
     * Like buildWebpageMessage, but it keeps mTitle even when empty and attaches the image bytes
     * without compressing them.
     */
    private WXMediaMessage buildSimpleWebpageMessage() {
        ImageMedia image = ((ImageMedia) mShareContent.mMedia);
        if (TextUtils.isEmpty(mTargetUrl)) {
            mTargetUrl = "http://www.umeng.com";
        }
        WXWebpageObject pageMessage = new WXWebpageObject();
        pageMessage.webpageUrl = mTargetUrl;
        WXMediaMessage message = new WXMediaMessage();
        message.title = mTitle;
        message.description = mShareContent.mText;
        message.mediaObject = pageMessage;
        message.thumbData = image.toBytes();
        return message;
    }

    /**
     * 创建网页消息
     *
     * @return 网页消息
     */
    private WXMediaMessage buildWebpageMessage() {
        // In buildMessage's webpage branches the media is either null (text or URL only) or an
        // ImageMedia, so the cast holds and a null image just means no thumbnail.
        ImageMedia image = ((ImageMedia) mShareContent.mMedia);
        // An empty target URL is replaced by a fixed default and stored in the field, so later
        // builds on this instance reuse it.
        if (TextUtils.isEmpty(mTargetUrl)) {
            mTargetUrl = "http://www.umeng.com";
        }
        WXWebpageObject pageMessage = new WXWebpageObject();
        pageMessage.webpageUrl = mTargetUrl;
        WXMediaMessage message = new WXMediaMessage();
        // An empty title gets a placeholder plus an error log asking the caller to set one with
        // withTitle.
        if (TextUtils.isEmpty(mTitle)) {
            message.title = "umengshare";
            Log.e(Config.LOGTAG + "分享网页没有添加标题，请用withTitle，添加标题");
        } else {
            message.title = mTitle;
        }
        message.description = mShareContent.mText;
        message.mediaObject = pageMessage;

        if (image != null) {
            message.thumbData = image.toBytes();
            byte[] thumbData = message.thumbData;
            // Webpage thumbnails use the tighter 18 KB limit, applied before buildMessage's 24 KB
            // check, which then leaves them alone.
            if (thumbData != null && thumbData.length > MAX_WEBPAGE_THUMB_SIZE) {
                message.thumbData = BitmapUtils.compressBitmap(thumbData, MAX_WEBPAGE_THUMB_SIZE);
            }
        }

        return message;
    }

    /**
     * Walks the string one code point at a time, adding each one's encoded size, and stops before
     * the total would pass maxBytes, so surrogate pairs are never split. With 3-byte characters
     * and maxBytes 512, 170 characters make 510 bytes, and the 171st would make 513, so 170 are
     * kept. An empty string comes back empty.
     */
    private String truncateBytes(String text, int maxBytes) {
        int end = 0;
        int total = 0;
        while (end < text.length()) {
            int next = text.offsetByCodePoints(end, 1);
            int size = text.substring(end, next).getBytes().length;
            if (total + size > maxBytes) {
                break;
            }
            total += size;
            end = next;
        }
        return text.substring(0, end);
    }

}
