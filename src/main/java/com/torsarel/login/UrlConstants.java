package com.torsarel.login;

/**
 * The app's fixed web addresses (pages shown in a WebView, ending where the caller appends the user
 * id), its product catalogue id, and the flag the home screen keeps of the server connection.
 */
public class UrlConstants {
    /** The catalogue id of this app's products (the manifest's com.garrevan.categoryId). */
    public static final String APP_TYPE = "1";

    private static final String PAGES = "http://static.iot-platform.example/";

    public static final String REGISTRATION_AGREEMENT_URL = PAGES + "protocol/8/user/user-agreement.html";
    public static final String DOWNLOAD_PAGE_URL = PAGES + "app/8/download.html";
    public static final String AFTER_SERVICE_URL = PAGES + "service/feedback.html?uid=";
    /** Followed by the service type and then the user id. */
    public static final String DEFAULT_SERVER_URL = PAGES + "service/";
    public static final String APPOINT_INSTALL_URL = PAGES + "service/install.html?uid=";
    public static final String ONLINE_REPAIRS_URL = PAGES + "service/repair.html?uid=";
    public static final String REPAIR_SCHEDULE_URL = PAGES + "service/schedule.html?uid=";

    /** Whether the home screen may refresh from the server (it is connected). */
    public static boolean debugEnabled = false;
}
