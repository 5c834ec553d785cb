/*
 * A horizontal strip that turns sideways swipes into volume keys sent through TvConnector. It
 * draws a thumb circle under the finger and forwards each touch event, with the last key, to the
 * registered VolumeTouchListeners. Touches are swallowed while no box is connected, and
 * ACTION_DOWN then opens the device popup as in ControlSlide. Each move past swipeThreshold along
 * x sends one key and re-anchors, while vertical movement only re-anchors. After release the thumb
 * fades out over 20 frames of 50 ms.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.R;
import com.ym.jitv.ui.NewControlActivity;

import java.util.ArrayList;
import java.util.List;

public class ControlVolumeSlide extends RelativeLayout implements View.OnTouchListener {

    private final String LOG_TAG = "ControlVoiceSlide";
    private Paint thumbPaint;
    private boolean released;

    private float thumbX;
    private int radius;
    private float swipeThreshold;
    private int padding;
    private boolean moved;

    private int mWidth;
    private int mHeight;

    private float downX;
    private float downY;
    private float centerY;

    private Context mContext;

    /**
     * Duplicates are ignored, and listeners are called in the order they were added.
     */
    private List<VolumeTouchListener> listeners = new ArrayList<>();
    private VolumeTouchListener listener;
    /**
     * Last volume key sent in this gesture, -1 until the first step; listeners receive it as
     * keyCode.
     */
    private int key = -1;

    public void addListener(VolumeTouchListener listener) {
        if(!listeners.contains(listener)){
            listeners.add(listener);
        }
    }

    /**
     * The icon view that follows the finger; it gets every touch event as a listener.
     */
    public void bindMoveView(ControlVolumeMove moveView) {
        if (moveView != null) {
            addListener(moveView);
        }
    }

    public ControlVolumeSlide(Context context) {
        this(context, null);
    }

    public ControlVolumeSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The colour has a zero alpha byte and alpha is set to 0 as well, so the thumb stays
        // invisible until ACTION_DOWN raises it to 255.
        thumbPaint.setColor(0x737373);
        thumbPaint.setAlpha(0);
        initView();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;

        centerY = mHeight / 2;
        // Integer division, e.g. a 600 px strip gives a 30 px step.
        swipeThreshold = getWidth() / 20;
        // The thumb radius is a third of the height and padding splits the rest, e.g. height 90
        // gives radius 30 and padding 15.
        radius = mHeight / 3;
        padding = (mHeight - (2 * radius)) / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Keeps the circle plus padding inside the strip; with height 90 the centre is held
        // between 45 and width - 45. The clamped value is written back to thumbX.
        if (thumbX - radius - padding < 0) {
            thumbX = radius + padding;
        } else if (thumbX + radius + padding > mWidth) {
            thumbX = mWidth - radius - padding;
        }

        canvas.drawCircle(thumbX, centerY, radius, thumbPaint);
    }

    private void initView() {
        this.setOnTouchListener(this);
        // Registering a click listener makes the view clickable, so its onTouchEvent handles the
        // events the touch listener leaves unconsumed.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if(!SearchDeviceManager.isBoxConnected()){
            if(BaseApplication.getInstance().getActivity() instanceof NewControlActivity){
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    ((NewControlActivity)BaseApplication.getInstance().getActivity()).showDevicePop();
                }
            }
            return true;
        }
        if (!AppConfig.isConnected) {
            return true;
        }
        // The thumb follows x on every event, including the release event, after which it fades in
        // place.
        thumbX = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setBackgroundResource(R.mipmap.slide_volume_touch_bg);
                thumbPaint.setAlpha(255);

                moved = false;
                downX = event.getX();
                downY = event.getY();

                released = false;

                // Reset so that listeners see -1 until this gesture sends a key.
                key = -1;

                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                float w = Math.abs(moveX - downX);
                float h = Math.abs(moveY - downY);
                // Same 1.5 ratio axis test as ControlSlide; a vertical step moves the anchor but
                // sends nothing, so the next horizontal step is measured from there.
                if (h > w * 1.5) {
                    if (moveY - downY > swipeThreshold) {
                        downX = moveX;
                        downY = moveY;
                    } else if (moveY - downY < -1.0F * swipeThreshold) {
                        downX = moveX;
                        downY = moveY;
                    }
                    moved = true;
                } else if (w > h * 1.5) {
                    if (moveX - downX > swipeThreshold) {
                        downX = moveX;
                        downY = moveY;
                        sendKey(7); // 音量加
                        key = 7;
                    } else if (moveX - downX < -1.0F * swipeThreshold) {
                        downX = moveX;
                        downY = moveY;
                        sendKey(8); // 音量减
                        key = 8;
                    }
                    moved = true;
                }
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundResource(R.mipmap.slide_volume_no_touch_bg);
                released = true;
                // Frame i sets alpha to 255 - i*255/20, which reaches exactly 0 at i = 20 after
                // about one second, and then the fade stops; a new ACTION_DOWN clears released and
                // ends it early.
                post(new Runnable() {
                    int i = 0;

                    @Override
                    public void run() {
                        if (!released)
                            return;
                        if (i >= 20) {
                            return;
                        }
                        i++;
                        int a = 255 - i * 255 / 20;
                        thumbPaint.setAlpha(a);
                        invalidate();
                        postDelayed(this, 50L);
                    }
                });

                break;

            default:
                break;
        }

        // Every event is forwarded, including ACTION_UP with the last key (ACTION_CANCEL is
        // delivered as ACTION_UP), so followers can hide themselves.
        MotionEvent forwarded = event;
        if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // The copy is recycled once all listeners return, so a listener must not keep the
            // event it receives.
            forwarded = MotionEvent.obtain(event);
            forwarded.setAction(MotionEvent.ACTION_UP);
        }
        for(VolumeTouchListener l: listeners){
            l.onVolumeEvent(forwarded, key);
        }
        if (forwarded != event) {
            forwarded.recycle();
        }
        invalidate();
        // Returning false for a touch without axis-dominant movement lets onTouchEvent run the
        // click handling.
        return moved;
    }

    private void sendKey(int cmd) {
        // Checked again here so that no key is sent if the box disconnected during the gesture.
        if (!SearchDeviceManager.isBoxConnected()) {
            return;
        }
        TvConnector.getInstance().sendKey(cmd);
    }

    public interface VolumeTouchListener{
        public void onVolumeEvent(MotionEvent event, int keyCode);
    }
}
