/*
 * Second step of a phone-number flow: the user enters an SMS verification code, which is sent for
 * checking along with the phone number and a code type chosen from the oper_type extra. Results
 * come back as messages to handleOtherMsg. On success, the returned token goes to
 * navigateAfterCheck. That method either opens the next screen or, for oper_type 3, submits a
 * phone change and waits for that result's own message. A 60-second ResendTimer gates the resend
 * link, and an SmsMonitor started in processLogic can fill in and submit the code by itself;
 * onDestroy stops both.
 */
package com.torsarel.view;

import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.core.SmsCallback;
import com.garrevan.lib.core.SmsMonitor;
import com.garrevan.lib.request.tools.ValCodeSendRequest.ValCodeType;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;

/**
 * Step2 : input valcode
 * 验证验证码
 */
public class RegConfirmActivity extends BaseActivity implements View.OnClickListener, SmsCallback {

    private EditText codeEdit;//验证码
    private TextView resendButton;//验证码重发
    private TextView titleText;
    private Button doneButton;
    private View backView;
    private String mobilePhone;
    private ResendTimer resendTimer;
    private ValCodeType valCodeType;
    private int operType;
    private SmsMonitor smsMonitor = null;
	@Override
	protected void handleOtherMsg(Message msg) {
		// Codes are matched by value: 1029 carries the verification token as a String, 1030 hands
		// its object to showErrorMsg, and 1027, 9024 carry an optional text shown as a toast.
		switch (msg.what) {
		   case 1029:
				String valCodeToken = (String) msg.obj;
				navigateAfterCheck(valCodeToken);
			   break;
			
		   case 1030:// 失败
			   showErrorMsg(msg.obj);
				break;
			
			case 1027:// 验证码发送
				// Cancelling the countdown early lets the resend link become usable at once
				// instead of waiting for onFinish.
				if(resendTimer != null) {
					 resendTimer.cancel();
				 }
				resendButton.setText(R.string.resend);
				resendButton.setEnabled(true);
				String cause = (String) msg.obj;
				if (cause != null) {
					Util.showToast(cause);
				}
				break;
			case 9023://修改手机号回调
				closeDialog();
			    // The stored telephone is updated only once the phone-change result arrives, using
			    // the number this screen was started with.
			    UserSession.updateTelephone(mobilePhone);
				finish();
				break;
			case 9024://修改失败
				closeDialog();
				String error = (String) msg.obj;
				if(error != null){
					Util.showToast(error);
				}
				break;
            // Either code closes the screen; 1019 is also the code RegFinishActivity closes on
            // after its own request.
            case 1015:
            case 1019:
                finish();
                break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_reg_confirm);
	}

	@Override
	protected void findViewById() {
		backView = this.findViewById(R.id.back_img);
		codeEdit = (EditText) this.findViewById(R.id.reg_confirm_edit);
		titleText = (TextView) this.findViewById(R.id.reg_confirmtitle_txt);
		resendButton = (TextView) this.findViewById(R.id.confirm_resend_btn);
		doneButton = (Button) this.findViewById(R.id.done);
	}
	
