/*
 * A RecyclerView that reports the first attached child and its adapter position to an optional
 * listener each time scrolling comes to rest. The scroll-progress callback is overridden with an
 * empty body.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class UpnpRecyclerView extends RecyclerView {
    private View firstChild;

    public interface OnItemScrollChangeListener {
        void onItemScrollChanged(View view, int i);
    }

    private OnItemScrollChangeListener scrollListener;

    public void setOnItemScrollChangeListener(OnItemScrollChangeListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public UpnpRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    public void onScrolled(int i, int i1) {
    }

    @Override
    public void onScrollStateChanged(int newState) {
        // 0: 滚动停止
        if (newState == 0) {
            // State 0 is RecyclerView.SCROLL_STATE_IDLE. firstChild is recorded even when no
            // listener is set. Index 0 is the first laid-out child, which may be only partly
            // visible.
            firstChild = getChildAt(0);
            if (scrollListener != null) {
                int currentPosition = getChildAdapterPosition(firstChild);
                scrollListener.onItemScrollChanged(firstChild, currentPosition);
            }
        }
    }
}
