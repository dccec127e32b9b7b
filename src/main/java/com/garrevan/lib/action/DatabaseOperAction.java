/*
 * Runs one database operation chosen by method (add, delete, update, or a query for anything else)
 * on a new thread and returns at once. The JSON reply is stored as data, and its "success" flag
 * becomes value "1" or "0". The callback condition is then run through ActionUtil on that worker
 * thread. Until a reply arrives, getValue reports "0".
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.core.DataSource;
import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.ParserUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseOperAction extends BaseAction implements DataSource {
	private static final String TAG = DatabaseOperAction.class.getSimpleName();

	private String table = null;
	private JSONObject data = null;
	private String method = "query";
	private Condition callbackCondition;
	private String params = null;
	private String values = null;
	private String tid = null;

	@Override
	public boolean perform(XmlContainer xmlContainer, Context context,
			Object... obj) {
		requestData(xmlContainer, this.table, obj);
		return true;
	}

	public void removeData() {}
	public JSONObject getData() {
		return this.data;
	}

	public void setCallbackCondition(Condition callbackCondition) {
		this.callbackCondition = callbackCondition;
	}

	private void requestData(final XmlContainer xmlContainer,final String table, final Object... obj) {
		new Thread() {
			public void run() {
				try {
					String dataStr = null;
					if ("add".equals(DatabaseOperAction.this.method)) {
							dataStr = makeJsonParam(xmlContainer, obj);
							dataStr = dataStr == null ? null : DBUtil.getInstance().addCommonData(new JSONObject(dataStr));
					}else if ("delete".equals(DatabaseOperAction.this.method)) {
						String id = getRealValue(xmlContainer, tid, "0", "down", obj);
						Log.i(TAG, "delete data ID="+ id);
						dataStr = DBUtil.getInstance().delCommonData(id);
					}else if ("update".equals(DatabaseOperAction.this.method)) {
						dataStr = makeJsonParam(xmlContainer, obj);
						dataStr = dataStr == null ? null : DBUtil.getInstance().updateCommonData(new JSONObject(dataStr));
					}else {
						// The query takes its name from obj[0], which must be a String.
						dataStr = DBUtil.getInstance().queryCommonData((String)obj[0], null, null);
					}

					// A null result is only logged and the callback does not run. This includes
					// the null from makeJsonParam when params or values is missing.
					if ((null != dataStr)) {
						DatabaseOperAction.this.data = new JSONObject(dataStr);

	                   	// A reply without an integer "success" field makes getInt throw; the
	                   	// JSONException is printed and the callback is skipped.
	                   	if(DatabaseOperAction.this.data.getInt("success") == 1){
			                   DatabaseOperAction.this.value = "1";
							  Log.i(TAG, DatabaseOperAction.this.method +" data ok");
	                       	}else{
	                       		DatabaseOperAction.this.value = "0";
	                      	Log.i(TAG, DatabaseOperAction.this.method +" data fail");
	                       	}

						ActionUtil.performAction(xmlContainer, callbackCondition);
					}else {
						Log.e(TAG,  DatabaseOperAction.this.method + " data error");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}.start();

	}

	private String makeJsonParam(XmlContainer container, Object ... obj) {
		String ret = null;
		// Builds lenient JSON text that org.json accepts, with unquoted keys and single-quoted
		// values: params "name,age" with values "Tom,20" give {name:'Tom',age:'20'}. When there
		// are more params than values, only the next param is added, with an empty value: "a,b,c"
		// with "x" give {a:'x',b:''}. params must list at least as many names as there are values.
		// Values are split on commas and are not escaped.
		if(params != null && values !=null){
			String values = getRealValue(container, this.values, "0", "down", obj);
			values = ParserUtil.explainVariable(container, values);
			String[] paramArray = params.split(",");
			String[] valueArray = values.split(",");
			StringBuffer sendParams = new StringBuffer("{");
			if(paramArray.length >= valueArray.length){
				for(int i=0; i<valueArray.length; i++){
					sendParams.append(paramArray[i]).append(":").append("'").
					append(valueArray[i]).append("',");
				}

				if(paramArray.length > valueArray.length){
					sendParams.append(paramArray[valueArray.length]).append(":").append("'").append("").append("',");
				}
			}

			// Drops the trailing comma left by the last pair.
			sendParams.deleteCharAt(sendParams.length() - 1);
			sendParams.append("}");
			ret = sendParams.toString();
		}
		return ret;
	}

	@Override
	public String getValue() {
		return value == null ? "0" : value;
	}
}
