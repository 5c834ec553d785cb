/*
 * Paints pageSize gray dots spaced pointSpace apart and centered in the view, then one highlighted
 * dot at position plus positionOffset dot steps from the first. setPageSize resets the highlight
 * to the first dot. setPagePosition, fed from ViewPager scroll callbacks, moves the highlight by
 * fractions, so it glides between dots as the page is dragged.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ym.util.DensityUtil;

/**
 * 页面指示点：每页一个灰点，高亮点随ViewPager的滑动在灰点之间移动。
 */
public class PageSlidePoint extends View {

    private static final int POINT_COLOR = 0xFFCCCCCC;
    private static final int CURRENT_COLOR = 0xFFFF5000;

    private int pageSize;
    private int position;
    private float positionOffset;

    private float pointRadius;
    private float pointSpace;// 相邻两点圆心的距离
    private Paint pointPaint;
    private Paint currentPaint;

    public PageSlidePoint(Context context) {
        this(context, null);
    }

    public PageSlidePoint(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PageSlidePoint(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pointRadius = DensityUtil.dp2px(context, 3);
        pointSpace = DensityUtil.dp2px(context, 14);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(POINT_COLOR);
        currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentPaint.setColor(CURRENT_COLOR);
    }

    /**
     * 设置页数，当前页回到第一页
     */
    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
        this.position = 0;
        this.positionOffset = 0;
        invalidate();
    }

    /**
     * 页面滑动时调用，参数同 ViewPager.OnPageChangeListener.onPageScrolled
     */
    public void setPagePosition(int position, float positionOffset, int positionOffsetPixels) {
        this.position = position;
        // positionOffsetPixels is not used; the fractional offset alone places the dot.
        this.positionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 一页时不显示
        if (pageSize <= 1) {
            return;
        }
        // Distance from the first dot center to the last; for example 3 pages with a spacing of 14
        // px give 28 px.
        float totalWidth = (pageSize - 1) * pointSpace;
        float startX = (getWidth() - totalWidth) / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < pageSize; i++) {
            canvas.drawCircle(startX + i * pointSpace, cy, pointRadius, pointPaint);
        }
        // Example: width 100, 3 pages and a spacing of 14 px put the centers at 36, 50 and 64.
        // Position 1 with offset 0.5 gives 57, halfway between the second and third dot. The
        // highlight is drawn last so it covers the gray dot.
        float currentX = startX + (position + positionOffset) * pointSpace;
        canvas.drawCircle(currentX, cy, pointRadius, currentPaint);
    }
}
