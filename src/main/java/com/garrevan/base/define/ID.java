/*
 * Holds the app's integer message IDs as compile-time constants, grouped into numeric bands: 1000s
 * for account and login results, 2000s for device, scene and related requests, 3000s for network
 * setup, binding and family operations, 9000s for network state and general requests, and 10000s
 * for pushed and content messages. Code that posts or handles a message compares against these
 * values. Every value in the file is distinct, so any mix of them can serve as case labels in one
 * switch without a duplicate-label compile error. Because each is a static final int, callers
 * inline the value when they compile, so changing a value here requires recompiling every user.
 */
package com.garrevan.base.define;

/**
 * Contains only static constants and no instance state. The bands have free values for new IDs:
 * 2014, 2047, 2048, 3006 and 3007 are not assigned anywhere here, and each band also has room
 * above its highest value.
 */
public class ID {
    // 实时消息,方便查找，这里从1000开始
    public static final int USER_LOGIN = 1000;
    /**
     * 1000 to 1002 are single session events with no success/failure partner, unlike most of the
     * entries that follow.
     */
    public static final int USER_LOGOUT = 1001;
    public static final int USER_RELOGIN = 1002;

    /**
     * Most results from here on come as a success/failure pair on consecutive numbers, such as
     * 1003 and 1004. A handler that reacts to one usually has to handle its partner as well.
     */
    public static final int GET_USER_INFO_OK = 1003;
    public static final int GET_USER_INFO_FAIL = 1004;

    public static final int UPDATE_USER_INFO_OK = 1005;
    public static final int UPDATE_USER_INFO_FAIL = 1006;

    /**
     * 1007 to 1012 are all login outcomes. Two separate timeouts exist, 1010 and 1011, and a
     * handler that catches only one of them misses the other.
     */
    public static final int LOGIN_SUCCESS = 1007;
    public static final int LOGIN_FAIL = 1008;
    public static final int LOGIN_AUTH_ERROR = 1009;
    public static final int LOGIN_TIMEOUT = 1010;
    public static final int CONNECT_SERVER_TIMEOUT = 1011;
    public static final int CONNECT_ERROR = 1012;
    public static final int CHECK_PHONE_OK = 1013;
    public static final int CHECK_PHONE_FAIL = 1014;
    public static final int FIND_PWD_SUCCESS = 1015;
    public static final int FIND_PWD_FAIL = 1016;
    public static final int MOD_PWD_SUCCESS = 1017;
    public static final int MOD_PWD_FAIL = 1018;
    public static final int USER_REG_SUCCESS = 1019;
    public static final int USER_REG_FAIL = 1020;
    public static final int USER_KICK_OUT = 1021;
    public static final int USER_EXIT = 1022;

    public static final int FEEDBACK_SUCCESS = 1023;
    public static final int FEEDBACK_FAIL = 1024;

    public static final int GET_HOST_USER_AVTAR_OK = 1025;
    public static final int TRY_RELOGIN = 1026;
    public static final int GET_VALIDATE_CODE_FAIL = 1027;
    public static final int GET_VALIDATE_CODE_SUCCESS = 1028;
    public static final int VALIDATE_CODE_SUCCESS = 1029;
    public static final int VALIDATE_CODE_FAIL = 1030;
    public static final int GET_USER_AVTAR_OK = 1031;
    public static final int GET_USER_AVTAR_FAIL = 1032;
    /**
     * The failure value is 1033, but the matching success is 1043 and the permission request is
     * 1044, so this pair is not on consecutive numbers.
     */
    public static final int APP_DOWNLOAD_FAIL = 1033;//app下载失败
    public static final int REPORT_DEVICE_BRAND_MODEL_SUCCESS = 1034;
    public static final int REPORT_DEVICE_BRAND_MODEL_FAIL = 1035;
    /**
     * Several kick-out IDs have different values: 1021, 1036, 1042 and, in the 10000 band, 10004.
     * A receiver must match the exact one that is posted.
     */
    public static final int DEVICE_KICKOUT = 1036;//多终端登录
    public static final int STEP_TARGET_CHANGED = 1037;//步数目标改变
    public static final int FLAG_TRIGGER_LOGIN_BY_KICKOUT = 1038;//被顶成功,是否触发登录
    public static final int USER_LOGOFF_SUCCESS = 1039;
    public static final int USER_LOGOFF_FAIL = 1040;
    public static final int USER_CAN_NOT_RECONNECT = 1041;//用户被冻结状态
    public static final int USER_KICKOUT_TO_LOGIN = 1042;//用户被踢需要重登陆
    public static final int APP_DOWNLOAD_SUCCESS = 1043;//app下载成功
    public static final int APP_REQUEST_INSTALL_PERMISSION = 1044;//app下载安装安装权限请求

