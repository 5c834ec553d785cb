package com.ym.jitv.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

/**
 * 查看大图的ImageView: setStartRect gives the size and screen position of the thumbnail that was
 * tapped, and playEnterAnimation grows the view from that rectangle to its own full size. Without
 * a start rectangle the view fades in instead. The animation starts once the view has its size.
 */
public class ZoomImageView extends ImageView {

    private static final long ENTER_DURATION = 300;

    private int startWidth;
    private int startHeight;
    private int startX;
    private int startY;
    private boolean enterPending;

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param width  thumbnail width
     * @param height thumbnail height
     * @param x      thumbnail left on screen
     * @param y      thumbnail top on screen
     */
    public void setStartRect(int width, int height, int x, int y) {
        startWidth = width;
        startHeight = height;
        startX = x;
        startY = y;
    }

    public void playEnterAnimation() {
        if (getWidth() > 0 && getHeight() > 0) {
            startEnterAnimation();
        } else {
            enterPending = true;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (enterPending && w > 0 && h > 0) {
            enterPending = false;
            post(new Runnable() {
                @Override
                public void run() {
                    startEnterAnimation();
                }
            });
        }
    }

    private void startEnterAnimation() {
        if (startWidth > 0 && startHeight > 0) {
            int[] location = new int[2];
            getLocationOnScreen(location);
            setPivotX(0);
            setPivotY(0);
            setScaleX((float) startWidth / getWidth());
            setScaleY((float) startHeight / getHeight());
            setTranslationX(startX - location[0]);
            setTranslationY(startY - location[1]);
            animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
                    .setDuration(ENTER_DURATION).setInterpolator(new DecelerateInterpolator()).start();
        } else {
            setAlpha(0f);
            animate().alpha(1f).setDuration(ENTER_DURATION).start();
        }
    }
}
