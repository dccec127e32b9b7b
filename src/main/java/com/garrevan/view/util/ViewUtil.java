/*
 * Static helpers for the view layer: toasts through one shared Toast, string lookup through the
 * global context, number and picture-name checks, time formatting, background and tint handling
 * split by API level, and lookup of dvid definitions. Every toast overload ends in
 * showToast(Context, String, int), and the tint helpers build on tintDrawable and
 * setBackgroundCompatible.
 */
package com.garrevan.view.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.view.core.ConfigLoader;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Config;
import com.garrevan.view.domain.DvidInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 工具类
 */
public class ViewUtil {
    private static final String TAG = "ViewUtil";

    /**
     * 提示
     */
    private static Toast mToast;

    /**
     * One Toast is kept and reused, so later calls only replace its text and duration instead of
     * creating a new toast, and the context from the first call stays attached to it.
     */
    public static void showToast(Context context, String message, int duration) {
        if (mToast == null) {
            mToast = Toast.makeText(context, message, duration);
        } else {
            mToast.setText(message);
            mToast.setDuration(duration);
        }
        mToast.show();
    }
    
    /**
     * 用全局context弹出toast
     * @param message
     */
    public static void showToast(String message) {
        showToast(Global.context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, int resId, int duration) {
        String text = context.getResources().getString(resId);
        showToast(context, text, duration);
    }

    public static void showToast(int resId) {
        showToast(Global.context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * 用指定的context弹出toast
     * @param context
     * @param message
     */
    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }
    
    /**
     * 获取国际化字符串
     * @param resId
     * @return 国际化字符串
     */
    public static String getString(int resId) {
    	return Global.context.getString(resId);
    }
    
    /**
     * 获取国际化字符串
     * @param resId
     * @param args
     * @return 国际化字符串
     */
    public static String getString(int resId, Object... args) {
    	return Global.context.getString(resId, args);
    }
    
    /**
     * 数字判断
     * @param digital
     * @return
     */
    public static boolean isDigit(String digital) {
    	if(digital == null) {
    		return false;
    	}
    	
    	// Optional minus, at least one digit, then any dots and digits: "-12" and "3.5" match,
    	// ".5" and "1e3" do not, and "1..2" also matches.
    	String regex = "-?[0-9]+\\.*[0-9]*";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(digital);
        return m.matches();
    }
    
    /**
     * 时间格式化
     * @param time
     * @param pattern
     * @return
     */
    public static String formatTime(long time, String pattern) {
    	// A new formatter is built on each call, using the default locale and time zone; time is
    	// epoch milliseconds.
    	SimpleDateFormat sdf = new SimpleDateFormat(pattern);
    	return sdf.format(new Date(time));
    }
    
    /**
     * 升级后view的setBackgroundDrawable方法废弃了，要用兼容方式
     * @param view
     * @param drawable
     */
    @SuppressLint("NewApi") 
    @SuppressWarnings("deprecation")
    public static void setBackgroundCompatible(View view, Drawable drawable) {
    	// setBackground exists from API 16 on; older versions fall back to the deprecated
    	// setBackgroundDrawable.
    	if(Build.VERSION.SDK_INT < 16) {
    		view.setBackgroundDrawable(drawable);
    	} else {
    		view.setBackground(drawable);
    	}
    }
    
    /**
     * 获取图片简名
     * @param name
     * @return
     */
    public static String getSimpleNameOfPic(String name) {
    	if(name == null) {
    		return null;
    	}
    	
    	// A dot at index 0 is not taken as a suffix. Only .png and .jpg are cut, at their first
    	// occurrence: "icon.png" gives "icon", "a.png.bak" gives "a", and "photo.gif" is returned
    	// unchanged.
    	if(name.indexOf(".") > 0) { //有后缀
			if(name.contains(".png")) {
				name = name.substring(0,name.indexOf(".png"));
			} else if(name.contains(".jpg")) {
				name = name.substring(0,name.indexOf(".jpg"));
			}
		}
    	
    	return name;
    }
    
    /**
     * A dvid defined in the container wins; otherwise the Config for the container's device model
     * is asked. The result is null when neither has it, or when there is no container or device.
     */
    public static DvidInfo getDvid(XmlContainer xmlContainer, String dvidId) {
        if(xmlContainer != null) {
            DvidInfo dvidInfo = xmlContainer.getDvidInfo(dvidId);
            if(dvidInfo != null) {
                return dvidInfo;
            }
        }
        
        if(xmlContainer != null && xmlContainer.getDevice() != null) {
            Config config = ConfigLoader.getConfig(xmlContainer.getDevice().getModelId());
            if(config == null) {
                return null;
            }
            
            return config.getDvid(dvidId);
        }
        
        return null;
    }
    
    public static boolean is16ASocketType(Device mDevice) {
        if(mDevice == null) {
            return false;
        }
        String product = mDevice.getProduct();
        // This is a substring test against the comma-joined text, so any model id found inside
        // that text matches, as does the product code "040".
        if("ttuzor,hajkbn,yzpvhl".contains(mDevice.getModelId()) || "040".equals(product)) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 给图片着色
     * @param src
     * @param colorStateList
     * @return
     */
    public static Drawable tintDrawable(Drawable src, ColorStateList colorStateList) { 
            // The drawable is wrapped before tinting and the wrapper is returned, so callers must
            // use the returned drawable rather than the one passed in.
            DrawableCompat.setTintList(src = DrawableCompat.wrap(src), colorStateList);
            return src;
    }
    
    public static void setDrawableByTint(ImageView imageView, ColorStateList colorStateList) {
        Drawable src = imageView.getDrawable();
        if(src == null) {
            return;
        }
        
        src = tintDrawable(src, colorStateList);
        imageView.setImageDrawable(src);
    }
    
    public static void setBackgroundByTint(View view, ColorStateList colorStateList) {
        // Below API 21 the background drawable is wrapped, tinted and set back, and a view without
        // a background is left alone; from 21 on the view's background tint list is set directly.
        if(Build.VERSION.SDK_INT < 21) {
            Drawable src = view.getBackground();
            if(src == null) {
                return;
            }
            src = tintDrawable(src, colorStateList);
            setBackgroundCompatible(view, src);
        } else {
            view.setBackgroundTintList((colorStateList));
        }
    }

}
