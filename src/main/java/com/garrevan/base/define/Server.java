/*
 * Holds the HTTP, login and apply endpoints as mutable static fields. They start at production
 * values, and init replaces them as a group according to an environment type. Reads made before
 * init see the production values; later reads see whichever environment init last selected.
 */
package com.garrevan.base.define;

/**
 * 服务器地址
 *
 */
public class Server {

    private Server() {

    }

    public static int SERVER_TYPE_DEFAULT = 0;
    public static int SERVER_TYPE_TEST = 1;
    public static int SERVER_TYPE_DEVELOP = 2;
    public static int SERVER_TYPE_ESURFING = 3; // 电信

    //生产环境
	public static String httpServer = "http://newapi.iot-vendor.example";
    public static String openApiHttpServer = "https://papi.open-cloud.example/v1";

    /**登陆地址*/
	public static String loginAddr = "nls.iot-vendor.example";
	public static int loginPort = 6779;

    /**用户登陆ap地址 */
    public static String applyAddr = "ds.iot-vendor.example";
    public static int applyPort = 10080;

	/**httpServer版本*/
	public static String httpServer_V20 = httpServer + "/v2.0";

	/**
	 * An unmatched type leaves every field unchanged. Type 3 does not set applyAddr or applyPort,
	 * so after init(1) followed by init(3) they keep the test values, including port 10088.
	 */
	public static void init(int ispType) {
        if (ispType == SERVER_TYPE_DEFAULT) {
            //生产环境
            httpServer = "http://newapi.iot-vendor.example";
            httpServer_V20 = httpServer + "/v2.0";
            loginAddr = "nls.iot-vendor.example";
            loginPort = 6779;

            applyAddr = "ds.iot-vendor.example";
            applyPort = 10080;

        } else if (ispType == SERVER_TYPE_TEST) {
            //测试环境
            httpServer = "http://test.iot-vendor.example:10001";
            httpServer_V20 = httpServer + "/v2.0";
            loginAddr = "test.iot-vendor.example";
            loginPort = 10006;

            applyAddr = "test.iot-vendor.example";
            applyPort = 10088;

        } else if (ispType == SERVER_TYPE_DEVELOP) {
            //开发环境
            httpServer = "http://192.168.0.188:2022";
            httpServer_V20 = httpServer + "/v2.0";
            loginAddr = "192.168.0.188";
            loginPort = 7778;

            applyAddr = "demo.iot-vendor.example";
            applyPort = 7777;

        } else if (ispType == SERVER_TYPE_ESURFING) {
            //电信
            httpServer = "http://203.0.113.10:11086";
            httpServer_V20 = httpServer + "/v2.0";
            loginAddr = "203.0.113.10";
            loginPort = 6779;
        }
    }
}
