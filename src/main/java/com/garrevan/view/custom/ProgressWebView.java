/*
 * Wraps a WebView with a thin progress bar laid over its content: a chrome client shows and fills
 * the bar while a page loads and hides it at 100, and scroll and focus callbacks move the bar so
 * it stays in view. Navigation to a different host is handed to an outside viewer through an
 * ACTION_VIEW intent. Geolocation requests are answered through an allow/cancel dialog. The bar is
 * a child view placed with AbsoluteLayout parameters, so any bar passed in must carry that
 * parameter type or the casts in the scroll and focus callbacks fail.
 */
package com.garrevan.view.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;

import com.garrevan.base.util.Util;

public class ProgressWebView extends WebView {

	private android.widget.ProgressBar progressbar;
	private Context context;

	public ProgressWebView(Context context, AttributeSet attrs) {
		this(context, attrs, null);
	}

	public ProgressWebView(Context context, AttributeSet attrs,
							android.widget.ProgressBar progressbar) {
		super(context, attrs);
		this.context = context;
		// 加载进度条
		if (progressbar == null) {
			// The default bar spans the full width, is 2 dp tall and sits at the content origin;
			// it stays hidden until the first progress report below 100.
			this.progressbar = new android.widget.ProgressBar(context, null,
					android.R.attr.progressBarStyleHorizontal);
			this.progressbar.setLayoutParams(new AbsoluteLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, Util.dp2px(context, 2), 0, 0));
		} else {
			this.progressbar = progressbar;
		}

		addView(this.progressbar);
		this.progressbar.setVisibility(View.GONE);
		setWebChromeClient(new MyWebChromeClient());

		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A page of another host opens in the browser, away from the page's script bridge.
				if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(String.valueOf(view.getUrl())).getHost())) {
					// Returning false lets this WebView load the URL itself; returning true below
					// tells it the load was handled elsewhere.
					return false;
				}
				getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				return true;
			}
		});
	}

	/**
	 * 自定义进度条
	 * 
	 * @param progressbar
	 */
	public void setProgressView(android.widget.ProgressBar progressbar) {
		// A null bar is ignored and the current one is kept; a new bar starts hidden, like the
		// default one.
		if (progressbar != null) {
			removeView(this.progressbar);
			addView(progressbar);
			this.progressbar = progressbar;
			this.progressbar.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) this.progressbar
				.getLayoutParams();
		// AbsoluteLayout positions are in content coordinates, so the bar moves by the scroll
		// delta to stay pinned to the visible area, e.g. scrolling t from 0 to 300 adds 300 to y.
		layout.x += l - oldl;
		layout.y += t - oldt;
		this.progressbar.setLayoutParams(layout);
		super.onScrollChanged(l, t, oldl, oldt);
	}

	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		AbsoluteLayout.LayoutParams layout = (AbsoluteLayout.LayoutParams) this.progressbar
				.getLayoutParams();
		int width = getWidth();
		int height = getHeight();
		if (width == 0) {// 未测量时使用默认宽度
			width = Util.dp2px(context, 720);
		}
		if (height == 0) {// 未测量时使用默认高度
			height = Util.dp2px(context, 1280);
		}
		// Only a WRAP_CONTENT bar is centred. With a width of 1080 and a bar width of 96, pWidth
		// is 48 and x = 540 - 48 = 492; an unmeasured bar uses 24 dp as half its size.
		if (layout.width == LayoutParams.WRAP_CONTENT) {
			int pWidth = this.progressbar.getWidth() / 2;
			if (pWidth == 0) {
				pWidth = Util.dp2px(context, 24);
			}
			layout.x = width / 2 - pWidth;
		}
		if (layout.height == LayoutParams.WRAP_CONTENT) {
			int pHeight = this.progressbar.getHeight() / 2;
			if (pHeight == 0) {
				pHeight = Util.dp2px(context, 24);
			}
			layout.y = height / 2 - pHeight;
		}
		this.progressbar.setLayoutParams(layout);

		super.onWindowFocusChanged(hasWindowFocus);
	}

	public class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// At 100 the bar hides. Any other value shows the bar if it is hidden and sets its
			// progress, e.g. 40 fills 40 of the bar's default maximum of 100.
			if (newProgress == 100) {
				progressbar.setVisibility(GONE);
			} else {
				if (progressbar.getVisibility() == GONE) {
					progressbar.setVisibility(VISIBLE);
				}
				progressbar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			// Each button and the cancel path answer the callback. The final false means the
			// choice is not kept for later requests.
			new AlertDialog.Builder(context)
					.setMessage("Allow " + origin + " to use your location?")
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Alerts and console messages are left to the default WebChromeClient handling.
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
			return super.onConsoleMessage(consoleMessage);
		}
	}
}
