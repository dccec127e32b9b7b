/*
 * Base activity that runs a fixed setup order on create and ties each page to app-wide state. It
 * publishes itself as the global context, calls the initViews, initData, initListeners and
 * processLogic3 hooks, and then registers a handler that forwards messages to handleMessage.
 * Resuming restarts cloud polling and reconnects devices once push is ready. Stopping while the
 * app is not in the foreground switches the cloud service to foreground mode, and destroying the
 * activity dismisses the dialog and unregisters the handler.
 */
package com.garrevan.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.service.DeviceManager;

public class MainActivity extends Activity  {

	protected static String logTag = "MainActivity";
	protected static Context appContext;

	protected Bundle savedState;
	/** Inflater to convert xml to view. */
	public LayoutInflater inflater;
	/**
	 * 进度对话框.
	 */
	protected CloudDialog loadingDialog = null;
	
	/**
	 * Overriding dispatchMessage sends every message straight to handleMessage and skips Handler's
	 * default dispatch.
	 */
	protected BaseHandler handler = new BaseHandler(){
		@Override
		public void dispatchMessage(Message msg) {
			MainActivity.this.handleMessage(msg);
		}
	};

	public void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	protected void handleMessage(Message msg) {
	}


	/** {@inheritDoc} */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedState = savedInstanceState;
		appContext = this;
		Global.context = this;
		inflater = LayoutInflater.from(this);
		initialize();
		addHandler();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on each resume, since another activity may have replaced it in the meantime.
		Global.context = this;
		CloudWindowApp.cloudService.startPolling();
		if(CloudWindowApp.pushReady)
			DeviceManager.getInstance().reconnectOnlineDevices();
	}

	/**
	 * Views come first, then data, then listeners; an exception from processLogic3 is logged and
	 * creation goes on, while exceptions from the other hooks are not caught here.
	 */
	private void initialize() {
		initViews();
		initData();
		initListeners();
		try {
			processLogic3();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(logTag, "processLogic()出现了异常 "+e.getMessage());
		}
	}

	protected void processLogic3() throws Exception{
	}

	protected void initViews(){
	}

	protected void initData(){
	}

	protected void initListeners(){
	}

	protected void addHandler(){
		handler.addSelf(handler);
	}


	/**
	 * Drops all pending messages and callbacks before unregistering, so nothing queued reaches
	 * this destroyed activity.
	 */
	protected void removeHandler(){
		handler.removeCallbacksAndMessages(null);
		handler.removeSelf(handler);
	}


	/** {@inheritDoc} */
	@Override
	protected void onStop() {
		super.onStop();
		if(!Util.isRunningForeground(this)){
			CloudWindowApp.cloudService.setForeground(true);
		}
	}


	@Override
	protected void onDestroy()
	{
		dismissLoadingDialog();
		super.onDestroy();
		removeHandler();
	}
}