	@Override
	protected void setListener() {
		backView.setOnClickListener(this);
		resendButton.setOnClickListener(this);
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The done button is enabled only while the field holds text as returned by
				// Util.getText.
				if (!TextUtils.isEmpty(Util.getText(codeEdit))) {
					doneButton.setEnabled(true);
				} else {
					doneButton.setEnabled(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		doneButton.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		// handle intent data
		Intent intent = getIntent();
		mobilePhone = intent.getStringExtra("mobilePhone");
		// A missing oper_type defaults to 1, which falls into the registration branch below.
		operType=intent.getIntExtra("oper_type", 1);
		// The single-argument constructor ticks once per second, so the link counts down from
		// about 60 before re-enabling.
		resendTimer = new ResendTimer(60*1000);//60s倒计时
		if (!TextUtils.isEmpty(mobilePhone)) {
			titleText.setText(getResources().getString(R.string.check_code_has_send, mobilePhone));
		}
		// The resend link stays disabled until the timer's onFinish or a 1027 message re-enables
		// it.
		if (resendTimer != null) {
			resendButton.setEnabled(false);
			resendTimer.start();
		}
		// valCodeType is used by both the verify and the resend requests: 3 means phone change, 2
		// means password reset, and any other value means registration.
		if(operType == 3){//修改手机号
			doneButton.setText(R.string.finish);
			valCodeType = ValCodeType.VALCODE_CHANGE_PHONE;
		}else if (operType == 2) {//忘记密码
			valCodeType = ValCodeType.VALCODE_RESET_PASSWORD;
		} else {//注册
			valCodeType = ValCodeType.VALCODE_REGIST;
		}

        startSmsMonitor();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.confirm_resend_btn:
			resendValCode();
			break;
		case R.id.done:
			if (!NetworkUtil.isNetworkAvailable(context)) {
				Util.showToast(context, R.string.tip_network_unavailable, 0);
				return;
			}
			String valCode = Util.getText(codeEdit);
			if (valCode == null) {
				codeEdit.requestFocus();
				Util.showToast(R.string.tip_input_valcode);
				return;
			}
			// The outcome arrives later as message 1029 or 1030, not as a return value.
			ServiceRequests.requestValCodeVerify(mobilePhone, valCode, valCodeType);
			break;
		default:
			break;
		}
	}

	/**
	 * For oper_type 2 and registration, the phone and token are forwarded to the next activity and
	 * this one closes. For oper_type 3, the token is used for a phone-change request and the
	 * screen stays open behind a progress dialog until message 9023 or 9024.
	 */
	private void navigateAfterCheck(String valCodeToken) {
		Intent intent = null;
		if(2 == operType) {
			intent = new Intent(this, FindPwdActivity.class);
		}else if(3 == operType){//更换手机号
            ServiceRequests.requestUpdateTelephone(mobilePhone, valCodeToken);
            showDialog(getString(R.string.saving));
            return;
		} else{
            intent = new Intent(this, RegFinishActivity.class);
		}

		intent.putExtra("mobilePhone", mobilePhone);
		intent.putExtra("valCodeToken", valCodeToken);
		startActivity(intent);
		finish();
	}
	
	 /**
	  * The title refresh and send request need a phone number. The timer is restarted from the
	  * full 60 seconds whenever it exists.
	  */
	 private void resendValCode() {
	        if (!NetworkUtil.isNetworkAvailable(this)) {
	            Util.showToast(R.string.tip_network_unavailable);
	            return;
	        }
	        if (!TextUtils.isEmpty(mobilePhone)) {
				titleText.setText(getResources().getString(R.string.check_code_has_send, mobilePhone));
				ServiceRequests.requestValCodeSend(mobilePhone, valCodeType);
	        }
	        if(resendTimer != null) {
				resendButton.setEnabled(false);
	        	resendTimer.start();
	        }
	    }
	 
	 // defines our timer class
	 	class ResendTimer extends CountDownTimer {

	 		/**
	 		 * The second argument is the tick interval in milliseconds; onTick relabels
	 		 * resendButton each interval and onFinish restores it.
	 		 */
	 		public ResendTimer(long millisInFuture, long ticket) {
	 			super(millisInFuture, ticket);
	 		}

	 		public ResendTimer(long millisInFuture) {
	 			this(millisInFuture, 1000);
	 		}

	 		@Override
	 		public void onFinish() {
	 			resendButton.setText(R.string.resend);
				resendButton.setEnabled(true);
	 		}

	 		@Override
	 		public void onTick(long millisUntilFinished) {
	 			String format = getString(R.string.tip_receive_valcode_need_time);
	 			// Shows whole seconds left; for example, 42,500 ms remaining formats as 42.
	 			resendButton.setText(String.format(format, millisUntilFinished / 1000));
	 		}
	 	}

	/**************************************
	 * 短信自动截获start
	 **************************************/
	/**
	 * 启动短信监听器
	 */
	private void startSmsMonitor(){
		// The monitor is created once and reused, with this activity as its callback, so received
		// messages arrive in onSmsCodeReceived. A failure is printed and leaves manual entry as
		// the only path.
		try {
			if(null == smsMonitor){
				smsMonitor = new SmsMonitor(this);
				smsMonitor.setCallback(this);
			}
			smsMonitor.startListening();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 停止短信监听器
	 */
	private void stopSmsMonitor(){
		try {
			if(null != smsMonitor){
				smsMonitor.stopListening();
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * 实现SmsCallback接口，当监听到指定的短信时回调
	 * @param smsMsg
	 */
	@Override
	public void onSmsCodeReceived(String smsMsg) {
		// A parsed code is filled in and verified immediately, without waiting for the done
		// button; the cursor is moved in either case.
		String parseCode = Util.parseValidateCode(smsMsg);
		if(null != parseCode){
			codeEdit.setText(parseCode);
			ServiceRequests.requestValCodeVerify(mobilePhone, parseCode, valCodeType);
		}
		Util.setCursorPosition(codeEdit);
	}


	@Override
	protected void onDestroy() {
		// Stopping the monitor and cancelling the timer keeps neither from calling back into this
		// activity after it is destroyed.
		super.onDestroy();
		//停止截获消息服务
		stopSmsMonitor();
		if(resendTimer != null){
			resendTimer.cancel();
		}
	}

	/**************************************
	 * 短信自动截获end
	 **************************************/
}
