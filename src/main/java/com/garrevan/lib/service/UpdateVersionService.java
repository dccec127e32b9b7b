/*
 * Checks a server for a newer app version and offers an upgrade dialog. checkUpdate runs isUpdate
 * on a new thread, which fetches version info through HttpUtil and posts code 9002 with the result
 * through BaseHandler. showUpdateVersionDialog reads the mResultVersion that isUpdate stored, so
 * it shows nothing until a fetch has set a value.
 */
package com.garrevan.lib.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.R;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.lib.domain.MTalkResultVersion;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.lib.util.HttpUtil;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;

public class UpdateVersionService{

	private CloudDialog normalDialog;//版本更新提示框
	private MTalkResultVersion mResultVersion = null;//获取到的服务器上的版本信息
	private String checkUrl;//检测版本更新的URL
	private Context context;

	Runnable runnable = new Runnable() {
		public void run() {
			isUpdate(checkUrl);
		}
	};

	public UpdateVersionService(Context context,String checkUrl){
		this.context=context;
		this.checkUrl=checkUrl;
	}

	/**
	 * 检查是否需要更新
	 * */
	public void checkUpdate(){
		Thread t = new Thread(runnable, "UpdateVersion");
		t.start();
	}

	/**
	 * 弹出版本更新提示框
	 * */

	public void showUpdateVersionDialog() {
		// Does nothing without version info, while the current dialog is still showing, or before
		// the app reports it is ready.
		if (mResultVersion!=null && (normalDialog==null || !normalDialog.isShowing())) {
			if(CloudWindowApp.appReady){
				normalDialog = DialogUtil.createDialog(context, 1);
				normalDialog.setTitle(R.string.app_upgrade_dialog_title);
				normalDialog.setContent(context.getString(R.string.app_upgrade_content,mResultVersion.getVersion(),mResultVersion.getNote()));
				normalDialog.show();
				/** 强制更新 */
				if(mResultVersion.getForce()==1){
					normalDialog.setCancelable(false);
					normalDialog.hideNegativeButton();
				}
				normalDialog.setPositiveButton(context.getString(R.string.update), new CloudDialog.DialogCallback() {
					@Override
					public void perform() {
						normalDialog.dismiss();
						// With a network, UpdateService is started with the download URL. A forced
						// update then swaps normalDialog for a non-cancelable progress dialog.
						// Without a network, only a toast is shown and the prompt stays dismissed.
						if (NetworkUtil.isNetworkAvailable(context)) {
							Intent updateinte=new Intent(context, UpdateService.class);
							updateinte.putExtra("update_url", mResultVersion.getUrl());
							context.startService(updateinte);
							if(mResultVersion.getForce()==1){
								normalDialog = DialogUtil.getpProcessDialog(context);
								normalDialog.hideTitle();
								normalDialog.setContent(context.getString(R.string.app_updating));
								normalDialog.setCancelable(false);
								normalDialog.show();
							}
						} else {
							Util.showToast(R.string.tip_network_unavailable);
						}
					}
				});
				normalDialog.setNegativeButton(context.getString(R.string.app_upgrade_update_later), new CloudDialog.DialogCallback() {
					@Override
					public void perform() {
						normalDialog.dismiss();
					}
				});
			}
		}
	}



	/**
	 * 获取服务器的版本信息
	 * */
	public void isUpdate(String checkUrl) {
		try {
			// On failure mResultVersion keeps its previous value, null on the first call, and code
			// 9002 is still sent with it.
			mResultVersion = HttpUtil.getLatestVersionInfo(checkUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		BaseHandler.sendMsg(9002,mResultVersion);
	}

	/**
	 * 取得版本号.
	 * 
	 * @return 版本号
	 */
	public int getVersionCode(Context context) {
		// Stays 0 if the package name is not found.
		int versionCode = 0;
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}
	
	public void closeDialog(){
		// Dismisses whichever dialog normalDialog holds now, which after a forced update is the
		// progress dialog.
		if(normalDialog!=null && normalDialog.isShowing()){
			normalDialog.dismiss();
		}
	}
}
