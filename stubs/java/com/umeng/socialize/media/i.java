// Stand-in for the Umeng share SDK (com.umeng.socialize), which no Maven repository serves: the
// image media under the obfuscated name the app's ScreenCaptureActivity uses (the same as UMImage).
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class i extends UMImage {

    public i(Context context, Bitmap bitmap) {
        super(context, bitmap);
    }
}
