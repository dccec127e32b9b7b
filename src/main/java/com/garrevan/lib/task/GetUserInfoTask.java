/*
 * Fetches the current user's info from the server in the background and reports it on the main
 * thread. Success sends message 1003 with the result data, and every other outcome sends 1004. The
 * String parameters are not used.
 */
package com.garrevan.lib.task;

import android.os.AsyncTask;

import com.garrevan.lib.core.ActionControl;
import com.garrevan.lib.domain.MTalkResult;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Global;

/**
 * 获取用户信息
 * 
 *
 */
public class GetUserInfoTask extends AsyncTask<String, Void, MTalkResult> {

    @Override
    protected MTalkResult doInBackground(String... params) {
        MTalkResult res = null;
        try {
            // Any exception is caught here and becomes a null result.
            res = ActionControl.getUserInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    @Override
    protected void onPostExecute(MTalkResult result) {
        if (result != null) {
            if (result.getSuccess() == 1) {
                Global.instance().sendMsg(1003, result.getData());
            } else {
                // The error code is mapped to text; without a code the server message is sent
                // with 1004 instead.
                if (result.getErrorcode() != null) {
                    Global.instance().sendMsg(1004,
                            Errors.instance().getError(result.getErrorcode()));
                } else {
                    Global.instance().sendMsg(1004, result.getMsg());
                }
            }
        } else {
            // A null result sends 1004 with no text, unlike the failure branch above.
            Global.instance().sendMsg(1004);
        }
    }
}
