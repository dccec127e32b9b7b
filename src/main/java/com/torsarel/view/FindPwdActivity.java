/*
 * Sets a new password in the password-recovery flow. The phone number and verification token
 * arrive as intent extras and are sent with the new password through
 * ServiceRequests.requestPairTriple. While the user types, the activity filters the characters in
 * the focused field and enables the update button only when both fields have text. The reply comes
 * back in handleOtherMsg, which closes the progress dialog and either finishes or shows the
 * server's error text.
 */
package com.torsarel.view;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;

public class FindPwdActivity extends BaseActivity implements TextWatcher, View.OnClickListener {
	private View updateBtn;
	private View backImg;
	private EditText pwdInput;
	private EditText pwdAgainInput;

	private String mobilePhone;// 手机号码
	private String valCodeToken;// 验证码token

	private TextView titleText;
	private View titleBar;

	/**
	 * A log tag kept separately from the inherited TAG and used only in submitPasswordReset.
	 */
	private String TAG4 = FindPwdActivity.class.getSimpleName();

	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {
		case 1015:
			closeDialog();
			Util.showToast(R.string.tip_password_edit_success);
			finish();
			break;
		// The failure reply carries an optional error string as its payload. When the payload is
		// null the dialog closes and no toast is shown.
		case 1016:
			closeDialog();
			String errorMsg = (String) msg.obj;
			if (errorMsg != null) {
				Util.showToast(errorMsg);
			}
			break;
		default:
			break;
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_find_pwd);
	}

	@Override
	protected void findViewById() {
		updateBtn = findViewById(R.id.btn_forgot_update);
		backImg = findViewById(R.id.back_img);
		pwdInput = (EditText) findViewById(R.id.pwd_input);
		pwdAgainInput = (EditText) findViewById(R.id.pwd_again_input);
		titleText = (TextView) findViewById(R.id.title);
		titleBar = findViewById(R.id.top);
	}

	@Override
	protected void processLogic() throws Exception {
		ImmersionBar.setTitleBar(this, titleBar);
		// These extras are read after the views are bound but before any click, so the values are
		// set before submitPasswordReset can use them.
		mobilePhone = getIntent().getStringExtra("mobilePhone");
		valCodeToken = getIntent().getStringExtra("valCodeToken");
		titleText.setText(R.string.reset_pwd);
	}

	@Override
	protected void setListener() {
		updateBtn.setOnClickListener(this);
		backImg.setOnClickListener(this);
		pwdAgainInput.addTextChangedListener(this);
		pwdInput.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_forgot_update:
			submitPasswordReset();
			break;

		case R.id.back_img:
			finish();
			break;
		}
	}

	/**
	 * 重设密码
	 */
	public void submitPasswordReset() {
		if (!NetworkUtil.isNetworkAvailable(this)) {
			Util.showToast(R.string.tip_network_unavailable);
			return;
		}
		String newPwd = pwdInput.getText().toString();
		String confirmPwd = pwdAgainInput.getText().toString();

		// Starts true, and only the final branch, reached when every check passes, sets it false.
		// Any failure therefore skips the request.
		boolean pwdFlag = true;

		// The checks run in this order: either field empty, then the new password shorter than the
		// min_len_password resource, then Util.checkPassWord, then the two entries not matching.
		// Only the first failing check's toast is shown.
		if (TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
			pwdFlag = true;
			Util.showToast(R.string.pwd_not_space);
		} else if (newPwd.length() < getResources().getInteger(R.integer.min_len_password)) {
			pwdFlag = true;
			Util.showToast(R.string.error_short_limited_password);
		} else if (!Util.checkPassWord(newPwd)) {
			pwdFlag = true;
			Util.showToast(R.string.app_password_rule);
		} else if (!newPwd.equals(confirmPwd)) {
			pwdFlag = true;
			Util.showToast(R.string.error_password_2_input);
		} else {
			pwdFlag = false;
		}

		if (pwdFlag) {
			/* 密码有错误 */
			pwdInput.requestFocus();
		} else {
			showDialog(getString(R.string.tip_handle_waiting), 50, false);
			Log.i(TAG4, "找回密码账号：" + mobilePhone);
			ServiceRequests.requestPairTriple(mobilePhone, valCodeToken, newPwd);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String originalPwd = Util.getText(pwdInput);
		String confirmPwd = Util.getText(pwdAgainInput);
		if (pwdInput.hasFocus()) {
			if (!TextUtils.isEmpty(originalPwd)) {
				String filtered = Util.stringFilter(originalPwd, 1);
				if (!originalPwd.equals(filtered)) {
					pwdInput.setText(filtered);
					pwdInput.setSelection(filtered.length());
				}
			}
		} else if (pwdAgainInput.hasFocus()) {
			if (!TextUtils.isEmpty(confirmPwd)) {
				String filtered = Util.stringFilter(confirmPwd, 1);
				if (!confirmPwd.equals(filtered)) {
					pwdAgainInput.setText(filtered);
					pwdAgainInput.setSelection(filtered.length());
				}
			}
		}

		// The button state is worked out from both fields on every change, whichever field
		// changed.
		if (!TextUtils.isEmpty(originalPwd) && !TextUtils.isEmpty(confirmPwd)) {
			updateBtn.setEnabled(true);
		} else {
			updateBtn.setEnabled(false);
		}
	}

	@Override
	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.statusBarDarkFont(true).statusBarColor(R.color.status_bar_color)
				.keyboardEnable(true, 51).init();
	}

}
