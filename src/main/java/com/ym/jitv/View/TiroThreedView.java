/*
 * Lays out up to four children in a fixed pattern: child 0 centred at the top, children 1 and 2
 * pushed out to the left and right edges, and child 3 placed near the centre. The offsets come
 * from a 20 dp radius and a 30-degree angle. onMeasure sizes the group from children 0 to 2, and
 * onLayout rewrites the layout params of children 0 to 2 before placing each child at its measured
 * size. Children must carry MarginLayoutParams, which generateLayoutParams supplies for children
 * inflated from XML.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

public class TiroThreedView extends ViewGroup {
    private Context mContext;
    private double angle;
    private int radius;

    public TiroThreedView(Context context) {
        super(context);
        mContext = context;
        radius = dp2px(context, 20);
    }

    public TiroThreedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        radius = dp2px(context, 20);
        // Only this constructor sets angle and the two offsets. At density 2.0, radius is 40 px,
        // sinOffset is (int)(40 × 0.5) = 20 and cosOffset is (int)(40 × 0.866) = 34.
        this.angle = Math.PI / 6;//弧度
        sinOffset = (int) (radius * Math.sin(angle));
        cosOffset = (int) (radius * Math.cos(angle));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int allWidth = 0;
        int allHeight = 0;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            //获取到测出来的宽高
            int newWidth = child.getMeasuredWidth();
            int newHeight = child.getMeasuredHeight();
            MarginLayoutParams layoutParams = (MarginLayoutParams) child.getLayoutParams();
            // Width sums children 0 and 1 with their horizontal margins, and height sums children
            // 0 and 2 with their vertical margins. Other children add nothing, so with no children
            // the size is 0 unless the spec is EXACTLY.
            if (i == 0 || i == 1) {
                allWidth += newWidth + layoutParams.leftMargin + layoutParams.rightMargin;
            }

            if (i == 0 || i == 2) {
                allHeight += newHeight + layoutParams.topMargin + layoutParams.bottomMargin;
            }
        }

        int measuredWidth = Math.max(allWidth, 0);
        int measuredHeight = Math.max(allHeight, 0);

        int realWidth = widthMode == MeasureSpec.EXACTLY ? widthSize : measuredWidth;
        int realHeight = heightMode == MeasureSpec.EXACTLY ? heightSize : measuredHeight;

        setMeasuredDimension(realWidth, realHeight);
    }

    private int sinOffset;
    private int cosOffset;
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int viewWidth = getMeasuredWidth();
        int top = 0;
        int left = 0;

        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            LayoutParams layoutParams1 = child.getLayoutParams();
            // For a 600 px wide view with cosOffset 34, width becomes (272 + 600) / 2 = 436 and
            // height (int)(436 / 0.866) = 503. These params only feed the next measure pass; this
            // pass places the child at its existing measured size.
            if (i != 3) {
                layoutParams1.width = (cosOffset * 8 + viewWidth) / 2;
                layoutParams1.height = (int) (layoutParams1.width / Math.cos(angle));
            }

            //child的测出来的宽高
            int cMeasuredWidth = child.getMeasuredWidth();
            int cMeasuredHeight = child.getMeasuredHeight();
            //child的范围
            MarginLayoutParams cLayoutParams = (MarginLayoutParams) child.getLayoutParams();

            switch (i) {
                case 0:
                    left = cLayoutParams.leftMargin + (viewWidth - cMeasuredWidth) / 2;
                    top = cLayoutParams.topMargin;
                    break;
                case 1:
                    left = cLayoutParams.leftMargin - radius * 2;
                    // With radius 40 and a measured height of 503, (int)(40 / 0.866) = 46, so top
                    // = 503 − 184 = 319. The next line then gives 319 + 30 − 79 = 270.
                    top = cMeasuredHeight - (int) (radius / Math.cos(angle)) * 4;
                    top = (int) (top + radius * 3.0f / 4 - top / 4);
                    break;
                case 2:
                    left = getWidth() - cMeasuredWidth - cLayoutParams.leftMargin - cLayoutParams.rightMargin + radius * 2;
                    top = cMeasuredHeight - (int) (radius / Math.cos(angle)) * 4;
                    top = (int) (top + radius * 3.0f / 4 - top / 4);
                    break;
                case 3:
                    left = getWidth() / 2 - dp2px(mContext, 39) - 1;
                    // The top reuses the width formula from above. With 436 / 0.866 → 503, radius
                    // 40 and dp2px(39) = 78, it is 503 − 80 − 78 − 1 = 344.
                    top = (int) ((cosOffset * 8 + viewWidth) / 2 / Math.cos(angle)) - radius * 2 - dp2px(mContext, 39) - 1;
                    break;
                default:
                    top = 0;
                    left = 0;
                    break;
            }
            child.layout(left, top, left + cMeasuredWidth, top + cMeasuredHeight);
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds positive values to the nearest pixel; for example,
        // 39 dp at density 1.5 gives 58.5 + 0.5 → 59.
        return (int) (dpValue * scale + 0.5f);
    }
}
