/*
 * Sends a family operation to the V20 HTTP server, with the stored content as the body and the
 * stored url appended to Server.httpServer_V20. The result goes to BaseHandler under a message
 * code chosen by the Operation. On success the parsed response is sent, and on failure or timeout
 * the error is sent under that operation's code plus one. A failure also shows a toast when the
 * global context is an Activity.
 */
package com.garrevan.lib.request.family;

import android.app.Activity;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.BaseRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.lib.service.ServiceRequests;

import org.json.JSONException;
import org.json.JSONObject;

public class FamilyOperationRequest extends BaseRequest {
    private static final String TAG = ServiceRequests.class.getSimpleName();
    private Operation operation;
    private String content;

    /**
     * Each constant selects one message pair in onSuccess and onFail. A new constant therefore
     * needs a case in both switches, or nothing is sent for it.
     */
    public enum Operation {
        ADD, DELETE, LIST, QUERY, EDIT, VALIDATE, SHARE, GET_SHARED_DEVICE
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getUrl() {
        return Server.httpServer_V20 + url;
    }

    @Override
    protected void onSuccess(JSONObject jobj) throws JSONException {
        // Success codes are odd numbers two apart in declaration order, from 3035 for ADD to 3049
        // for GET_SHARED_DEVICE.
        switch (operation) {
            case ADD:
                BaseHandler.sendMsg(3035, jobj);
                break;
            case DELETE:
                BaseHandler.sendMsg(3037, jobj);
                break;
            case LIST:
                BaseHandler.sendMsg(3039, jobj);
                break;
            case QUERY:
                BaseHandler.sendMsg(3041, jobj);
                break;
            case EDIT:
                BaseHandler.sendMsg(3043, jobj);
                break;
            case VALIDATE:
                BaseHandler.sendMsg(3045, jobj);
                break;
            case SHARE:
                BaseHandler.sendMsg(3047, jobj);
                break;
            case GET_SHARED_DEVICE:
                BaseHandler.sendMsg(3049, jobj);
                break;
        }
    }

    @Override
    protected void onFail() {
        // Each failure code is the matching success code plus one; for example, QUERY uses 3041 on
        // success and 3042 on failure.
        switch (operation) {
            case ADD:
                BaseHandler.sendMsg(3036, error);
                break;
            case DELETE:
                BaseHandler.sendMsg(3038, error);
                break;
            case LIST:
                BaseHandler.sendMsg(3040, error);
                break;
            case QUERY:
                BaseHandler.sendMsg(3042, error);
                break;
            case EDIT:
                BaseHandler.sendMsg(3044, error);
                break;
            case VALIDATE:
                BaseHandler.sendMsg(3046, error);
                break;
            case SHARE:
                BaseHandler.sendMsg(3048, error);
                break;
            case GET_SHARED_DEVICE:
                BaseHandler.sendMsg(3050, error);
                break;
        }

        // The toast is posted through runOnUiThread so it runs on the UI thread whichever thread
        // calls onFail. With a non-Activity context, only the message is sent.
        if(Global.context instanceof Activity)
            ((Activity)Global.context).runOnUiThread(new Runnable() {
                public void run() {
                    if (error != null)
                        Util.showToast(error);
                }
            });
    }

    @Override
    protected void onTimeout() {
        // A timeout is reported exactly like a failure, with the same code and toast.
        onFail();
    }
}
