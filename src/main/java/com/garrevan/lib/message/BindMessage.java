/*
 * Builds a bind or share request and reports its outcome. getJson picks one of three payloads from
 * the flags set beforehand. handle posts 3014 when the base class has recorded success 1;
 * otherwise it posts 3015 with the error text mapped from the reply's errorcode. timeout posts
 * 3018.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BindMessage extends Message {
    private String did = null;
    private String dpin = null;
    private String name = null;
    private String model = null;
    private boolean isGateway = false;
    private boolean isShareDevice = false;
    private String shareCode;

    @Override
    public String getJson() {
        // Gateway is tested first, so if both flags are set a gateway bind is sent; the gateway
        // form carries the same did and dpin values under gid and gpin.
        if (isGateway) {
            return Util.getJsonString(new String[]{"cmd", "mid", "gid", "gpin", "name", "model"}, new Object[]{"bind", mid, did, dpin, name, model});
        } else if (isShareDevice) {
            // Share requests send only mid and the share code; did, dpin, name and model are left
            // out.
            return Util.getJsonString(new String[]{"cmd", "mid", "sk"}, new Object[]{"share", mid, shareCode});
        } else {
            return Util.getJsonString(new String[]{"cmd", "mid", "did", "dpin", "name", "model"}, new Object[]{"bind", mid, did, dpin, name, model});
        }
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        // handle returns true whatever the outcome, which is signalled only by the posted code.
        boolean bOk = true;
        super.handle(json);
        if (success == 1) {
            Global.instance().sendMsg(3014);
        } else {
            // A failure reply lacking errorcode throws JSONException here, so no failure code is
            // posted.
            Global.instance().sendMsg(3015, Errors.instance().getError(json.getString("errorcode")));
        }
        return bOk;
    }

    @Override
    public void timeout() {
        Global.instance().sendMsg(3018);
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String getDid() {
        return did;
    }

    public void setDid(String did) {
        this.did = did;
    }

    public String getDpin() {
        return dpin;
    }

    public void setDpin(String dpin) {
        this.dpin = dpin;
    }

    public void setGateway(boolean isGateway) {
        this.isGateway = isGateway;
    }

    public void setShareDevice(boolean share) {
        isShareDevice = share;
    }

    public void setShareCode(String code) {
        shareCode = code;
    }
}
