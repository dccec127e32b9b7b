/*
 * Lets a user sign in with a phone number and a one-time verification code. processLogic prefills
 * the number from the launching intent and creates a 60-second ResendTimer. Tapping the send text
 * validates the number and asks ServiceRequests for a code. Results come back as Message codes to
 * handleOtherMsg: one starts the countdown that keeps the send text disabled, and others restore
 * it. The login button, or Enter in the code field, builds a User from the number and hashed code
 * and calls LoginHelper.login. The loggingIn flag and the code field's focusability are cleared
 * again by the failure cases in handleOtherMsg.
 */
package com.torsarel.view;

import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.login.LoginHelper;
import com.torsarel.login.UrlConstants;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.User;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.request.tools.ValCodeSendRequest;
import com.garrevan.lib.service.ProductCatalog;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;

/**
 * One instance serves as the text watcher for both fields, the click listener for the login button
 * and send text, and the key listener for the code field.
 */
public class ValCodeLoginActivity extends BaseActivity implements TextWatcher,View.OnClickListener,View.OnKeyListener {
    // UI references.
    private EditText                  loginNameEdit;
    private EditText                  valCodeEdit;
    private View                      loginButton;
    private TextView 				  sendValCodeText;
    private String                    phone;
    private String                    valCode;
    private TextView 				  titleText;
    private View                      titleBar;
    /**
     * Set true by login() and set false only in the 1008/1009/1010 case; onKey reads it so Enter
     * cannot start a second attempt.
     */
    private boolean                   loggingIn                 = false;
    