    /**
     * The 2000 band starts at 2001, not 2000, unlike the 1000 and 10000 bands.
     */
    public static final int DEVICE_BIND = 2001;
    public static final int DEVICE_UNBIND = 2002;

    public static final int GET_DEVICE_LIST_OK = 2003;
    /**
     * The failure value 2040 does not sit next to its success value 2003, because 2004 is taken by
     * QUERY_DEVICE.
     */
    public static final int GET_DEVICE_LIST_FAIL = 2040;
    public static final int QUERY_DEVICE = 2004;//条件过滤设备,查询
    public static final int DEVICE_LOGO_REFRESH = 2007;//刷新logo

    /**
     * Declaration order does not follow value order here: 2005 and 2006 come after 2007. Check the
     * whole band before choosing a new value.
     */
    public static final int DEVICE_ONLINE = 2005;
    public static final int DEVICE_OFFLINE = 2006;
    public static final int GET_DEVICE_LIST_TIMEOUT = 2008;
    public static final int QUERY_DEVICE_FAIL = 2009;
    public static final int QUERY_DEVICE_TIMEOUT = 2010;
    public static final int DEVICE_EDIT_SUCCESS = 2011;
    public static final int DEVICE_EDIT_FAILED = 2012;

    /**
     * 2013 is followed directly by 2015; 2014 is left unassigned.
     */
    public static final int DEVICE_SHOW = 2013;//传递数据,设备控制界面

    public static final int DEVICE_SHARE_CODE_SUCCESS = 2015;
    public static final int DEVICE_SHARE_CODE_FAIL = 2016;
    public static final int DEVICE_TYPES_SUCCESS = 2017;
    public static final int DEVICE_TYPES_FAIL = 2018;
    public static final int DEVICE_INTRO_SUCCESS = 2019;
    public static final int DEVICE_INTRO_FAIL = 2020;

    /**
     * 2021 to 2029 are one set of scene result IDs. A separate set with its own values lives at
     * 10020 to 10029, so the two sets never match each other in a switch.
     */
    public static final int ADD_SMART_SCENE_SUCCESS = 2021;
    public static final int ADD_SMART_SCENE_FAIL = 2022;
    public static final int VIEW_SMART_SCENE_SUCCESS = 2023;
    public static final int VIEW_SMART_SCENE_FAIL = 2024;
    public static final int DEL_SMART_SCENE_SUCCESS = 2025;
    public static final int DEL_SMART_SCENE_FAIL = 2026;
    public static final int EDIT_SMART_SCENE_SUCCESS = 2027;
    public static final int EDIT_SMART_SCENE_FAIL = 2028;
    public static final int REFRESH_SMART_SCENE_LIST = 2029;

    public static final int DEVICE_LOAD_FINISHED = 2030;

    public static final int DEVICE_LOADING_PERCENT = 2031;

    /**
     * 2032 to 2039 are single action IDs with no success/failure partner.
     */
    public static final int DEVICE_TO_SHARE = 2032;
    public static final int DEVICE_TO_MESSAGE = 2033;
    public static final int SOCIAL_TO_SHARE = 2034;
    public static final int DEVICE_EDIT_NAME = 2035;
    public static final int DEVICE_DELETE = 2036;
    public static final int DEVICE_CHANGE_WIFI = 2037;
    public static final int DEVICE_UPGRADE = 2038;
    public static final int DEVICE_TO_ABOUT = 2039;


