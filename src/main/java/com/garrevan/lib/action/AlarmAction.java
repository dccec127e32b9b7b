/*
 * Turns an alarm into a message: the DvidInfo overload records the level, looks up the localized
 * alarm text for the container's device, and sends a Msg with code 9004 through Global. The
 * Context-based perform does nothing and returns true. The other fields are read through getters,
 * and only deviceId and isRead have setters.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.domain.Msg;
import com.garrevan.lib.service.I18nManager;
import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.Global;

public class AlarmAction extends BaseAction {
    private String text = null;
    private String level;
    private String advise = null;
    private boolean isRead = false;
    private String deviceId = null;

    @Override
    public boolean perform(XmlContainer xmlContainer, Context context, Object... obj) {
        return true;
    }

    public boolean perform(DvidInfo dvidInfo) {
        level = String.valueOf(dvidInfo.getLevel());
        Msg msg = new Msg();
        msg.setDeviceId(dvidInfo.getXmlContainer().getDeviceId());
        // text is the lookup key. Inside this class it is only filled through
        // BaseAction.setAttribute, which sets private fields by name.
        msg.setContent(I18nManager.getString(dvidInfo.getXmlContainer().getDeviceId(), text));
        msg.setLevel(dvidInfo.getLevel());
        Global.instance().sendMsg(9004, msg);
        return true;
    }

    public void setDeviceId(String deviceId){
        this.deviceId = deviceId;
    }

    public String getLevel() {
        return level;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getText() {
        return text;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setRead(boolean isRead) {
        this.isRead = isRead;
    }

    public String getAdvise(){
        return advise;
    }
}
