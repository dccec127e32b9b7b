package com.garrevan.lib.core;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.RootActivity;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Constant;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.R;
import com.garrevan.lib.message.channel.OtaStatusMessage;
import com.garrevan.lib.service.ProductCatalog;
import com.garrevan.lib.util.SessionCache;
import com.garrevan.view.core.DeviceViewManager;

public class BaseActivity extends RootActivity {

	protected static String TAG = "BaseActivity";
	protected TextView titleView;
	protected boolean exitOnBackground = true;

	@Override
	protected void handleRootMsg(Message msg) {
		switch (msg.what) {
			case 1007:
			case 1010:
			case 1011:
				if (SessionCache.reloginInProgress) {
					closeDialog();
				}
				handleOtherMsg(msg);
				break;
			case 9009:
				OtaStatusMessage notify = (OtaStatusMessage) msg.obj;
				if (notify != null && Global.curDid != null && Global.curDid.equals(notify.getFrom())) {
					this.closeDialog();
					exit();
				} else {
					handleOtherMsg(msg);
				}
				break;
			default:
				handleOtherMsg(msg);
				break;
		}
	}
	
	protected void handleExtraMsg(Message msg) {
		
	}
	
	protected void handleOtherMsg(Message msg) {
		
	}
    
    @Override
    protected void onResume() {
    	super.onResume();
    	if (!CloudWindowApp.appReady) {
    		CloudWindowApp.cloudService.startPolling();
    		if(Global.sNeedInstallNewVersion){
    			Global.sNeedInstallNewVersion = false;
    			BaseHandler.sendMsg(1044);
            }
    	}
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	if(exitOnBackground) {
    		if(!Util.isRunningForeground(this)){
        		CloudWindowApp.cloudService.setForeground(true);
    		}
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
    		// 从保存的状态重建时重新初始化
    		Log.i(TAG, "onCreate reInit");
    		if (ProductCatalog.getInstance().catalogId == null) {
    			Constant.CURRENT_CATALOG_ID = AppConfig.CATALOG_ID;
    		}
    		DeviceViewManager.initScreenParams(this);
    	}
    	super.onCreate(savedInstanceState);
    }

	public void back(View v) {
		finish();
	}
	
	@Override
	protected void findViewById() {
		super.findViewById();
		titleView = (TextView) findViewById(R.id.title);
	}

	@Override
	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.fitsSystemWindows(true).statusBarColor(R.color.bg_title).init();
	}
    
}
