package com.ralvitra.bleconfig;

import android.content.Context;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/**
 * BleConfigManager is one per process and keeps the phone's Bluetooth adapter and location
 * service from when it was made; tests sharing a JVM each make it anew for their own phone.
 */
public final class FreshBleManager {
    private FreshBleManager() {
    }

    public static void install(Context context) throws Exception {
        AppContextHolder.appContext = context.getApplicationContext();
        Field instance = Class.forName(BleConfigManager.class.getName() + "$InstanceHolder").getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<BleConfigManager> make = BleConfigManager.class.getDeclaredConstructor();
        make.setAccessible(true);
        instance.set(null, make.newInstance());
    }
}
