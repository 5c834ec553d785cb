package com.ym.jitv.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 锁屏界面的ViewPager：遥控状态下不响应滑动，触摸全部交给页面里的遥控控件；
 * 离开遥控状态（按下解锁区域）后可以滑到空白页解锁。
 */
public class ScreenViewPager extends ViewPager {

    /**
     * When true, this pager neither intercepts nor handles touches, so the remote control on the
     * page gets every event and swiping is off.
     */
    private boolean control;

    public ScreenViewPager(Context context) {
        super(context);
    }

    public ScreenViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setControl(boolean control) {
        this.control = control;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (control) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (control) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