    /**
     * Group results occupy 2041 to 2046; 2047 and 2048 stay free.
     */
    public static final int ADD_DEVICE_GROUP_SUCCESS = 2041;
    public static final int ADD_DEVICE_GROUP_FAIL = 2042;
    public static final int MOD_DEVICE_GROUP_SUCCESS = 2043;
    public static final int MOD_DEVICE_GROUP_FAIL = 2044;
    public static final int DEL_DEVICE_GROUP_SUCCESS = 2045;
    public static final int DEL_DEVICE_GROUP_FAIL = 2046;

    /**
     * These three outcomes, including a timeout, are declared before the lower values 2049 and
     * 2050 that follow.
     */
    public static final int SEND_SPEECH_COMMAND_SUCCESS = 2051;
    public static final int SEND_SPEECH_COMMAND_FAIL = 2052;
    public static final int SEND_SPEECH_COMMAND_TIMEOUT = 2053;


    public static final int SPEECH_CONTROL_PARSE_SUCCESS = 2049;
    public static final int SPEECH_CONTROL_PARSE_FAIL = 2050;
    public static final int DEVICE_INFO_REPORT_PUSH = 2054;
    public static final int DEVICE_USERS = 2055;
    public static final int GET_DEVICE_USERS_SUCCESS = 2056;
    public static final int GET_DEVICE_USERS_FAIL = 2057;

    public static final int TRANSFER_HOST_SUCCESS = 2058;
    public static final int TRANSFER_HOST_FAIL = 2059;

    public static final int CLOSE_DEVICE_WEBVIEW = 2060;
    public static final int DEVICE_STATUS_CHANGE = 2061;
    public static final int MATCH_DEVICE_TYPE = 2062;
    public static final int MATCH_DEVICE_STATUS = 2063;

    public static final int DEVICE_GUESS_INFO_CHANGE = 2064;

    public static final int CAMERA_SERVER_INFO_SUCCESS = 2065;
    public static final int CAMERA_SERVER_INFO_FAIL = 2066;
    public static final int CAMERA_SCREENSHOT_SUCCESS = 2067;
    /**
     * Entries 2068 to 2080 mix names with and without the MSG_ prefix. The prefix carries no
     * numeric meaning, and all of them sit in the same 2000 band.
     */
    public static final int IR_CODE_LIB_MATCH_SUCCESS = 2068;
    public static final int IR_CODE_LIB_MATCH_FAIL = 2069;
    public static final int MSG_IR_GET_BRAND_LIST_SUCCESS = 2070;
    public static final int MSG_IR_GET_BRAND_LIST_FAILED = 2071;
    public static final int MSG_IR_GET_MATCH_CODE_SUCCESS = 2072;
    public static final int MSG_IR_GET_MATCH_CODE_FAILED = 2073;
    public static final int MSG_IR_GET_OPT_CODE_SUCCESS = 2074;
    public static final int MSG_IR_GET_OPT_CODE_FAILED = 2075;
    public static final int MSG_IR_GET_DEVICE_ID_SUCCESS = 2076;
    public static final int MSG_IR_GET_DEVICE_ID_FAILED = 2077;
    /**
     * 2078 has only a success value. The next number, 2079, starts a different pair.
     */
    public static final int MSG_IR_GET_TIMER_TASK_COUNT_SUCCESS = 2078;
    public static final int MSG_IR_GET_SELF_MATCHED_LIST_SUCCESS = 2079;
    public static final int MSG_IR_GET_SELF_MATCHED_LIST_FAILED = 2080;
    public static final int DEVICE_MENU_STATUS_CHANGE = 2081;
    public static final int DEVICE_FAULT_CHANGE = 2082;
    public static final int EDIT_DEVICE_NAME_ACTION = 2083;
    public static final int DEVICE_DATA_REQ_SUCCESS = 2084;
    public static final int DEVICE_DATA_REQ_FAIL = 2085;
    public static final int SMS_SEND_REQ_SUCCESS = 2086;
    public static final int SORT_DEVICE_GROUP_SUCCESS = 2087;
    public static final int SELECT_DEVICE_GROUP = 2088;
    public static final int START_SPEECH_SYNTHESIZE = 2089;
    public static final int MSG_CLOSE_WEB_ACTIVITY = 2090;
    public static final int DEVICE_AP_INTRO_SUCCESS = 2091;
    public static final int DEVICE_AP_INTRO_FAIL = 2092;
    public static final int GET_MODEL_INFO_BY_THIRD_SUCCESS = 2093;
    public static final int GET_MODEL_INFO_BY_THIRD_FAIL = 2094;
    /**
     * Login and auth outcomes run from 2095 to 2106. The group 2103 to 2106 has four outcomes
     * (success, cancel, denied, fail) rather than a two-way pair, so handlers need four cases.
     */
    public static final int WEIXIN_LOGIN_SUCCESS = 2095;
    public static final int WEIXIN_LOGIN_FAIL = 2096;
    public static final int SET_USER_PWD_SUCCESS = 2097;
    public static final int SET_USER_PWD_FAIL = 2098;
    public static final int BIND_PHONE_SUCCESS = 2099;
    public static final int BIND_PHONE_FAIL = 2100;
    public static final int UNBIND_WEIXIN_SUCCESS = 2101;
    public static final int UNBIND_WEIXIN_FAIL = 2102;
    public static final int WX_AUTH_SUCCESS = 2103;
    public static final int WX_AUTH_CANCEL = 2104;
    public static final int WX_AUTH_DENIED = 2105;
    public static final int WX_AUTH_FAIL = 2106;
    public static final int OPEN_SAILED_SERVICE = 2107;
    public static final int GET_DEVICE_PIN_SUCCESS = 2108;
    public static final int GET_DEVICE_PIN_FAIL = 2109;

