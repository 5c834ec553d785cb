/*
 * Draws the 26 letters A to Z in equal horizontal bands down the view and reports the touched
 * letter. onSizeChanged divides the height into bands. onTouchEvent maps a touch y to a band index
 * on down and on every move into a new band, then calls the listener and redraws. onDraw paints
 * the band at index green and the others grey, and the last touched letter stays highlighted after
 * release.
 */
package com.ym.jitv.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ym.jitv.R;

/**
 * 快速查找的字母列表，手指触摸的字母会变色
 */
public class LetterBar extends View {

	private static final int TEXT_COLOR_DARK = 0xFF595959;
	private static final int TEXT_COLOR_LIGHT = 0xFFB0B0B0;

	// 字母列表
	public static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	// 文字画笔和字体大小
	private int textSize = getResources().getDimensionPixelSize(R.dimen.letter_size);
	private Paint textPaint;

	int index = -1; // 字母按下时的索引

	// 字母项高度
	private float itemHeight;

	// 选择字母的监听器
	private LetterSelectedListener listener;

	// 控件的宽高
	private int width;
	private int height;

	private TextView letterTextView;

	public LetterBar(Context context) {
		this(context, null);
	}

	public LetterBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LetterBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	// 初始化画笔
	private void init() {
		textPaint = new Paint();
		textPaint.setTextSize(textSize);
		textPaint.setAntiAlias(true);
	}

	/**
	 * 测量文字宽度
	 */
	public int measureTextWidth(String text) {
		Rect r = new Rect(); // 打印字体的矩形区域
		textPaint.getTextBounds(text, 0, text.length(), r);
		return r.width();
	}

	public int measureTextHeight(String text) {
		Rect r = new Rect(); // 打印字体的矩形区域
		textPaint.getTextBounds(text, 0, text.length(), r);
		return r.height();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		width = getMeasuredWidth();
		height = getMeasuredHeight();

		// 将高平分给字母项
		itemHeight = (float) height / LETTERS.length;
	}

	private float x;
	private float y;

	@Override
	protected void onDraw(Canvas canvas) {
		// The letter at index, the one last touched, is drawn highlighted.
		// 画每个字母
		for (int i = 0; i < LETTERS.length; i++) {
			String letter = LETTERS[i];
			textPaint.setColor(Color.parseColor(i == index ? "#13B636" : "#808080"));
			// Centres each letter in its band: y is the baseline, placed half the text height
			// below the band centre.
			x = width / 2 - measureTextWidth(letter) / 2; // 投影x
			y = itemHeight / 2 + measureTextHeight(letter) / 2 + itemHeight * i; // 投影y
			canvas.drawText(letter, x, y, textPaint);
		}
	}

    @Override
	public boolean onTouchEvent(MotionEvent event) {
		int x;
		
		String letter;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// The cast truncates toward zero, so y = 45 with 20 px bands gives 2 (C), and y just
			// above the top, such as -5, still gives 0. Out-of-range values are still stored in
			// index, so nothing is highlighted and the next in-range move counts as a change.
			index = (int) (event.getY() / itemHeight); // 計算出点击到那个事件的下标
			// 防止越界
			if (index < 0 || index >= LETTERS.length)
				break;
			letter = LETTERS[index];

			invalidate();
			if (listener != null)
				listener.onLetterSelected(index, letter);
			break;
		case MotionEvent.ACTION_MOVE:
			x = (int) (event.getY() / itemHeight); // 计算出点击到那个字母的下标
			// 防止越界
			if (x < 0 || x >= LETTERS.length)
				break;

			if (x != index) { // 滑动到新的字母那里才响应回调
				letter = LETTERS[x];
				index = x;
				if (listener != null)
					listener.onLetterSelected(index, letter);
				invalidate();
			}
			break;
		}
		// Always consumes the event, so moves keep arriving for the whole gesture.
		return true;
	}
	public void setOnLetterSelectedListener(LetterSelectedListener l) {
		this.listener = l;
	}
	
	
	/**
	 * 设置放大的控件
	 */
	public  void setTextLetter(TextView letterTextView){
		this.letterTextView = letterTextView;
	}

	// 字母选择监听接口
	public interface LetterSelectedListener {
		public void onLetterSelected(int index, String letter);
	}
}
