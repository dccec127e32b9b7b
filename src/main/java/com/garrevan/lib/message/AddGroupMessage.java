/*
 * Requests group creation with getJson, and on the response stores the server-assigned id and
 * posts the outcome with this message as payload, so receivers can read name, dids and id. Success
 * or failure is decided by the base class handle.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddGroupMessage extends Message {
    private String name;
    private int id;
    private JSONArray dids;

    @Override
    public String getJson() {
        // dids is sent as the JSONArray given to setDids.
        return Util.getJsonString(new String[] { "cmd", "name", "dids", "mid" }, new Object[] { "addGroup", name, dids, mid });
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        boolean bOk = super.handle(json);
        if (bOk) {
            // Read only on success; a success reply without "id" throws JSONException out of
            // handle.
            this.id = json.getInt("id");
            Global.instance().sendMsg(2041, this);// Add group success
        } else {
            Global.instance().sendMsg(2042, this);// Add group failure
        }
        return bOk;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDids(JSONArray dids) {
        this.dids = dids;
    }

    public JSONArray getDids() {
        return dids;
    }

}
