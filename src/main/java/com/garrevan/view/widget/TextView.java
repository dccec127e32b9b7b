/*
 * Adapts a MyTextView to the BaseView attribute model. Setters push text, size, color and style to
 * the widget at once, while show() applies every stored attribute in one pass after the base class
 * runs. The string fields keep raw attribute text, which is parsed only inside show(), and gravity
 * keywords are merged there into one Gravity bit mask.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.view.custom.MyTextView;
import com.garrevan.view.util.ParserUtil;

public class TextView extends BaseView
{
    private String leftImg = null;

    private String rightImg = null;

    private String topImg = null;

    private String bottomImg = null;

    private String  fontFace = null;

    private String scroll = "false";

    private String lineHeight;

    private String singleLine;

    private String ellipsize;

    public TextView(Context context)
    {
        super(context);
        // Every method casts this widget to android.widget.TextView, so MyTextView must remain a
        // subclass of it; the id comes from viewIdCounter.
        view = new MyTextView(context, null);
        view.setId(viewIdCounter);
    }

    @Override
    public View updateView(View oldView)
    {
        // With no view to reuse, a plain platform TextView is made so the base class always has
        // one to update.
        if (oldView == null)
        {
            oldView = new android.widget.TextView(context);
        }
        return super.updateView(oldView);
    }

    @Override
    public void setValue(String value, boolean update)
    {
        super.setValue(value, update);
    }

    @Override
    public void setText(String text, boolean update)
    {
        // The text is transformed by Util.getParserString before either the base field or the
        // widget sees it, so both hold the same string.
        text = Util.getParserString(text);
        super.setText(text, update);
        ((android.widget.TextView)view).setText(text);
    }

    @Override
    public void setSize(String size, boolean update)
    {
        // this.size is read after the base setter runs and is applied in raw pixels, not scaled
        // sp.
        super.setSize(size, update);
        ((android.widget.TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, this.size);
    }

    @Override
    public void setColor(String color, boolean update)
    {
        super.setColor(color, update);
        ((android.widget.TextView)view).setTextColor(Color.parseColor(color));
    }

    @Override
    public void setStyle(String style, boolean update)
    {
        super.setStyle(style, update);
        TextPaint paint = ((android.widget.TextView)view).getPaint();
        // Only "bold" has an effect, by faking bold strokes in the paint; any other style leaves
        // the paint as it was.
        if (style.equals("bold"))
        {
            paint.setFakeBoldText(true);
        }
    }

    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom)
    {
        ((android.widget.TextView)view).setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    @Override
    public void show()
    {
        super.show();
        android.widget.TextView textView = (android.widget.TextView)view;
        // 去除字体留白部分
        textView.setIncludeFontPadding(false);

        // Boolean.parseBoolean is true only for "true" in any letter case, so the default "false"
        // or any other text leaves scrolling off.
        if (Boolean.parseBoolean(scroll))
        {
            ScrollingMovementMethod movementMethod = new ScrollingMovementMethod();
            textView.setMovementMethod(movementMethod);
        }

        // Once any side is named, drawables are loaded for all four sides and placed at their
        // intrinsic sizes.
        if (leftImg != null || rightImg != null || topImg != null || bottomImg != null)
        {
            Drawable left = loadImg(leftImg);
            Drawable right = loadImg(rightImg);
            Drawable top = loadImg(topImg);
            Drawable bottom = loadImg(bottomImg);
            textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
        }
        // 先设置文字
        if (text != null)
        {
            String string = ParserUtil.calcExpress(xmlContainer, text, 0, null);
            textView.setText(string);
        }
        // -100000 表示未设置字号
        if (size != -100000.0F)
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        // Unlike setColor, show() applies a color only when it starts with '#'.
        if (color != null && color.startsWith("#"))
        {
            textView.setTextColor(Color.parseColor(color));
        }
        if (style != null)
        {
            TextPaint paint = textView.getPaint();
            if (style.equals("bold"))
            {
                paint.setFakeBoldText(true);
            }
        }
        if (fontFace != null)
        {
            // The font is read from the app assets under fonts/, e.g. fontFace "a.ttf" loads
            // fonts/a.ttf.
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + fontFace);
            textView.setTypeface(typeface);
        }
        if (singleLine != null)
        {// 是否换行
            textView.setSingleLine(Boolean.parseBoolean(singleLine));
        }
        if (lineHeight != null)
        {// 设置行高
            // The value is a line spacing multiplier with no added spacing, so "1.5" spaces lines
            // at one and a half times their normal height.
            textView.setLineSpacing(0, Float.parseFloat(lineHeight));
        }
        if (ellipsize != null)
        {// 省略
            // The name is upper-cased with the app locale and looked up by Enum.valueOf, so "end"
            // becomes END and a name outside TruncateAt throws IllegalArgumentException.
            TextUtils.TruncateAt at = TextUtils.TruncateAt.valueOf(ellipsize.toUpperCase(Global.locale()));
            textView.setEllipsize(at);
        }
        if (gravity != null)
        {
            int mGravity = 0;
            // hcenter and vcenter are removed first so only a bare "center" sets full CENTER; the
            // other keywords are then OR-ed in, so "hcenter|top" gives CENTER_HORIZONTAL | TOP.
            if (gravity.replace("hcenter", "").replace("vcenter", "").contains("center"))
            {
                mGravity = Gravity.CENTER;
            }
            if (gravity.contains("hcenter"))
            {
                mGravity = mGravity | Gravity.CENTER_HORIZONTAL;
            }
            if (gravity.contains("vcenter"))
            {
                mGravity = mGravity | Gravity.CENTER_VERTICAL;
            }
            if (gravity.contains("bottom"))
            {
                mGravity = mGravity | Gravity.BOTTOM;
            }
            if (gravity.contains("top"))
            {
                mGravity = mGravity | Gravity.TOP;
            }
            if (gravity.contains("left"))
            {
                mGravity = mGravity | Gravity.LEFT;
            }
            if (gravity.contains("right"))
            {
                mGravity = mGravity | Gravity.RIGHT;
            }
            textView.setGravity(mGravity);
        }
    }
}
