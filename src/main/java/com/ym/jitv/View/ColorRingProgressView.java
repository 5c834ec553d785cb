/*
 * Draws a full gray ring and, over it, a round-capped arc whose sweep is the percent set through
 * setPercent, filled with a sweep gradient. onSizeChanged fits the ring into the largest centered
 * square and rotates the gradient; onDraw only reads that geometry and the percent.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import com.ym.util.DensityUtil;

/**
 * 彩色圆环进度：灰色底环上从顶部顺时针画出已用的百分比，颜色由绿渐变到红
 */
public class ColorRingProgressView extends View {

    private static final int RING_BG_COLOR = 0xFFE6E6E6;
    /**
     * The first and last colors are the same green, so the gradient has no hard edge where it
     * wraps around at the top.
     */
    private static final int[] RING_COLORS = {0xFF29B603, 0xFFFFB400, 0xFFFF5000, 0xFF29B603};

    private float percent;// 0 - 100
    private float strokeWidth;
    private Paint bgPaint;
    private Paint ringPaint;
    private final RectF ringRect = new RectF();

    public ColorRingProgressView(Context context) {
        this(context, null);
    }

    public ColorRingProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorRingProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both paints use this width; onSizeChanged insets the ring by half of it so the stroke
        // stays inside the view.
        strokeWidth = DensityUtil.dp2px(context, 10);

        bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bgPaint.setStyle(Paint.Style.STROKE);
        bgPaint.setStrokeWidth(strokeWidth);
        bgPaint.setColor(RING_BG_COLOR);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(strokeWidth);
        ringPaint.setStrokeCap(Paint.Cap.ROUND);
        ringPaint.setColor(Color.GREEN);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float size = Math.min(w, h);
        float half = strokeWidth / 2;
        float left = (w - size) / 2 + half;
        float top = (h - size) / 2 + half;
        // Example: w 200, h 100 and stroke 10 give size 100 and a rect from 55,5 to 145,95, a ring
        // centered in the view.
        ringRect.set(left, top, left + size - strokeWidth, top + size - strokeWidth);

        // 渐变从顶部开始
        SweepGradient gradient = new SweepGradient(w / 2f, h / 2f, RING_COLORS, null);
        Matrix matrix = new Matrix();
        // SweepGradient starts at the 3 o'clock angle; turning it -90 degrees makes its colors
        // start at the top, where the arc starts.
        matrix.setRotate(-90, w / 2f, h / 2f);
        gradient.setLocalMatrix(matrix);
        ringPaint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawArc(ringRect, 0, 360, false, bgPaint);
        if (percent > 0) {
            // Sweeps clockwise from the top by 3.6 degrees per percent, so 25 draws a quarter
            // ring.
            canvas.drawArc(ringRect, -90, 360 * percent / 100f, false, ringPaint);
        }
    }

    /**
     * 设置已用百分比，超出 0 - 100 的值按边界处理
     */
    public void setPercent(float percent) {
        if (percent < 0) {
            percent = 0;
        } else if (percent > 100) {
            percent = 100;
        }
        this.percent = percent;
        invalidate();
    }
}
