/*
 * Binds or unbinds a WeChat account for the current user, choosing the action from whether
 * UserSession's current user has a WeChat open id. Binding sends an auth request through the
 * WeChat SDK. A code that later arrives as a message goes to the server with the user id, and a
 * success message updates the label and reloads the category and device lists. Unbinding asks for
 * confirmation, sends the open id, and on success clears the id locally. Results arrive as
 * messages, and each handler closes the wait dialog opened for its request.
 */
package com.torsarel.view;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torsarel.R;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;

import org.json.JSONObject;

/**
 * 绑定第三方帐号（微信）
 */
public class BindThirdAccountActivity extends BaseActivity implements View.OnClickListener {
	private TextView bindStatusView;
	private View weixinLayout;
	private TextView weixinNickView;
	private View backButton;
	private TextView titleView3;
	private View topBar;

	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {
		case 1019:
			closeDialog();
			finish();
			break;
		case 1020:
			closeDialog();
			String unbindMsg = (String) msg.obj;
			if (unbindMsg != null)
				Util.showToast(unbindMsg);
			break;
		// Updates the nickname label only when both a nickname and an open id are present, so an
		// unbound user keeps the plain label.
		case 1003:
			if (!TextUtils.isEmpty(UserSession.currentUser.getWeiXinNickName())
					&& !TextUtils.isEmpty(UserSession.currentUser.getWeiXinOpenId())) {
				String nick = getString(R.string.weixin) + " （" + UserSession.currentUser.getWeiXinNickName() + "）";
				weixinNickView.setText(nick);
			}
			break;
		case 2095:
			onWeixinBindResult((JSONObject) msg.obj);
			break;
		case 2096:
			closeDialog();
			Util.showToast((String) msg.obj);
			break;
		// Carries the authorization code; the wait dialog opened in bindWeixinByCode stays up
		// until a result message closes it.
		case 2103:
			bindWeixinByCode((String) msg.obj);
			break;
		// These failures share one path: close the dialog and show the returned text.
		case 2104:
		case 2105:
		case 2106:
			closeDialog();
			Util.showToast((String) msg.obj);
			break;
		// Clearing the open id locally makes the next tap on the row start authorization instead
		// of unbinding.
		case 2101:
			closeDialog();
			Util.showToast(R.string.weixin_unbind_success);
			bindStatusView.setText(R.string.weixin_bind);
			UserSession.currentUser.setWeiXinOpenId("");
			ServiceRequests.requestCategoryList();
			ServiceRequests.startDeviceListRequest();
			weixinNickView.setText(R.string.weixin);	
			break;
		case 2102:
			closeDialog();
			Util.showToast((String) msg.obj);
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_bind_third_account);

	}

	@Override
	protected void findViewById() {
		backButton = findViewById(R.id.back_img);
		titleView3 = (TextView) findViewById(R.id.title);
		topBar = findViewById(R.id.top);
		bindStatusView = (TextView) findViewById(R.id.tv_bind_status);
		weixinLayout = findViewById(R.id.weixin_layout);
		weixinNickView = (TextView) findViewById(R.id.tv_weixin_nick);

	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		weixinLayout.setOnClickListener(this);

	}

	@Override
	protected void processLogic() throws Exception {
		ImmersionBar.setTitleBar(this, topBar);
		titleView3.setText(R.string.bind_third_account);
		// The status label names the action a tap will perform: bind when no open id is stored,
		// unbind otherwise.
		if (TextUtils.isEmpty(UserSession.currentUser.getWeiXinOpenId())) {
			bindStatusView.setText(R.string.weixin_bind);
		} else {
			bindStatusView.setText(R.string.weixin_unbind);
			if (!TextUtils.isEmpty(UserSession.currentUser.getWeiXinNickName())) {
				String nick = getString(R.string.weixin) + " （" + UserSession.currentUser.getWeiXinNickName() + "）";
				weixinNickView.setText(nick);
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.weixin_layout:
			// Offline, neither bind nor unbind starts.
			if (!NetworkUtil.isNetworkAvailable(this)) {
				Util.showToast(R.string.tip_network_unavailable);
				return;
			}
			if (TextUtils.isEmpty(UserSession.currentUser.getWeiXinOpenId())) {
				startWeixinAuth();
			} else {
				confirmUnbindWeixin();
			}
			break;
		}
	}

	private void startWeixinAuth() {
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WEIXIN_APP_ID");
		// Without the app installed no request is sent, only a toast.
		boolean installed = api.isWXAppInstalled();
		if (installed) {
			SendAuth.Req req = new SendAuth.Req();
			// Requests the user info scope, with a fixed state string that is sent along with the
			// request.
			req.scope = "snsapi_userinfo";
			req.state = "wjl_wx_login";
			api.sendReq(req);
		} else {
			Util.showToast(R.string.share_noinstall_weixin);
		}

	}

	private void bindWeixinByCode(String code) {
		showDialog(getString(R.string.tip_wait));
		// The reply comes back as the bind-success message, whose JSON goes to onWeixinBindResult,
		// or as a failure message that shows its text.
		ServiceRequests.requestVerifyCode("YOUR_WEIXIN_APP_ID", code, UserSession.currentUser.getUid());
	}

	/**
	 * The JSON result is not read; the label switches to unbind and both lists are requested
	 * again.
	 */
	private void onWeixinBindResult(JSONObject result) {
		closeDialog();
		bindStatusView.setText(R.string.weixin_unbind);
		ServiceRequests.requestCategoryList();
		ServiceRequests.startDeviceListRequest();
		Util.showToast(R.string.bind_phone_success);
	}

	//解绑微信时的弹窗提示
	private void confirmUnbindWeixin() {
		// The title is emptied so only the warning text shows; the request is sent only from the
		// positive button callback.
		final CloudDialog dialog = DialogUtil.createDialog(this, 1);
		dialog.setTitle("");
		dialog.setContent(getString(R.string.tip_weixin_unbind));
		dialog.setPositiveButton(R.string.confirm_unbind, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				showDialog(getString(R.string.tip_wait));
				ServiceRequests.requestDeviceRename(UserSession.currentUser.getWeiXinOpenId());
			}
		});
		dialog.show();
	}

	@Override
	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.statusBarDarkFont(true)
				.statusBarColor(R.color.status_bar_color)
				.keyboardEnable(true, 51)
				.init();
	}
}
