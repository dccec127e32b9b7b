/*
 * Drives a WaterWave progress widget from string attributes. The value, min, max and color setters
 * forward to the widget when the text is usable, while show() sizes the wave to the rounded w and
 * h, applies every stored attribute and then refreshes it. The pupple image and its count go
 * together: the list is built only when both are known, and getValue reports the value last
 * applied in show().
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.base.util.Util;
import com.garrevan.view.custom.WaterWave;

public class WaterWaveView extends BaseView
{

    private String waveWidth;

    private String waveHeight;

    private String pupple;

    private String puppleNum;

    public WaterWaveView(Context context)
    {
        super(context);
        view = new WaterWave(context);
        view.setId(viewIdCounter);
    }

    @Override
    public void setValue(String value, boolean update)
    {
        super.setValue(value, update);
        // Only values that pass Util.isDigit are forwarded to the widget.
        if (Util.isDigit(value))
        {
            ((WaterWave)view).setProgress(Integer.parseInt(value));
        }
    }


    @Override
    public void setMin(String min, boolean update)
    {
        super.setMin(min, update);
        if (Util.isDigit(min))
        {
            ((WaterWave)view).setMin(Integer.parseInt(min));
        }
    }

    @Override
    public void setMax(String max, boolean update)
    {
        super.setMax(max, update);
        if (Util.isDigit(max))
        {
            ((WaterWave)view).setMax(Integer.parseInt(max));
        }
    }


    @Override
    public void setColor(String color, boolean update)
    {
        super.setColor(color, update);
        if (!TextUtils.isEmpty(color))
        {
            ((WaterWave)view).setColor(color);
        }
    }

    public void setPuppleNum(String puppleNum, boolean update)
    {
        // An update call keeps the stored count and ignores the argument; only a non-update call
        // replaces it.
        if (!update)
        {
            this.puppleNum = puppleNum;
        }
        if (!TextUtils.isEmpty(this.puppleNum) && !TextUtils.isEmpty(pupple))
        {
            int num = 0;
            if (!TextUtils.isEmpty(this.puppleNum))
            {
                num = Integer.parseInt(this.puppleNum);
            }
            // The widget is re-initialised to the rounded w and h before setPuppleList receives
            // the image and count.
            Drawable dubblepple = loadImg(pupple);
            ((WaterWave)view).init(Util.getRound(w), Util.getRound(h));
            ((WaterWave)view).setPuppleList(dubblepple, num);
        }
    }

    public void setPupple(String pupple, boolean update)
    {
        if (!update)
        {
            this.pupple = pupple;
        }
        // This check and the image load use the argument, not the stored field, so an update call
        // acts on the image passed in.
        if (!TextUtils.isEmpty(pupple) && !TextUtils.isEmpty(puppleNum))
        {
            Drawable dubblepple = loadImg(pupple);
            ((WaterWave)view).init(Util.getRound(w), Util.getRound(h));
            ((WaterWave)view).changePupple(dubblepple);
        }
    }

    @Override
    public String getValue()
    {
        return operaValue;
    }

    @Override
    public void show()
    {
        super.show();

        WaterWave waterWave = ((WaterWave)view);
        waterWave.init(Util.getRound(w), Util.getRound(h));
        // init runs first so the wave has its size before max, min, wave dimensions and progress
        // are set.
        if (!TextUtils.isEmpty(max))
        {
            waterWave.setMax(Integer.parseInt(max));
        }
        if (!TextUtils.isEmpty(min))
        {
            waterWave.setMin(Integer.parseInt(min));
        }
        if (!TextUtils.isEmpty(waveWidth))
        {
            // Wave width and height are scaled by xmlContainer.scaleSize and truncated to whole
            // pixels.
            waterWave.setmWaveWidth((int)xmlContainer.scaleSize(waveWidth));
        }
        if (!TextUtils.isEmpty(waveHeight))
        {
            waterWave.setmWaveHeight((int)xmlContainer.scaleSize(waveHeight));
        }
        if (!TextUtils.isEmpty(color))
        {
            waterWave.setColor(color);
        }

        if (!TextUtils.isEmpty(pupple))
        {
            // Here a missing count defaults to 1.
            int num = 1;
            if (!TextUtils.isEmpty(puppleNum))
            {
                num = Integer.parseInt(puppleNum);
            }
            Drawable dubblepple = loadImg(pupple);

            waterWave.setPuppleList(dubblepple, num);
        }
        if (!TextUtils.isEmpty(value))
        {
            waterWave.setProgress(Integer.parseInt(value));
        }
        // getValue returns operaValue, which show() sets to the value it just applied.
        operaValue = value;
        waterWave.refreshView();
    }

}
