/*
 * Returns the width or height in pixels from the display metrics of the given context's resources,
 * read afresh on every call.
 */
package com.ym.util;

import android.content.Context;

/**
 * 屏幕参数
 */
public class ScreenUtil {

    /** 屏幕宽度(px) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度(px) */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
