package com.ym.jitv.res;

import com.ym.jitv.R;

/**
 * Attribute arrays of the app's custom views, as aapt generates them in R.styleable from the
 * declare-styleable entries in res/values/attrs.xml.
 */
public final class StyleableAttrs {

    /**
     * ControlSlide's attributes, in index order: longSide, shortSide, longSideSmall,
     * shortSideSmall, circleRadius (dimensions), color.
     */
    public static final int[] ControlSlide = R.styleable.ControlSlide;

    private StyleableAttrs() {
    }
}
