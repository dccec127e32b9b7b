/*
 * EditText with a clear button: the right compound drawable is shown only while the field has
 * focus and holds text, and a touch released over it empties the field. The view registers itself
 * as its own focus and text listeners to keep the icon in step. It also offers a horizontal shake
 * animation, and it passes every setText through a TypefaceLoader so the chosen font is applied.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.StringRes;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.TextView;

import com.garrevan.view.R;
import com.garrevan.view.util.font.TypefaceLoader;
import com.garrevan.view.util.font.Typefaceable;

public class ClearEditText extends EditText implements View.OnFocusChangeListener,TextWatcher, Typefaceable {

    /**
     * 删除按钮的引用
     */
    private Drawable mClearDrawable;
    /**
     * 控件是否有焦点
     */
    private boolean hasFoucs;
    private TypefaceLoader typefaceLoader;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        // Loaded after init(), so any setText reached during construction sees a null loader.
        typefaceLoader = TypefaceLoader.get(this, context, attrs);
    }
    

    private void init() {
        //获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = getResources().getDrawable(R.drawable.ic_delete_selector);
        }
        // setCompoundDrawables uses the drawable's own bounds, so they must be set here or the
        // icon would not show.
        mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        
        setClearIconVisible(false);
        // The view is its own focus listener; a caller setting another OnFocusChangeListener
        // replaces it and the icon stops following focus.
        setOnFocusChangeListener(this);
        addTextChangedListener(this);
    }

    /**
     * 用抬起时的位置来模拟点击清除图标的事件
     * 当抬起的位置在  EditText的宽度 - 图标到控件右边的间距 - 图标的宽度  和
     * EditText的宽度 -图标到控件右边的间距之间我们就算点击了图标，竖直方向就没有考虑
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Only acts while the icon is visible, because hiding it sets the right drawable to
            // null.
            if (getCompoundDrawables()[2] != null) {
                // Hit band is the icon's horizontal strip: with width 400, padding 16 and a 48 px
                // icon, total right padding is 64, so x must fall between 336 and 384; y is
                // ignored.
                boolean isInnerWidth = (event.getX() > (getWidth() - getTotalPaddingRight())) && (event.getX() < (getWidth() - getPaddingRight()));
                if (isInnerWidth) {
                    setText("");
                }
            }
        }

        // The event still reaches EditText, so cursor placement and focus work as usual.
        return super.onTouchEvent(event);
    }

    /**
    * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
    */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.hasFoucs = hasFocus;
        if (hasFocus) {
            // Regaining focus shows the icon again only if text is present.
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清除图标的显示与隐藏，调用setCompoundDrawables为EditText绘制上去
     * @param visible
     */
    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? mClearDrawable : null;
        // Keeps the left, top and bottom drawables and swaps only the right.
        setCompoundDrawables(getCompoundDrawables()[0], getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    /**
    * 当输入内容变化时判断editText是否为空设置clearIcon是否可见
    */
    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Text changes while unfocused leave the icon hidden.
        if (hasFoucs) {
            setClearIconVisible(charSequence.length() > 0);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
       
    }

    @Override
    public void afterTextChanged(Editable editable) {
    
    }

    /**
     * 设置晃动动画
     */
    public void setShakeAnimation(){
        // Five shakes over the one-second animation.
        this.setAnimation(shakeAnimation(5));
    }


    /**
    * 晃动动画
    * @param counts 1秒钟晃动多少下
    * @return
    */
    public static Animation shakeAnimation(int counts) {
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        // The interpolator repeats the 0 to 10 px move counts times across the duration, so the
        // view jiggles horizontally.
        translateAnimation.setInterpolator(new CycleInterpolator(counts));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The loader returns the text and buffer type that are actually set, letting it apply the
        // font to every text change.
        Pair<CharSequence, BufferType> p = TypefaceLoader.inject(typefaceLoader, text, type);
        super.setText(p.first, p.second);
    }

    public void setFont(String font) {
        typefaceLoader.setFont(font);
    }

    public void setFont(@StringRes int font) {
        // Resolves the string resource to a font name before passing it on.
        typefaceLoader.setFont(getResources().getString(font));
    }
}