    /**
     * 2110 to 2112 are the highest values assigned in the 2000 band.
     */
    public static final int LOAD_CATALOG_FINISH = 2110;
    public static final int RECHECK_DEVICE_RESOURCE_UNZIP_FINISH = 2111;
    public static final int START_LOADING_DEVICE_RESOURCE = 2112;


    /**
     * The 10000 band starts at 10000 itself, and its values run without gaps up to 10043.
     */
    public static final int MSG_RECV_FROM_SERVER = 10000;
    public static final int MSG_CHANNEL_RESULT = 10001;
    public static final int MSG_ALL_DEVICE_OFFLINE = 10002;         //全部设备离线
    public static final int MSG_LAN_DEVICE_OFFLINE = 10003;
    public static final int MSG_USER_KICKOUT = 10004;               //多终端互踢
    public static final int MSG_DEVICE_MSG_CHANGE = 10005;          //推送消息通知
    public static final int MSG_SEND_TIMEOUT = 10006;               //发送超时
    public static final int MSG_FOODLIST_SUCCESS = 10007;           //获取菜品列表成功
    public static final int MSG_FOODLIST_FAIL = 10008;              //获取菜品列表失败
    public static final int MSG_LOAD_IMG_SUCCESS = 10009;           //加载菜品图片成功
    public static final int MSG_LOAD_IMG_FAIL = 10010;              //加载菜品图片失败
    public static final int MSG_GET_SCENE_SUCCESS = 10011;
    public static final int MSG_GET_SCENE_FAIL = 10012;
    public static final int MSG_LEAVE_MSG_SUCCESS = 10013;        //获取留言列表成功
    public static final int MSG_LEAVE_MSG_FAIL = 10014;        //获取留言列表失败
    public static final int MSG_LEAVE_READ_FAIL = 10015;       //获取已读留言失败
    public static final int MSG_LEAVE_DETAIL_SUCCESS = 10016;       //留言详情成功
    public static final int MSG_LEAVE_DETAIL_FAIL = 10017;     //留言详情失败
    public static final int MSG_LEAVE_PIC_SUCCESS = 10018;     //获取留言图片成功
    public static final int MSG_LEAVE_PIC_FAIL = 10019;         //获取留言图片失败
    public static final int MSG_ADD_SCENE_SUCCESS = 10020;      //添加场景成功
    public static final int MSG_ADD_SCENE_FAIL = 10021;         //添加场景失败
    public static final int MSG_SERCH_SCENE_SUCCESS = 10022;    //搜索场景成功
    public static final int MSG_SERCH_SCENE_FAIL = 10023;       //搜索场景失败
    public static final int MSG_EDIT_SECENE_SUCCESS = 10024;    //修改场景成功
    public static final int MSG_EDIT_SCENE_FAIL = 10025;       //修改场景失败
    public static final int MSG_DEL_SCENE_SUCCESS = 10026;      //删除场景成功
    public static final int MSG_DEL_SCENE_FAIL = 10027;         //删除场景失败
    public static final int MSG_ACTION_SCENE_SUCCESS = 10028;   //执行场景成功
    public static final int MSG_ACTION_SCENE_FAIL = 10029;      //执行场景失败
    public static final int MSG_INFOR_LIST_SUCCESS = 10030;        //获取资讯列表成功
    public static final int MSG_INFOR_LIST_FAIL = 10031;        //获取资讯列表失败
    public static final int MSG_INFOR_DETAIL_SUCCESS = 10032;        //资讯详情成功
    public static final int MSG_INFOR_DETAIL_FAIL = 10033;     //资讯详情失败
    public static final int MSG_INFOR_LATEST_SUCCESS = 10034;     //最新资讯
    public static final int MSG_INFOR_LATEST_FAIL = 10035;     //最新资讯失败
    /**
     * 10036 and 10037 have no failure partner.
     */
    public static final int MSG_INFOR_FIND_CARDS_SUCCESS = 10036;     //是否推荐出卡片
    public static final int LOC_PERMISSON_SUCCESS = 10037;          //定位权限获取成功
    /**
     * A bind-failure ID with value 10038 also exists here, apart from the bind results in the 3000
     * band (3014, 3015, 3018).
     */
    public static final int MSG_DEVICE_BIND_FAILED_RESCAN = 10038;
    public static final int MSG_GET_PERIODIC_STATISTICS_SUCCESS = 10039;
    public static final int MSG_GET_PERIODIC_STATISTICS_FAIL = 10040;
    public static final int GET_WEATHER_DATA = 10041;   //获取天气数据
    public static final int SET_MESSAGE_NUMBER = 10042;  //设置主界面小红点数字
    public static final int H5_ASYNC_RESULT = 10043;    //h5异步返回消息


