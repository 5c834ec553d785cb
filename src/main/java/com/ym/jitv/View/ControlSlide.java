/*
 * Turns drags on a touch pad into direction keys sent through TvConnector and draws the touch
 * feedback. onTouch first requires a connected box. On each move it picks the dominant axis, and
 * whenever the finger has travelled swipeThreshold from the last anchor it calls sendDirection and
 * re-anchors; a tap without such movement reaches the click listener instead. sendDirection keeps
 * signed step counts per axis, and at five horizontal or four vertical steps one way it starts a
 * RepeatCommandThread that sends every 150 ms until release or a change of direction. onDraw shows
 * the arrow for currentDirection, a dashed border and a fading ball.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ym.jitv.Common.AppConfig;
import com.ym.jitv.Common.SearchDeviceManager;
import com.ym.jitv.Common.base.BaseApplication;
import com.ym.jitv.Http.TvConnector;
import com.ym.jitv.R;
import com.ym.jitv.res.StyleableAttrs;
import com.ym.jitv.ui.NewControlActivity;
import com.ym.util.DensityUtil;

public class ControlSlide extends View implements View.OnTouchListener {
    private final String LOG_TAG = "ControlSlide";

    /**
     * Divided by fadeSteps this gives the fade frame delay, 500 / 20 = 25 ms.
     */
    private final int maxDuration = 500;// 滑动拖尾持续时间
    private final int fadeSteps = 20;// 触摸小球消失的桢数

    /**
     * These values go unchanged to TvConnector.sendKey as key codes and also select the arrow
     * drawn in onDraw.
     */
    private static final int PAD_UP = 0;
    private static final int PAD_DOWN = 1;
    private static final int PAD_LEFT = 2;
    private static final int PAD_RIGHT = 3;

    public SlideTouchListener slideListener;
    /**
     * Starting far outside the view keeps the ball drawn in onDraw off screen until the first
     * touch.
     */
    private float touchX = -1000;// 实时x
    private float touchY = -1000;// 实时y
    /**
     * Anchor for the next step: set on ACTION_DOWN and moved to the current point whenever a key
     * is sent, so each further swipeThreshold of travel sends one more key.
     */
    private float downX;// 点击的初始值
    private float downY;

    /**
     * Becomes true once any move falls clearly on one axis, even below the threshold; onTouch
     * returns it, so a touch that never sets it is left to the view's own handling and can end as
     * a click.
     */
    private boolean moved;// 这个moved是移动范围是否有效
    private float swipeThreshold;
    /**
     * -1 draws no arrow. It only takes a PAD_ value when a key is actually sent, and ACTION_UP
     * or ACTION_CANCEL clears it.
     */
    private int currentDirection = -1;
    /**
     * Set on release and cleared on ACTION_DOWN; the fade runnable checks it each frame and stops
     * as soon as a new touch starts.
     */
    private boolean released;

    private RepeatCommandThread repeatThread; // 方向键快动作线程
    /**
     * Signed counts of consecutive steps on each axis, where right and up count up and left and
     * down count down; switching axis or reversing resets them, and their size selects repeat mode
     * and the fast arrows.
     */
    private int horizontalCount, verticalCount; // 方向控制


    /**
     * Arrow size: longSide runs along the edge and shortSide inward from it, while the Small pair
     * sizes the fast arrows.
     */
    int longSide;// 长边
    int shortSide;
    private int longSideSmall;// 长边
    private int shortSideSmall;
    private int circleRadius;// 外圈半径
    private int innerRadius;// 小球半径

    private int mWidth;
    private int mHeight;

    private int touchColor;// 普通状态的颜色值

    private Paint mPaint;
    private Paint ringPaint;
    private Paint borderPaint;
    private PathEffect dashEffect; // 画线产生的虚线效果
    private Paint bitmapPaint;

    private Bitmap upBitmap;
    private Bitmap upFastBitmap;
    private Bitmap downFastBitmap;
    private Bitmap downBitmap;
    private Bitmap liftBitmap;
    private Bitmap liftFastBitmap;
    private Bitmap rightBitmap;
    private Bitmap rightFastBitmap;

    private Rect upRect, upFastRect;
    private Rect downRect, downFastRect;
    private Rect leftRect, leftFastRect;
    private Rect rightRect, rightFastRect;

    private Context mContext;

    public ControlSlide(Context context) {
        this(context, null);
    }

    public ControlSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        // Attributes are read by index 0 to 5, each with a dp default converted through
        // DensityUtil when the attribute is absent.
        TypedArray controlSlideAttr = context.obtainStyledAttributes(attrs,
                StyleableAttrs.ControlSlide);

        longSide = (int) controlSlideAttr.getDimension(
                0,
                DensityUtil.dp2px(context, 150));
        shortSide = (int) controlSlideAttr.getDimension(
                1,
                DensityUtil.dp2px(context, 50));
        longSideSmall = (int) controlSlideAttr.getDimension(
                2,
                DensityUtil.dp2px(context, 150));
        shortSideSmall = (int) controlSlideAttr.getDimension(
                3,
                DensityUtil.dp2px(context, 50));

        circleRadius = (int) controlSlideAttr.getDimension(
                4,
                DensityUtil.dp2px(context, 75));

        // The filled ball is three quarters of the ring radius, e.g. a 300 px ring radius gives a
        // 225 px ball radius.
        innerRadius = circleRadius * 3 / 4;

        touchColor = controlSlideAttr.getColor(
                5, Color.YELLOW);
        controlSlideAttr.recycle();

        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setAntiAlias(true);
        mPaint.setColor(touchColor);

        ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringPaint.setAntiAlias(true);
        ringPaint.setColor(touchColor);
        // 84 of 255 keeps the ring faint; the release fade counts down from this same value and
        // ACTION_DOWN restores it.
        ringPaint.setAlpha(84);
        ringPaint.setStrokeWidth(DensityUtil.dp2px(mContext, 1));
        ringPaint.setStyle(Paint.Style.STROKE);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(0xffb4babc);
        // Dashes 8 dp long with 4 dp gaps, used only for the border drawn in onDraw.
        dashEffect = new DashPathEffect(new float[]{DensityUtil.dp2px(mContext,
                8), DensityUtil.dp2px(mContext, 4)}, 1);

        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        upBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.control_slide_up);
        downBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.control_slide_down);
        liftBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.control_slide_lift);
        rightBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.control_slide_right);
        upFastBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.control_slide_up_fast);
        downFastBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.control_slide_down_fast);
        liftFastBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.control_slide_lift_fast);
        rightFastBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.control_slide_right_fast);

        // The view is its own touch listener; onTouch runs before onTouchEvent, so its return
        // value decides whether the click listener below can fire.
        this.setOnTouchListener(this);
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap ends here. 4 matches none of the PAD_ branches in sendDirection, so the
                // counters are untouched, and with them at zero after release the value goes
                // straight to sendKey.
                sendDirection(4);
            }
        });
    }

    public void setOnSlideTouchListener(SlideTouchListener slideListener) {
        this.slideListener = slideListener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Without a box, ACTION_DOWN opens the device popup when the current activity is
        // NewControlActivity, and every event is consumed so no key or click is sent.
        if(!SearchDeviceManager.isBoxConnected()){
            if(BaseApplication.getInstance().getActivity() instanceof NewControlActivity){
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    ((NewControlActivity)BaseApplication.getInstance().getActivity()).showDevicePop();
                }
            }
            return true;
        }
        // All events are also swallowed while AppConfig.isConnected is false.
        if (!AppConfig.isConnected) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                released = false;
                moved = false;
                downX = event.getX();
                downY = event.getY();
                if (slideListener != null)
                    slideListener.onSlideDown();
                touchX = downX;
                touchY = downY;
                // Restores full opacity in case a previous fade left the paints dimmed; released =
                // false has already stopped that fade.
                mPaint.setAlpha(255);
                ringPaint.setAlpha(84);
                break;
            case MotionEvent.ACTION_MOVE:
                float moveX = event.getX();
                float moveY = event.getY();
                touchX = moveX;
                touchY = moveY;

                // An axis is chosen only when it exceeds 1.5 times the other. E.g. dx 10, dy 20 is
                // vertical (20 > 15), while dx 10, dy 12 picks neither and sends nothing.
                float w = Math.abs(moveX - downX);
                float h = Math.abs(moveY - downY);
                if (h > w * 1.5) {
                    // Down is positive y. With swipeThreshold 50 (a 700 px wide view), a straight
                    // drag down sends one PAD_DOWN each time it passes 50 px beyond the last
                    // anchor, at most one per MOVE event.
                    if (moveY - downY > swipeThreshold) {
                        downX = moveX;
                        downY = moveY;
                        currentDirection = PAD_DOWN;
                        sendDirection(PAD_DOWN);
                    } else if (moveY - downY < -1.0F * swipeThreshold) {
                        downX = moveX;
                        downY = moveY;
                        currentDirection = PAD_UP;
                        sendDirection(PAD_UP);
                    }
                    // Set even when the threshold is not reached, so a small but clearly
                    // directional drag is not treated as a click.
                    moved = true;
                } else if (w > h * 1.5) {
                    if (moveX - downX > swipeThreshold) {
                        downX = moveX;
                        downY = moveY;
                        currentDirection = PAD_RIGHT;
                        sendDirection(PAD_RIGHT);
                    } else if (moveX - downX < -1.0F * swipeThreshold) {
                        downX = moveX;
                        downY = moveY;
                        currentDirection = PAD_LEFT;
                        sendDirection(PAD_LEFT);
                    }
                    moved = true;
                }

                if (slideListener != null) {
                    slideListener.onSlideMove();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // Clearing the direction removes the arrow on the next draw.
                currentDirection = -1;
                // Stopping the thread and zeroing the counts under the view's lock means a repeat
                // thread between sends cannot send again, because it rechecks its stopped flag
                // under the same lock.
                synchronized (this) {
                    stopRepeat(); // 停止方向键快动作线程
                    horizontalCount = verticalCount = 0;
                }
                if (slideListener != null) {
                    slideListener.onSlideUp();
                }

                released = true;
                // The fade runs on the UI thread. Frame i lowers the ball alpha by i*255/20 and
                // the ring by i*84/20 (first steps 12 and 4), reposting itself every 25 ms.
                post(new Runnable() {
                    int i = 0;

                    @Override
                    public void run() {
                        if (!released)
                            return;

                        // i reaches 21 before this stop. On that last frame 255 - 21*255/20 is -12
                        // and 84 - 21*84/20 is -4, which is why both values are clamped to zero.
                        if (i > fadeSteps) {
                            return;
                        }
                        i++;
                        int a = 255 - i * 255 / fadeSteps;
                        if (a <= 0)
                            a = 0;
                        mPaint.setAlpha(a);
                        a = 84 - i * 84 / fadeSteps;
                        if (a <= 0)
                            a = 0;
                        ringPaint.setAlpha(a);
                        invalidate();
                        postDelayed(this, maxDuration / fadeSteps);
                    }
                });

                break;

            default:
                break;
        }
        // Redraws on every event so the ball follows the finger and the arrow updates.
        invalidate();
        // Returning false lets the view's onTouchEvent process the gesture, which is how a plain
        // tap reaches the click listener.
        return moved;
    }

    /**
     * Counts steps per axis and chooses between sending one key and starting repeat mode; it is
     * synchronized because both onTouch and the repeat thread call it. Example: five right steps
     * move horizontalCount through 1 to 5, and the fifth starts the thread instead of sending; the
     * thread's own calls push the count to 6, 7 and on, which no longer equal 5, so each of those
     * sends a key.
     */
    private synchronized void sendDirection(int direction) {
        // With no box the counts reset, so the next connected swipe starts counting from zero.
        if (!SearchDeviceManager.isBoxConnected()) {
            horizontalCount = verticalCount = 0;
            return;
        }
        if (direction == PAD_LEFT) { // 方向控制
            // Leaving a vertical repeat (count at or past 4 either way) for a horizontal step
            // stops the thread before the vertical count is dropped.
            if (verticalCount >= 4 || verticalCount <= -4) {
                stopRepeat();
            }
            verticalCount = 0;
            // Reversing from right to left stops any repeat and restarts the horizontal count, so
            // left steps count from -1.
            if (horizontalCount > 0) {
                stopRepeat();
                horizontalCount = 0;
            }
            horizontalCount--;
        } else if (direction == PAD_RIGHT) {
            if (verticalCount >= 4 || verticalCount <= -4) {
                stopRepeat();
            }
            verticalCount = 0;
            if (horizontalCount < 0) {
                stopRepeat();
                horizontalCount = 0;
            }
            horizontalCount++;
        } else if (direction == PAD_DOWN) {
            // Horizontal repeat starts at 5, so this is the bound that tells whether a horizontal
            // repeat is running.
            if (horizontalCount >= 5 || horizontalCount <= -5) {
                stopRepeat();
            }

            horizontalCount = 0;
            if (verticalCount > 0) {
                stopRepeat();
                verticalCount = 0;
            }
            verticalCount--;
        } else if (direction == PAD_UP) {
            if (horizontalCount >= 5 || horizontalCount <= -5) {
                stopRepeat();
            }
            horizontalCount = 0;
            if(verticalCount < 0){
                stopRepeat();
                verticalCount = 0;
            }

            verticalCount++;
        }
        // Only the exact threshold value starts repeat; counts past it come from the repeat thread
        // and fall through to sendKey.
        if (horizontalCount == 5 || horizontalCount == -5
                || verticalCount == 4 || verticalCount == -4) {
            startRepeat(direction);
        } else {
            TvConnector.getInstance().sendKey(direction);
        }
    }

    // region private class
    private class RepeatCommandThread extends Thread {
        /**
         * Volatile because interrupt() sets it from another thread while run() reads it outside
         * the lock.
         */
        private volatile boolean stopped;
        private int direction;

        @Override
        public void run() {
            // Each loop sends one step under the view's lock, rechecking stopped there, then
            // sleeps 150 ms; an interrupt during the sleep is caught and the loop ends on the
            // flag.
            while (!stopped) {
                synchronized (ControlSlide.this) {
                    if (!stopped) {
                        sendDirection(direction);
                    }
                }
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void interrupt() {
            // The flag is set before the interrupt so the woken loop sees it and exits.
            stopped = true;
            super.interrupt();
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

    }
    // endregion

    private void startRepeat(int direction) {
        // Any running repeat is stopped first; the old thread sees its flag under the lock and
        // sends nothing more.
        stopRepeat();
        repeatThread = new RepeatCommandThread();
        repeatThread.setDirection(direction);
        repeatThread.start();
    }

    /**
     * Does nothing when no thread was ever started; an already stopped thread is just flagged
     * again.
     */
    public synchronized void stopRepeat() {
        if (repeatThread != null) {
            repeatThread.interrupt();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        mWidth = w;
        mHeight = h;

        // Integer division of the width, e.g. a 700 px view gives 50 px per step.
        swipeThreshold = w / 14;// 滑动到事件的灵敏值

        // Arrows sit centred on each edge, inset 13 dp: upRect spans longSide across the middle of
        // the top edge and reaches shortSide down.
        int padding = DensityUtil.dp2px(mContext, 13);
        upRect = new Rect((mWidth - longSide) / 2, padding, (mWidth + longSide) / 2, padding+shortSide);
        downRect = new Rect((mWidth - longSide) / 2, mHeight-shortSide-padding, (mWidth + longSide) / 2, mHeight-padding);
        leftRect = new Rect(padding, (mHeight - longSide) / 2, padding+shortSide, (mHeight + longSide) / 2);
        rightRect = new Rect(mWidth-shortSide-padding, (mHeight - longSide) / 2, mWidth-padding, (mHeight + longSide) / 2);

        upFastRect = new Rect((mWidth - longSideSmall) / 2, padding, (mWidth + longSideSmall) / 2, padding+shortSideSmall);
        downFastRect = new Rect((mWidth - longSideSmall) / 2, mHeight-shortSideSmall-padding, (mWidth + longSideSmall) / 2, mHeight-padding);
        leftFastRect = new Rect(padding, (mHeight - longSideSmall) / 2, padding+shortSideSmall, (mHeight + longSideSmall) / 2);
        rightFastRect = new Rect(mWidth-shortSideSmall-padding, (mHeight - longSideSmall) / 2, mWidth-padding, (mHeight + longSideSmall) / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The fast arrow uses the same counts that start repeat: 4 steps vertically, 5
        // horizontally.
        if(currentDirection == PAD_UP){
            if(verticalCount >= 4){
                canvas.drawBitmap(upFastBitmap, null, upFastRect, bitmapPaint);
            }else{
                canvas.drawBitmap(upBitmap, null, upRect, bitmapPaint);
            }
        }else if(currentDirection == PAD_DOWN){
            if(verticalCount <= -4){
                canvas.drawBitmap(downFastBitmap, null, downFastRect, bitmapPaint);
            }else{
                canvas.drawBitmap(downBitmap, null, downRect, bitmapPaint);
            }
        }else if(currentDirection == PAD_LEFT){
            if(horizontalCount <= -5){
                canvas.drawBitmap(liftFastBitmap, null, leftFastRect, bitmapPaint);
            }else{
                canvas.drawBitmap(liftBitmap, null, leftRect, bitmapPaint);
            }
        }else if(currentDirection == PAD_RIGHT){
            if(horizontalCount >= 5){
                canvas.drawBitmap(rightFastBitmap, null, rightFastRect, bitmapPaint);
            }else{
                canvas.drawBitmap(rightBitmap, null, rightRect, bitmapPaint);
            }
        }

        // The border is traced at width-1 and height-1 so the stroke along the right and bottom
        // edges stays inside the view.
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(mWidth-1, 0);
        path.lineTo(mWidth-1, mHeight-1);
        path.lineTo(0, mHeight-1);
        path.close();
        borderPaint.setPathEffect(dashEffect);
        canvas.drawPath(path, borderPaint);
        // Ball and ring are drawn every frame at the last touch point; after release they stay
        // there and only their alpha fades.
        canvas.drawCircle(touchX, touchY, innerRadius, mPaint);
        canvas.drawCircle(touchX, touchY, circleRadius, ringPaint);
    }

    /**
     * Callbacks run on the UI thread from onTouch, and only while a box is connected and
     * AppConfig.isConnected is true.
     */
    public interface SlideTouchListener {

        void onSlideMove();// 手指移动时

        void onSlideUp();// 手指抬起时

        void onSlideDown();// 手指按下时
    }
}
