/*
 * Startup check: if FileUtil.initSdcard fails, it shows a long toast and returns false without
 * loading anything. Otherwise it loads the error texts, then the product catalog for tid, and
 * returns true.
 */
package com.garrevan.lib.service;

import android.widget.Toast;

import com.garrevan.lib.R;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.FileUtil;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.ProductCatalog;
import com.garrevan.lib.util.Util;

public class AppManager {

	public static boolean init(String tid) {
		if (!FileUtil.initSdcard()) { // SD卡不存在, 提示用户插入SD卡
			Util.showToast(Global.instance().getContext(),
					R.string.tip_sdcard_not_exists,Toast.LENGTH_LONG);
			return false;
		} else {
			Errors.instance().initErrors();
			ProductCatalog.instance().initCatalog(tid);
		}
		return true;
	}
	
}
