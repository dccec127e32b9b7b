package com.ralvitra.bleconfig;

/**
 * Model and pin as the AP config screen sets them.
 */
public class ModelInfo extends ConfigCallback2
  {
    public void setDeviceModel (String deviceModel)
      {
        setModel (deviceModel);
      }

    public void setModelPin (String modelPin)
      {
        setPin (modelPin);
      }
  }
