package com.ralvitra.bleconfig;

/**
 * Third-party device model and pin that BleConfigSender sends in its device model packet.
 */
public class ConfigCallback2
  {
    private String deviceModel;
    private String devicePin;

    public String getDeviceModel ()
      {
        return deviceModel;
      }

    public void setModel (String deviceModel)
      {
        this.deviceModel = deviceModel;
      }

    public String getDevicePin ()
      {
        return devicePin;
      }

    public void setPin (String devicePin)
      {
        this.devicePin = devicePin;
      }
  }
