package com.ralvitra.bleconfig;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BleConfigFacadeTest
  {
    private final List<String> heard = new ArrayList<> ();

    @Test
    public void searchesAndConfiguresTheDevice () throws Exception
      {
        FreshBleManager.install (RuntimeEnvironment.getApplication ());
        StandInBleDevice device = new StandInBleDevice ("AA:BB:CC:DD:EE:01", "MTLINK_model",
            new byte[] {(byte) 0xA0, (byte) 0xB1, (byte) 0xC2, (byte) 0xD3, (byte) 0xE4, (byte) 0xF5},
            "dev01", "model", new byte[] {0x12, 0x34, (byte) 0xAB});
        BleConfigFacade facade = new BleConfigFacade (RuntimeEnvironment.getApplication (), new ConfigCallback ()
          {
            public void onMessage (Constant.ConfigMessage status, Object object)
              {
                heard.add (status.name ());
              }

            public void onWifiMac (String deviceId)
              {
              }

            public void onDeviceInfo (DeviceInfo deviceInfo)
              {
                heard.add (deviceInfo.toString ());
              }

            public void onNetworkInfo (NetworkInfo2 info)
              {
                heard.add ("found " + info.getDeviceMac () + " " + info.getWifiMac () + " " + info.getSsid () + " " + info.getDeviceId ());
              }

            public void onFinish ()
              {
              }
          });
        facade.setLogConfig (false, false, 3);

        // A search reports the device with the Wi-Fi MAC from its advertisement.
        facade.startConfig ("MTLINK");
        facade.release ();
        String found = "found AA:BB:CC:DD:EE:01 MTLINK_model model A0B1C2D3E4F5";
        assertEquals (Arrays.asList (found), heard);

        // The set-up sends Wi-Fi name and password; the search that follows it brings the states
        // and the device's report.
        heard.clear ();
        facade.startConfigWithWifi ("MTLINK", "model", "HomeWifi", "secret", false);
        shadowOf (getMainLooper ()).idle ();
        DeviceSearchInfo search = new DeviceSearchInfo ();
        search.setDeviceName ("model");
        search.setDeviceId (1700000000);
        facade.searchDevice (search);
        shadowOf (getMainLooper ()).idle ();
        facade.cancelConfig ();
        assertEquals ("HomeWifi", device.ssid);
        assertEquals ("secret", device.password);
        assertEquals (Arrays.asList (found, "CONN_DEVICE_SUCCESS", "CONFIG_SUCCESS", "DEVICE_CONNING_WIFI",
            "DEVICE_CONNING_SERVER", "DEVICE_CONN_SERVER_SUCCESS",
            "deviceId,deviceModel,timestamp,key: dev01,model,1700000000,1234AB"), heard);

        // An empty Wi-Fi name fails the set-up; cancelConfig closes the link it left open.
        heard.clear ();
        device.ssid = null;
        facade.startConfigWithWifi ("MTLINK", "model", "", "", false);
        shadowOf (getMainLooper ()).idle ();
        facade.cancelConfig ();
        shadowOf (getMainLooper ()).idle ();
        assertNull (device.ssid);
        assertTrue (shadowOf (device.gatt).isClosed ());
        assertEquals (Arrays.asList (found, "CONN_DEVICE_SUCCESS", "CONFIG_FAIL"), heard);
      }
  }
