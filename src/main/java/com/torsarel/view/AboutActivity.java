/*
 * Shows the about screen with the app version, a QR code for the download page and a hidden log
 * upload. Three taps on the version text within two seconds open a confirmation dialog. Confirming
 * zips the current user's log on a worker thread, uploads it and mails it, while a progress dialog
 * stays up. logSent is cleared before each send, so only the first 9050 or 9051 message afterwards
 * shows a toast, though each of them closes the progress dialog.
 */
package com.torsarel.view;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.bertsir.zbar.utils.QRUtils;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.login.UrlConstants;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;

import java.io.File;

/**
 * 关于页面
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {
	private View backImg;
	private View topBar;
	private TextView versionText;
	private TextView codeImg;
	private TextView titleText;
	private Bitmap qrBitmap;
	private String url;

	/**
	 * Cleared just before each upload starts and set by the first result message, so repeated
	 * result messages close the dialog again without toasting twice.
	 */
	private boolean logSent = false; // 日志是否已成功发出

	// 计数器
	private int clickCount = 0;
	// 上一次点击的时间
	private long lastClickTime;
	// 发送日志的弹框
	private CloudDialog dialog;

	@Override
	protected void handleOtherMsg(Message msg) {

		switch (msg.what) {
			case 9050:
				closeDialog();
				if (!logSent) {
					logSent = true;
					Util.showToast(R.string.log_send_success);
				}
				break;
			// 9051 carries its toast text in msg.obj, so that object must be a String.
			case 9051:
				closeDialog();
				if (!logSent) {
					logSent = true;
					Util.showToast((String) msg.obj);
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_about);

	}

	@Override
	protected void findViewById() {
		backImg = findViewById(R.id.back_img);
		versionText = (TextView) findViewById(R.id.about_version_txt);
		codeImg = (TextView) findViewById(R.id.about_code_img);
		titleText = (TextView) findViewById(R.id.title);
		topBar = findViewById(R.id.top);

	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(this);
		// 连续点击版本号三次，发送日志给服务器
		versionText.setOnClickListener(this);

	}

	@Override
	protected void processLogic() throws Exception {
		ImmersionBar.setTitleBar(this, topBar);
		titleText.setText(R.string.me_about_activity);
		String version = Util.getVersion(this);
		versionText.setText(getResources().getString(R.string.me_version) + version);
		url = UrlConstants.DOWNLOAD_PAGE_URL;
		if (!TextUtils.isEmpty(url)) {
			// The current time is appended as a query string, so the encoded text differs on every
			// visit. The bitmap is 200 dp square and becomes the top drawable of the text view.
			// With an empty URL no code is drawn.
			qrBitmap = QRUtils.getInstance().createQRCode(url + "?" + System.currentTimeMillis(), Util.dp2px(this, 200),
					Util.dp2px(this, 200));
			Drawable drawable = new BitmapDrawable(getResources(), qrBitmap);
			codeImg.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
			codeImg.setCompoundDrawablePadding(Util.dp2px(this, 10));
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.about_version_txt:
				onVersionClicked();
				break;
		}
	}

	@Override
	protected void initImmersionBar() {
		// Dark status bar text on the app's status bar colour, with keyboard handling enabled.
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.statusBarDarkFont(true).statusBarColor(R.color.status_bar_color).keyboardEnable(true,
				51).init();
	}

	/**
	 * 检测版本号连续点击
	 */
	private void onVersionClicked() {
		// The first tap starts a two-second window, and the third tap checks it and then resets
		// the counter whether or not it fired. Example: taps at 0, 800 and 1500 ms give 1500 <=
		// 2000 and open the dialog, while taps at 0, 1500 and 2500 ms give 2500, so nothing
		// happens and the next tap starts a new window.
		clickCount++;
		if (clickCount == 1) {
			// 第一次进入，初始化上次的点击时间
			lastClickTime = System.currentTimeMillis();
		}
		if (clickCount > 2) {
			if (System.currentTimeMillis() - lastClickTime <= 2000) {

				// 说明是连续点击，则重置
				lastClickTime = 0L;
				// 发送日志给服务器
				showSendLogDialog();
			}
			clickCount = 0;
		}
	}

	/**
	 * 发送日志对话框
	 */
	private void showSendLogDialog() {

		// Dismissing a visible dialog first keeps two confirmation dialogs from stacking when the
		// trigger fires again.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = DialogUtil.createDialog(this, 1);
		dialog.setTitle(getString(R.string.send_app_log_or_not));
		dialog.setContent(getString(R.string.send_app_log_tip));
		dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

			@Override
			public void perform() {
				// When offline, the tap only shows a toast and returns before logSent is touched
				// or the progress dialog appears.
				if (!NetworkUtil.isNetworkAvailable(Global.context)) {
					Util.showToast(R.string.tip_network_unavailable);

					return;
				}
				logSent = false;
				showDialog(getString(R.string.operating));
				// Zipping and uploading run off the UI thread. Only the failure branch posts its
				// dialog close and toast back with runOnUiThread.
				new Thread(new Runnable() {

					@Override
					public void run() {

						// The zip is built from the logged-in user's login name, so
						// UserSession.currentUser must be set by the time this thread runs.
						File logDir = Log.getLogZipFile(UserSession.currentUser.getLoginName());
						// A null zip means nothing is uploaded and no success or failure message
						// is sent. This branch therefore closes the progress dialog from
						// showDialog itself.
						if (logDir != null) {

							ServiceRequests.uploadFile(logDir, AppConfig.APP_ID);
							boolean isSendOk = Log.sendLogEmail(logDir);
							Log.d(TAG, "日志发送 ： " + isSendOk);
						} else {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									closeDialog();
									Util.showToast(getString(R.string.log_send_fail));
								}
							});
						}
					}
				}).start();
			}
		});
		dialog.show();
	}
}
