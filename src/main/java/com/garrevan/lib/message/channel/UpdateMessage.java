/*
 * Parses an upgrade notice for a device and keeps its fields for display, rejecting it when the
 * device is unknown or an upgrade is already running. getJson later builds the "upgrade" command
 * sent back to that device with the new version. The style code comes from the constructor used.
 */
package com.garrevan.lib.message.channel;

import android.text.TextUtils;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.message.DeviceMessage;
import com.garrevan.lib.service.DeviceManager;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能升级消息回调.
 */
public class UpdateMessage extends DeviceMessage implements Serializable {

    private static final long serialVersionUID = -1L;

    public static final String TAG = UpdateMessage.class.getSimpleName();

    /**
     * 9016 from the no-argument constructor, 9015 when constructed with hasLan true, and 0 when
     * hasLan is false.
     */
    private int style; // 提示类型
    private String name; // 设备名称
    private int otaType; // 升级类型
    private String version;
    private String newVersion = null; // 新版本
    /**
     * Starts at 1, but handle overwrites it with optInt, which gives 0 when "cancel" is absent.
     */
    private int cancel = 1; // 是否可以取消
    private String info = null; // 升级内容描述
    private String from;
    private long time;

    public UpdateMessage() {
        style = 9016;
    }

    public UpdateMessage(boolean hasLan) {
        if (hasLan) {
            style = 9015;
        }
    }

    @Override
    public boolean handle(JSONObject jsonObject) throws JSONException {
        // The source id comes from "from", then "did", then "sid"; the first non-empty value wins.
        from = jsonObject.optString("from");
        if (TextUtils.isEmpty(from)) {
            from = jsonObject.optString("did");
        }

        if (TextUtils.isEmpty(from)) {
            from = jsonObject.optString("sid");
        }

        if (from == null) {
            Log.e(TAG, "升级通知消息缺少来源信息.");
            return false;
        }

        // 升级过程中，升级消息不上报
        Device device = DeviceManager.getInstance().getDevice2(from);
        JSONArray ota = device != null ? device.getOtaStatus() : null;
        // Rejects when the stored OTA array (see OtaStatusMessage) has status 2 or 6 at index 1;
        // for example [1,2,40] blocks the notice, and a short array reads as 0.
        if (device == null || (ota != null && (ota.optInt(1) == 2 || ota.optInt(1) == 6))) {
            Log.e(TAG, "无效的设备或者设备正在升级中");
            return false;
        }
        // The name comes from the local device record, not from the message.
        name = device.getName();
        otaType = jsonObject.optInt("otaType");
        version = jsonObject.optString("ver");
        cancel = jsonObject.optInt("cancel");
        newVersion = jsonObject.optString("newVer");
        info = jsonObject.optString("info");

        String ts = jsonObject.optString("ts");
        // ts is parsed only when non-empty and not the text "null"; Long.parseLong throws
        // NumberFormatException on non-numeric text.
        if (!TextUtils.isEmpty(ts) && !"null".equals(ts)) {
            time = Long.parseLong(jsonObject.getString("ts"));
        }

        return true;
    }

    /**
     * Nothing is done when this message times out.
     */
    @Override
    public void timeout() {
    }

    @Override
    public String getJson() {

        // Targets the reporting device and sends newVersion, not the current version, as "ver".
        return Util.getJsonString(new String[] { "cmd", "to", "type", "mid", "ver" }, new Object[] { "upgrade", from,
                otaType, mid, newVersion });
    }

    public int getStyle() {
        return style;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public int getOtaType() {
        return otaType;
    }

    public String getVersion() {
        return version;
    }

    public String getNewVersion() {
        return newVersion;
    }

    public void setNewVersion(String newVersion) {
        this.newVersion = newVersion;
    }

    public int getCancel() {
        return cancel;
    }

    public String getInfo() {
        return info;
    }

    @Override
    public long getTime() {
        return time;
    }

    @Override
    public void setFrom(String from) {
        this.from = from;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setOtaType(int otaType) {
        this.otaType = otaType;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setCancel(int cancel) {
        this.cancel = cancel;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    @Override
    public void setTime(long time) {
        this.time = time;
    }

    public String getTimeStr() {
        // time holds seconds, so it is multiplied by 1000; for example 1 becomes 1000 ms. hh
        // formats hours on a 12-hour clock.
        Date date = new Date(time * 1000);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss", Locale.getDefault());
        return format.format(date);

    }

    @Override
    public String getFrom() {
        return from;
    }
}
