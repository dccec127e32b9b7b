package com.ralvitra.bleconfig;

/**
 * Callbacks for the status, results and end of BLE network config.
 */
public interface ConfigCallback
  {
    /**
     * 蓝牙设备配网状态回调
     *
     * @param status 状态
     * @param object 额外数据包
     */
    void onMessage (Constant.ConfigMessage status, Object object);

    /**
     * 设备返回的wifi mac
     *
     * @param deviceId wifi mac
     */
    void onWifiMac (String deviceId);

    /**
     * 蓝牙设备配网结果信息
     *
     * @param deviceInfo 结果数据包装类
     */
    void onDeviceInfo (DeviceInfo deviceInfo);

    /**
     * 返回网络参数
     */
    void onNetworkInfo (NetworkInfo2 networkInfo);

    /**
     * 结束配网
     */
    void onFinish ();
  }
