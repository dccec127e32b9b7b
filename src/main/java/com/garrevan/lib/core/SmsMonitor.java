package com.garrevan.lib.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.garrevan.base.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 短信监听
 */
public class SmsMonitor
{
	private static final String TAG = SmsMonitor.class.getSimpleName();

	public Context context;
	public HFSmsReceiver receiver;
	
	SmsCallback callback;
	boolean listening = false;

	public SmsMonitor(Context ctx)
	{
		this.context = ctx;
	}
	
	public void setCallback(SmsCallback callback){
		this.callback=callback;
	}
	
	public void startListening() {
		if (receiver == null && !listening) {

			IntentFilter filter = new IntentFilter("android.provider.Telephony.SMS_RECEIVED");
			filter.setPriority(Integer.MAX_VALUE);
			filter.addCategory(Intent.CATEGORY_DEFAULT);

			receiver = new HFSmsReceiver();
			Log.v(TAG, "start sms receiver ");
			context.registerReceiver(receiver, filter);

			listening = true;
		}
	}

	public void stopListening() {
		Log.i(TAG, "Unregister listener ");
		if (receiver != null && listening) {
			context.unregisterReceiver(receiver);
		}
		receiver = null;
		listening = false;
	}
	
	public class HFSmsReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.i(TAG,"receive broadcast action=" + intent.getAction());
			if ("android.provider.Telephony.SMS_RECEIVED".equalsIgnoreCase(intent.getAction())) {
				handleSms(intent);
			}
		}
	}

	private void handleSms(Intent intent) {
		StringBuilder content = new StringBuilder();// 内容
		StringBuilder SenderNumber = new StringBuilder();// 发信人
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Object[] myOBJpdus = (Object[]) bundle.get("pdus"); 
			SmsMessage[] message = new SmsMessage[myOBJpdus.length];
			for (int i = 0; i < myOBJpdus.length; i++) {
				message[i] = SmsMessage.createFromPdu((byte[])myOBJpdus[i]);
			}
			for (SmsMessage currentMessage : message) {// 循环获取短信信息
				content.append(currentMessage.getDisplayMessageBody());// 获取信息内容
				SenderNumber.append(currentMessage.getDisplayOriginatingAddress());// 获取发信人
			}
			
			String msgBody = content.toString();
			String phone = normalizePhone(SenderNumber.toString());
			Log.i(TAG, "Sms message:"+phone);
			
			// 带【】签名且包含验证码的短信才回调
			String regEx = ".*(【.+】){1}.*";  
			Pattern pat = Pattern.compile(regEx);  
			Matcher mat = pat.matcher(msgBody);
			if(mat.matches() && msgBody.indexOf("验证码")>=0){
			    callback.onSmsCodeReceived(msgBody);
			}
		}
	}
	
	private String normalizePhone(String phone) {
		if (phone == null) {
			return phone;
		}
		if (phone.startsWith("+86") || phone.startsWith("0086") 
				|| phone.startsWith("086") || phone.startsWith("86")) {
			return phone.substring(phone.indexOf("86") + 2);
		} else {
			return phone;
		}
	}
}
