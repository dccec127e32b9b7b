/*
 * Logs in to the mall service with the current user's username in the background and reads the
 * session id from the reply's nested response object. Global.setSessionId stores it and message
 * 9035 is sent only when response has success equal to 1 and a session_id. Other replies, an empty
 * string and parse errors are dropped without any message.
 */
package com.garrevan.lib.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garrevan.lib.core.ActionControl;
import com.garrevan.lib.util.Global;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class MallSessIdTask extends AsyncTask<Void, Void, String>{
    private static final String TAG = MallSessIdTask.class.getSimpleName();
    
    @Override
    protected String doInBackground(Void... params) {
        String result = "";
        try {
            result = ActionControl.mallLogin(Global.instance().getUser().getUsername());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    @Override
    protected void onPostExecute(String result) {
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jbj = new JSONObject(result);
                // Unlike the community reply, the fields sit one level down, under "response".
                if (jbj.has("response")) {
                    JSONObject response = jbj.getJSONObject("response");
                    if (response.has("success") && response.getInt("success") == 1 && response.has("session_id")) {
                        Log.i(TAG, "Get session_id:" + response.getString("session_id"));
                        Global.instance().setSessionId(response.getString("session_id"));
                        Global.instance().sendMsg(9035);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
