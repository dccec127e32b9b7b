/*
 * Sends a "query" command for one device and applies the reply's status to that device and to any
 * sub-devices listed in the reply. The constructor resolves the address: a sub-device is queried
 * through its parent, with sid naming the sub-device. onSuccess looks the device up again through
 * findDevice and converts old-format replies to the newer shape. It then applies sub-device
 * entries, then the device's own status, and posts handler codes. onFail and a final timeout mark
 * the query as failed and post 2009 or 2010.
 */
package com.garrevan.lib.message.bind;

import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Log;
import com.garrevan.lib.message.DeviceMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.util.DeviceHelper;
import com.garrevan.lib.util.FaultHandler;
import com.garrevan.view.core.DeviceViewManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询设备状态消息.
 */
public class DeviceQueryMessage extends DeviceMessage {

    private static final String TAG = "h";

    /**
     * Captured once at construction and read only by timeout; onSuccess and onFail look the device
     * up again through findDevice.
     */
    private Device device = null;

    public DeviceQueryMessage(String did) {
        cmd = "query";
        needResend = true;
        // For an unknown id, device stays null and this constructor sets neither to nor sid, so
        // findDevice later finds nothing and onSuccess returns at once.
        device = DeviceManager.getInstance().getDevice2(did);
        if (device != null) {
            if (device.isSubDevice()) {
                // A sub-device is reached through its parent: the message goes to the parent id
                // and sid carries the sub-device's own id.
                to = device.getPid();
                sid = device.getId();
            } else {
                to = device.getId();
            }
        }
    }

    @Override
    protected void onSuccess(JSONObject jo) throws JSONException {

        Device device = findDevice();
        if(device == null) {
            return;
        }
        // 设备wan口是否在线
        isWan = jo.optInt("wan", 0) == 1;

        // Conversion runs only for old devices without WAN; for example values
        // [{"dvid":"3001","value":"1"}] becomes as {"3001":"1"}.
        if (device.isOld() && !isWan && jo.has("values")) {
            JSONObject newStatus = new JSONObject();
            JSONArray status = jo.getJSONArray("values");
            for (int i = 0; i < status.length(); i++) {
                JSONObject temp = (JSONObject) status.get(i);
                newStatus.put(temp.getString("dvid"), temp.getString("value"));
            }
            jo.remove("values");
            jo.put("as", newStatus);
            if (jo.has("acts")) {
                JSONObject acts = jo.getJSONObject("acts");
                // Renames actsid to id and leftTime to left; optString puts "" when a key is
                // absent.
                acts.put("id", acts.optString("actsid"));
                acts.put("left", acts.optString("leftTime"));
                acts.remove("actsid");
                acts.remove("leftTime");
            }

            // For example fids "12,15" becomes the JSON array [12,15]; each piece is inserted
            // unquoted between the brackets.
            String fids = jo.optString("fids");
            if (!TextUtils.isEmpty(fids)) {
                String[] ss = fids.split(",");
                StringBuilder sb = new StringBuilder();
                sb.append("[");
                for (int i = 0; i < ss.length; i++) {
                    sb.append(ss[i]);
                    if (i < ss.length - 1) {
                        sb.append(",");
                    }
                }
                sb.append("]");
                jo.put("fids", new JSONArray(sb.toString()));
            }

        }

        // 处理子设备相关的信息和状态
        handleSubDevices(jo);

        // Sub-devices were handled just before this, so their status is applied even when the
        // parent reply lacks "as" and is treated as failed below.
        ActionUtil.closeDialog();

        // A reply without "as" is handled like onFail: query-failed flag set and 2009 posted.
        if (!jo.has("as")) {
            Log.e(TAG, "无效的查询结果返回.");
            device.setQueryFailed(true);
            BaseHandler.sendMsg(2009);
            return;
        }

        applyDeviceStatus(device, jo);

        BaseHandler.sendMsg(2004);

        // 对于父设备，from参数从jo中取，jo中没有，则使用did作为from参数.
        if (!device.isSubDevice() && !jo.has("from")) {
            // Only parent devices get a default from; the whole reply, with the acts key removed,
            // is posted with 2061 as a JSON string.
            jo.put("from", device.getId());
        }

        BaseHandler.sendMsg(2061, jo.toString());
    }

    @Override
    public void onFail() {
        Device device = findDevice();
        if(device !=null) {
            device.setQueryFailed(true);
        }
        BaseHandler.sendMsg(2009);
    }


