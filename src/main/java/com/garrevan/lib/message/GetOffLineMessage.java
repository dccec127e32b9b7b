/*
 * Fetches stored offline messages ("getOffMsgs") and replays each "msgs" entry through the handler
 * that processes it live. "post" entries go to a shared PostMessage's alarm handling for the
 * sending device. "message" entries go to a new OfficialMessage, and "notify" entries go to a
 * NotifyMessage marked offline. Entries with no cmd or another cmd are ignored.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.domain.Device;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.lib.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetOffLineMessage extends Message{
	private static final String TAG = GetOffLineMessage.class.getSimpleName();
	public GetOffLineMessage(){
		cmd = "getOffMsgs";//获取离线消息
	}
	
	public boolean handle(JSONObject jsonobject) throws JSONException {

		// Returns true whenever "msgs" exists, even if it is empty.
		if(jsonobject.has("msgs")){
			JSONArray msgs = jsonobject.getJSONArray("msgs");
			// One PostMessage, built with null, serves every "post" entry in the loop.
			PostMessage postMessage = new PostMessage(null);
			for(int i = 0;i<msgs.length();i++){
				JSONObject msgJson = msgs.getJSONObject(i);
				if(msgJson.has("cmd")){
					if("post".equals(msgJson.get("cmd"))){
						dealDeviceMsg(msgJson,postMessage);
					}else if("message".equals(msgJson.get("cmd"))){
						dealOfficialMsg(msgJson);
					} 
					else if("notify".equals(msgJson.getString("cmd"))){
						dealNotify(msgJson);
					}
				}
			}
			return true;
		}
		return false;
	}
	
	private void dealDeviceMsg(JSONObject msgJson,PostMessage postMessage) throws JSONException{
		// "did" is read after "from", so it wins when both are present. An entry whose device
		// DeviceManager does not know is logged and skipped.
		String did = null;
		if(msgJson.has("from")){
			did = msgJson.getString("from");
		}
		if(msgJson.has("did")){
			did = msgJson.getString("did");
		}
		Device d = DeviceManager.instance().getDevice(did);
		if(d == null){
			Log.e(TAG, "设备消息无来源");
			return;
		}
		postMessage.dealAlarm(msgJson,d);
	}
	
	
	private void dealOfficialMsg(JSONObject msgJson){
		OfficialMessage officialMessage = new OfficialMessage();
		// JSON errors inside official or notify entries are printed and swallowed, so later
		// entries still run. A JSONException from dealDeviceMsg propagates and stops the loop.
		try {
			officialMessage.handle(msgJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void dealNotify(JSONObject msgJson) {
		NotifyMessage notifyMessage = new NotifyMessage();
		notifyMessage.setOffline(true);
		try {
			notifyMessage.handle(msgJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void timeout() {
		// A timeout only closes the dialog, with no resend or fallback.
		ActionUtil.closeDialog();
	}
}
