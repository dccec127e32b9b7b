package com.garrevan.base.domain;

/**
 * 设备用户: 以设备id和pin登录的用户
 */
public class DeviceUser {

    private String id;
    private String pin;
    private String modelId;
    private String modelPin;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public void setModelPin(String modelPin) {
        this.modelPin = modelPin;
    }

    /** The secret that signs a device user's requests: its model's pin. */
    public String getKey() {
        return modelPin;
    }
}
