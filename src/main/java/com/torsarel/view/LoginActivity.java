/*
 * Runs the password login screen: the name and password fields feed doLogin, which hashes the
 * password with Util.md5 at length 32 and hands a User to LoginHelper.login with request code
 * 10001, and the outcome returns as a message to handleOtherMsg. A Weixin path runs alongside it:
 * loginWithWeixin sends an auth request through the Weixin SDK, a message carrying the returned
 * code starts server verification, and a later message carrying account JSON starts a Weixin-typed
 * login through the same helper. The loggingIn flag and the password field's focusability are set
 * by doLogin and restored by the failure messages, and the Enter key handler reads the flag.
 */
package com.torsarel.view;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torsarel.R;
import com.torsarel.login.LoginHelper;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.User;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements TextWatcher, View.OnClickListener, View.OnKeyListener {

    /**
     * Log tag used by doLogin when the errors file is missing.
     */
    protected static String TAG5 = "LoginActivity";

    /**
     * The same ID is passed to createWXAPI and to requestVerifyCode, so both the auth request and
     * its verification use one app identity.
     */
    private static final String WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID";

    private EditText loginNameEdit;
    private EditText pwdEdit;
    private View loginButton;
    private TextView findPwdText;
    private View registerButton;
    private View phoneLoginButton;
    private View weixinLoginButton;
    private View pwdClearButton;
    private ImageView pwdSwitchButton;

    private String loginName;
    private String password;

    /**
     * Set by doLogin and cleared only by the 1008–1010 failure messages; onKey checks it so Enter
     * cannot start a second login while one is pending.
     */
    private boolean loggingIn = false;
    /**
     * Mirrors the password field's input type: processLogic starts it false with the masked type,
     * and togglePasswordVisibility flips it after switching the type.
     */
    private boolean passwordVisible;

    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            case 1007:
                closeDialog();
                finish();
                break;
            case 1008:
            case 1009:
            case 1010:
                // These failure codes undo doLogin's changes: loggingIn is cleared so Enter can
                // retry, and the password field, made unfocusable by doLogin, gets focus back
                // before the error is shown.
                loggingIn = false;
                closeDialog();
                pwdEdit.setFocusable(true);
                pwdEdit.setFocusableInTouchMode(true);
                pwdEdit.requestFocus();
                showErrorMsg(msg.obj);
                break;
            case 2103:
                // The cast assumes the sender puts the auth code String in msg.obj.
                loginWithWeixinCode((String) msg.obj);
                break;
            case 2095:
                // loginWithWeixinAccount does nothing for a null JSON object, so the verification
                // dialog then stays open.
                loginWithWeixinAccount((JSONObject) msg.obj);
                break;
            case 2096:
            case 2104:
            case 2105:
            case 2106:
                // Each of these codes carries a String text, shown as a toast after the progress
                // dialog is closed.
                closeDialog();
                Util.showToast((String) msg.obj);
                break;
            case 1019:
                finish();
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_login);
    }

    @Override
    protected void findViewById() {
        loginNameEdit = (EditText) findViewById(R.id.login_name_edit);
        pwdEdit = (EditText) findViewById(R.id.login_pwd_edit);
        loginButton = findViewById(R.id.login_btn);
        findPwdText = (TextView) findViewById(R.id.find_pwd_txt);
        registerButton = findViewById(R.id.register_btn);
        phoneLoginButton = findViewById(R.id.tv_phone_valcode_login);
        weixinLoginButton = findViewById(R.id.img_weixin_login);
        pwdSwitchButton = (ImageView) findViewById(R.id.img_pwd_switch);
        pwdClearButton = findViewById(R.id.img_pwd_clear);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The name is filled from the session only when the field is empty, so text the user typed
        // before leaving the screen survives a return to it.
        if (TextUtils.isEmpty(loginNameEdit.getText().toString()) && UserSession.currentUser.getLoginName() != null) {
            loginNameEdit.setText(UserSession.currentUser.getLoginName());
            Util.setCursorPosition(loginNameEdit);
            pwdEdit.setFocusable(true);
        }
    }

    @Override
    protected void setListener() {
        loginButton.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        findPwdText.setOnClickListener(this);
        loginNameEdit.addTextChangedListener(this);
        pwdEdit.addTextChangedListener(this);
        pwdEdit.setOnKeyListener(this);
        phoneLoginButton.setOnClickListener(this);
        weixinLoginButton.setOnClickListener(this);
        pwdSwitchButton.setOnClickListener(this);
        pwdClearButton.setOnClickListener(this);
        pwdEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    pwdSwitchButton.setVisibility(View.VISIBLE);
                    pwdClearButton.setVisibility(View.VISIBLE);
                } else {
                    pwdSwitchButton.setVisibility(View.INVISIBLE);
                    pwdClearButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    @Override
    protected void processLogic() throws Exception {
        Util.setCursorPosition(loginNameEdit);
        Util.setCursorPosition(pwdEdit);
        //默认为输入密码
        pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordVisible = false;
        // Both icons start hidden; the focus listener shows them only while the password field has
        // focus.
        pwdSwitchButton.setVisibility(View.INVISIBLE);
        pwdClearButton.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_phone_valcode_login: {
                Intent intent = new Intent(this, ValCodeLoginActivity.class);
                // Whatever is in the name field is passed on as the phone number for the
                // code-login screen.
                intent.putExtra("mobilePhone", Util.getText(loginNameEdit));
                startActivity(intent);
                break;
            }
            case R.id.img_weixin_login:// 微信登录
                loginWithWeixin();
                break;
            case R.id.login_btn:// 点击登录
                doLogin();
                break;
            case R.id.register_btn:// 注册
                openRegister();
                break;
            case R.id.find_pwd_txt:// 找回密码
                Intent intent = new Intent(this, RegisterActivity.class);
                // RegisterActivity is reused with oper_type 2 here, while openRegister starts it
                // with no extra.
                intent.putExtra("oper_type", 2);
                startActivity(intent);
                break;
            case R.id.img_pwd_clear:
                pwdEdit.setText("");
                break;
            case R.id.img_pwd_switch: {
                togglePasswordVisibility();
                break;
            }
        }
    }

    private void doLogin() {
        // 检查网络
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Util.showToast(R.string.tip_network_unavailable);
            return;
        }

        // When the errors file is not found, Errors.initErrors("8") is called first; the login
        // goes on in either case.
        if (!FileUtil.sdcardFileExist("", Errors.ERROR_FILE_NAME)) {
            Log.e(TAG5, "Error file doesn't exist, need download.");
            Errors.instance().initErrors("8");
        }

        // Marks the login as pending and blocks focus on the password field; handleOtherMsg
        // restores both on failure.
        loggingIn = true;
        pwdEdit.setFocusable(false);

        // 重置错误信息
        loginNameEdit.setError(null);
        pwdEdit.setError(null);

        loginName = loginNameEdit.getText().toString();
        password = pwdEdit.getText().toString();

        // The password goes to the helper only in its Util.md5 form; 10001 is the request code the
        // helper receives.
        LoginHelper.login(this, 10001, new User(loginName, Util.md5(password, 32)));
    }

    private void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Both fields share this listener, so the focus check picks out password edits; those are
        // run through Util.stringFilter mode 1, and if filtering changed the text the field is
        // rewritten and the cursor moved to its end.
        if (pwdEdit.hasFocus() && !TextUtils.isEmpty(s.toString())) {
            String result = Util.stringFilter(s.toString(), 1);
            if (!s.toString().equals(result)) {
                pwdEdit.setText(result);
                pwdEdit.setSelection(result.length());
            }
        }
        // Login is enabled only when both fields hold text; for example, name "abc" with an empty
        // password keeps it disabled.
        if (!TextUtils.isEmpty(Util.getText(loginNameEdit)) && !TextUtils.isEmpty(Util.getText(pwdEdit))) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter arrives as both key-down and key-up; the loggingIn flag set by the first doLogin
        // stops the second event from logging in again. Returning false leaves the event to the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_ENTER){
            if (!loggingIn) {
                if (TextUtils.isEmpty(Util.getText(loginNameEdit)) == false && TextUtils.isEmpty(
                        Util.getText(pwdEdit)) == false) {
                    doLogin();
                }
            }
        }
        return false;
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true).keyboardEnable(true, 51).init();
    }

    //微信登录
    public void loginWithWeixin(){
        IWXAPI api = WXAPIFactory.createWXAPI(LoginActivity.this, WEIXIN_APP_ID);
        // Without the Weixin client installed, a toast is shown and no request is sent.
        if (!api.isWXAppInstalled()){
            //未安装微信客户端
            Util.showToast(R.string.share_noinstall_weixin);
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state string is returned unchanged with the auth response.
        req.state = "wjl_wx_login";
        api.sendReq(req);
    }

    private void loginWithWeixinCode(String code) {
        // The dialog stays up while the code is verified and is closed by a later handler message.
        showDialog(getString(R.string.tip_login_waiting));
        ServiceRequests.requestVerifyCode(WEIXIN_APP_ID, code, null);
    }

    private void loginWithWeixinAccount(JSONObject json){
        if (null != json){
            // The openid becomes the login name and the hashed access_token the password;
            // optString gives an empty string for a missing key.
            User user = new User(json.optString("openid"), Util.md5(json.optString("access_token"), 32));
            user.setUserType(Constant.USER_LOGIN_TYPE.WEIXIN);
            // Uses the same request code 10001 as password login, so results reach the same
            // handler cases.
            LoginHelper.loginWhenDialogReady(LoginActivity.this, 10001, user);
        }
    }

    // 切换密码是否可见
    private void togglePasswordVisibility() {
        if (passwordVisible) {
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            pwdSwitchButton.setImageResource(R.drawable.pwd_off);
        }else{
            pwdEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            pwdSwitchButton.setImageResource(R.drawable.pwd_on);
        }
        // After the input type changes, the cursor is put back at the end of the text.
        pwdEdit.setSelection(pwdEdit.getText().length());
        // Flipped last, so the check above reads the state from before this tap.
        passwordVisible = !passwordVisible;
    }

}
