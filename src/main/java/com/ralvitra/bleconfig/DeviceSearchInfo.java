/*
 * Carries the name, 32-bit id and 16-bit flags that BleConfigSender packs into a device-search
 * packet. Flags are written high byte first, and a null or empty name is sent with length zero.
 */
package com.ralvitra.bleconfig;

/**
 * 设备发现数据包装类
 */
public class DeviceSearchInfo
  {
    private String deviceName; // 设备名字
    private int deviceId; // 设备id
    private short flags; // 设备Flags

    public String getDeviceName ()
      {
        return deviceName;
      }

    public void setDeviceName (String deviceName)
      {
        this.deviceName = deviceName;
      }

    public short getFlags ()
      {
        return flags;
      }

    public int getDeviceId ()
      {
        return deviceId;
      }

    public void setFlags (short flags)
      {
        this.flags = flags;
      }

    public void setDeviceId (int deviceId)
      {
        this.deviceId = deviceId;
      }
  }
