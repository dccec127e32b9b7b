/*
 * Base class for JSON device messages. Each instance gets a message id when it is built, and
 * getJson/getData serialize the target, sub-device id, command and that id. handle sends a reply
 * to onSuccess or onFail according to its "code" field. Subclasses override getJson, onSuccess,
 * onFail or handle to add their own payload and reactions. isNeedResend and reset together limit
 * retries: reset lowers sendCount, and once it reaches zero no resend is reported.
 */
package com.garrevan.lib.message;

import com.garrevan.base.domain.Device;
import com.garrevan.base.message.Message;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.util.ActionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息
 */
public class DeviceMessage extends Message {
	
	private static final String TAG = "a";
    
	protected String cmd = null;				// 请求命令字，必填，不同的请求操作有不同的取值
	protected String mid = null;				// 消息id, 必填，生成规则为： Global.nid()+Math.random()*100;
	protected String sid = null;				// 子设备标识，仅在子设备时需要填。如对网关的某个子灯进行操作
	
	protected String code = "0";				// 操作的回传码，成功“0”，失败为对应的错误码
	protected String error;
	protected boolean needResend = false;
	protected int sendCount = 1;	
	
	public DeviceMessage(){
		super();
		// mid is Global.nid() combined with a random integer from 0 to 99, so two messages built
		// together can still differ.
		this.mid = Global.nid()+(int)(Math.random()*100);
	}
    
    public DeviceMessage(String cmd) {
    	super();
		this.mid = Global.nid()+(int)(Math.random()*100);
    	this.cmd = cmd;
    }
    
    public String getData() {
    	return getJson();
    }
    

	/**
	 * Null gives false. A "code" of "0" calls onSuccess and gives true. Any other code looks up
	 * its error text for onFail and gives false. A reply with no "code" field at all counts as
	 * success.
	 */
	public boolean handle(JSONObject json) throws JSONException {
    	if (json == null) {
    		Log.e(TAG, "返回的Json数据为空.");
    		return false;
    	}
    	if(json.has("code")) {			// 有回传码的消息体
	    	code = json.getString("code");
	    	if("0".equals(code)) {
	    		onSuccess(json);
	    		return true;
	    	} else {
	    		error = Errors.instance().getError(code);
	    		onFail();
	    		return false;
	    	}
    	} else {						// 成功消息体
    		onSuccess(json);
    		return true;
    	}
	}
    
    protected void onSuccess(JSONObject json) throws JSONException {
	}
    
    protected void onFail() {
    	ActionUtil.showResponse(error);
	}
    
    public String getJson() {
    	return Util.getJsonString(
				new String[] {"to", "sid", "cmd", "mid"}, 
				new Object[] {to, sid, cmd, mid});
    }

	public boolean isNeedResend() {
		// sendCount starts at 1, so after a single reset() it is 0 and the message is never resent
		// again.
		if (this.sendCount <= 0) {
			return false;
		} else {
			if (this.needResend) {
				// A resend also needs needResend set and the target device known and online,
				// either on the LAN or otherwise.
				Device d = DeviceManager.getInstance().getDevice2(to);
				return d != null && (d.isLanOnline() || d.isOnline());
			} else {
				return false;
			}
		}
	}

	/**
	 * Lowers the remaining send budget, clears the inherited sent flag and restarts the inherited
	 * timestamp, so the message can be queued again.
	 */
	public void reset() {
		this.sendCount--;
		this.isSend = false;
		this.time = System.currentTimeMillis();
	}

	public String getMid() {
		return mid;
	}
	
	public String getCmd() {
		return this.cmd;
	}

	public void setCmd(String cmd) {
		// A null argument keeps the current command.
		if (cmd != null) {
			this.cmd = cmd;
		}
	}

	@Override
	public void setFrom(String from) {
		this.from = from;
	}
}
