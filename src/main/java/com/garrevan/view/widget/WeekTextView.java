/*
 * Shows a seven-bit day-of-week mask as text in an Android TextView. setValue decodes the numeric
 * mask through valuesArray into the labels in dispArray, ordered to begin at firstDayOfWeek, and
 * uses workValue, commonValue or onlyValue instead for a weekdays-only, all-days or zero mask.
 * show resolves "@" references in the labels, re-applies the value and pushes text, size, color,
 * style, font, drawables and gravity onto the view. setValue builds dispArray itself when show has
 * not yet done so. The text, size, color and style setters forward to both the base class and the
 * wrapped TextView.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.core.ResourceResolver;
import com.garrevan.view.custom.MyTextView;
import com.garrevan.view.util.ParserUtil;

public class WeekTextView extends BaseView {
    private String leftImg = null;
    private String rightImg = null;
    private String topImg = null;
    private String bottomImg = null;
    private String fontFace = null;
    private String ellipsize = "false";
    /**
     * Index i holds the mask bit for label i of dispArray; all seven ORed together give 0x7F, and
     * indexes 0 to 4 together give 0x3E.
     */
    private int[] valuesArray = {0x0020, 0x0010, 0x0008, 0x0004, 0x0002, 0x0001, 0x0040};// 周一到周六的位是倒序的，周日为最高位
    /**
     * Appended after every selected day; the final string drops exactly one trailing character to
     * remove the last one.
     */
    private String divider = " ";
    /**
     * One-based index into dispArray of the day listed first; "1" keeps index 0 first, so no
     * rotation happens.
     */
    private String firstDayOfWeek = "1";
    private String dispValues;
    private String commonValue;
    private String onlyValue;
    private String workValue;
    /**
     * Comma-split dispValues, which must have exactly seven entries, with "@" entries replaced by
     * resolved resources.
     */
    private String[] dispArray;

    public WeekTextView(Context context) {
        super(context);
        this.view = new MyTextView(context, null);
        view.setId(viewIdCounter);
    }

    @Override
    public View updateView(View view) {
        if (view == null) {
            view = new TextView(context);
        }
        return super.updateView(view);
    }

    @Override
    public void setValue(String value, boolean want) {
        if (value == null) {
            return;
        }
        // An empty value counts as mask 0, so it shows onlyValue or blank text.
        if (TextUtils.isEmpty(value)) {
            value = "0";
        }
        super.setValue(value, want);
        // Built lazily here only if show has not filled it yet; the special labels are not
        // resolved on this path.
        if (dispArray == null) {
            if (dispValues == null) {
                Log.e("WeekTextView", "dispValues not set");
                return;
            }
            dispArray = dispValues.split(",");
            if (dispArray.length != 7) {
                Log.e("WeekTextView", "dispValues set error, must set 7 strings respent name of day of week");
                return;
            }
            for (int i = 0; i < 7; i++) {
                if (dispArray[i].startsWith("@")) {
                    dispArray[i] = ResourceResolver.resolve(xmlContainer.getDevice(), dispArray[i]);
                }
            }
        }
        StringBuffer front = new StringBuffer();
        StringBuffer back = new StringBuffer();
        // A non-numeric value is already passed to the base class, but the displayed text stays
        // unchanged.
        if (!Util.isNumeric(value)) {
            return;
        }
        int v = Integer.valueOf(value);
        if (v == 0) {
            if (onlyValue != null) {
                setText(onlyValue, false);
            } else {
                setText("", false);
            }
            return;
        }
        // For firstDayOfWeek "1", first is 0.
        int first = Integer.parseInt(firstDayOfWeek) - 1;
        boolean all = true;
        int size = 0;
        int and;
        // all stays true only when indexes 0 to 4 are set and indexes 5 and 6 are clear. Bits
        // above 0x7F are ignored.
        for (int i = 0; i < 7; i++) {
            if (i == 5 || i == 6) {
                and = v & valuesArray[i];
                if (and > 0) {
                    all = false;
                }
            } else {
                and = v & valuesArray[i];
                if (and <= 0) {
                    all = false;// as long as one don't fit
                }
            }
            if ((v & valuesArray[i]) > 0) {
                // Days before first go to back, so the list wraps around. For example, with
                // firstDayOfWeek "7" and v = 0x41, front gets dispArray[6] and back gets
                // dispArray[5].
                if (i >= first) {
                    front.append(dispArray[i]);
                    front.append(divider);
                } else {
                    back.append(dispArray[i]);
                    back.append(divider);
                }
                size++;
            }
        }
        // v = 0x3E gives workValue, and v = 0x7F gives commonValue. When either label is null, the
        // joined list is shown instead.
        if (all && workValue != null) {// 只有周一到周五，
            setText(workValue, false);
        } else if (size == 7 && commonValue != null) {
            setText(commonValue, false);
        } else {
            // front keeps its trailing divider only when back follows. For example, 0x41 with
            // first 6 gives dispArray[6] + " " + dispArray[5]. Math.max keeps the substring end at
            // zero or above for an empty front.
            setText(back.length() > 0 ? front + back.substring(0, back.length() - 1) : front
                    .substring(0, Math.max(front.length() - 1, 0)), false);
        }
    }

    @Override
    public void setText(String text, boolean want) {
        // The text is passed through the parser first, so the base class and the TextView both get
        // the parsed string.
        text = Util.getParserString(text);
        super.setText(text, want);
        ((TextView) view).setText(text);
    }

    @Override
    public void setSize(String size, boolean want) {
        // Uses this.size as set by the base class, applied in pixels.
        super.setSize(size, want);
        ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_PX, this.size);
    }

    @Override
    public void setColor(String color, boolean want) {
        // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
        super.setColor(color, want);
        ((TextView) view).setTextColor(Color.parseColor(color));
    }

    @Override
    public void setStyle(String style, boolean want) {
        super.setStyle(style, want);
        TextPaint tp = ((TextView) view).getPaint();
        // Only "bold" changes the paint, and no other style turns fake bold off again.
        if (style.equals("bold")) {
            tp.setFakeBoldText(true);
        }
    }

    public void setCompoundDrawablesWithIntrinsicBounds(Drawable left, Drawable top, Drawable right, Drawable bottom) {
        ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
    }

    @Override
    public void show() {
        super.show();
        TextView view = ((TextView) this.view);
        // Removes the extra top and bottom font padding so the glyphs sit tight in the view.
        view.setIncludeFontPadding(false);
        if (dispValues != null) {
            // Re-split on every show, which replaces any array built lazily by setValue.
            dispArray = dispValues.split(",");
            if (dispArray.length != 7) {
                Log.e("WeekTextView", "dispValues set error, must set 7 strings respent name of day of week");
                return;
            }
            for (int i = 0; i < 7; i++) {
                if (dispArray[i].startsWith("@")) {
                    dispArray[i] = ResourceResolver.resolve(xmlContainer.getDevice(), dispArray[i]);
                }
            }
            // The resolved strings overwrite the fields, so later setValue calls use them
            // directly.
            if (commonValue != null && commonValue.startsWith("@")) {
                commonValue = ResourceResolver.resolve(xmlContainer.getDevice(), commonValue);
            }
            if (onlyValue != null && onlyValue.startsWith("@")) {
                onlyValue = ResourceResolver.resolve(xmlContainer.getDevice(), onlyValue);
            }
            if (workValue != null && workValue.startsWith("@")) {
                workValue = ResourceResolver.resolve(xmlContainer.getDevice(), workValue);
            }
            // Runs after all labels are resolved, so the first text built from the evaluated
            // expression uses resolved strings.
            if (value != null) {
                setValue(ParserUtil.calcExpress(xmlContainer, value, 0, null), true);
            }

            if (leftImg != null || rightImg != null || topImg != null || bottomImg != null) {
                Drawable left = null;
                Drawable right = null;
                Drawable top = null;
                Drawable bottom = null;
                left = loadImg(leftImg);
                right = loadImg(rightImg);
                top = loadImg(topImg);
                bottom = loadImg(bottomImg);
                view.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
            }
            if (text != null) {
                view.setText(text);
            }
            // -100000.0F marks an unset size.
            if (size != -100000.0F) {
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            }
            if (color != null) {
                view.setTextColor(Color.parseColor(color));
            }

            if (style != null) {
                TextPaint tp = view.getPaint();
                if (style.equals("bold")) {
                    tp.setFakeBoldText(true);
                }
            }
            if (fontFace != null) {
                // Loaded from the assets "fonts/" folder, and the file name is appended unchanged.
                Typeface tf = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontFace);
                view.setTypeface(tf);
            }

            if (gravity != null) {
                int g = 0;
                // "hcenter" and "vcenter" are removed before testing for full "center".
                if (gravity.replace("hcenter", "").replace("vcenter", "").contains("center")) {
                    g = Gravity.CENTER;
                }
                // For example, "hcenter|bottom" skips full CENTER and gives CENTER_HORIZONTAL |
                // BOTTOM, while plain "center" gives CENTER.
                if (gravity.contains("hcenter")) {
                    g |= Gravity.CENTER_HORIZONTAL;
                }

                if (gravity.contains("vcenter")) {
                    g |= Gravity.CENTER_VERTICAL;
                }

                if (gravity.contains("bottom")) {
                    g |= Gravity.BOTTOM;
                }
                if (gravity.contains("top")) {
                    g |= Gravity.TOP;
                }
                if (gravity.contains("left")) {
                    g |= Gravity.LEFT;
                }
                if (gravity.contains("right")) {
                    g |= Gravity.RIGHT;
                }
                view.setGravity(g);
                // Single-line end ellipsis is applied only when gravity is set;
                // Boolean.parseBoolean accepts "true" in any case.
                if (Boolean.parseBoolean(ellipsize)) {
                    view.setSingleLine(true);
                    view.setEllipsize(TextUtils.TruncateAt.END);
                }
            }
        } else {
            // Without dispValues, nothing but the font padding is applied.
            Log.e("WeekTextView", "dispValues not set");
        }

    }

}
