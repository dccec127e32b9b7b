/*
 * Runs a single database operation chosen by method ("add", "delete", "update", or anything else
 * as a query) on a new thread. It exposes the JSON result through getData and a "1"/"0" success
 * flag through getValue. perform returns as soon as the thread starts, so the result only becomes
 * visible later. Once a response is parsed, the action named by this action's name is performed
 * with callbackCondition, letting dependent actions read the new data.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.util.Log;
import com.garrevan.view.binding.DataProvider;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseOperAction extends BaseAction implements DataProvider {
	private static final String TAG = DatabaseOperAction.class.getSimpleName();

	private JSONObject data;
	private String table;
	private String params; // "table,name,code,remark,interval"
	private String values; // "'测试',12,'测试',0".
	private String tid; // 约定主键为tid
	private String method = "query"; // add,delete,update,query;

	public DatabaseOperAction() {

	}

	@Override
	public boolean perform(XmlContainer xml, Context context, Object... args) {
		requestData(xml, table, args);

		return true;
	}

	@Override
	public JSONObject getData() {
		return data;
	}

	@Override
	public String getValue() {
		// Reports "0" until a response has been parsed.
		if (value == null)
			return "0";
		else
			return value;
	}

	public void removeData() {

	}

	private Condition callbackCondition;

	public void setCallbackCondition(Condition callbackCondition) {
		this.callbackCondition = callbackCondition;
	}

	private void requestData(final XmlContainer xml, final String tableName,
			final Object... args) {
		new Thread() {
			@Override
			public void run() {
				try {
					String res = null;
					// For add and update, a null parameter string skips the call, and res stays
					// null, which only logs an error.
					if ("add".equals(method)) {
						String param = makeJsonParam(xml, args);
						res = param == null ? null : DBUtil.instance().addCommonData(new JSONObject(param));
					} else if ("delete".equals(method)) {
						String realValue = getRealValue(xml, tid, "0", "down",
								args);
						Log.i(TAG, "delete data ID=" + realValue);
						res = DBUtil.instance().delCommonData(realValue);
					} else if ("update".equals(method)) {
						String param = makeJsonParam(xml, args);
						res = param == null ? null : DBUtil.instance().updateCommonData(new JSONObject(param));
					} else {// query
						// For queries, values holds the SQL text itself and is resolved through
						// getRealValue before use.
						String sql = getRealValue(xml, values, "0", "down",
								args); // 提取SQL
						res = DBUtil.instance()
								.queryFirstCommonData(sql, null, null);
					}

					if (res != null) {
						// data and value are written on this worker thread. A response with code 0
						// sets value "1"; any other code sets "0". A missing code key throws
						// JSONException, which is caught below and skips the callback.
						data = new JSONObject(res);
						if (data.getInt("code") == 0) {
							value = "1";
							Log.i(TAG, method + " data ok");
						} else {
							value = "0";
							Log.i(TAG, method + " data fail");
						}
						ActionUtil.performAction(xml, callbackCondition, DatabaseOperAction.this.name);
					} else {
						Log.e(TAG, method + " data error");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Builds a JSON-like object by pairing params and values by position. For example, params
	 * "a,b,c" and values "x,y" give "{a:'x',b:'y',c:''}". Only the first missing parameter gets an
	 * empty value; with params "a,b,c,d" and values "x" the result is "{a:'x',b:''}". The resolved
	 * values are also passed through ParserUtil.explainVariable.
	 */
	private String makeJsonParam(XmlContainer xml, Object... args) {
		if (params == null || values == null) {
			return null;
		}

		String valueStr = ParserUtil.explainVariable(xml,
				getRealValue(xml, values, "0", "down", args));
		String[] paramList = params.split(","); // "table,name,code,remark,interval"
		// "'测试',12,'测试',0"
		String[] valueList = valueStr.split(",");//以逗号为分隔
		
		StringBuffer paraBuffer = new StringBuffer();
		paraBuffer.append("{");
		// With more values than params nothing is appended here. The deleteCharAt below then
		// removes the opening brace and the result is "}", which new JSONObject rejects with a
		// JSONException that is caught in run.
		if (paramList.length >= valueList.length) {
			for (int i = 0; i < valueList.length; i++) {
				paraBuffer.append(paramList[i]);
				paraBuffer.append(":");
				paraBuffer.append("'");
				paraBuffer.append(valueList[i]);
				paraBuffer.append("',");				
			}
			//if values less than param list,paramList.length != valueList.length
			//then compose paramList[...] end ''
			if (paramList.length > valueList.length) {
				paraBuffer.append(paramList[valueList.length]);
				paraBuffer.append(":");
				paraBuffer.append("'");
				paraBuffer.append("");
				paraBuffer.append("',");
			}			
		}

		// Drops the trailing comma left by the last pair.
		paraBuffer.deleteCharAt(paraBuffer.length()-1);
		
		paraBuffer.append("}");
		
		return paraBuffer.toString();
	}
}
