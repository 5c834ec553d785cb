/*
 * Draws an ImageView's content clipped to a circle or a rounded rectangle, with an optional border
 * and a tint that shows while the view is pressed; plain rectangles fall back to normal ImageView
 * drawing. onDraw turns the drawable into a bitmap and masks it on an offscreen layer. It then
 * paints the press overlay and the border on top. onSizeChanged supplies the width and height that
 * the masking and overlay use. onTouchEvent switches the overlay paint's alpha and redraws.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.ym.jitv.R;

/**
 * Description：自定义形状ImageView：圆形，矩形及圆角矩形
 */
public class ShapeImageView extends ImageView {

	/**
	 * Values for shapeType: 0 keeps ImageView's own drawing, while 1 and 2 go through the masking
	 * path in onDraw.
	 */
	public static int SHAPE_RECT = 0; // 矩形
	public static int SHAPE_CIRCLE = 1; // 圆形
	public static int SHAPE_ROUND_RECT = 2; // 圆角矩形

	private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
	private static final int DEFAULT_SHAPE_TYPE = 1; // 默认圆形图片

	/**
	 * Zero until the first onSizeChanged; used for the layer bounds, the circle centre and radius,
	 * and the overlay rectangle.
	 */
	private int width, height; // 设置的宽高，测量获得
	private int radius; // 圆角矩形的圆角半径
	private int shapeType; // 图片显示形状类型

	/**
	 * Overlay paint whose alpha is 0 at rest and pressAlpha while a touch is down.
	 */
	private Paint fillPaint;
	private int borderColor;
	private int borderWidth;
	private int pressColor;
	private int pressAlpha;
	
	public ShapeImageView(Context context) {
		super(context);
		init(context, null);
	}

	public ShapeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ShapeImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	/**
	 * 初始化自定义属性
	 */
	private void init(Context context, AttributeSet attrs) {
		// Defaults used when there are no XML attributes or an attribute is absent; note shape
		// defaults to SHAPE_RECT here.
		borderColor = 0xDDFFFFFF;
		borderWidth = 0;
		pressAlpha = 66;
		pressColor = 0x42000000;
		radius = 16;
		shapeType = SHAPE_RECT;

		if (attrs != null) {
			// Attributes are read by index 0 to 5, so this order must match the order of the
			// ShapeImageView styleable entries.
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ShapeImageView);
			borderColor = a.getColor(0, borderColor);
			borderWidth = a.getDimensionPixelOffset(1, borderWidth);
			pressAlpha = a.getInteger(2, pressAlpha);
			pressColor = a.getColor(3, pressColor);
			radius = a.getDimensionPixelOffset(4, radius);
			shapeType = a.getInteger(5, shapeType);
			a.recycle();
		}

		fillPaint = new Paint();
		fillPaint.setAntiAlias(true);
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(pressColor);
		// setAlpha after setColor replaces pressColor's own alpha, so the overlay is invisible
		// until a press sets pressAlpha.
		fillPaint.setAlpha(0);
		fillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

		// Being clickable makes ImageView consume ACTION_DOWN, so this view also receives the UP
		// or CANCEL that clears the overlay.
		setClickable(true);
		setDrawingCacheEnabled(true);
		setWillNotDraw(false);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (shapeType == SHAPE_RECT) {
			super.onDraw(canvas);
			return;
		}

		Drawable d = getDrawable();
		// With no drawable or no size yet, nothing is drawn for the masked shapes.
		if (d == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}

		// Drawing order is image, then overlay, then border, so the border stays on top of the
		// tint.
		Bitmap b = toBitmap(d);
		drawImage(canvas, b);

		drawPressOverlay(canvas);

