/*
 * Handles an incoming OTA progress report: reads from, status, percent and type, and stores them
 * on the known device as the array [type, status, percent]. The message itself is then posted with
 * 9009, whether or not the device was found.
 */
package com.garrevan.lib.message.channel;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.Device;
import com.garrevan.lib.message.DeviceMessage;
import com.garrevan.lib.service.DeviceManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OtaStatusMessage extends DeviceMessage {

    private int type; // 升级类型
    private int status; // 升级状态
    private int percent; // 升级百分比

    @Override
    public boolean handle(JSONObject jsonObject) throws JSONException {
        from = jsonObject.optString("from");
        status = jsonObject.optInt("status");
        percent = jsonObject.optInt("percent");
        type = jsonObject.optInt("type");
        Device device = DeviceManager.getInstance().getDevice2(from);
        if (null != device) {
            // UpdateMessage reads index 1 of this array as the upgrade status, so the order must
            // stay type, status, percent.
            device.setOtaStatus(new JSONArray("[" + type + "," + status + "," + percent + "]"));
        }

        BaseHandler.sendMsg(9009, this);
        return true;
    }

    public int getStatus() {
        return status;
    }

    @Override
    public String getFrom() {
        return from;
    }
}
