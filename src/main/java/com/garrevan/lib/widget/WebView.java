/*
 * Wraps a ProgressWebView and picks what it loads from its properties: a local help file in the
 * device folder, a configured URL, or a search URL built from a prefix and text. show() sets up
 * the web settings and registers a JavaScript bridge named "menuJs". Page scripts use it to load
 * cloud recipes, send menu and exec commands for a device, close the page, show toasts and post a
 * div id. The key listener reads that div id, so Back calls the page's mobileBack once before it
 * falls back to history navigation.
 */
package com.garrevan.lib.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.widget.ProgressBar;

import com.garrevan.lib.R;
import com.garrevan.lib.action.DvidInfo;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.MenuManager;
import com.garrevan.lib.util.Constant;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.ParserUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.lib.view.BaseActivity;
import com.garrevan.lib.widget.custom.ProgressWebView;

@SuppressLint("SetJavaScriptEnabled")
public class WebView extends BaseView {
	
	private static final String TAG = WebView.class.getSimpleName();
	/** Searches the text when no address is given. */
	private static final String SEARCH_URL = "https://m.baidu.com/ssid=0/from=0/bd_page_type=1/uid=0/s?tn_1=middle&tn_2=middle&ct_2=%E6%90%9CWap&word=";
	/**
	 * Resolved through explainVariable each time and placed between the search base and the typed
	 * text.
	 */
	private String searchPre;// 搜索引擎
	private String url; // 所需加载的url
	/**
	 * Holds an expression that each bridge call resolves to the real device id; if it is null,
	 * commands are only logged.
	 */
	private String did; // 传入设备id,用于json给设备下发命令
	private ProgressBar progressbar;
	/**
	 * When non-null, show() loads an offline help file instead of any URL.
	 */
	private String fileName;
	/**
	 * 菜谱分类id eg:营养分类12345
	 */
	private String divId = null;