    /**
     * NETWORK_ERROR (9001) and NO_NETWORK (9010) carry the same note but are different values, so
     * catching one does not catch the other.
     */
    public static final int NETWORK_ERROR = 9001; //网络错误
    public static final int MSG_ALARM = 9002;//报警
    public static final int MSG_SHOW_MENU = 9003; //显示菜单
    /**
     * The reconnect prompt uses three separate values: 9004 shows it, 9012 dismisses it and 9011
     * reports full recovery.
     */
    public static final int NET_RECONNECTING = 9004; //网络重连提示
    public static final int LOAD_AD_FINISHED = 9005;//加载广告图片成功
    public static final int LOAD_AD_FAIL = 9006;//加载广告图片失败
    public static final int LOAD_IMG_OK = 9007;//加载远程图片成功
    public static final int LOAD_IMG_FAIL = 9008;//加载远程图片失败
    //module progress
    public static final int MSG_MODULE_PROGRESS = 9009;
    public static final int NO_NETWORK = 9010; //网络错误
    public static final int NETWORK_RECOVER = 9011;//网络完全恢复
    public static final int NET_RECONNECTING_CANCLE = 9012;//网络重连提示消失
    public static final int PERSON_NICK_CHANGE = 9013; //人物信息改变
    public static final int SUBSCRIBE_SUCCESS = 9014; //订阅通信成功
    public static final int MODEULE_UPDATE_CHECK = 9015;
    public static final int MODEULE_UPDATE_POST = 9016;
    public static final int MSG_NOTIFY = 9017;
    //新设备推荐
    public static final int MSG_NEW_DEVICE = 9018;
    //tab 都选中状态
    public static final int TAB_MALL = 9019; //商家
    public static final int TAB_COMMUNITY = 9020; //论坛

