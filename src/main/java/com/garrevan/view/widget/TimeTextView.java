/*
 * Shows a count of seconds as a formatted time in a MyTextView. setText, setValue and show() all
 * go through getTimeString, which splits the seconds into hours, minutes and seconds, picks a
 * format (resolving "@" resource references), optionally drops zero fields, substitutes the
 * letters h, m and s, and wraps the result in evaluated prefix and suffix expressions. The
 * remaining attributes are applied in show() much as in TextView.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.core.ResourceResolver;
import com.garrevan.view.custom.MyTextView;
import com.garrevan.view.util.ParserUtil;

public class TimeTextView extends BaseView
{

    private String  fontFace;

    /**
     * Pattern whose first h, m and s are replaced by the hour, minute and second parts; other
     * characters stay as separators.
     */
    private String  format = "h:m:s";

    /**
     * When "true", any part below 10 gets a leading zero.
     */
    private String  fill   = "true";

    /**
     * When "true", getTimeString removes zero-valued parts from the format before filling it.
     */
    private String  filter = "false";

    private String  prefix;

    private String  suffix;

    public TimeTextView(Context context)
    {
        super(context);
        view = new MyTextView(context, null);
        view.setId(viewIdCounter);
    }

    @Override
    public View updateView(View oldView)
    {
        if (oldView == null)
        {
            oldView = new android.widget.TextView(context);
        }
        return super.updateView(oldView);
    }

    @Override
    public void setText(String text, boolean update)
    {
        super.setText(text, update);
        // Text is converted as given, with no expression evaluation; only show() runs calcExpress
        // first.
        String timeString = getTimeString(text);
        ((android.widget.TextView)view).setText(timeString);
    }

    @Override
    public void setValue(String value, boolean update)
    {
        super.setValue(value, update);
        // An empty value leaves the shown text as it was instead of clearing it.
        if (!TextUtils.isEmpty(value))
        {
            String timeString = getTimeString(value);
            ((android.widget.TextView)view).setText(timeString);
        }

    }

    @Override
    public void show()
    {
        super.show();
        android.widget.TextView view = (android.widget.TextView)this.view;

        if (text != null)
        {
            String string = ParserUtil.calcExpress(xmlContainer, text, 0, null);
            view.setText(getTimeString(string));
        }
        // -100000 表示未设置字号
        if (size != -100000.0F)
        {
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
        // Unlike TextView, no '#' check is made, so the stored color goes straight to
        // Color.parseColor.
        if (color != null)
        {
            view.setTextColor(Color.parseColor(color));
        }
        if (style != null)
        {
            TextPaint paint = view.getPaint();
            if (style.equals("bold"))
            {
                paint.setFakeBoldText(true);
            }
        }
        if (fontFace != null)
        {
            Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts" + "/" + fontFace);
            view.setTypeface(typeface);
        }
        if (gravity != null)
        {
            int mGravity = 0;
            // Same keyword scheme as TextView: a bare "center" sets CENTER, and hcenter, vcenter,
            // top, bottom, left and right are OR-ed into the mask.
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
            view.setGravity(mGravity);
        }
    }

    private String getTimeString(String string)
    {

        String timeString = "";
        // Null or empty input gives an empty string, without prefix or suffix.
        if (TextUtils.isEmpty(string))
        {
            return timeString;
        }
        if (Util.isDigit(string) && Double.parseDouble(string) < 0)
        {
            string = "0";
        }

        // Text that is not numeric is returned as given, without prefix or suffix.
        if (Util.isNumeric(string))
        {
            // With format h:m:s and fill on, 3725 gives hour 3725/3600 = 1, minute (3725 %
            // 3600)/60 = 2, second 125 % 60 = 5, shown as 01:02:05.
            int time = Integer.parseInt(string);

            String hour = getHour(time);
            String minute = getMinute(time);
            String second = getSecond(time);

            String tempFormat = format;
            // A format starting with "@" names a resource and is resolved for the device on each
            // call; the stored format stays unchanged.
            if (format.startsWith("@"))
            {
                tempFormat = ResourceResolver.resolveString(xmlContainer.getDevice(), format);
            }

            if (Boolean.parseBoolean(filter))
            {
                // A zero hour drops everything before the first m, so "h:m:s" becomes "m:s" and
                // 125 seconds shows as 02:05.
                if (Integer.parseInt(hour) == 0 && tempFormat.contains("h"))
                {// 小时为0
                    tempFormat = tempFormat.substring(tempFormat.indexOf("m"));
                }
                // A zero minute keeps the text before m (only when an h is present) plus the text
                // from s onward, so "h:m:s" becomes "h:s"; a format without m is left alone.
                if (Integer.parseInt(minute) == 0)
                {
                    String itemFormat = "";
                    if (tempFormat.contains("m"))
                    {
                        if (tempFormat.contains("h"))
                        {
                            itemFormat = itemFormat + tempFormat.substring(0, tempFormat.indexOf("m"));
                        }
                        if (tempFormat.contains("s"))
                        {
                            itemFormat = itemFormat + tempFormat.substring(tempFormat.indexOf("s"));
                        }
                        tempFormat = itemFormat;
                    }
                }
                // A zero second cuts the format at the first s, keeping only what comes before it.
                if (Integer.parseInt(second) == 0)
                {
                    if (tempFormat.contains("s"))
                    {
                        tempFormat = tempFormat.substring(0, tempFormat.indexOf("s"));
                    }
                }

            }

            if (tempFormat != null && hour != null && minute != null && second != null)
            {
                // Parts are substituted in the order h, m, s; each replacement is digits only, so
                // it adds no letter that a later replaceFirst could hit.
                timeString = tempFormat.replaceFirst("h", hour);
                timeString = timeString.replaceFirst("m", minute);
                timeString = timeString.replaceFirst("s", second);

            }
            else
            {
                Log.e("TimeTextView", "数据异常");
                return timeString;
            }

        }
        else
        {
            return string;
        }

        if (prefix != null)
        {
            // Prefix and suffix go through calcExpress on every conversion rather than once.
            String prefixstr = ParserUtil.calcExpress(xmlContainer, prefix, 0, null);

            timeString = prefixstr + timeString;
        }
        if (suffix != null)
        {
            String suffixstr = ParserUtil.calcExpress(xmlContainer, suffix, 0, null);
            timeString = timeString + suffixstr;
        }
        return timeString;
    }

    private String getHour(int time)
    {
        // Hours do not wrap at 24, so 90000 seconds gives 25.
        int hour = time / 3600;
        return hour < 10 && Boolean.parseBoolean(fill) ? "0" + hour : hour + "";
    }

    private String getMinute(int time)
    {
        int minute = (time % 3600) / 60;
        return minute < 10 && Boolean.parseBoolean(fill) ? "0" + minute : minute + "";
    }

    private String getSecond(int time)
    {
        // (time % 3600) % 60 equals time % 60, the seconds left after whole minutes.
        int second = (time % 3600) % 60;
        return second < 10 && Boolean.parseBoolean(fill) ? "0" + second : second + "";
    }

    public String getPrefix()
    {
        return prefix;
    }

    public void setPrefix(String prefix)
    {
        this.prefix = prefix;
    }

    public String getSuffix()
    {
        return suffix;
    }

    public void setSuffix(String suffix)
    {
        this.suffix = suffix;
    }

}
