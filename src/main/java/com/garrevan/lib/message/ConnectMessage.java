/*
 * Logs in to the long-lived server connection and, once that succeeds, to the mall and community
 * services. getJson sends the user, the encoded password, the type and the platform id. On a
 * server-reported failure, handle closes the connection and posts 1012. On success it applies the
 * heartbeat interval, requests the device list, posts 1007, turns on encryption, then runs both
 * service logins. timeout closes the dialog and connection and posts 1010; it and handle both
 * clear the global connecting flag.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.R;
import com.garrevan.lib.core.ActionControl;
import com.garrevan.lib.service.MessageManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ConnectMessage extends Message {
    private static final String TAG = ConnectMessage.class.getSimpleName();
    /**
     * Fixed at 1; no method here changes it.
     */
    private int type = 1;
    private String usr = null;
    private String encode = null;

    public ConnectMessage(String usr, String pwd) {
        this.cmd = "connect";
        this.encode = pwd;
        this.usr = usr;
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        boolean bOk = false;
        // Cleared before any check, so every response, valid or not, ends the connecting state.
        Global.instance().setConnecting(false);
        do {
            // Malformed replies set error code "-1" with a generic message but, unlike server
            // failures, neither close the connection nor post a code.
            if (!json.has("cmd") || !json.has("mid")) {
                error = Util.getString(R.string.error_response);
                errorcode = "-1";
                break;
            }

            final String mid = json.getString("mid");
            // Rejects a response whose mid differs from the one this request was sent with.
            if (!this.mid.equals(mid)) {
                error = Util.getString(R.string.error_response);
                errorcode = "-1";
                break;
            }
            final String cmd = json.getString("cmd");
            if (!"resp".equals(cmd) || !json.has("success")) {
                error = Util.getString(R.string.error_response);
                errorcode = "-1";
                break;
            }
            this.success = json.getInt("success");
            // Any success value other than 1 is treated as failure, and errorcode must be present
            // or getString throws.
            if (this.success != 1) {
                errorcode = json.getString("errorcode");
                error = Errors.instance().getError(errorcode);
                Log.e("ConnectMessage", "连接消息返回失败");
                MessageManager.instance().closeServerConnect();
                Global.instance().sendMsg(1012, error);
                break;
            }
            Log.i("ConnectMessage", "长连接服务器登录成功！");
            // The server supplies the heartbeat interval in "hb"; a missing value throws before
            // the device list is queried.
            MessageManager.instance().setHeatbeatTime(json.getInt("hb"));
            MessageManager.instance().queryDeviceList();
            Global.instance().sendMsg(1007);
            // Runs after 1007 is posted and before the service logins.
            Global.instance().setShouldEncrypt(true);
            // Both logins run synchronously inside handle, and any failure in them is caught and
            // logged, so bOk stays true after a successful server login.
            loginMall();

            loginCommunity();
            bOk = true;
        } while (false);
        return bOk;
    }

    @Override
    public void timeout() {
        ActionUtil.closeDialog();
        Global.instance().sendMsg(1010);
        MessageManager.instance().closeServerConnect();
        Global.instance().setConnecting(false);
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public void setUsr(String usr) {
        this.usr = usr;
    }

    @Override
    public String getJson() {
        return Util.getJsonString(new String[] { "cmd", "mid", "type", "usr", "encode", "platformId" }, new Object[] { cmd, mid, type, usr, encode, Global.instance().getPlatformId()});
    }

    private void loginMall() {
        try {
            // A null result means no response; the session id is read from the nested "response"
            // object, and only when its success is 1.
            final String res = ActionControl.mallLogin(Global.instance().getUser().getUsername());
            if (res == null) {
                Log.e(TAG, "登录商城出错");
                return;
            }
            JSONObject root = new JSONObject(res);
            if (root.has("response")) {
                JSONObject item = root.getJSONObject("response");
                if (item.has("success") && item.getInt("success") == 1 ) {
                    if (item.has("session_id")) {
                        Log.i(TAG, "Get mall session_id");
                        Global.instance().setSessionId(item.getString("session_id"));
                        Global.instance().sendMsg(9035);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "登录商城出错" + e.getMessage());
            e.printStackTrace();
        }
    }

    private void loginCommunity() {
        try {
            final String res = ActionControl.communityLogin(Global.instance().getUser().getUsername());
            Log.i(TAG, "loginCommunity result received: " + (res != null));
            if (res == null) {
                Log.e(TAG, "登录社区出错");
                return;
            }
            JSONObject root = new JSONObject(res);
            // Unlike the mall reply, the community reply holds success and session_id at the top
            // level.
            if (root.has("success") && root.getInt("success") == 1) {
                if (root.has("session_id")) {
                    Log.i(TAG, "Get community session_id");
                    Global.instance().setComSessionId(root.optString("session_id"));
                    Global.instance().sendMsg(9045);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "登录社区出错" + e.getMessage());
            e.printStackTrace();
        }
    }
}
