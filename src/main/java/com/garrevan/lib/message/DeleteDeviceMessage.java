/*
 * Sends a delDev request for the set did. When the recorded success is 1, handle removes that
 * device from DeviceManager and posts 3003 with the did; otherwise it posts 3004 with the error
 * text.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteDeviceMessage extends Message {
    protected String did = null;

    @Override
    public String getJson() {
        return Util.getJsonString(new String[] { "cmd", "mid", "to", "did" }, new Object[] { "delDev", mid, to, did });
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        // Returns true in every case; the outcome is carried by the success field and the posted
        // code.
        boolean bOk = true;
        super.handle(json);
        if (success == 1) {
            DeviceManager.instance().remove(did);
            Global.instance().sendMsg(3003, did);
        } else {
            Global.instance().sendMsg(3004, error);
        }
        return bOk;
    }

    @Override
    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }
}
