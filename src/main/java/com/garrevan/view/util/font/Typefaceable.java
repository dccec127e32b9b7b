package com.garrevan.view.util.font;

/**
 * A text view whose font is set by name (R.styleable.Typefaceable, TypefaceLoader).
 */
public interface Typefaceable {
	void setFont(String font);
}
