/*
 * Wraps a Baidu LocationClient built once in the constructor with the options from createOption,
 * for high-accuracy bd09ll fixes with address and POI details. Callers register
 * BDAbstractLocationListener callbacks, then use startLocation and stopLocation to run or halt
 * updates. If building the client throws, the error is logged and client stays null, so
 * addListener then returns false and the other client calls do nothing.
 */
package com.garrevan.lib.service;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.garrevan.base.util.Log;

/**
 * 定位服务
 */
public class LocationService {
    private LocationClient client = null;
    private LocationClientOption option;
    private Object lock = new Object();

    public LocationService(Context context) {
        synchronized (lock) {
            if (client == null) {
                try {
                    // Any exception from the consent call, the constructor or setLocOption is only
                    // logged, leaving client null.
                    LocationClient.setAgreePrivacy(true);
                    client = new LocationClient(context);
                    client.setLocOption(createOption());
                } catch (Exception e) {
                    Log.d("LocationService", "Exception : " + e.getMessage());
                }
            }
        }
    }

    /**
     * 添加定位监听
     */
    public boolean addListener(BDAbstractLocationListener locationListener) {
        if (locationListener != null && client != null) {
            client.registerLocationListener(locationListener);
            return true;
        }
        return false;
    }

    /**
     * 移除定位监听
     */
    public void removeListener(BDAbstractLocationListener locationListener) {
        if (locationListener != null && client != null) {
            client.unRegisterLocationListener(locationListener);
        }
    }

    /**
     * Built once and cached in option; later calls return the same object, so the constructor's
     * setLocOption and any caller share it.
     */
    public LocationClientOption createOption() {

        if (option == null) {
            option = new LocationClientOption();
            option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式为高精度
            option.setCoorType("bd09ll");//设置返回的定位结果坐标系为bd09ll
            // After start, continuous fixes are requested every 3000 ms.
            option.setScanSpan(3000);//连续定位请求的间隔为3000ms
            option.setIsNeedAddress(true);//需要地址信息
            option.setIsNeedLocationDescribe(true);//需要地址描述
            option.setNeedDeviceDirect(false);//不需要设备方向结果
            option.setLocationNotify(false);//GPS有效时不按照1S/1次频率输出GPS结果
            option.setIgnoreKillProcess(true);//设置stop的时候是否杀死定位进程
            option.setIsNeedLocationDescribe(true);//需要位置描述信息
            option.setIsNeedLocationPoiList(true);//需要周边POI信息
            option.SetIgnoreCacheException(false);//设置是否收集CRASH信息
        }
        return option;
    }

    public void startLocation() {
        synchronized (lock) {
            // The first call starts the client; calls while it is already running ask for one
            // extra fix instead.
            if (client != null && !client.isStarted()) {
                client.start();
            } else if (client != null && client.isStarted()) {
                client.requestLocation();//主动触发一次定位
            }
        }
    }

    public void stopLocation() {
        synchronized (lock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }

}
