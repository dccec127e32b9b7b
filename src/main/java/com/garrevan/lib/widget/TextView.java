/*
 * Shows a text widget backed by a MyTextView, which every method casts to android.widget.TextView.
 * The setters pass each value to the base class and then apply it to the view at once. show()
 * applies all stored attributes in one pass: scrolling, side images, expression-evaluated text,
 * size, color, bold, asset font, single line, line spacing, ellipsis and gravity keywords.
 */
package com.garrevan.lib.widget;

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

import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.ParserUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.widget.custom.MyTextView;

/**
 * 文本
 */
public class TextView extends BaseView {
    private String singleLine;
    private String lineHeight;
    private String leftImg = null;
    private String rightImg = null;
    private String topImg = null;
    private String bottomImg = null;
    private String ellipsize;//text minWidth 大于实际时，省略号
    private String fontFace = null;
    /**
     * Read with Boolean.parseBoolean in show, so only "true" in any letter case turns scrolling
     * on.
     */
    private String scroll = "false";
    
    public TextView(Context context) {
        super(context);
        // Any view set later must also be a TextView, since the casts below depend on it.
        view = new MyTextView(context, null);
        view.setId(id);
    }

    public View updateView(View view){
        // When no view is given, a new plain TextView is passed to the base updateView.
        return super.updateView(view==null?new android.widget.TextView(context):view);
    }
    
    @Override
    public void setValue(String value, boolean link) {
        super.setValue(value, link);
    }
    
    public void setText(String text, boolean link) {
    	// The text goes through Util.getParserString before it is stored and shown, so the stored
    	// value and the displayed value match.
    	text = Util.getParserString(text);
        super.setText(text, link);
        ((android.widget.TextView)view).setText(text);
    }
    
    public void setSize(String size, boolean link) {//14
        super.setSize(size, link);
        
        android.widget.TextView v = (android.widget.TextView)view;
        // The size comes from this.size as stored by the base setter, not from the string
        // argument, and is applied in raw pixels.
        v.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.size);
    }
    
    public void setColor(String color, boolean link) {//#0f0f0f
        super.setColor(color, link);
        ((android.widget.TextView)view).setTextColor(Color.parseColor(color));
    }
    
    public void setStyle(String style, boolean link) {//bold
        super.setStyle(style, link);
        TextPaint tp = ((android.widget.TextView)view).getPaint();
        // Only "bold" changes the paint; any other style leaves it as it is, and nothing here
        // turns bold off again.
        if(style.equals("bold"))
            tp.setFakeBoldText(true);
    }

    public void setCompoundDrawablesWithIntrinsicBounds (Drawable left, Drawable top, Drawable right, Drawable bottom){
    	android.widget.TextView view = (android.widget.TextView)this.view;
    	view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }
    @Override
    public void show() {
        super.show();
        
        android.widget.TextView view = (android.widget.TextView)this.view;
        view.setIncludeFontPadding(false);
        if(Boolean.parseBoolean(scroll))
        	view.setMovementMethod(new ScrollingMovementMethod());
        // Images load only when at least one side is set, but then loadImg is called for all four,
        // including the unset ones.
        if(leftImg!=null || rightImg!=null || topImg!=null || bottomImg!=null){
    		Drawable left = loadImg(leftImg);
    		Drawable right = loadImg(rightImg);
    		Drawable top = loadImg(topImg);
    		Drawable bottom = loadImg(bottomImg);
    		view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    	}

        if(text!=null){
            String temp = text;
            // Unlike setText, show evaluates the stored text as an expression against xmlContainer
            // before it displays it.
            view.setText(ParserUtil.calcExpress(xmlContainer, temp,0,null));
        }
        
        // A size of -100000 counts as unset and is skipped; any other value is applied in pixels.
        if(size != -100000)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        
        // Only colors that start with "#" are parsed here; others are ignored.
        if(color!=null && color.startsWith("#"))
            view.setTextColor(Color.parseColor(color));
        
        if(style!=null){
            TextPaint tp = view.getPaint();
            if(style.equals("bold"))
                tp.setFakeBoldText(true);
        }
        if(fontFace != null){
        	// The font is loaded from the assets path fonts/ plus fontFace; for example, "a.ttf"
        	// loads fonts/a.ttf.
        	Typeface tf=Typeface.createFromAsset(context.getAssets(),"fonts/"+fontFace);
        	view.setTypeface(tf);
        }
        if(singleLine != null ){
        	view.setSingleLine(Boolean.parseBoolean(singleLine));
        }
        if(lineHeight != null ){
        	// lineHeight is a multiplier with no extra spacing added, so "1.5" gives one and a
        	// half times the normal line spacing.
        	view.setLineSpacing(0,Float.parseFloat(lineHeight));
        }
        if(ellipsize != null ){//省略号
        	// The value is upper-cased with the global locale to match a TruncateAt constant, so
        	// "end" becomes END; a value that matches no constant makes valueOf throw.
        	view.setEllipsize(TextUtils.TruncateAt.valueOf(ellipsize.toUpperCase(Global.instance().getLocale())));
        }
     // 居中,居右,居左,居上,居下
		if (gravity != null) {
			int _gravity = 0;
			// "center" means full centering only once hcenter and vcenter are stripped out. So
			// "hcenter|top" gives CENTER_HORIZONTAL | TOP, while "center" alone gives CENTER.
			if (gravity.replace("hcenter", "").replace("vcenter", "").contains("center")) {
				_gravity = _gravity | Gravity.CENTER;
			}
			if (gravity.contains("hcenter")) {
				_gravity = _gravity | Gravity.CENTER_HORIZONTAL;
			}
			if (gravity.contains("vcenter")) {
				_gravity = _gravity | Gravity.CENTER_VERTICAL;
			}
			if (gravity.contains("bottom")) {
				_gravity = _gravity | Gravity.BOTTOM;
			}
			if (gravity.contains("top")) {
				_gravity = _gravity | Gravity.TOP;
			}
			if (gravity.contains("left")) {
				_gravity = _gravity | Gravity.LEFT;
			}
			if (gravity.contains("right")) {
				_gravity = _gravity | Gravity.RIGHT;
			}
			view.setGravity(_gravity);
		}
    }
}
