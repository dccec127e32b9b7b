/*
 * Exposes the provisioning library to an app. The constructor stores the application Context in
 * AppContextHolder. It also registers a listener with the BleConfigManager singleton that forwards
 * each manager event to the supplied ConfigCallback. The other methods pass scan, configuration,
 * connection and model data straight to that singleton, and the start methods re-add the listener
 * first. release() removes the listener, so events stop reaching the callback until another start
 * method runs.
 */
package com.ralvitra.bleconfig;

import android.content.Context;

public class BleConfigFacade
  {
    private static final String TAG = "c";
    private boolean started = false;
    private BleConfigManager.ConfigListener listener;
    /**
     * May be null; every forwarding method in the listener checks it before calling.
     */
    private ConfigCallback callback;

    /**
     * @param application Application实例
     * @param callback    回调函数
     */
    public BleConfigFacade (Context application, ConfigCallback callback)
      {
        // The Context kept in the static holder is the application-level one obtained from the
        // argument.
        AppContextHolder.appContext = application.getApplicationContext ();
        this.callback = callback;
        listener = new BleConfigManager.ConfigListener ()
          {
            @Override
            public void onStatus (Constant.ConfigMessage status, Object object)
              {
                if (BleConfigFacade.this.callback != null)
                  {
                    BleConfigFacade.this.callback.onMessage (status, object);
                  }
              }

            @Override
            public void onNotify (String wifiMac)
              {
                if (BleConfigFacade.this.callback != null)
                  {
                    BleConfigFacade.this.callback.onWifiMac (wifiMac);
                  }
              }

            @Override
            public void onDeviceFound (NetworkInfo2 networkInfo)
              {
                if (BleConfigFacade.this.callback != null)
                  {
                    BleConfigFacade.this.callback.onNetworkInfo (networkInfo);
                  }
              }

            @Override
            public void onConfigResult (DeviceInfo deviceInfo)
              {
                if (BleConfigFacade.this.callback != null)
                  {
                    BleConfigFacade.this.callback.onDeviceInfo (deviceInfo);
                  }
              }

            // A write error reaches the client as onFinish rather than as a status message.
            @Override
            public void onWriteError ()
              {
                if (BleConfigFacade.this.callback != null)
                  {
                    BleConfigFacade.this.callback.onFinish ();
                  }
              }
          };
        // Registered once here, and again by each start method below.
        BleConfigManager.getInstance ().addListener (listener);
      }

    /**
     * @param consoleLog   是否输出日志到logcat
     * @param fileLog      是否输出日志到文件
     * @param saveDays     日志保存天数
     */
    public void setLogConfig (boolean consoleLog, boolean fileLog, int saveDays)
      {
        LogUtil.configure (consoleLog, fileLog, saveDays);
      }

    public void initLogger (Context context, String logDirectory)
      {
        LogUtil.setLogDirectory (AppContextHolder.appContext, logDirectory);
      }

    /**
     * @param prefix 扫描蓝牙设备uuid前缀
     */
    public void startConfig (String prefix)
      {
        // Re-registering here lets a facade that was released receive events again.
        BleConfigManager.getInstance ().addListener (listener);
        BleConfigManager.getInstance ().scanByPrefix (prefix);
      }

    /**
     * 开始配网
     */
    public void startConfigWithWifi (String prefix, String ssid, String wifiPwd, String devicePwd, boolean isShowModel)
      {
        BleConfigManager.getInstance ().addListener (listener);
        BleConfigManager.getInstance ().startConfig (prefix, ssid, wifiPwd, devicePwd, isShowModel);
      }

    /**
     * 连接设备
     */
    public void connectDevice (String deviceAddress)
      {
        BleConfigManager.getInstance ().addListener (listener);
        BleConfigManager.getInstance ().reconnectDevice (deviceAddress);
      }

    /**
     * 停止配网
     */
    public void cancelConfig ()
      {
        // Stops configuration but leaves the listener registered, so later events still reach the
        // callback.
        BleConfigManager.getInstance ().stopConfig ();
      }

    /**
     * 移除监听并停止扫描
     */
    public void release ()
      {
        // Unlike cancelConfig, this also detaches the listener before scanning is stopped.
        BleConfigManager.getInstance ().removeListener (listener);
        BleConfigManager.getInstance ().stopScanning (false);
      }

    /**
     * 第三方设备型号和pin码回调接口
     */
    public void sendModelInfo (ConfigCallback2 callback)
      {
        // The model and PIN source is handed to the manager and not kept in this object.
        BleConfigManager.getInstance ().setConfigCallback (callback);
      }

    /**
     * 设备发现信息
     */
    public void searchDevice (DeviceSearchInfo info)
      {
        // The search data is passed to the manager and not kept here.
        BleConfigManager.getInstance ().setDataCallback (info);
      }

    /**
     * 第三方设备型号和pin码回调接口
     */
    public void setRepairModelInfo (ConfigCallback2 callback)
      {
        BleConfigManager.getInstance ().setRepairModelInfo (callback);
      }
  }
