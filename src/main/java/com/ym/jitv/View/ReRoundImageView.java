/*
 * Rebuilds a rounded-rectangle path covering the whole view whenever its size changes. In onDraw
 * it clips the canvas to that path before letting ImageView draw, so the image's corners are cut
 * with the 8 dp radius.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ym.util.DensityUtil;

/**
 * 圆角ImageView：按圆角矩形裁剪后再绘制图片
 */
public class ReRoundImageView extends ImageView {

    private static final float DEFAULT_RADIUS_DP = 8;// 圆角半径，dp

    private float radius;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public ReRoundImageView(Context context) {
        this(context, null);
    }

    public ReRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        radius = DensityUtil.dp2px(context, DEFAULT_RADIUS_DP);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The clip spans the full view bounds, padding included.
        clipRect.set(0, 0, w, h);
        clipPath.reset();
        clipPath.addRoundRect(clipRect, radius, radius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 裁剪为圆角矩形，尺寸未知时按普通ImageView绘制
        if (getWidth() == 0 || getHeight() == 0) {
            super.onDraw(canvas);
            return;
        }
        // Saving and restoring around the clip limits it to the image drawing; anything drawn on
        // this canvas after onDraw is not clipped.
        int save = canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
