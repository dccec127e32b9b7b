/*
 * Discovers devices on the LAN: getBytes gives the getLanDev query, and handle processes a
 * lanDevInfo answer from the address stored with setIp. For a known device that is not yet
 * LAN-online, handle opens a connection to that address on port 7681. Unknown dids and other
 * commands make handle return false.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.domain.Device;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.MessageManager;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class BroadcastMessage extends Message {
    private String ip;

    public BroadcastMessage() {
        this.cmd = "getLanDev";
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        boolean bOk = false;
        do {
            if (!json.has("cmd") || !json.has("did"))
                break;
            String cmd = json.getString("cmd");
            String did = json.getString("did");
            if (!"lanDevInfo".equals(cmd))
                break;
            Device device = DeviceManager.instance().getDevice(did);
            if (device == null)
                break;
            if (!device.isLanOnline()) {
                // ip must be set before handle runs, because it is the address connected to here.
                MessageManager.instance().connect(device.getId(), this.ip, 7681);
            }
            bOk = true;
        } while (false);
        return bOk;
    }

    public byte[] getBytes() {
        String strMsg = Util.getJsonString(new String[]{"cmd"}, new Object[]{cmd});
        return strMsg.getBytes();
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
