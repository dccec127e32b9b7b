/*
 * Drives a local add-device exchange: getAddMsg builds the request bytes, handle parses the
 * device's reply, and getReplyMsg builds the acknowledgement from the did that handle stored. The
 * fields filled by handle (did, type, pin and the gateway flag) are what the reply and the getters
 * return, so handle must run before getReplyMsg for the reply to carry a did.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class AddDeviceMessage extends Message {
    private String did = null;
    private String type = null;
    private String pin = null;
    private boolean isGateway = false;

    public AddDeviceMessage() {
        this.cmd = "addDevice";
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        boolean bOk = false;
        // This local cmd shadows the field, so the field keeps "addDevice" for getAddMsg.
        String cmd = null;
        do {
            // The reply counts as handled once all four keys exist, even when cmd is not addOK; in
            // that case did, type and pin are left unchanged.
            if (!json.has("cmd") || !json.has("did") || !json.has("type") || !json.has("pin"))
                break;
            bOk = true;
            cmd = json.getString("cmd");
            if (!"addOK".equals(cmd))
                break;
            did = json.getString("did");
            type = json.getString("type");
            pin = json.getString("pin");
            if (json.has("flag")) {
                int flag = json.getInt("flag");
                // Only flag 1 marks a gateway; any other value, or a missing flag, leaves the
                // current setting.
                if (flag == 1) {
                    this.isGateway = true;
                }
            }
        } while (false);
        return bOk;
    }

    @Override
    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getType() {
        return type;
    }

    public String getPin() {
        return pin;
    }

    public boolean isGateway() {
        return isGateway;
    }

    public byte[] getAddMsg() {
        String strMsg = Util.getJsonString(new String[]{"cmd"}, new Object[]{cmd});
        return strMsg.getBytes();
    }

    public byte[] getReplyMsg() {
        // Uses the did parsed by handle or set through setDid.
        String strMsg = Util.getJsonString(new String[]{"cmd", "did"}, new Object[]{"addOver", did});
        return strMsg.getBytes();
    }
}
