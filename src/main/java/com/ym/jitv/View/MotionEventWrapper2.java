/*
 * Wraps a MotionEvent as a single pointer; obtain first tries to build a MotionEventWrapper and
 * falls back to this class when the runtime rejects that with VerifyError.
 */
package com.ym.jitv.View;

import android.view.MotionEvent;

public class MotionEventWrapper2 {

	protected MotionEvent event;

	protected MotionEventWrapper2(MotionEvent event) {
		this.event = event;
	}

	public static MotionEventWrapper2 obtain(MotionEvent event) {
		try {
			return new MotionEventWrapper(event);
		} catch (VerifyError e) {
			return new MotionEventWrapper2(event);
		}
	}

	public int getAction() {
		return event.getAction();
	}

	public float getX() {
		return event.getX();
	}

	public float getX(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getX();
	}

	public float getY() {
		return event.getY();
	}

	public float getY(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return getY();
	}

	public int getPointerCount() {
		return 1;
	}

	public int getPointerId(int pointerIndex) {
		checkPointerIndex(pointerIndex);
		return 0;
	}

	/**
	 * Only index 0 exists here, so getX, getY and getPointerId throw IllegalArgumentException for
	 * any higher index.
	 */
	private void checkPointerIndex(int pointerIndex) {
		if (pointerIndex > 0) throw new IllegalArgumentException("Invalid pointer index for Donut/Cupcake");
	}
}
