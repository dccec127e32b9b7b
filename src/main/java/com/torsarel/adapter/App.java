package com.torsarel.adapter;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.lib.CloudWindowApp;

/**
 * The app's Application (the manifest names it): CloudWindowApp's start-up, plus the two addresses
 * the app's screens read once the server settings are known.
 */
public class App extends CloudWindowApp {
    /** Where the version check asks for the latest Android version of this app. */
    public static String UPDATE_VERSION;
    /** The download page that shares point to. */
    public static String APP_DOWNLOAD_URL;

    @Override
    public void onCreate() {
        super.onCreate();
        UPDATE_VERSION = Server.httpServer_V20 + "/" + AppConfig.PLATFORM_ID + "/app/version/" + AppConfig.APP_ID + "/android";
        APP_DOWNLOAD_URL = AppConfig.APP_DOWNLOAD_URL;
    }
}
