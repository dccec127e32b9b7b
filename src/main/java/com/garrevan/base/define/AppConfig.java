package com.garrevan.base.define;

/**
 * 应用配置, CloudWindowApp.readMetaData fills it from the manifest's meta-data.
 */
public class AppConfig {

    private AppConfig() {

    }

    public static int PLATFORM_ID = -1;
    public static String APP_ID = "";
    public static String CATALOG_ID = "";
    public static String CATEGORY_APP;

    public static String PERMISSION_SEND_MSG = "com.garrevan.permission.SEND_MSG";
    public static String MSG_RECEIVER_NAME = "com.torsarel.receiver.MsgReceiver";

    public static String ALI_WEATHER_APPCODE = "";
    public static int sWeatherUpdateTime = 60 * 60 * 1000;
    public static int sAppLanguage = 1;
    public static boolean sSupportImmersion = true;

    public static String APP_DOWNLOAD_URL;
    public static String SCAN_DOWNLOAD_URL;

    public static String UM_KEY;
    public static String WX_APP_ID;
    public static String WX_APP_KEY;
    public static String QQ_APP_ID;
    public static String QQ_APP_KEY;
    public static String SINA_APP_KEY;
    public static String SINA_APP_SECRET;
}
