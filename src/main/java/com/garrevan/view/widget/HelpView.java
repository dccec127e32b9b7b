/*
 * Activity that shows a device's local help page in a WebView. DropView starts it with a
 * "deviceId" extra. The device's folder name, found through DeviceViewManager, picks the path of
 * help.html under Constant.SOFT_PATH. The back button and the back label both close the activity.
 */
package com.garrevan.view.widget;

import android.annotation.SuppressLint;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.garrevan.view.R;
import com.garrevan.view.core.DeviceViewManager;
import com.garrevan.base.define.Constant;

public class HelpView extends BaseContainer implements View.OnClickListener {

	@SuppressLint("SdCardPath")
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.help_page);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.page_help);		
		android.webkit.WebView webView = (android.webkit.WebView) linearLayout.findViewById(R.id.help_content);
		ImageButton imageButton = (ImageButton) linearLayout.findViewById(R.id.btn_help_back);
		android.widget.TextView textView = (android.widget.TextView) linearLayout.findViewById(R.id.text_help_back);
		imageButton.setOnClickListener(this);
		textView.setOnClickListener(this);
		String deviceId = getIntent().getStringExtra("deviceId");
		String folderName = DeviceViewManager.getContainer(deviceId, true).getDevice().getFolderName();
		
		WebSettings setting = webView.getSettings();
		
		String basePath = "file://" + Constant.SOFT_PATH+"/"+folderName+"/help/help.html";
		setting.setDefaultTextEncodingName("utf-8");
		// With a WebViewClient set, links inside the help page open in this WebView rather than
		// being handed to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(basePath);
	}

	@Override
	public void onClick(View v) {
		// Both registered controls share this handler, so any click simply finishes the activity.
		this.finish();
	}

}
