/*
 * Holds one device's result from a discovery reply. BleConfigSender fills the id from the reported
 * name, plus the model and the PIN as hex text. The timestamp field holds the device id taken from
 * the earlier search request.
 */
package com.ralvitra.bleconfig;

/**
 * 设备信息数据包装类
 */
public class DeviceInfo
  {
    private String deviceModel;// 设备型号
    private int timestamp;// 设备时间戳
    private String deviceId;// 设备名字
    private String key;// PIN码

    public String getDeviceModel ()
      {
        return deviceModel;
      }

    public void setDeviceModel (String deviceModel)
      {
        this.deviceModel = deviceModel;
      }

    public void setTimestamp (int timestamp)
      {
        this.timestamp = timestamp;
      }

    public int getTimestamp ()
      {
        return timestamp;
      }

    public void setDeviceId (String deviceId)
      {
        this.deviceId = deviceId;
      }

    public String getDeviceId ()
      {
        return deviceId;
      }

    public void setKey (String key)
      {
        this.key = key;
      }

    public String getKey ()
      {
        return key;
      }

    @Override
    public String toString ()
      {
        // Used for the debug log line written when a discovery reply is parsed.
        return "deviceId,deviceModel,timestamp,key: " + deviceId + "," + deviceModel + "," + timestamp + "," + key;
      }
  }
