// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: emoji
// media with the fields the app's WeixinMessageBuilder reads (this app shares none).
package com.umeng.socialize.media;

/**
 * 表情: an image, with an optional separate thumbnail.
 */
public class EmojiMedia extends UMediaObject {

    public ImageMedia image;

    public EmojiMedia(ImageMedia image) {
        this.image = image;
    }

    @Override
    public byte[] toBytes() {
        return image == null ? null : image.toBytes();
    }
}
