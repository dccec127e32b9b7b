package com.torsarel.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view for long mixed-language hints: setMText shows the text with breaks allowed after
 * every character, so Chinese and Latin runs wrap evenly to the view's width.
 */
public class MTextView extends TextView {

    public MTextView(Context context) {
        super(context);
    }

    public MTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMText(CharSequence text) {
        StringBuilder b = new StringBuilder(text.length() * 2);
        for (int i = 0; i < text.length(); i++) {
            b.append(text.charAt(i));
            if (i + 1 < text.length() && text.charAt(i) != '\n') {
                b.append('\u200B');
            }
        }
        setText(b);
    }
}
