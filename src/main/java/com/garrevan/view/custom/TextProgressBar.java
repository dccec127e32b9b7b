/*
 * A progress bar that draws a line of text centred over itself. The constructor reads text, font,
 * colour and size from the TextProgressBar styleable attributes, falling back to white and 15 sp.
 * initText builds the single Paint that every draw uses. setText(int) turns a progress value into
 * a percentage of getMax, setText(String) takes the text as given, and both request a redraw.
 */
package com.garrevan.view.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.garrevan.view.R;
import com.garrevan.view.util.font.TypefaceLoader;

@SuppressLint("NewApi")
public class TextProgressBar extends android.widget.ProgressBar {
	private String text;
	private Paint mPaint;

	private String fontFace;

	private int textColor;
	private float textSize;
	private final int DEFAULT_TEXT_COLOR = Color.rgb(255, 255, 255);
	/**
	 * Field initialisers run after the ProgressBar constructor, so getResources is ready for sp2px
	 * here.
	 */
	private final float DEFAULT_TEXT_SIZE = sp2px(15);

	public TextProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TextProgressBar, 0, 0);
		try {
			text = a.getString(R.styleable.TextProgressBar_text);
			fontFace = a.getString(R.styleable.TextProgressBar_font);
			textColor = a.getColor(R.styleable.TextProgressBar_text_color,
					DEFAULT_TEXT_COLOR);
			textSize = a.getDimension(R.styleable.TextProgressBar_text_size,
					DEFAULT_TEXT_SIZE);

		} finally {
			a.recycle();
		}
		initText(context);
	}

	public TextProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TextProgressBar(Context context) {
		this(context, null);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);
		// Text bounds are measured against a baseline at the origin, so subtracting their centre
		// centres the text; for example, bounds from -14 to 0 on a 40 px high bar put the baseline
		// at y = 27.
		int x = (getWidth() / 2) - rect.centerX();
		int y = (getHeight() / 2) - rect.centerY();
		canvas.drawText(this.text, x, y, this.mPaint);
	}

	private void initText(Context context) {
		this.mPaint = new Paint();
		this.mPaint.setAntiAlias(true);
		this.mPaint.setColor(textColor);
		this.mPaint.setTextSize(textSize);
		// A missing text attribute becomes empty so onDraw can measure it.
		if (this.text == null)
			this.text = "";
		// typeface
		if (fontFace != null) {
			// A font attribute is looked up by name through TypefaceLoader; otherwise the default
			// typeface is applied only when one exists.
			this.mPaint.setTypeface(TypefaceLoader.getTypeface(context,
					fontFace));
		} else {
			Typeface currentTypeface = TypefaceLoader.getDefaultTypeface();
			if (currentTypeface != null) {
				mPaint.setTypeface(currentTypeface);
			}
		}
	}

	public void setText(int progress) {
		// Truncates to a whole percent: progress 30 of max 200 gives 15%, and 199 of 200 gives
		// 99%.
		this.text = (String.valueOf((int) ((progress * 1.0f / this.getMax()) * 100)) + "%");
		invalidate();
	}

	public void setText(String text) {
		this.text = text;
		invalidate();
	}

	public float sp2px(float spValue) {
		// Uses scaledDensity, so the user's font scale enters the result: 15 sp at scaledDensity 3
		// is 45 px.
		final float scale = getResources().getDisplayMetrics().scaledDensity;
		return spValue * scale;
	}
}
