package com.garrevan.lib.service;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.PermissionUtil;

/**
 * Takes a single location fix, stores it in Global as strings, then stops itself.
 */
public class LocationSvc extends Service implements LocationListener {
    private static final String logTag = LocationSvc.class.getSimpleName();
    private LocationManager locationManager;
    
    @Override
    public void onCreate() {
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);  
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        // Only coarse permission is checked. The network provider is used first, and GPS only when
        // no network provider exists.
        if (PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
            if (locationManager.getProvider(LocationManager.NETWORK_PROVIDER) != null) {
                // from Network Provider
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
            } else if (locationManager.getProvider(LocationManager.GPS_PROVIDER) != null) {
                // from GPS Provider
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
            }
        } else {
            // Without permission or a provider, nothing is requested and the service does not stop
            // itself.
            Log.e(logTag, "no ACCESS_COARSE_LOCATION permission");
        }
    }
    
    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    @Override
    public void onLocationChanged(Location location) {
        Log.i(logTag + "请求-经纬度为：", "lat=" + location.getLatitude() + " log=" + location.getLongitude());
        Global.latitude = "" + location.getLatitude();
        Global.longitude = "" + location.getLongitude();
        // Updates are removed before stopping because stopSelf does not unregister the listener.
        // Zero time and distance would otherwise keep firing.
        locationManager.removeUpdates(this);
        this.stopSelf();
    }
    
    @Override
    public void onProviderDisabled(String provider) {
        
    }
    
    @Override
    public void onProviderEnabled(String provider) {
        
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
        
    }
    
}
