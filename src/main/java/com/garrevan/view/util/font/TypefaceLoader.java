package com.garrevan.view.util.font;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.TextView;

import com.garrevan.base.util.Log;
import com.garrevan.view.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Loads fonts by name from the assets' fonts/ folder (cached) and applies a view's
 * R.styleable.Typefaceable attributes: font, letterSpace, textTransform (upper, lower) and html.
 */
public class TypefaceLoader {
	private static final String TAG = "TypefaceLoader";
	private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();
	private static Typeface defaultTypeface;

	private final TextView view;
	private String textTransform;
	private boolean html;

	private TypefaceLoader(TextView view) {
		this.view = view;
	}

	public static TypefaceLoader get(TextView view, Context context, AttributeSet attrs) {
		TypefaceLoader loader = new TypefaceLoader(view);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Typefaceable);
		String font = a.getString(R.styleable.Typefaceable_font);
		float letterSpace = a.getFloat(R.styleable.Typefaceable_letterSpace, 0);
		loader.textTransform = a.getString(R.styleable.Typefaceable_textTransform);
		loader.html = a.getBoolean(R.styleable.Typefaceable_html, false);
		a.recycle();
		if (letterSpace != 0) view.setLetterSpacing(letterSpace);
		if (font != null) {
			loader.setFont(font);
		} else if (defaultTypeface != null) {
			view.setTypeface(defaultTypeface);
		}
		return loader;
	}

	public static Pair<CharSequence, TextView.BufferType> inject(TypefaceLoader loader, CharSequence text, TextView.BufferType type) {
		if (loader == null || text == null) return new Pair<CharSequence, TextView.BufferType>(text, type);
		CharSequence out = text;
		if ("upper".equals(loader.textTransform)) out = text.toString().toUpperCase(Locale.getDefault());
		else if ("lower".equals(loader.textTransform)) out = text.toString().toLowerCase(Locale.getDefault());
		if (loader.html) {
			out = Html.fromHtml(out.toString());
			type = TextView.BufferType.SPANNABLE;
		}
		return new Pair<CharSequence, TextView.BufferType>(out, type);
	}

	public void setFont(String font) {
		Typeface tf = getTypeface(view.getContext(), font);
		if (tf != null) view.setTypeface(tf);
	}

	public static Typeface getTypeface(Context context, String font) {
		if (font == null) return null;
		Typeface tf = cache.get(font);
		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);
				cache.put(font, tf);
			} catch (RuntimeException e) {
				Log.e(TAG, "Font " + font + " not found.");
			}
		}
		return tf;
	}

	public static Typeface getDefaultTypeface() {
		return defaultTypeface;
	}
}