    /**
     * Stays null until processLogic runs, which is why every use checks for null first.
     */
    private ResendTimer timer;
    
    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            // The send text is disabled before the countdown starts, so it cannot be tapped again
            // until onFinish enables it.
            case 1028:
            	closeDialog();
            	Util.showToast(R.string.valcode_has_sent);
            	if (timer != null) {
            		sendValCodeText.setEnabled(false);
            		timer.start();
            	}
            	break;
            // Restores the resend label at once and cancels any running countdown; msg.obj is read
            // as a String, and a null error shows no toast.
            case 1027:
            	closeDialog();
            	sendValCodeText.setText(R.string.resend);
            	sendValCodeText.setEnabled(true);
                if (timer != null) {
                	timer.cancel();
                }
            	String error = (String) msg.obj;
                if (error != null) {
                    Util.showToast(error);
                }
            	break;
            case 1007:
            	closeDialog();
            	finish();
            	break;
            case 1013:
            	closeDialog();
            	Util.showToast(R.string.tip_user_not_exists);
            	break;
            // Requests a new code for the current text of the number field, skipping the network
            // and format checks done by checkAndRequestValCode.
            case 1014://重新发送
            	closeDialog();
                sendValCode();
            	break;
            // All three codes share one failure path: it clears loggingIn and makes the code field
            // focusable again, undoing what login() did.
            case 1008:
            case 1009:
            case 1010:
                loggingIn = false;
                closeDialog();
                valCodeEdit.setFocusable(true);
                valCodeEdit.setFocusableInTouchMode(true);
                valCodeEdit.requestFocus();
                Log.d(TAG, "登录失败 ："+msg.obj);
                showErrorMsg(msg.obj);
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_valcode_login);
    }

    @Override
    protected void findViewById() {
        loginNameEdit = (EditText) findViewById(R.id.login_name_edit);
        valCodeEdit = (EditText) findViewById(R.id.login_valcode_edit);
        loginButton = findViewById(R.id.login_btn);
        titleBar = findViewById(R.id.top);
        titleText = (TextView) findViewById(R.id.title);
        sendValCodeText = (TextView) findViewById(R.id.tv_send_valcode);
    }

    @Override
	protected void onResume() {
		super.onResume();
		// The saved login name is filled in only when the field is still empty, so a number typed
		// earlier or passed by the intent is kept.
		if(TextUtils.isEmpty(loginNameEdit.getText().toString()) && UserSession.currentUser.getLoginName() != null){
             loginNameEdit.setText(UserSession.currentUser.getLoginName());
             Util.setCursorPosition(loginNameEdit);
			 valCodeEdit.setFocusable(true);
		}
	}

	@Override
    protected void setListener() {
        loginButton.setOnClickListener(this);
        loginNameEdit.addTextChangedListener(this);
        valCodeEdit.addTextChangedListener(this);
        valCodeEdit.setOnKeyListener(this);
        sendValCodeText.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
    	//带入手机号时自动填入,并把输入焦点放到验证码上
        ImmersionBar.setTitleBar(this,titleBar);
    	phone = getIntent().getStringExtra("mobilePhone");
        Util.setCursorPosition(loginNameEdit);
        Util.setCursorPosition(valCodeEdit);
    	if (!TextUtils.isEmpty(phone)) {//已有手机号,直接去输入验证码
    		loginNameEdit.setText(phone);
    		valCodeEdit.requestFocus();
        }else{
        	loginNameEdit.requestFocus();
        }
        titleText.setVisibility(View.GONE);
        
        // Uses the one-argument constructor, so the timer runs 60,000 ms and ticks every 1,000 ms.
        timer = new ResendTimer(60 * 1000);
    }

    @Override
    public void onClick(View v) {
    	switch(v.getId()){
    	case R.id.tv_send_valcode:
    		checkAndRequestValCode();
    		break;
        case R.id.login_btn:
            login();
            break;
    	}
    }
    
    private void login(){
        // Returns before loggingIn is set, so a later attempt is not blocked.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Util.showToast(R.string.tip_network_unavailable);
            return;
        }

        // 错误码文件或产品文件不存在时重新下载
        if (!FileUtil.sdcardFileExist("", Errors.ERROR_FILE_NAME)) {
            Log.e(TAG, "Error file doesn't exist, need download.");
            Errors.instance().initErrors("8");
        }
        if (!FileUtil.sdcardFileExist("", UrlConstants.APP_TYPE+".zip")) {
            Log.e(TAG, "Product file doesn't exist, need download.");
            ProductCatalog.getInstance().initCatalog(UrlConstants.APP_TYPE,
                    false);
        }

        // Set before the login call so an Enter key event arriving during the attempt is ignored
        // by onKey.
        loggingIn = true;
        
        // The code field stops taking focus while the attempt runs; the failure case in
        // handleOtherMsg makes it focusable again.
        valCodeEdit.setFocusable(false);
        // Reset errors.
        loginNameEdit.setError(null);
        valCodeEdit.setError(null);
        // Store values at the time of the login attempt.
        phone = Util.getText(loginNameEdit);
        valCode = valCodeEdit.getText().toString();
        valCodeEdit.setFocusable(false);
        
        // The raw code is passed through Util.md5 before it goes into the User, and the user type
        // marks this as a code login.
        User user = new User(phone, Util.md5(valCode, 32));
        user.setUserType(Constant.USER_LOGIN_TYPE.VALCODE);
        Log.d(TAG, "attemptLogin 验证码登录");
        LoginHelper.login(this,
                10001, user);
    
    }
    
    @Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		
	    // This callback does not say which field changed, so the focused field decides. Text
	    // rewritten by the filter re-enters this method, and the loop stops once the filter leaves
	    // the text as it is.
	    if (valCodeEdit.hasFocus()) {
	        if (!TextUtils.isEmpty(s.toString())) {
	            String temp = Util.stringFilter(s.toString(),1);
	            if (!s.toString().equals(temp)) {
	                valCodeEdit.setText(temp);
	                // Moves the cursor to the end of the filtered text so typing continues after
	                // the last character.
	                valCodeEdit.setSelection(temp.length());
	            }
	        }
	    } else if (loginNameEdit.hasFocus()) {
	        // Enables the send text only when the number field has text, and only updates it while
	        // that field has focus.
	        sendValCodeText.setEnabled(!TextUtils.isEmpty(Util.getText(loginNameEdit)));
	    }
		
		// For example, with a number typed but an empty code, the login button stays disabled.
		if (!TextUtils.isEmpty(Util.getText(loginNameEdit))
				&& !TextUtils.isEmpty(Util.getText(valCodeEdit))) {
			loginButton.setEnabled(true);
		} else {
			loginButton.setEnabled(false);
		}
	}
	
	
	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// onKey fires for both key down and key up, so loggingIn keeps the second event from
		// starting another login. Returning false lets the key be handled normally as well.
		if(keyCode == KeyEvent.KEYCODE_ENTER){
			if(!loggingIn && !TextUtils.isEmpty(Util.getText(loginNameEdit))
					&& !TextUtils.isEmpty(Util.getText(valCodeEdit))){
				login();
			}
		}
		return false;
	}

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true).keyboardEnable(true,51).init();
    }

    private void checkAndRequestValCode() {
    	// The number is read before the network check, so the phone field always holds the latest
    	// input.
    	phone = Util.getText(loginNameEdit);
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Util.showToast(R.string.tip_network_unavailable);
            return;
        }
        if(TextUtils.isEmpty(phone)){//检查电话号码是否为空
        	Util.showToast(R.string.tip_input_phone);
        	return;
        } 
    	if(!Util.isMobileNO(phone)){//验证是不是一个正确的手机号
			 Util.showToast(R.string.tip_input_correct_phone);
			 return;
        }
    	// The dialog opened here is closed by the 1028, 1027 and 1014 cases in handleOtherMsg.
    	showDialog(getString(R.string.tip_wait));
    	sendValCode();
    }
    
    /**
     * Shows no toast when the field is empty; it sends the request only for a non-empty number, as
     * a login-type code.
     */
    private void sendValCode() {
    	phone = Util.getText(loginNameEdit);
        if (!TextUtils.isEmpty(phone)) {
        	 ServiceRequests.requestValCodeSend(phone, ValCodeSendRequest.ValCodeType.VALCODE_LOGIN);
        }
	}
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// Cancelling stops onTick and onFinish from updating the send text after the activity is
    	// destroyed.
    	if (timer != null) {
    		timer.cancel();
    	}
    }
    
    /**
     * Non-static, so it can update the enclosing activity's send text on every tick and when it
     * finishes.
     */
    private class ResendTimer extends CountDownTimer {

        public ResendTimer(long millisInFuture) {
        	this(millisInFuture, 1000);
        }
        
		public ResendTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			sendValCodeText.setText(R.string.resend);
			sendValCodeText.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String text = getString(R.string.after_second_reget_valcode);
			// The remaining seconds are found by integer division, so 59,400 ms left shows 59.
			sendValCodeText.setText(String.format(text, millisUntilFinished / 1000));
		}
    }

}
