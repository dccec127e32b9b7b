/*
 * Binds a phone number: the user enters the number and a verification code, and both go out
 * through ServiceRequests, with results coming back as messages to handleOtherMsg. A successful
 * code send disables the send control and starts a 60-second countdown; a failed send resets it to
 * a resend state. The bind button stays enabled only while both fields hold text. The countdown is
 * cancelled when the screen is destroyed.
 */
package com.torsarel.view;

import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.request.tools.ValCodeSendRequest;
import com.garrevan.lib.service.ServiceRequests;

public class BindPhoneActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
	private EditText phoneEdit;
	private EditText valCodeEdit;
	private View bindButton;
	private TextView titleView2;
	private View backButton;
	private View topBar;
	private TextView sendValCodeView;
	private ValCodeTimer valCodeTimer;
	private String phone;
	private String valCode;

	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {
			// Code sent: the send control stays disabled until ValCodeTimer.onFinish re-enables
			// it.
			case 1028:
				closeDialog();
				Util.showToast(R.string.valcode_has_sent);
				if (valCodeTimer != null) {
					sendValCodeView.setEnabled(false);
					valCodeTimer.start();
				}
				break;
			// Send failed: the countdown stops and the control resets so the user can retry at
			// once; a toast appears only when the message carries text.
			case 1027:
				closeDialog();
				if (valCodeTimer != null) {
					valCodeTimer.cancel();
				}
				sendValCodeView.setText(R.string.resend);
				sendValCodeView.setEnabled(true);
				String valCodeErrMsg = (String) msg.obj;
				if (valCodeErrMsg != null)
					Util.showToast(valCodeErrMsg);
				break;
			case 2099:
				closeDialog();
				Util.showToast(R.string.bind_phone_success);
				finish();
				break;
			// A failed bind also closes the screen after showing the returned text.
			case 2100:
				closeDialog();
				Util.showToast((String)msg.obj);
				finish();
				break;
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_bind_phone);

	}

	@Override
	protected void findViewById() {
		backButton = findViewById(R.id.back_img);
		phoneEdit = (EditText) findViewById(R.id.nick_edit);
		valCodeEdit = (EditText) findViewById(R.id.valcode_edit);
		bindButton = findViewById(R.id.bind_btn);
		titleView2 = (TextView) findViewById(R.id.title);
		topBar = findViewById(R.id.top);
		sendValCodeView = (TextView) findViewById(R.id.tv_send_valcode);

	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
		valCodeEdit.addTextChangedListener(this);
		phoneEdit.addTextChangedListener(this);
		sendValCodeView.setOnClickListener(this);

	}

	@Override
	protected void processLogic() throws Exception {
		ImmersionBar.setTitleBar(this, topBar);
		// Seeds phone from the launching intent; bind and send both overwrite it from the input
		// field.
		phone = getIntent().getStringExtra("mobilePhone");
		titleView2.setText(R.string.reg_finish);
		// 60 000 ms with the default 1 000 ms interval, so the label updates about once a second
		// for a minute.
		valCodeTimer = new ValCodeTimer(60 * 1000);

	}

	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.bind_btn:
				// Checks run in order: network, then phone, then code. The first failure shows its
				// toast and stops, so no request is sent.
				if (!NetworkUtil.isNetworkAvailable(this)) {
					Util.showToast(R.string.tip_network_unavailable);
					return;
				}
				phone = Util.getText(phoneEdit);
				if (TextUtils.isEmpty(phone)) {
					Util.showToast(R.string.tip_input_phone);
					break;
				}

				valCode = Util.getText(valCodeEdit);
				if (TextUtils.isEmpty(valCode)) {
					Util.showToast(R.string.tip_input_valcode);
					break;
				}
				showDialog(getString(R.string.tip_wait));
				ServiceRequests.requestDeviceSet(phone, valCode);
				
				break;
			case R.id.tv_send_valcode :
				sendValCode();
				break;
		}

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs after every edit in either field, e.g. phone filled and code empty keeps the button
		// disabled.
		if (TextUtils.isEmpty(Util.getText(valCodeEdit)) || TextUtils.isEmpty(Util.getText(phoneEdit))) {
			bindButton.setEnabled(false);
		} else {
			bindButton.setEnabled(true);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.statusBarDarkFont(true).statusBarColor(R.color.status_bar_color).keyboardEnable(true, 51).init();
	}

	private void sendValCode() {
		hideKeyboard();
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Util.showToast(R.string.tip_network_unavailable);
			return;
		}
		phone = Util.getText(phoneEdit);

		// An empty number returns with no toast, unlike the bind path.
		if (TextUtils.isEmpty(phone)) {
			return;
		}

		// The outcome returns as the send-success or send-failure message handled in
		// handleOtherMsg.
		ServiceRequests.requestValCodeSend(phone, ValCodeSendRequest.ValCodeType.BIND_PHONE);

	}

	private class ValCodeTimer extends CountDownTimer {
		public ValCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public ValCodeTimer(long millisInFuture) {
			this(millisInFuture, 1000);
		}

		@Override
		public void onFinish() {
			sendValCodeView.setText(R.string.resend);
			sendValCodeView.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String formatTemplate = getString(R.string.after_second_reget_valcode);
			// Whole seconds left, truncated: 59 500 ms shows 59.
			sendValCodeView.setText(String.format(formatTemplate, millisUntilFinished / 1000));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending onTick and onFinish calls, which would otherwise set text on a
		// destroyed screen.
		if (valCodeTimer != null) {
			valCodeTimer.cancel();
		}
	}

}