    // SDK请求类消息
    public static final int SUBSCRIBE_FAIL = 9021;
    /**
     * The failure partner of SUBSCRIBE_SUCCESS (9014) is 9021, not 9015.
     */
    public static final int GET_SESSID = 9022;
    public static final int UPDATE_CHANGE_PHONE_SUCCESS = 9023;
    public static final int UPDATE_CHANGE_PHONE_FAIL = 9024;

    public static final int UPDATE_CHANGE_AVATAR_SUCCESS = 9025;
    public static final int UPDATE_CHANGE_AVATAR_FAIL = 9026;

    public static final int RESET_DEVICE_SUCCESS = 9027;
    public static final int RESET_DEVICE_FAIL = 9028;
    /**
     * 9000 is the lowest value in this band, yet it is declared here. Its failure partner is 9029.
     */
    public static final int CHECK_VERSION_OK = 9000;
    public static final int CHECK_VERSION_FAIL = 9029;
    public static final int GET_MSG_DETAIL_SUCCESS = 9030;
    public static final int GET_MSG_DETAIL_FAIL = 9031;

    public static final int GET_DEVICE_VERSION_SUCCESS = 9032;
    public static final int GET_DEVICE_VERSION_FAIL = 9033;

    /**
     * 9034 has only a success value.
     */
    public static final int GET_DEVICE_AS_SUCCESS = 9034;

    //消息回到主页面
    public static final int MSG_FAULT = 9035;
    public static final int MSG_BACK_TO_MAIN = 9036;

    //摄像头进行截屏
    public static final int MSG_IMAGE_CAPTURE_FINISH = 9037;
    public static final int MSG_AUTO_CHANGE_WIFI = 9038;

    public static final int GET_PROVINCE_LIST_SUCCESS = 9039;
    public static final int GET_PROVINCE_LIST_FAIL = 9040;

    public static final int GET_CITY_LIST_SUCCESS = 9041;
    public static final int GET_CITY_LIST_FAIL = 9042;

    public static final int GET_DISTRICT_LIST_SUCCESS = 9043;
    public static final int GET_DISTRICT_LIST_FAIL = 9044;

    /**
     * 9045 likewise has no failure value; the next pair starts at 9046.
     */
    public static final int GET_LOCATION_INFO_SUCCESS = 9045;

    public static final int GET_SERVICE_CONTACT_SUCCESS = 9046;
    public static final int GET_SERVICE_CONTACT_FAIL = 9047;

    public static final int UPDATE_SERVICE_CONTACT_SUCCESS = 9048;
    public static final int UPDATE_SERVICE_CONTACT_FAIL = 9049;

    public static final int MSG_APP_LOG_UPLOAD_SUCCESS = 9050;
    public static final int MSG_APP_LOG_UPLOAD_FAIL = 9051;

    //配网设备消息ID
    public static final int MSG_WIFI_CONFIG_FAILED = 3001;
    /**
     * Values in the 3000 band are declared out of order. Together they cover 3001 to 3055, leaving
     * only 3006 and 3007 free.
     */
    public static final int MSG_SOCKET_RELOGIN = 3002;

    /**
     * Unbind results appear three times with different values: DEVICE_UNBIND 2002, these
     * 3003/3004, and the 3030/3031 pair further down.
     */
    public static final int MSG_DEVICE_UNBIND_SUCCESS = 3003;
    public static final int MSG_DEVICE_UNBIND_FAILED = 3004;
    public static final int MSG_DEVICE_WIFI_UPDATE = 3005;
    public static final int MSG_SOCKET_RELOGIN_FAILED = 3013;
    /**
     * Bind success 3014 is separate from DEVICE_BIND 2001, and the bind timeout is 3018, declared
     * at the end of the file.
     */
    public static final int MSG_DEVICE_BIND_SUCCESS = 3014;
    public static final int MSG_DEVICE_BIND_FAILED = 3015;
    //APP是否连接上指定的路由器
    public static final int CONNECT_ROUTE_WIFI_FAILED = 3010;
    public static final int CONNECT_DEVICE_WIFI_FAILED = 3011;
    public static final int RECONNECT_ROUTE_WIFI_FAILED = 3012;

