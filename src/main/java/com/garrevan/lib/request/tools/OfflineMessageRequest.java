/*
 * Pulls a batch of offline messages and rebroadcasts each one as an explicit Intent to the
 * receiver named by AppConfig.MSG_RECEIVER_NAME. The entry's "cmd" field picks the Intent action.
 * When the response reports remaining messages through "rest", ServiceRequests.requestTools() is
 * called again. Failures are ignored, and a timeout only closes the dialog.
 */
package com.garrevan.lib.request.tools;

import android.content.ComponentName;
import android.content.Intent;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;
import com.garrevan.view.util.ActionUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfflineMessageRequest extends BaseRequest {

    //一次拉取50条离线消息
    private final int count = 50;

    public OfflineMessageRequest() {
        method = "POST";
        url = "/offMsgs";
    }

    @Override
    public String getContent() {
        // Builds the body from the single key count paired with the value 50.
        return Util.getJsonString(new String[]{"count"},
                new Object[]{count});
    }

    @Override
    protected void onSuccess(JSONObject jobj) throws JSONException {
        if (!jobj.has("data")) {
            Log.e(TAG, "离线消息格式错误.");
            return;
        }

        JSONArray datas = jobj.getJSONArray("data");
        for (int i = 0; i < datas.length(); i++) {
            JSONObject data = datas.getJSONObject(i);
            // Entries without a cmd are skipped, as is every entry when there is no global context
            // to broadcast from.
            if (!data.has("cmd") || Global.context == null)
                continue;

            String cmd = data.getString("cmd");
            String action = null;
            // Commands other than the four listed leave action null, and the entry is dropped.
            if ("alarm".equals(cmd))
                action = "msgAlarm";
            else if ("message".equals(cmd))
                action = "msgOfficial";
            else if ("notify".equals(cmd))
                action = "msgNotify";
            else if ("fault".equals(cmd))
                action = "msgFault";

            if (action != null) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(Global.context.getPackageName(),
                        AppConfig.MSG_RECEIVER_NAME));
                // The extras carry the raw entry as JSON text, the current user's id and a flag
                // marking it as offline. The broadcast reaches only receivers holding
                // AppConfig.PERMISSION_SEND_MSG.
                intent.putExtra("msgDetailInfo", data.toString());
                intent.putExtra("userId", UserSession.currentUser.getUid());
                intent.putExtra("isOfflineMsg", true);
                intent.setAction(action);
                Global.context.sendBroadcast(intent, AppConfig.PERMISSION_SEND_MSG);
            }
        }

        // 还有剩余的离线消息时继续拉取
        if (jobj.optInt("rest") > 0) {
            ServiceRequests.requestTools();
        }
    }

    @Override
    protected void onFail() {
    }

    @Override
    protected void onTimeout() {
        ActionUtil.closeDialog();
    }
}
