/*
 * A ViewPager whose intercept flag, when true, makes it neither intercept nor handle touch events,
 * so its pages get the gestures and swiping between pages stops. When the flag is false, it
 * behaves as a normal ViewPager. Each dispatched event is logged together with its result.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

/**
 *重点摘要: 自定义ViewPager 外部拦截型。
 */

public class WebViewPage extends ViewPager {
    private final String LOG_TAG = "WebViewPage_testpage";
    private boolean intercept;

    public WebViewPage(Context context) {
        super(context);
    }

    public WebViewPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntercept(boolean intercept) {
        this.intercept = intercept;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean result = super.dispatchTouchEvent(ev);
        Log.d(LOG_TAG, "dispatchTouchEvent: " + ev.toString() + "\n-- return: "
                + result);

        return result;
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The flag is read on every event, so setIntercept takes effect from the next event.
        // Returning false here leaves the event to the child.
        if (this.intercept) { // canceled intercept
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.intercept) { // canceled intercept
            return false;
        }
        return super.onTouchEvent(ev);
    }
}
