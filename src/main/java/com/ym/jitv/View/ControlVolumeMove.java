/*
 * Draws a volume up or down icon that follows the finger on a ControlVolumeSlide, which sends it
 * touch events through VolumeTouchListener. onVolumeEvent records the x position and shows the
 * icon only during ACTION_MOVE, hiding it on down and up. onDraw places a square as tall as the
 * view, centred on that x and clamped inside the view.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ym.jitv.R;

public class ControlVolumeMove extends View implements ControlVolumeSlide.VolumeTouchListener {
    private int mWidth;
    private int mHeight;

    private float touchX;
    private float centerY;
    private Rect drawRect;
    private Bitmap unusedBitmap;
    /**
     * -1 hides the icon; 7 selects the up bitmap and any other value the down bitmap.
     */
    private int currentKey = -1;
    private Paint bitmapPaint;
    private Bitmap volumeUpBitmap;
    private Bitmap volumeDownBitmap;

    public ControlVolumeMove(Context context) {
        super(context);
    }

    public ControlVolumeMove(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        bitmapPaint.setFilterBitmap(true);
        bitmapPaint.setDither(true);

        volumeUpBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.control_slide_volume_up);
        volumeDownBitmap = BitmapFactory.decodeResource(context.getResources(), R.mipmap.control_slide_volume_down);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWidth = w;
        mHeight = h;
        // A square as tall as the view; onDraw only moves its left and right edges.
        drawRect = new Rect(0, 0, mHeight, mHeight);
        centerY = mHeight / 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(currentKey != -1){
            // Clamping keeps the whole square visible. With width 600 and height 60, touchX 20
            // gives left -10, which becomes 0, and touchX 590 gives 560, which is pulled back to
            // 540.
            drawRect.left = (int) touchX - mHeight / 2;
            if(drawRect.left < 0){
                drawRect.left = 0;
            }else if(drawRect.left + mHeight > mWidth){
                drawRect.left = mWidth - mHeight;
            }
            drawRect.right = drawRect.left + mHeight;

            if(7 == currentKey){
                canvas.drawBitmap(volumeUpBitmap, null, drawRect, bitmapPaint);
            }else{
                canvas.drawBitmap(volumeDownBitmap, null, drawRect, bitmapPaint);
            }
        }
    }

    public void show(int key) {
        currentKey = key;
        invalidate();
    }

    public void dismiss() {
        currentKey = -1;
        invalidate();
    }

    @Override
    public void onVolumeEvent(MotionEvent event, int keyCode) {
        touchX = event.getX();
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                dismiss();
                break;
            case MotionEvent.ACTION_MOVE:
                // The slide reports -1 until its first step, so show(-1) keeps the icon hidden
                // until a volume key has been sent.
                show(keyCode);
                break;
            case MotionEvent.ACTION_UP:
                dismiss();
                break;
        }
    }
}
