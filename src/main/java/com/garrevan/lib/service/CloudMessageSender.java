/*
 * Turns view-layer callbacks into outgoing cloud messages. Each ViewCallback method builds one
 * message object from its arguments and hands it to the MessageDispatcher singleton, returning
 * nothing. The types used are DeviceOptMessage, MenuActionMessage, DeviceQueryMessage or
 * GuessReportMessage. A single shared instance is created lazily by getInstance and holds no state
 * of its own. isReady defers to the client stored on CloudWindowApp, so callers can check the
 * background login before sending.
 */
package com.garrevan.lib.service;

import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.message.bind.DeviceOptMessage;
import com.garrevan.lib.message.bind.DeviceQueryMessage;
import com.garrevan.lib.message.bind.GuessReportMessage;
import com.garrevan.lib.message.bind.MenuActionMessage;
import com.garrevan.view.binding.ViewCallback;

public class CloudMessageSender implements ViewCallback {
    private static CloudMessageSender instance;

    private CloudMessageSender() {
    }

    public static CloudMessageSender getInstance() {
        if (instance == null) {
            instance = new CloudMessageSender();
        }
        return instance;
    }

    @Override
    public void sendCommandWithTwoValues(String deviceId, String attr, String value) {
        // Single-pair form: key and value go through setKeyList/setValueList, while the array form
        // below uses setKeys/setValues; both fix the command to opt.
        DeviceOptMessage request = new DeviceOptMessage(deviceId);
        request.setCmd("opt");
        request.setKeyList(attr);
        request.setValueList(value);
        MessageDispatcher.getInstance().sendMessage(request);
    }

    @Override
    public void sendCommandWithArrays(String deviceId, String[] attrs, String[] values) {
        DeviceOptMessage request = new DeviceOptMessage(deviceId);
        request.setCmd("opt");
        request.setKeys(attrs);
        request.setValues(values);

        MessageDispatcher.getInstance().sendMessage(request);
    }

    @Override
    public void updateCommand(String deviceId, String menuId, String action) {
        // No command is set, so the message keeps whatever MenuActionMessage starts with; only the
        // menu id and action are filled.
        MenuActionMessage request = new MenuActionMessage(deviceId);
        request.setMenuId(menuId);
        request.setAction(action);
        MessageDispatcher.getInstance().sendMessage(request);
    }

    @Override
    public void sendCommand(String deviceId) {
        MenuActionMessage request = new MenuActionMessage(deviceId);
        // sendCommand, removeCommand and sendCommandWithValue share this message type and differ
        // only in the command (actsStart, actsStop, actsStep) plus the step field for actsStep.
        request.setCmd("actsStart");
        MessageDispatcher.getInstance().sendMessage(request);
    }

    @Override
    public void removeCommand(String deviceId) {
        MenuActionMessage request = new MenuActionMessage(deviceId);
        request.setCmd("actsStop");
        MessageDispatcher.getInstance().sendMessage(request);
    }

    @Override
    public void sendCommandWithValue(String deviceId, String step) {
        MenuActionMessage request = new MenuActionMessage(deviceId);
        request.setCmd("actsStep");
        request.setStep(step);
        MessageDispatcher.getInstance().sendMessage(request);
    }

    @Override
    public void cancelCommand(String deviceId) {
        DeviceQueryMessage request = new DeviceQueryMessage(deviceId);
        MessageDispatcher.getInstance().sendMessage(request);
    }

    @Override
    public void sendCommandWithThreeValues(String module, String product, String attr, String value) {
        // Carries no device id: the module goes into the from field, with product, key and result
        // alongside.
        GuessReportMessage request = new GuessReportMessage();
        request.setFrom(module);
        request.setProduct(product);
        request.setGuessKey(attr);
        request.setGuessResult(value);
        MessageDispatcher.getInstance().sendMessage(request);
    }

    @Override
    public boolean isReady() {
        // An unbound service gives false here and also starts a bind inside isBackgroundLogin.
        return CloudWindowApp.cloudService.isBackgroundLogin();
    }
}
