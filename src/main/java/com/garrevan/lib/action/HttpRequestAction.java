/*
 * Sends an HTTP request to a URL built from Constant.HTTP_SERVER and a resolved path, then records
 * an outcome in the inherited value and runs the callback condition. With a network, the work runs
 * on a new thread and is attempted up to three times when no response body comes back. Without a
 * network, the callback runs at once with a "network unavailable" message. clear() sets a flag
 * that stops the request from starting and makes a late response be ignored. Through DataSource,
 * callers read the outcome string and the parsed JSON response.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.R;
import com.garrevan.lib.core.DataSource;
import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Constant;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.HttpUtil;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.NetworkUtil;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 向服务器发送HTTP请求，请求结束后执行回调condition;
 * 失败时最多重试3次
 */
public class HttpRequestAction extends BaseAction implements DataSource {
	private static final String TAG = HttpRequestAction.class.getSimpleName();
	/** 请求的URL **/
	private String url;
	/** 请求参数名, 用','分割 **/
	private String params;
	/** 当参数为动态数据时先配置在values中, 值间用','分割，顺序与params中对应 **/
	private String values;
	/** 回调condition */
	private Condition callbackCondition;
	/** 发送的方式：post(默认)、get或delete */
	private String method = "post";
	/**
	 * Parsed response body, or null until a response has parsed.
	 */
	private JSONObject data;
	/**
	 * Set by clear(); read before the first attempt and again after each response.
	 */
	private boolean flag = false;

	public HttpRequestAction() {
	}

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		// The url attribute is resolved through getRealValue, with precision "0" and rounding
		// "down", before the server prefix is added.
		String realUrl = Constant.HTTP_SERVER + getRealValue(container, url, "0", "down", args);
		requestData(container, context, realUrl, args);

		return true;
	}

	public void setCallbackCondition(Condition condition) {
		this.callbackCondition = condition;
	}

	/**
	 * The result reaches callers only through the callback condition, because perform returns true
	 * before the thread finishes.
	 */
	private void requestData(final XmlContainer container, final Context context, final String url, final Object... args) {
		if (NetworkUtil.isNetworkAvailable(context)) {
			new Thread() {

				@Override
				public void run() {
					if (!flag) {
						request(1);
					}
				}

				// index counts attempts from 1. A null response sleeps one second, raises index
				// and retries. Starting from 1, the fourth increment gives 4 > 3, so there are
				// three attempts before the "server unreachable" text is set.
				private void request(int index) {
					String s = null;
					if ("get".equals(method)) {
						s = HttpUtil.get(url);
					} else if ("delete".equals(method)) {
						s = HttpUtil.delete(url);
					} else {
						// Any method other than "get" or "delete" is sent as POST with the
						// JSON-like body from makeJsonParam, which is null when params or values
						// is unset.
						s = HttpUtil.post(url, makeJsonParam(container, args));
					}

					// 动作已被清除时不再处理结果
					if (!flag) {
						if (s != null) {
							try {
								data = new JSONObject(s);
								// A response without an integer "success" field throws
								// JSONException; it lands in the catch block, where the callback is
								// also run.
								if (data.getInt("success") == 1) {
									value = "1";
									Log.i(TAG, "Request data ok");
								} else {
									String code = data.optString("errorcode");
									value = Errors.instance().getError(code);
									Log.i(TAG, "Request data fail:" + value);
								}

								// The callback runs after value is set, so the condition reads "1"
								// or the mapped error text.
								ActionUtil.performAction(container, callbackCondition, name);
							} catch (JSONException e) {
								value = "error response from server";
								Log.i(TAG, "Request data fail:" + s);
								e.printStackTrace();
								ActionUtil.performAction(container, callbackCondition, name);
							}
						} else {
							Log.e(TAG, "Request data error, try again:" + index);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							index++;
							if (index <= 3) {
								request(index);
							} else {
								value = Util.getString(R.string.tip_server_unconnect);
								Log.i(TAG, "Request data fail");
								ActionUtil.performAction(container, callbackCondition, name);
							}
						}
					}
				}
			}.start();
		} else {
			// The offline case runs the callback on the caller's thread, not on a worker thread.
			value = Util.getString(R.string.tip_network_unavailable);
			Log.i(TAG, "Request data fail");
			ActionUtil.performAction(container, callbackCondition, name);
		}
	}

	/**
	 * Pairs names and resolved values in order and wraps each value in single quotes. For example,
	 * params "a,b" with values "1" gives {a:'1',b:''}.
	 */
	private String makeJsonParam(XmlContainer container, Object... args) {
		String sRet = null;
		if (this.params != null && this.values != null) {
			String values = this.getRealValue(container, this.values, "0", "down", args);

			String[] paramList = params.split(",");
			String[] valueList = values.split(",");

			StringBuffer sendParams = new StringBuffer();
			sendParams.append("{");
			if (paramList.length >= valueList.length) {
				for (int i = 0; i < valueList.length; ++i) {
					sendParams.append(paramList[i]).append(":").append("'").append(valueList[i]).append("',");
				}
				if (paramList.length > valueList.length) {
					sendParams.append(paramList[valueList.length]).append(":").append("'").append("").append("',");
				}
			}
			// Drops the trailing comma left by the last appended pair.
			sendParams.deleteCharAt(sendParams.length() - 1);
			sendParams.append("}");

			sRet = sendParams.toString();
		}
		return sRet;
	}

	@Override
	public void clear() {
		flag = true;
	}

	@Override
	public String getValue() {
		// A request that has not finished yet reads as "0".
		return value == null ? "0" : value;
	}

	@Override
	public JSONObject getData() {
		return this.data;
	}

	@Override
	public void removeData() {
	}
}
