/*
 * Keeps static screen metrics and maps device ids to their XML containers, with helpers for
 * devices that have a SmartBar. Width and height are filled lazily on first read: if the global
 * context is an Activity, init reads the display metrics and the status bar height, otherwise the
 * 720 by 1280 defaults are used. Status height is only set by init, so it reads 0 until init has
 * run. clearAll drops every device's containers and roots so their pages can be rebuilt.
 */
package com.garrevan.lib.service;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.garrevan.lib.domain.Device;
import com.garrevan.lib.util.Global;
import com.garrevan.base.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public class ViewManager {
	
	public final static String TAG = ViewManager.class.getSimpleName();
	
	public static final int WIDTH = 720;
	public static final int HEIGHT = 1280;
	public static final int STATUS_HEIGHT = 46;
	
	private static int screenWidth = 0;
	private static int screenHeight = 0;
	
	private static int statusHeight = 0;
	
	/**
	 * 根据id获取容器
	 * @param id  id如果是以_main_开头则取mainContainer,如果是以_virtual_开头也是取mainContainer
	 * 如果不是，则取previewContainer
	 * @return xml容器XmlContainer
	 */
	public static XmlContainer getXmlContainer(String id){
		XmlContainer result = null;
		if(id != null){
			// The full id is looked up first; the virtual lookup is only tried when that fails and
			// the id has the "_virtual_" prefix.
			Device device = DeviceManager.instance().getDevice(id);
			if(device == null){
				if(id.startsWith("_virtual_")){
					device = DeviceManager.instance().getVirtualDevice(id);
				}
				if(device == null){
					return result;
				}
			}

			// "_main_x" and "_virtual_x" both give the main container; a bare "x" gives the
			// preview container.
			result = id.startsWith("_main_") ? device.getMainContainer() : (id.startsWith("_virtual_") ? device.getMainContainer() : device.getPreviewContainer());
		}
		return result;
	}
	
	/**
	 * 获取statusHeight
	 * @return int statusHeight
	 */
	public static int getStatusHeight(){
		return statusHeight;
	}
	
	private static int initStatusHeight() {
		int statusHeight = 0; 
	    try{ 
		    // Reads the internal resource id of the status bar height by reflection, then converts
		    // it to pixels through the context; any failure leaves 0.
		    Class<?> c = Class.forName("com.android.internal.R$dimen"); 
		    Object o = c.newInstance(); 
		    Field field = c.getField("status_bar_height"); 
		    int x = Integer.parseInt(field.get(o).toString()); 
		    statusHeight = Global.instance().getContext().getResources().getDimensionPixelSize(x); 
		}catch(Exception e){ 
			e.printStackTrace();
		} 
		return statusHeight; 
	}
	
	/**
	 * 获取屏幕宽度
	 * @return screen width
	 */
	public static int getScreenWidth(){
		// Zero means not yet initialised; outside an Activity only the width is defaulted here,
		// the height waits for its own getter.
		if(screenWidth == 0){
			if(Global.instance().getContext() instanceof Activity){
				init((Activity)Global.instance().getContext());
			}else{
				screenWidth = WIDTH;
			}
		}
		return screenWidth;
	}
	
	public static int getScreenHeight(){
		if(screenHeight == 0){
			if(Global.instance().getContext() instanceof Activity){
				init((Activity)Global.instance().getContext());
			}else{
				screenHeight  = HEIGHT;
			}
		}
		return screenHeight;
	}

	/**
	 * 初始化屏幕宽高
	 * @param activity
	 */
	public static void init(Activity activity){
		WindowManager manager = activity.getWindowManager();
		DisplayMetrics outMetrics = new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
		screenHeight = outMetrics.heightPixels;
		statusHeight = initStatusHeight();
		Log.i(TAG, "init screen params");
		// Only the width is checked; when it is 0 all three values fall back to 720, 1280 and 46
		// together.
		if(screenWidth == 0){
			//无法获取屏幕宽高时，取默认值
			screenWidth = WIDTH;
			screenHeight = HEIGHT;
			statusHeight = STATUS_HEIGHT;
		}
	}
	
	/**
	 * 移除所有设备容器
	 */
	public static void clearAll(){
		List<Device> list = DeviceManager.instance().getDeviceList();
		// The device objects stay registered; only their container, root and upgrade message
		// references are dropped.
		for(Device device : list){
			device.setPreviewContainer(null);
			device.setMainContainer(null);
			device.setMainRoot(null);
			device.setPreviewRoot(null);
			device.setUpgradeMsg(null);
		}
	}
	
	/**
	 * 判断设备是否是带SmartBar的设备
	 * @return 如果是，则返回true。反之，返回false
	 */
	public static boolean hasSmartBar() {
		boolean result = false;
        try {
            // The static method exists only on some builds; when the call fails the device name
            // decides: "mx2" gives true, anything else false.
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            Log.i(TAG, "Build.hasSmartBar() 反射成功");
            result = ((Boolean)method.invoke(null)).booleanValue();
            return result;
        }catch(Exception e){ 
        	if(Build.DEVICE.equals("mx2")){
                result = true;
            }else if(Build.DEVICE.equals("mx") 
            	   || Build.DEVICE.equals("m9")){
                result = false;
            }
        }
		return result;
	}
	
	/**
     * 隐藏魅族smartBar
     * 
     * @param view
     */
    public static void hide(View view) {
        // Nothing happens unless hasSmartBar reports true; reflection errors are printed and
        // swallowed.
        if (hasSmartBar()) {
            try {
                Method method = View.class.getMethod("setSystemUiVisibility",int.class);
                Field field = View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");
                Object key = null;
                try {
                    // If this read throws, key stays null and the invoke below is still attempted
                    // inside the outer handler.
                    key = field.get(0);
                } catch (Exception e) {
                    // 读取失败时保持为null
                }
                method.invoke(view, key);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
