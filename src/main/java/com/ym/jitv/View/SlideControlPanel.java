package com.ym.jitv.View;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Http.TvConnector;

/**
 * 播放详情页的控制面板: shows the programme's (blurred) picture, and a tap or a swipe on it controls
 * the TV ("单击或滑动，控制电视播放"): a tap sends OK, a swipe the direction key of its longer axis
 * (same key codes as ControlSlide: 0 up, 1 down, 2 left, 3 right, 4 OK). Nothing is sent while no
 * box is connected.
 */
public class SlideControlPanel extends ImageView {

    private static final int KEY_UP = 0;
    private static final int KEY_DOWN = 1;
    private static final int KEY_LEFT = 2;
    private static final int KEY_RIGHT = 3;
    private static final int KEY_OK = 4;

    private final int touchSlop;
    private float downX;
    private float downY;

    public SlideControlPanel(Context context) {
        this(context, null);
    }

    public SlideControlPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        setClickable(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                if (Math.abs(dx) <= touchSlop && Math.abs(dy) <= touchSlop) {
                    performClick();
                } else if (Math.abs(dx) >= Math.abs(dy)) {
                    sendKey(dx > 0 ? KEY_RIGHT : KEY_LEFT);
                } else {
                    sendKey(dy > 0 ? KEY_DOWN : KEY_UP);
                }
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        sendKey(KEY_OK);
        return handled;
    }

    private void sendKey(int keyCode) {
        if (SearchDeviceManager.isBoxConnected()) {
            TvConnector.getInstance().sendKey(keyCode);
        }
    }
}
