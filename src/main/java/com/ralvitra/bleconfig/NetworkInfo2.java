/*
 * Plain holder of a device MAC, a Wi-Fi MAC, an SSID and a device id. BleConfigFacade passes it
 * unchanged to ConfigCallback.onNetworkInfo when the manager reports a found device. Every field
 * starts null and the setters store values without any checks.
 */
package com.ralvitra.bleconfig;

public class NetworkInfo2
  {
    private String deviceMac;// 设备mac
    private String wifiMac;
    private String ssid;// wifi ssid
    private String deviceId;

    public String getDeviceMac ()
      {
        return deviceMac;
      }

    public void setDeviceMac (String deviceMac)
      {
        this.deviceMac = deviceMac;
      }

    public String getWifiMac ()
      {
        return wifiMac;
      }

    public void setWifiMac (String wifiMac)
      {
        this.wifiMac = wifiMac;
      }

    public String getSsid ()
      {
        return ssid;
      }

    public void setSsid (String ssid)
      {
        this.ssid = ssid;
      }

    public String getDeviceId ()
      {
        return deviceId;
      }

    public void setDeviceId (String deviceId)
      {
        this.deviceId = deviceId;
      }
  }