    /**
     * Shared by the parent reply and each sub-device entry, and it changes jo: acts is removed
     * after menu processing and a default 3006 is added to as.
     */
    private void applyDeviceStatus(Device device, JSONObject jo) throws JSONException {

        device.setStatus(jo);

        if (jo.has("acts")) {
            ActionUtil.processMenuInfo(device, jo.getJSONObject("acts"));
            // Removing acts here keeps it out of the later 2082 and 2061 posts built from jo.
            jo.remove("acts");
        }

        // getJSONObject throws if "as" is missing; both callers check for "as" before calling.
        JSONObject as = jo.getJSONObject("as");
        // 如果查询未返回3006的值，则手动置为0
        if (as != null) {
            if (!as.has(String.valueOf(3006))) {
                // The default 3006 of "0" is in place before the view updates below read the
                // status.
                as.put(String.valueOf(3006), "0");
            }
        }

        DeviceViewManager.applyStatusUpdate(device, jo);
        DeviceViewManager.setContainerStatus(device, jo);

        if (jo.has("ota")) {
            JSONArray ota = jo.getJSONArray("ota");
            if (ota != null) {
                device.setOtaStatus(ota);
            }
        }

        if(jo.has("fids")) {
            // A non-empty fault list posts 9035 with the device id and 2082 with the reply; an
            // empty list, like a reply without fids, clears fault info and resets status 1007 to
            // "0".
            if(FaultHandler.buildFaultList(device, isWan, jo.optJSONArray("fids"), false).size() > 0) {
                BaseHandler.sendMsg(9035, device.getId());
                BaseHandler.sendMsg(2082, jo.toString());
                Log.i(TAG, "故障已从QueryDeviceMessage发送");
            }
            else {
                ActionUtil.changeFaultInfo(device, "0", "");
                device.updateStatus(String.valueOf(1007), "0");
            }
        }
        else {
            ActionUtil.changeFaultInfo(device, "0", "");
            device.updateStatus(String.valueOf(1007), "0");

        }

        if (ViewUtil.is16ASocketType(device)) {
            // Reads the same as object, which now holds the default 3006.
            DeviceHelper.applyIrSettings(device, as);
        }

    }

    /**
     * 处理查询结果中的子设备列表和子设备状态.
     */
    private void handleSubDevices(JSONObject jo) throws JSONException {
        if (!jo.has("devs")) {
            return;
        }

        JSONArray array = jo.getJSONArray("devs");
        for (int i = 0; i < array.length(); i++) {
            JSONObject tjo = (JSONObject) array.get(i);
            // Entries lacking sid, online or as are skipped, as are sids that DeviceManager does
            // not know.
            if (tjo.has("sid") && tjo.has("online") && tjo.has("as")) {
                Device subDevice = DeviceManager.getInstance().getDevice2(tjo.getString("sid"));
                if (null == subDevice) {
                    continue;
                }

                // 0离线，非0在线
                boolean isOnline = tjo.getInt("online") != 0;
                // The two parent checks are independent: a parent both online and LAN-online leads
                // to setDeviceOnline with true and then with false, and an unknown parent changes
                // nothing.
                if (isOnline) {
                    // 对于在线的子设备，先看父设备是否在线
                    Device pd = DeviceManager.getInstance().getDevice2(subDevice.getPid());
                    if (null != pd) {
                        // 对应的父设备在线，则将子设备设置为在线
                        if (pd.isOnline()) {
                            DeviceManager.getInstance().setDeviceOnline(subDevice.getId(), true);
                        }

                        if (pd.isLanOnline()) {
                            DeviceManager.getInstance().setDeviceOnline(subDevice.getId(), false);
                        }
                    }
                } else {
                    // 如果子设备离线，则直接设置为离线
                    DeviceManager.getInstance().setDeviceOffline(subDevice.getId(), false);
                    // 对于广域网，也设置一下离线
                    DeviceManager.getInstance().setDeviceOffline(subDevice.getId(), true);
                }

                // 统一处理子设备的状态
                applyDeviceStatus(subDevice, tjo);
            }
        }
    }

    @Override
    public void timeout() {
        // Acts only once sendCount is below 1, so timeouts that still leave a resend do nothing
        // here.
        if (sendCount < 1) { // 没有重发了
            if (null != device) {
                // 设置查询失败状态
                device.setQueryFailed(true);
            }

            ActionUtil.closeDialog();
            BaseHandler.sendMsg(2010);
        }
    }

    /**
     * sid wins over to; for example to "p1" and sid "s1" looks up "s1", so a sub-device reply
     * updates the sub-device.
     */
    private Device findDevice() {
        String did = to;
        if (sid != null) {
            did = sid;
        }
        Device device = null;
        if(did != null) {
            device = DeviceManager.getInstance().getDevice2(did);
        }
        return device;
    }
}
