/*
 * Logs in to the community service with the current user's username on a background thread, then
 * parses the JSON reply on the main thread. The session id is stored in Global and message 9045 is
 * sent only when the reply has success equal to 1 and a session_id. An empty reply, a parse error
 * or any other reply ends without notice.
 */
package com.garrevan.lib.task;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.garrevan.lib.core.ActionControl;
import com.garrevan.lib.util.Global;
import com.garrevan.base.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CommunitySessIdTask extends AsyncTask<Void, Void, String>{
    private static final String TAG = CommunitySessIdTask.class.getSimpleName();
    
    @Override
    protected String doInBackground(Void... params) {
        // Stays empty if the login call throws JSONException, and onPostExecute then skips it.
        String result = "";
        try {
            result = ActionControl.communityLogin(Global.instance().getUser().getUsername());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    @Override
    protected void onPostExecute(String result) {
        Log.i(TAG, "CommunitySessIdTask result:" + result);
        
        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject jbj = new JSONObject(result);
                if (jbj.has("success") && jbj.getInt("success") == 1 && jbj.has("session_id")) {
                    Log.i(TAG, "Get community session_id:" + jbj.getString("session_id"));
                    Global.instance().setComSessionId(jbj.getString("session_id"));
                    Global.instance().sendMsg(9045);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
