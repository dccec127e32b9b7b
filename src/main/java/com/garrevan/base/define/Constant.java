package com.garrevan.base.define;

import android.os.Environment;

import java.io.File;

/**
 * 全局常量: 存储路径、登录方式、红外空调伴侣的属性
 */
public class Constant {

    private Constant() {

    }

    /** 存储路径, under the external storage folder; CloudWindowApp.initPaths sets them again. */
    public static String BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "garrevan";
    public static String SOFT_PATH = BASE_PATH + File.separator + "cloudWindow";
    public static String LOG_PATH = SOFT_PATH + File.separator + "log";

    public static final String MENU_PATH = "menu";
    public static final String WEB_CACHE = "/webcache";

    public static String ADMIN_URL = Server.httpServer;

    /** 当前产品层级id, BaseActivity sets it from AppConfig.CATALOG_ID */
    public static String CURRENT_CATALOG_ID = "";

    /** 局域网设备的登录端口 */
    public static final int LOGIN_LOCAL_PORT = 8000;

    public enum USER_LOGIN_TYPE {
        NORMAL(0), VALCODE(1), WEIXIN(2);

        private final int type;

        USER_LOGIN_TYPE(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }

        public static USER_LOGIN_TYPE valueOf(int type) {
            for (USER_LOGIN_TYPE t : values()) {
                if (t.type == type) {
                    return t;
                }
            }
            return NORMAL;
        }
    }

    /** 红外空调伴侣的属性id */
    public enum IR_KTB_AID {
        SWITCH("1"), MODE("2"), CURRENT_TEMP("3"), CURRENT_SELF_ID("4"), CURRENT_THIRD_ID("5"),
        MATCH_STATUS("6"), CODE_LIST("7"), CODEID_REPORT("8"), SEND_THIRD_MATCH_CODE("9"),
        SEND_THIRD_OPT_CODE("10");

        private final String aid;

        IR_KTB_AID(String aid) {
            this.aid = aid;
        }

        public String getAid() {
            return aid;
        }
    }

    /** 红外空调伴侣的属性值 */
    public enum IR_KTB_AID_VALUE {
        SWITCH_OFF("0"), SWITCH_ON("1"),
        MODE_AUTO("0"), MODE_COLD("1"), MODE_DEHUMIDIFICATION("2"), MODE_BLAST("3"), MODE_HOT("4"),
        CURRENT_SELF_ID_NONE("0"), CURRENT_THIRD_ID_NONE("0");

        private final String value;

        IR_KTB_AID_VALUE(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
