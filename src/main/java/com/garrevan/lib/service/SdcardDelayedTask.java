package com.garrevan.lib.service;

import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.lib.R;
import com.garrevan.view.util.ViewGlobal;

import java.util.concurrent.TimeUnit;

/**
 * SD卡可用时，延时执行请求
 */
public class SdcardDelayedTask {
    private static String logTag;
    static {
        logTag = "a";
    }
    
    /**
     * SD卡可用时，延时200毫秒执行请求
     * 
     * @param key
     *            key
     * @param value
     *            value
     * @return SD卡不可用时返回false
     */
    public static boolean runDelayed(final String key, final String value) {
        // When the SD card cannot be initialised, nothing is scheduled.
        if (!FileUtil.initSdcard()) {
            Log.i(logTag, Global.context.getResources().getString(R.string.tip_sdcard_not_exists));
            return false;
        }
        // The request runs 200 ms later on another thread, so it may still be pending when this
        // returns true.
        ThreadManagerHolder.getThreadManager().getDelayedExecutor(200L, TimeUnit.MILLISECONDS).execute(new Runnable() {
            
            @Override
            public void run() {
                ServiceRequests.requestPair(key, value);
            }
            
        });
        
        // Set at once, before the delayed request has run.
        ViewGlobal.viewAction = CloudMessageSender.getInstance();
        
        return true;
    }
    
}