    public static final int DEVICE_WIFI_NOT_OPEN = 3008;
    public static final int ROUTE_WIFI_NOT_OPEN = 3009;

    /**
     * Failure is 3017 and success is 3016, the reverse of the success-first order used by most
     * pairs.
     */
    public static final int DEVICE_SEARCH_FAILURE = 3017;
    public static final int DEVICE_SEARCH_SUCCESS = 3016;

    public static final int MSG_CHECK_ADD_TIMEOUT = 3024;
    public static final int MSG_WPS_ON_OK = 3025;          //WPS切换成功
    public static final int MSG_WPS_ON_FAIL = 3026;        //WPS切换失败
    public static final int MSG_ADD_EXCEPTION = 3027;       //添加过程出现异常
    public static final int MSG_DEVICE_REORDER_SUCCESS = 3028;        //设备排序成功
    public static final int MSG_DEVICE_REORDER_FAIL = 3029;         //设备排序失败
    public static final int MSG_DEVICE_UNBIND_CLIENT_SUCCESS = 3030;        //设备解绑定SDK成功
    public static final int MSG_DEVICE_UNBIND_CLIENT_FAILED = 3031;          //设置解绑定SDK失败
    public static final int MSG_DEVICE_SHARE_FAILED = 3032;         //设备分享失败

    /**
     * 3033 to 3050 form regular success/failure pairs on consecutive numbers.
     */
    public static final int MSG_SEARCH_FAMILY_SUCCESS = 3033;        //搜索家庭成功
    public static final int MSG_SEARCH_FAMILY_FAILED = 3034;        //搜索家庭失败
    public static final int MSG_FAMILY_ADD_SUCCESS = 3035;
    public static final int MSG_FAMILY_ADD_FAILED = 3036;
    public static final int MSG_FAMILY_DELETE_SUCCESS = 3037;
    public static final int MSG_FAMILY_DELETE_FAILED = 3038;
    public static final int MSG_FAMILY_LIST_SUCCESS = 3039;
    public static final int MSG_FAMILY_LIST_FAILED = 3040;
    public static final int MSG_FAMILY_QUERY_SUCCESS = 3041;
    public static final int MSG_FAMILY_QUERY_FAILED = 3042;
    public static final int MSG_FAMILY_EDIT_SUCCESS = 3043;
    public static final int MSG_FAMILY_EDIT_FAILED = 3044;
    public static final int MSG_FAMILY_VALIDATE_SUCCESS = 3045;
    public static final int MSG_FAMILY_VALIDATE_FAILED = 3046;
    public static final int MSG_FAMILY_SHARE_DEVICE_SUCCESS = 3047;
    public static final int MSG_FAMILY_SHARE_DEVICE_FAILED = 3048;
    public static final int MSG_GET_SHARED_DEVICES_OF_FAMILY_SUCCESS = 3049;
    public static final int MSG_GET_SHARED_DEVICES_OF_FAMILY_FAILED = 3050;

    public static final int MSG_GET_THIRD_CLOUD_DEVICE_MODEL_SUCCESS = 3051;
    public static final int MSG_GET_THIRD_CLOUD_DEVICE_MODEL_FAILED = 3052;

    public static final int MSG_GET_JD_ACCESS_TOKEN_SUCCESS = 3053;
    public static final int MSG_GET_JD_ACCESS_TOKEN_FAILED = 3054;

    public static final int MSG_DEVICE_WIFI_CONFIG_MODEL_NOT_MATCH = 3055;

    /**
     * 3018 to 3023 are declared last, filling the gap between 3017 and 3024.
     */
    public static final int MSG_MOD_BIND_TIP = 3023;
    public static final int MSG_CHECK_DEVICE_TYPE_FAIL = 3021;
    public static final int MSG_CHECK_DEVICE_EXIST = 3022;
    public static final int MSG_CHECK_ADD_OK = 3019;
    public static final int MSG_CHECK_ADD_FAIL = 3020;
    public static final int MSG_DEVICE_BIND_TIMEOUT = 3018;
}
