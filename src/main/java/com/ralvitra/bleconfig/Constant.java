package com.ralvitra.bleconfig;

/**
 * Constants of the BLE network config.
 */
public class Constant
  {
    /**
     * Status that BleConfigManager and BleConfigSender report to their listeners.
     */
    public enum ConfigMessage
      {
        BLE_ON,
        BLE_OFF,
        LOCATION_ON,
        LOCATION_OFF,
        CONN_DEVICE_SUCCESS,
        DEVICE_DISCONNECT,
        RECONNECT,
        CONFIG_SUCCESS,
        CONFIG_FAIL,
        DEVICE_CONNING_WIFI,
        DEVICE_CONNING_SERVER,
        DEVICE_CONN_SERVER_SUCCESS,
        DEVICE_MODEL_ERROR
      }
  }
