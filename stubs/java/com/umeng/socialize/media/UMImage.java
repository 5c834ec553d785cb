// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the
// image media as the app's ShareSelectDialog creates it.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 分享图片
 */
public class UMImage extends ImageMedia {

    public UMImage(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }

    public UMImage(Context context, int resId) {
        super(context, resId);
    }
}
