package com.garrevan.lib.service;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Holds Wi-Fi manager state and scan data for a single shared instance; the private constructor
 * keeps creation inside this class.
 */
public class CustomWiFiManager {
    private WifiManager wifiManager = null;
    private WifiInfo wifiInfo = null;
    
    private List<ScanResult> scanResults = null;
    private List<String> ssidList = null;
    
    /**
     * Volatile so that once one thread sets the shared instance, other threads see the fully set
     * reference.
     */
    private volatile static CustomWiFiManager instance = null;
    private static final String logTag = "CustomWiFiManager";
    
    private CustomWiFiManager() {
        
    }
    
    /**
     * WIFI 点类型
     */
    public enum WifiCipherType {
        /** Wep加密 **/
        WIFICIPHER_WEP,
        /** WPA加密 **/
        WIFICIPHER_WPA,
        /** 不加密 **/
        WIFICIPHER_NOPASS,
        /** 无效值 **/
        WIFICIPHER_INVALID,
        /** WPA/WPA2开放模式 **/
        WIFICIPHER_WPA_PSK_WPA2_PSK,
        /** WPA/WPA2企业模式 **/
        WIFICIPHER_WPA_EAP_WPA2_EAP,
        /** PSK开放模式 **/
        WIFICIPHER_WPA_PSK,
        /** EAP企业模式 **/
        WIFICIPHER_WPA_EAP,
        /** WPA2开放模式 **/
        WIFICIPHER_WPA2_PSK,
        /** WPA2企业模式 **/
        WIFICIPHER_WPA2_EAP
    }
}
