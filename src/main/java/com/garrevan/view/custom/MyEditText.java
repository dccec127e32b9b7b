/*
 * EditText that passes all of its text through a TypefaceLoader built from its inflation
 * attributes, and lets callers change that loader's font by name or by string resource.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.util.Pair;
import android.widget.EditText;

import com.garrevan.view.util.font.TypefaceLoader;
import com.garrevan.view.util.font.Typefaceable;

public class MyEditText extends EditText implements Typefaceable {

	private TypefaceLoader typefaceLoader;

	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		typefaceLoader = TypefaceLoader.get(this, context, attrs);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// The superclass constructor can reach this before typefaceLoader is assigned, so inject
		// may get a null loader here.
		Pair<CharSequence, BufferType> result = TypefaceLoader.inject(
				typefaceLoader, text, type);
		super.setText(result.first, result.second);
	}

	public void setFont(String font) {
		typefaceLoader.setFont(font);
	}

	public void setFont(@StringRes int resid) {
		typefaceLoader.setFont(getResources().getString(resid));
	}
}
