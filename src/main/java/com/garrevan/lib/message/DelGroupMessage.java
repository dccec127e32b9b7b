/*
 * Requests deletion of the group whose id was set, and on the response posts 2045 or 2046,
 * depending on the base class handle result, with this message attached so receivers can read the
 * id.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DelGroupMessage extends Message {
    private int id;

    @Override
    public String getJson() {
        return Util.getJsonString(new String[] { "cmd", "id", "mid" }, new Object[] { "delGroup", id, mid });
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        boolean bOk = super.handle(json);
        if (bOk) {
            Global.instance().sendMsg(2045, this);
        } else {
            Global.instance().sendMsg(2046, this);
        }
        return bOk;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