	/**
	 * The context is cast to Activity. view is assigned inside runOnUiThread, so if this
	 * constructor runs off the UI thread, view may still be null when it returns.
	 */
	@SuppressWarnings("deprecation")
	public WebView(final Context context) {
		super(context);
		((Activity) context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				progressbar = new ProgressBar(context, null,
						android.R.attr.progressBarStyle);
				progressbar.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				progressbar.setIndeterminateDrawable(context.getResources()
						.getDrawable(R.anim.progress));
				progressbar.requestLayout();
				view = new ProgressWebView(context, null, progressbar);

			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
    public void setText(String text, boolean link) {
        super.setText(text, link);

		// Builds base + prefix + text. For example, an empty url, prefix "p" and text "abc" load
		// SEARCH_URL + "p" + "abc". A null prefix adds nothing.
		String tmpPre = ParserUtil.explainVariable(xmlContainer, searchPre);
		String tmpUrl = ParserUtil.explainVariable(xmlContainer, url);
		if (TextUtils.isEmpty(tmpUrl)) {
			tmpUrl = SEARCH_URL;
		}
		android.webkit.WebView v = (android.webkit.WebView) view;
		v.loadUrl(tmpUrl + (tmpPre == null ? "" : tmpPre) + text);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void show() {
		super.show();
		// The current page's window resizes for the soft keyboard and starts with the keyboard
		// hidden.
		android.webkit.WebView v = (android.webkit.WebView) view;
		((BaseActivity)Global.instance().getCurrentPage()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		v.getSettings().setUseWideViewPort(false);
		v.getSettings().setJavaScriptEnabled(true);
		v.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		v.getSettings().setLoadWithOverviewMode(true);
		// The bridge is registered before any loadUrl below, so the first page can already call
		// menuJs.
		v.addJavascriptInterface(new MenuJsInterface(), "menuJs");
		v.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		v.getSettings().setDomStorageEnabled(true);
		v.getSettings().setGeolocationEnabled(true);
		v.requestFocus();

		String tmp = ParserUtil.explainVariable(xmlContainer, url);

		if (fileName != null) {// 本地 加载离线文件
			Device device = DeviceManager.instance().getDevice(xmlContainer.getRealDeviceId());
			if (device == null) {//设备列表离线文件加载，device可能为null
				return;
			}
			tmp = Constant.SOFT_PATH + "/" + device.getFolderName() + "/help/" + fileName;
			tmp = "file://" + tmp;
			v.loadUrl(tmp);
		} else {
			if (TextUtils.isEmpty(tmp)) {
				tmp = SEARCH_URL;
				// Replaced with an empty string so that "null" is not appended to the search URL.
				if (text == null) {
					text = "";
				}
				String tmpPre = ParserUtil.explainVariable(xmlContainer,
						searchPre);

				String tmp3 = tmp + (tmpPre == null ? "" : tmpPre) + text;

				v.loadUrl(tmp3);
			} else { // 网络加载
				Log.i(TAG, "url=" + tmp);
				// Only this branch installs the key listener, so mobileBack and history handling
				// on Back apply only to pages loaded from a configured URL.
				v.loadUrl(tmp);
				// 按键监听
				v.setOnKeyListener(new WebKeyListener(v));
			}
		}
	}

	/**
	 * js交互接口,方法供js调用
	 */
	private class MenuJsInterface {

		public MenuJsInterface() {
		}

		/**
		 * 加载菜谱模板
		 * 
		 * @param actId
		 *            云菜谱参数
		 */
		@JavascriptInterface
		public boolean loadMenu(String actId, String actsid, String zipMd5) {
			Log.i(TAG, "cloud menu:loadMenu");
			// Returning true means the load was refused because of device state. Returning false
			// means the load was requested, or that no device was found.
			boolean isFunctionalPlace = false;
			Device device = DeviceManager.instance().getDevice(
					WebView.this.xmlContainer.getRealDeviceId());
            if (device == null) {//设备列表离线文件加载，device可能为null
                return isFunctionalPlace;
            }
			// For devices whose type starts with either prefix, a dvid "7" value of "1" stops the
			// recipe from loading.
			if(device.getType().startsWith("101GLZ024M") || device.getType().startsWith("101GLZ024G")){
				DvidInfo dvidInfo = Util.getDvid(WebView.this.xmlContainer, "7");
				if (dvidInfo != null) {
					if(dvidInfo.getValue().equals("1")){//洗衣机在泡泡烘干，内胆自洁等功能状态下不允许下发菜谱
						isFunctionalPlace = true;
						return isFunctionalPlace;
					}
				}
			}

			// Loads the recipe into this same web view.
			MenuManager.instance().load(actId, (android.webkit.WebView) view, actsid, zipMd5);
			return isFunctionalPlace;
		}

		/**
		 * 发送menu命令到服务器
		 */
		@JavascriptInterface
		public void transmitMenuCmd(String obj) {
			Log.i(TAG, "cloud menu:transmitMenuCmd");
			if (did != null) {
				String realDeviceId = ParserUtil.explainVariable(xmlContainer,
						did);
				MenuManager.instance().sendMenuJson(obj, realDeviceId);
			} else {
				Log.e(TAG, "device id is null, menu can not execute");
			}
		}

		/**
		 * 发送exec命令到服务器
		 * 
		 */
		@JavascriptInterface
		public void execMenuCmd(String actId, String unitId, String execId,
				String pathId) {
			Log.i(TAG, "cloud menu:execMenuCmd");
			if (did != null) {
				String realDeviceId = ParserUtil.explainVariable(xmlContainer,
						did);
				MenuManager.instance().sendExecCmd(realDeviceId, pathId);
			} else {
				Log.e(TAG, "device id is null, menu can not execute");
			}
			
			// Clearing the load-success flag lets WebKeyListener navigate history on Back again.
			if("0".equals(pathId)){
				MenuManager.instance().setLoadSuccess(false);
			}
		}

		/**
		 * 关闭菜谱网页
		 */
		@JavascriptInterface
		public void closeMenuWeb() {
			((BaseActivity) Global.instance().getCurrentPage()).exit();
		}

		/**
		 * 弹出Toast
		 * 
		 * @param msg
		 *            显示的消息
		 * @param isLong
		 *            是否长时间显示(0:短时间，1：长时间)
		 */
		@JavascriptInterface
		public void showToast(String msg, int isLong) {
			// Any value other than 0 or 1 shows nothing.
			switch (isLong) {
			case 0:
				Util.showToast(msg);
				break;
			case 1:
				Util.showLongToast(msg);
				break;
			default:
				break;
			}
		}

		/**
		 * 传递mobileBack的divId
		 */
		@JavascriptInterface
		public void postDivId(String divId) {
			// Kept until the next Back key press consumes it.
			WebView.this.divId = divId;
		}
	}

	/**
	 * 菜谱web按住监听
	 */
	private class WebKeyListener implements android.view.View.OnKeyListener {
		private android.webkit.WebView web;

		public WebKeyListener(android.webkit.WebView web) {
			this.web = web;
		}

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 是否触发按键为back键
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				// A pending div id takes priority: Back calls mobileBack with it once, then clears
				// it so the next Back press uses history.
				if (keyCode == KeyEvent.KEYCODE_BACK && (web != null)
						&& divId != null) {
					web.loadUrl("javascript:mobileBack('" + divId + "')");
					divId = null;
					return true;
				} else if ((keyCode == KeyEvent.KEYCODE_BACK)
						&& web.canGoBack() && divId == null) {

					// 云菜谱下发成功后, 返回键不返回上级菜谱
					if (MenuManager.instance().isLoadSuccess()) {
						Log.i(TAG, "云菜谱菜单已下发，禁止back返回");
						return true;
					}
					web.goBack();
					return true;
				}
			}
			// Returning false lets other handlers process the key, for example Back when there is
			// no history.
			return false;
		}
	}
}
