/*
 * Carries an appliance guess between the app and the cloud. getJson uploads the product, key and
 * result, using from as the device id. handle tells a cloud result (which has "did") apart from
 * the reply to an uploaded local guess. In both cases it looks up the device, updates the UI,
 * posts 2064 with this message and stores the guess on the device.
 */
package com.garrevan.lib.message.bind;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.message.DeviceMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.util.ActionUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电器猜测结果上报消息
 */
public class GuessReportMessage extends DeviceMessage {
	private String guessKey;
	private String product;
	private String guessResult;
	private String devId;
	
	public GuessReportMessage() {
		super();
		this.cmd = "report";
	}
	
	@Override
	public String getJson() {
		// The "did" value is taken from from, not from devId.
		return Util.getJsonString(
			new String[] {"product", "key", "did", "cmd", "mid", "result"}, 
			new Object[] {product, guessKey, from, cmd, mid, guessResult});
    }
	
	@Override
	public boolean handle(JSONObject json) throws JSONException {
		Device device = null;
		if (json != null) {
			if (json.has("did")) { 		// 云端返回的猜测结果
				// All four fields are read with getString, which throws JSONException if any is
				// missing. The message id is replaced by the reply's own.
				devId = json.getString("did");
				mid = json.getString("mid");
				guessKey = json.getString("key");
				product = json.getString("product");
				guessResult = "0";
				device = DeviceManager.getInstance().getDevice2(devId);
				Log.i("DeviceInfoReport", "猜测【"+devId+"】上的电器为："+product);
			} else { 					// 本地猜测成功后上报的消息
				// Marks the result "1". guessKey and product keep whatever was set before the
				// upload.
				guessResult = "1";
				Log.i("report", "我猜数据上传成功,id=" + from);
				device = DeviceManager.getInstance().getDevice2(from);
			}
			// An unknown device ends processing quietly, still returning true.
			if (device == null) return true;
			ActionUtil.changeGuessInfo(device, devId, guessKey, product, guessResult);
			BaseHandler.sendMsg(2064, this);
			device.setGuess(guessKey, product, guessResult);
		}
		// A null reply also returns true.
		return true;
	}
	
	@Override
	public boolean handle(byte[] header, byte[] body) {
		return true;
	}
	
	/** 摘要key */
	public String getGuessKey() {
		return guessKey;
	}
	public void setGuessKey(String guessKey) {
		this.guessKey = guessKey;
	}
	
	/** 产品型号 */
	public String getProduct() {
		return product;
	}
	public void setProduct(String product) {
		this.product = product;
	}
	
	/** 上报结果 */
	public String getGuessResult() {
		return guessResult;
	}
	public void setGuessResult(String guessResult) {
		this.guessResult = guessResult;
	}
}
