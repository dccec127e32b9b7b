/*
 * Handles an incoming message by ignoring its content, posting code 3014 (the same code
 * BindMessage posts after a successful bind) and reporting success.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.util.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDevMessage extends Message {

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        Global.instance().sendMsg(3014);
        return true;
    }
}
