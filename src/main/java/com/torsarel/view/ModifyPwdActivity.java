/*
 * Changes the signed-in user's password, or sets one for an account without one, depending on
 * Global.user.hasPassword(). processLogic picks the title and hides the old-password row when
 * there is no password. A shared text watcher filters the input and enables the finish button only
 * when every visible field is filled. Tapping finish checks the network and runs validateInput,
 * then either passes the old and new passwords to requestUpdatePassword or passes an MD5 digest of
 * the new password to requestDeviceQueryAlt. handleOtherMsg reacts to the result codes with
 * toasts; on success it closes the screen, and a successful change also logs out and opens login.
 */
package com.torsarel.view;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.garrevan.base.define.Constant;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.TextWatcherHelp;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;
import com.garrevan.lib.util.UserKickHelper;
import com.garrevan.view.custom.ClearEditText;

public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 返回按钮
	 */
	private View backButton;
	/**
	 * 完成按钮
	 */
	private View finishButton;
	/**
	 * 原始密码
	 */
	private ClearEditText oldPwdEdit;
	/**
	 * 新密码
	 */
	private ClearEditText newPwdEdit;
	/**
	 * 确定密码
	 */
	private ClearEditText reNewPwdEdit;

	/**
	 * Filled by validateInput from the trimmed field text; onClick reads them right after
	 * validation, so they hold the values just checked.
	 */
	private String oldPassword;
	private String newPassword;
	private String confirmPassword;
	private TextView titleView6;
	private View topBar;
	private View oldPwdLayout;

	@Override
	protected void handleOtherMsg(Message msg) {
		// The base handling runs first, then this screen's codes are matched.
		super.handleOtherMsg(msg);
		String errorMsg;
		switch (msg.what) {
			case 2097:// 设置密码成功
				Util.showToast(context, R.string.set_pwd_success);
				ServiceRequests.requestCategoryList();
				finish();
				break;
			case 2098:// 设置密码失败
				// The cast assumes obj is a String; a null obj is allowed and skips the toast.
				errorMsg = (String) msg.obj;
				if (errorMsg != null) {
					Util.showToast(errorMsg);
				}
				break;
			case 1017:// 发送修改密码成功
				Util.showToast(context, R.string.app_modify_success);
				// The session is ended before the login screen opens and this one closes.
				UserKickHelper.logout(null);
				Intent login = new Intent(this, LoginActivity.class);
				startActivity(login);
				finish();
				break;
			case 1018:// 修改密码失败
				errorMsg = (String) msg.obj;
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
		setContentView(R.layout.activity_modify_pwd);
	}

	@Override
	protected void findViewById() {
		topBar = this.findViewById(R.id.top);
		titleView6 = (TextView) this.findViewById(R.id.title);
		backButton = this.findViewById(R.id.back_img);
		finishButton = this.findViewById(R.id.pwd_finish_btn);
		oldPwdEdit = (ClearEditText) this.findViewById(R.id.old_pwd_edit);
		newPwdEdit = (ClearEditText) this.findViewById(R.id.new_pwd_edit);
		reNewPwdEdit = (ClearEditText) this.findViewById(R.id.re_new_pwd_edit);
		oldPwdLayout = this.findViewById(R.id.old_pwd_layout);
	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		finishButton.setOnClickListener(this);
		oldPwdEdit.addTextChangedListener(textWatcher);
		newPwdEdit.addTextChangedListener(textWatcher);
		reNewPwdEdit.addTextChangedListener(textWatcher);
	}

	@Override
	protected void processLogic() throws Exception {
		ImmersionBar.setTitleBar(this, topBar);
		if (Global.user.hasPassword()) {
			titleView6.setText(R.string.modify_pwd);
		} else {
			titleView6.setText(R.string.set_pwd);
			oldPwdLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;

			case R.id.pwd_finish_btn:
				// The network is checked before validation, so a tap while offline shows only the
				// network toast and no field errors.
				if (!NetworkUtil.isNetworkAvailable(this)) {
					Util.showToast(context, R.string.tip_network_unavailable, 0);
					return;
				}
				if (validateInput()) {
					// Re-reads hasPassword, the same rule processLogic used to show or hide the
					// old-password row.
					if (Global.user.hasPassword()) {
						// 旧的密码已验证
						ServiceRequests.requestUpdatePassword(oldPassword, newPassword);
					} else {
						// This branch passes only the digest of the new password, while the update
						// branch passes both plain strings.
						String md5 = Util.md5(newPassword, 32);
						ServiceRequests.requestDeviceQueryAlt(md5);
					}
				}
				break;
		}
	}

	/**
	 * 检验输入
	 */
	protected Boolean validateInput() {
		// Trimming means a field holding only spaces counts as empty.
		oldPassword = oldPwdEdit.getText().toString().trim();
		newPassword = newPwdEdit.getText().toString().trim();
		confirmPassword = reNewPwdEdit.getText().toString().trim();
		// 检验原始密码是否合法
		if (Global.user.hasPassword()) {
			if ("".equals(oldPassword)) {
				oldPwdEdit.requestFocus();
				Util.showToast(R.string.modify_pwd_original);
				return false;
			}
			// The local comparison runs only for normal-login users; other login types go straight
			// to the new-password checks.
			if (UserSession.currentUser.getUserType() == Constant.USER_LOGIN_TYPE.NORMAL) {
				// 检测旧的密码和服务端密码是否匹配,只针对普通登录类型
				String psd = UserSession.currentUser.getPassword();
				// With no stored hash there is nothing to compare, so validation fails silently,
				// with no toast and no focus change.
				if (TextUtils.isEmpty(psd)) {
					return false;
				}
				// The typed old password is hashed before comparison, so equals succeeds only if
				// the stored value uses the same digest form; on a mismatch the field is cleared.
				String oldPsd = Util.md5(oldPassword, 32);
				if (!oldPsd.equals(psd)) {
					oldPwdEdit.requestFocus();
					Util.showToast(R.string.app_oldpwd_error);
					oldPwdEdit.setText("");
					return false;
				}
			}
		}

		// 检验新密码是否合法
		if ("".equals(newPassword)) {
			newPwdEdit.requestFocus();
			Util.showToast(R.string.app_newpassword_notnull);
			return false;
		} else if (newPassword.length() < getResources().getInteger(R.integer.min_len_password)) {
			newPwdEdit.requestFocus();
			Util.showToast(R.string.app_password_length);
			return false;
		}
		// 两次密码是否一致
		if (!newPassword.equals(confirmPassword)) {
			reNewPwdEdit.requestFocus();
			Util.showToast(R.string.app_password_notsame);
			return false;
		} else if (!Util.checkPassWord(newPassword)) {
			// 新密码是否合法
			newPwdEdit.requestFocus();
			// 提示密码规则
			Util.showToast(R.string.app_password_rule);
			return false;
		} else if (UserSession.currentUser.getUserType() == Constant.USER_LOGIN_TYPE.NORMAL
				&& Global.user.hasPassword() && newPassword.equals(oldPassword)) {
			// 新密码和旧的密码不能相同，只对普通登录类型验证
			newPwdEdit.requestFocus();
			Util.showToast(R.string.new_password_same_with_old);
			return false;
		}
		return true;
	}

	/**
	 * Shared by all three fields; it cannot tell which field fired, so it rewrites whichever field
	 * currently has focus.
	 */
	private TextWatcherHelp textWatcher = new TextWatcherHelp() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (!TextUtils.isEmpty(s.toString())) {
				String searchKey = Util.stringFilter(s.toString(), 1);// 过滤输入内容
				// Writing the filtered text back fires this watcher again, so this branch stops
				// only once filtering leaves the text unchanged.
				if (!s.toString().equals(searchKey)) {
					EditText ed = null;
					if (oldPwdEdit.hasFocus()) {
						ed = oldPwdEdit;
					} else if (newPwdEdit.hasFocus()) {
						ed = newPwdEdit;
					} else if (reNewPwdEdit.hasFocus()) {
						ed = reNewPwdEdit;
					}
					if (ed != null) {
						ed.setText(searchKey);
						// Moves the cursor to the end after the text is replaced.
						ed.setSelection(searchKey.length());
					}
				}
			}
			// Button enablement follows the visible rows: three fields when changing a password,
			// two when setting the first one.
			if (Global.user.hasPassword()) {
				if (TextUtils.isEmpty(Util.getText(oldPwdEdit))
						|| TextUtils.isEmpty(Util.getText(newPwdEdit))
						|| TextUtils.isEmpty(Util.getText(reNewPwdEdit))) {
					finishButton.setEnabled(false);
				} else {
					finishButton.setEnabled(true);
				}
			} else {
				if (TextUtils.isEmpty(Util.getText(newPwdEdit)) || TextUtils.isEmpty(Util.getText(reNewPwdEdit))) {
					finishButton.setEnabled(false);
				} else {
					finishButton.setEnabled(true);
				}
			}
		}
	};

	@Override
	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.statusBarDarkFont(true).statusBarColor(R.color.status_bar_color).keyboardEnable(true, 51).init();
	}
}
