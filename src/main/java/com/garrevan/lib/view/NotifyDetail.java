/*
 * Activity that shows the detail of an OfficialInfo passed as the "notify" intent extra. It shows
 * the title and time and sets up a JavaScript-enabled WebView. Type 1 starts an OfficialNormalTask
 * with the message id; type 2 loads the item's URL directly. handleMsg fills the page when message
 * 9010 arrives with an OfficialNormalInfo.
 */
package com.garrevan.lib.view;

import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.garrevan.lib.R;
import com.garrevan.lib.domain.OfficialInfo;
import com.garrevan.lib.domain.OfficialNormalInfo;
import com.garrevan.lib.task.OfficialNormalTask;

public class NotifyDetail extends BaseActivity {
	private TextView titleTxt;
	private TextView timeTxt;
	private WebView detailWeb;
	private OfficialInfo notifyInfo;
	/**
	 * Copied from notifyInfo; any value other than 1 or 2 leaves the WebView empty.
	 */
	private int type;
	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case 9010:
			// A null payload is ignored and leaves the current page unchanged.
			if(msg.obj != null){
				OfficialNormalInfo item = (OfficialNormalInfo) msg.obj;
				refreshWebView(item);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.notify_detail);
	}

	@Override
	protected void findViewById() {
		titleTxt = (TextView) findViewById(R.id.notify_detail_title_txt);
		timeTxt = (TextView) findViewById(R.id.notify_detail_time_txt);
		detailWeb = (WebView) findViewById(R.id.notify_detail_web);
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() throws Exception {
		// When the extra is absent, every view stays empty and nothing is loaded.
		notifyInfo = (OfficialInfo) getIntent().getSerializableExtra("notify");
		if(notifyInfo != null){
			titleTxt.setText(notifyInfo.getTitle());
			timeTxt.setText(notifyInfo.getTime());
			type = notifyInfo.getType();
			detailWeb.getSettings().setJavaScriptEnabled(true);
			detailWeb.getSettings().setDefaultTextEncodingName("UTF-8");
			detailWeb.setWebViewClient(new WebViewClient(){
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Loading the URL in this view and returning true keeps followed links inside
					// the WebView.
					view.loadUrl(url);
					return true;
				}
			});
			// 1: 正文由接口获取; 2: 直接加载链接
			if(type == 1){
				// The body is not shown until a 9010 message with its content reaches handleMsg.
				new OfficialNormalTask().execute(notifyInfo.getMsgId());
			}else if(type == 2){
				detailWeb.loadUrl(notifyInfo.getUrl());
			}
		}
	}
	
	

	private void refreshWebView(OfficialNormalInfo item) {
		titleTxt.setText(item.getTitle());
		timeTxt.setText(item.getTime());
		// The HTML string is rendered with a null base URL, and the title and time are replaced
		// with the fetched values.
		detailWeb.loadDataWithBaseURL(null, item.getContent(), "text/html", "UTF-8", null);
	}
}
