package com.ralvitra.bleconfig;

/**
 * Model and pin as the BLE config screen sets them: the gid is the device model.
 */
public class DeviceModelInfo extends ConfigCallback2
  {
    public void setGid (String gid)
      {
        setModel (gid);
      }

    public void setModelPin (String modelPin)
      {
        setPin (modelPin);
      }
  }