		// 绘制边框，小于等于0则不绘制
		drawBorder(canvas);
	}

	/**
	 * Drawable转成Bitmap
	 */
	private Bitmap toBitmap(Drawable d) {
		Bitmap b = null;

		if (d != null) {
			if (d instanceof BitmapDrawable) {
				b = ((BitmapDrawable) d).getBitmap();
			} else {
				// Drawables without an intrinsic size report -1, which is raised to a 2x2 bitmap.
				int width = Math.max(d.getIntrinsicWidth(), 2);
				int height = Math.max(d.getIntrinsicHeight(), 2);
				try {
					b = Bitmap.createBitmap(width, height, BITMAP_CONFIG);
					Canvas canvas = new Canvas(b);
					d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					d.draw(canvas);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
					b = null;
				}
			}
		}

		return b;
	}

	/**
	 * 绘制图片，根据形状绘制圆形图片或圆形圆角矩形
	 */
	@SuppressWarnings("deprecation")
	private void drawImage(Canvas canvas, Bitmap b) {
		Paint paint = new Paint();
		paint.setColor(0xFFFFFFFF);
		paint.setAntiAlias(true);
		PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);

		// Offscreen layer: the mask and bitmap are composited here and merged onto the canvas by
		// restore().
		canvas.saveLayer(0, 0, width, height, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		if (shapeType == SHAPE_CIRCLE) {
			// The mask is inset by 1px from the edge; the circle radius comes from the width
			// alone.
			canvas.drawCircle(width / 2, height / 2, width / 2 - 1, paint);
		} else if (shapeType == SHAPE_ROUND_RECT) {
			canvas.drawRoundRect(new RectF(1, 1, getWidth() - 1, getHeight() - 1), radius + 1, radius + 1, paint);
		}

		// SRC_IN keeps bitmap pixels only where the mask shape was drawn.
		paint.setXfermode(xfermode);

		// Stretches the bitmap to the view size; for a 200x200 view and a 100x50 bitmap, sx=2 and
		// sy=4.
		float sx = ((float) getWidth()) / ((float) b.getWidth());
		float sy = ((float) getHeight()) / ((float) b.getHeight());
		Matrix matrix = new Matrix();
		matrix.postScale(sx, sy);
		Bitmap displayBitmap = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);

		canvas.drawBitmap(displayBitmap, 0, 0, paint);
		canvas.restore();
	}

	/**
	 * 绘制按压状态覆盖层
	 */
	private void drawPressOverlay(Canvas canvas) {
		// Same geometry as the mask, so the tint covers exactly the visible image.
		if (shapeType == SHAPE_CIRCLE) {
			canvas.drawCircle(width / 2, height / 2, width / 2 - 1, fillPaint);
		} else if (shapeType == SHAPE_ROUND_RECT) {
			canvas.drawRoundRect(new RectF(1, 1, width - 1, height - 1), radius + 1, radius + 1, fillPaint);
		}
	}

	/**
	 * 绘制边框，小于等于0则不绘制
	 */
	private void drawBorder(Canvas canvas) {
		// A stroke is centred on its path, so shapes are inset by half the width; for width 100
		// and border 4, the circle radius is 48 and the stroke spans 46 to 50.
		if (borderWidth > 0) {
			Paint paint = new Paint();
			paint.setStrokeWidth(borderWidth);
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(borderColor);
			paint.setAntiAlias(true);

			if (shapeType == SHAPE_CIRCLE) {
				canvas.drawCircle(width / 2, height / 2, (width - borderWidth) / 2, paint);
			} else if (shapeType == SHAPE_ROUND_RECT) {
				canvas.drawRoundRect(new RectF(borderWidth / 2, borderWidth / 2, getWidth() - borderWidth / 2, getHeight() - borderWidth / 2), radius,
						radius, paint);
			}
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		width = w;
		height = h;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		// MOVE leaves the tint as it is, while every other action clears it.
		case MotionEvent.ACTION_DOWN:
			fillPaint.setAlpha(pressAlpha);
			invalidate();
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			fillPaint.setAlpha(0);
			invalidate();
			break;
		default:
			fillPaint.setAlpha(0);
			invalidate();
			break;
		}

		// Defers to ImageView so click handling still runs.
		return super.onTouchEvent(event);
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
		invalidate();
	}

	public void setBorderWidth(int borderWidth) {
		// Takes effect on the next redraw.
		this.borderWidth = borderWidth;
	}

	public void setPressAlpha(int pressAlpha) {
		// Used from the next ACTION_DOWN.
		this.pressAlpha = pressAlpha;
	}

	public void setPressColor(int pressColor) {
		this.pressColor = pressColor;
	}

	public void setRadius(int radius) {
		this.radius = radius;
		invalidate();
	}

	public void setShapeType(int shapeType) {
		this.shapeType = shapeType;
		invalidate();
	};

}
