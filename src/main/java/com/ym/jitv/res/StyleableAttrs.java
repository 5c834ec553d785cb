package com.ym.jitv.res;

import com.ym.jitv.R;

/**
 * Attribute arrays of the app's custom views, as aapt generates them in R.styleable from the
 * declare-styleable entries in res/values/attrs.xml.
 */
public final class StyleableAttrs {

    /**
     * ControlSlide's attributes, in index order: longSide, shortSide, longSideSmall,
     * shortSideSmall, circleRadius (dimensions), slideColor (the colour; the name "color" is taken by the
     * support library, whose lower attribute id would move it to index 0).
     */
    public static final int[] ControlSlide = R.styleable.ControlSlide;

    private StyleableAttrs() {
    }
}
