package com.torsarel.util;

import android.content.Context;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.service.LocationService;

/**
 * Finds the user's region once through the app's location service and keeps it for the
 * after-sales pages: location (province, city, district) and address (the three in one string).
 * Message 9045 tells the screens that a region is known.
 */
public class RegionLocator {
    public static BDLocation location;
    public static String address;

    /** At start, once the permissions are settled. */
    public static void start(Context context) {
        locate(context);
    }

    /** For a screen that fills its region from message 9045. */
    public static void startLocation(Context context) {
        locate(context);
    }

    public static void locate(Context context) {
        final LocationService service = ((CloudWindowApp) context.getApplicationContext()).sdkManager;
        if (service == null) {
            return; // the location SDK starts only after the privacy terms are agreed
        }
        service.addListener(new BDAbstractLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation fix) {
                service.removeListener(this);
                service.stopLocation();
                location = fix;
                address = fix.getProvinceName() + fix.getCityName() + fix.getDistrictName();
                BaseHandler.sendMsg(9045);
            }
        });
        service.startLocation();
    }
}
