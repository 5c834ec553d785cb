/*
 * Draws WAVE_COUNT filled circles growing from the view's centre, each fainter as it grows, while
 * running is true. frameRunnable advances the shared phase and redraws every FRAME_DELAY ms,
 * reposting itself until stop() clears running. onDraw turns phase into each circle's radius and
 * alpha. Detaching from the window pauses the frame loop and attaching resumes it, without
 * resetting phase.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 扫描设备时的波纹动画：从中心向外扩散的圆圈，越往外越淡。start() 开始，stop() 停止并清空。
 */
public class SearchBoboView extends View {

    private static final int WAVE_COUNT = 3;// 同时存在的波纹数
    private static final int FRAME_DELAY = 30;// 每帧间隔，毫秒
    /**
     * At 0.015 per 30 ms frame a wave takes about 67 frames, roughly 2 s, to travel from the
     * centre to the edge.
     */
    private static final float STEP = 0.015f;// 每帧扩散的比例

    private static final int WAVE_COLOR = 0xFFFF5000;

    private Paint wavePaint;
    private boolean running;
    private float phase;// 0 - 1，第一道波纹的扩散进度

    private final Runnable frameRunnable = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            phase += STEP;
            // Subtracting 1 instead of resetting to 0 keeps the overshoot, so 0.99 + 0.015 becomes
            // 0.005.
            if (phase >= 1f) {
                phase -= 1f;
            }
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public SearchBoboView(Context context) {
        this(context, null);
    }

    public SearchBoboView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchBoboView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(WAVE_COLOR);
    }

    /**
     * 开始波纹动画，重复调用只有第一次生效
     */
    public void start() {
        if (running) {
            return;
        }
        running = true;
        phase = 0;
        // Clears any frame still queued, so only one frameRunnable chain advances phase.
        removeCallbacks(frameRunnable);
        post(frameRunnable);
    }

    /**
     * 停止动画并清空画面
     */
    public void stop() {
        running = false;
        removeCallbacks(frameRunnable);
        // Redraws once so that onDraw, now seeing running false, leaves the view blank.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!running) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float maxRadius = Math.min(cx, cy);
        for (int i = 0; i < WAVE_COUNT; i++) {
            // Waves are spaced a third apart: at phase 0.5 they sit at 0.5, 0.833 and, after the
            // wrap below, 0.167.
            float p = phase + (float) i / WAVE_COUNT;
            if (p >= 1f) {
                p -= 1f;
            }
            // Alpha falls linearly from 127 at the centre to 0 at the edge; at p 0.5 it is 63.
            wavePaint.setAlpha((int) (255 * (1f - p) * 0.5f));
            canvas.drawCircle(cx, cy, maxRadius * p, wavePaint);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(frameRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts the loop stopped in onDetachedFromWindow, continuing from the kept phase.
        if (running) {
            removeCallbacks(frameRunnable);
            post(frameRunnable);
        }
    }
}
