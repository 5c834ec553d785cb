/*
 * Overrides the base class's pointer methods so that X, Y, pointer count and pointer id come
 * straight from the wrapped MotionEvent's multi-pointer accessors, for the given pointer index.
 */
package com.ym.jitv.View;

import android.view.MotionEvent;

public class MotionEventWrapper extends MotionEventWrapper2 {
    protected MotionEventWrapper(MotionEvent event) {
        super(event);
    }
    @Override
    public float getX(final int pointerIndex) {
        return event.getX(pointerIndex);
    }
    @Override
    public float getY(final int pointerIndex) {
        return event.getY(pointerIndex);
    }
    @Override
    public int getPointerCount() {
        return event.getPointerCount();
    }
    @Override
    public int getPointerId(final int pointerIndex) {
        return event.getPointerId(pointerIndex);
    }
}
