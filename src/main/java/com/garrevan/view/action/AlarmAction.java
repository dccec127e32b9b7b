/*
 * Turns an alarm into a Msg for the device held in the DvidInfo, with its text resolved against
 * that device's resources, and sends it with BaseHandler.sendMsg under code 9002. The XmlContainer
 * variant of perform does nothing and returns true.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.Msg;
import com.garrevan.view.core.ResourceResolver;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.DvidInfo;

public class AlarmAction extends BaseAction {

    private String deviceId;

    private String level;	// 报警级别

    /**
     * Filled by BaseAction.setAttribute through reflection, like the other fields; it may be an @
     * key that perform resolves per device.
     */
    private String text;	// 报警文字内容

    private String advise;  // 报警建议

    private boolean isRead;

    public boolean perform(DvidInfo info){
        // Kept as a string, so getLevel returns the level of the last alarm performed.
        level = String.valueOf(info.getLevel());
        Msg msg = new Msg();
        msg.setDeviceId(info.getXmlContainer().getDevice().getId());
        msg.setContent(ResourceResolver.resolve(info.getXmlContainer().getDevice(), text));
        msg.setLevel(info.getLevel());
        BaseHandler.sendMsg(9002, msg);
        return true;
    }

    public String getLevel() {
        return level;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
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


    public void setRead(boolean read) {
        this.isRead = read;
    }
    public String getAdvise() {
        return advise;
    }
    @Override
    public boolean perform(XmlContainer xml, Context context, Object... obj) {
        return true;
    }

}
