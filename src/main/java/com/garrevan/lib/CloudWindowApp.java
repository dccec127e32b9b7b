/*
 * Prepares process-wide state when the application starts. onCreate sets Global.context and
 * storage paths. If the process name resolves, it installs the crash handler and copies manifest
 * meta-data into AppConfig. Outside processes named :CloudService or :remote, it also sets up the
 * cache, user session and cloud service binding, plus the location SDK once the protocol flag is
 * cached. Each such process then picks server addresses, preferring a database record, and builds
 * download URLs from them.
 */
package com.garrevan.lib;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;
import android.text.TextUtils;

import androidx.multidex.MultiDex;

import com.garrevan.base.core.CrashHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.Server;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.ProcessUtil;
import com.garrevan.lib.service.CloudServiceClient;
import com.garrevan.lib.service.LocationService;
import com.garrevan.lib.service.UserSession;

import java.io.File;
import java.util.HashMap;

public class CloudWindowApp extends Application {
	private static final String TAG = CloudWindowApp.class.getSimpleName();

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex.install runs in attachBaseContext so secondary dex classes are loadable before
		// onCreate.
		MultiDex.install(this);
	}

	/**
	 * Null until initSdks runs, which onCreate does only when read_and_agree_protocol is cached as
	 * true.
	 */
	public LocationService sdkManager;

	@Override
	public void onCreate() {
		super.onCreate();
		long startTime = System.currentTimeMillis();
		// Set before the process check, so it is available even in a process whose name cannot be
		// resolved and returns early.
		Global.context = this;
		initPaths();
		String processName = ProcessUtil.getCurrentProcessName(true, this);
		Log.i(TAG, "================CloudWindowApp Created!===================processName="+processName);
		// Without a process name, the crash handler, meta-data, services and server setup are all
		// skipped.
		if (processName==null) {
			Log.i(TAG, "application launch time:"+(System.currentTimeMillis()-startTime));
			return;
		}
		CrashHandler.getInstance().init(this);
		
		boolean remote = false;
		ApplicationInfo ai = null;
		try {
			ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		if (ai!=null) {
			readMetaData(ai);
		}
		
		// Processes named :CloudService or :remote get only meta-data and server setup; the client
		// binding, cache, session and SDKs are set up only in other processes.
		if (processName.contains(":CloudService") || processName.contains(":remote")) {
			remote = true;
		}
		
		if (!remote) {
			Global.sMyApplication = this;
			cloudService = new CloudServiceClient(getApplicationContext());
			
			if(ai!=null){
				// The speech utility is created only when the manifest carries a non-empty
				// voice_id.
				String sponsor = ai.metaData.getString("voice_id");
				if(!TextUtils.isEmpty(sponsor)){
					com.iflytek.cloud.SpeechUtility.createUtility(this, "appid="+sponsor+",usr=user@mail.example,pwd=PASSWORD_PLACEHOLDER");
				}
			}
			
			// The cache is initialised before CacheManager.getBoolean reads the protocol flag
			// below.
			CacheManager.initCache();
			
			UserSession.currentUser = Global.user;
			UserSession.thirdPartyUser = Global.thirdUser;
			
			cloudService.bindCloudService();

			boolean read = CacheManager.getBoolean("read_and_agree_protocol", false);
			if (read) {
				initSdks();
			}
		}
		Server.init(Server.SERVER_TYPE_DEFAULT);
		HashMap<String, String> serverInfoMap = null;
		try {
			serverInfoMap = DBUtil.instance().getServerInfo();
		} catch (Exception e) {
			Log.e(TAG, "onCreate error : " + e.getMessage());
		}
		if (serverInfoMap != null) {
			String apiAddr = serverInfoMap.get("API_ADDR");
			String loginAddress = serverInfoMap.get("LOGIN_ADDR");
			Server.httpServer = apiAddr;
			Server.loginAddr = loginAddress.split(":")[0];
			Server.loginPort = Integer.parseInt(loginAddress.split(":")[1]);
			Server.httpServer_V20 = Server.httpServer + "/v2.0";
		}
		// The URLs use AppConfig.APP_ID, which readMetaData sets only when the application info
		// was found.
		if (ai != null) {
			AppConfig.APP_DOWNLOAD_URL = Server.httpServer_V20 + "/app/download/page/" + AppConfig.APP_ID;
			AppConfig.SCAN_DOWNLOAD_URL = Server.httpServer_V20 + "/app/" + AppConfig.APP_ID + "/download";
		}
		long endTime = System.currentTimeMillis();
		Log.i(TAG, "application launch time:"+(endTime-startTime));
	}


	@Override
	public void onTerminate() {
		Log.i(TAG, "================CloudWindowApp onTerminate!===================");
		super.onTerminate();
		String processName = getCurrentProcessName(this, Process.myPid());
		// Only processes that created cloudService in onCreate unbind it, using the same name
		// test.
		if (processName != null && !processName.contains(":CloudService") && !processName.contains(":remote")) {
			cloudService.unbindCloudService();
			cloudService = null;
		}
	}




	private String getCurrentProcessName(Context context, int pid) {
		return ProcessUtil.getCurrentProcessName(true, context);
	}
	
	private void readMetaData(ApplicationInfo appinfo){
		// Bundle.getInt returns 0 for a missing key, so an absent app or category id is logged and
		// then stored as the string "0".
		int platId = appinfo.metaData.getInt("com.garrevan.platformId");
		int appId = appinfo.metaData.getInt("com.garrevan.appId");
		int catalogId = appinfo.metaData.getInt("com.garrevan.categoryId");
		String categoryString=appinfo.metaData.getString("com.category.app");
		String weatherCode = appinfo.metaData.getString("ali.weather.code");
		String sendMessage=appinfo.metaData.getString("com.garrevan.sendMsgPermission");
		String msgReceiverName=appinfo.metaData.getString("com.garrevan.msgReceiverName");
		Log.i(TAG, "平台ID为:"+platId+" appId="+appId+" 层级id="+catalogId+" app标识="+categoryString);

		if(appId==0){
			Log.e(TAG, "未配置app id，应用无法正常运行");
		}

		if(catalogId==0){
			Log.e(TAG, "未配置category id，应用无法正常运行");
		}

		// A missing permission or receiver name keeps AppConfig's current value, while keys such
		// as com.category.app are written even when null.
		if(sendMessage==null){
			Log.e(TAG, "未配置broadcast permission，使用默认值");
		}else{
			AppConfig.PERMISSION_SEND_MSG=sendMessage;
		}

		if(msgReceiverName==null){
			Log.e(TAG, "未配置msg Receiver Name，使用默认值");
		}else{
			AppConfig.MSG_RECEIVER_NAME = msgReceiverName;
		}

		AppConfig.PLATFORM_ID = platId;
		AppConfig.APP_ID = String.valueOf(appId);
		AppConfig.CATALOG_ID = String.valueOf(catalogId);

		AppConfig.CATEGORY_APP = categoryString;

		if(!TextUtils.isEmpty(weatherCode)){
			AppConfig.ALI_WEATHER_APPCODE = weatherCode;
		}

		// Defaults to one hour in milliseconds: 1 * 60 * 60 * 1000 = 3600000.
		AppConfig.sWeatherUpdateTime = appinfo.metaData.getInt("weather.update.time", 1 * 60 * 60 * 1000);

		AppConfig.sAppLanguage = appinfo.metaData.getInt("app.support.language", 1);
		//default support immersion
		AppConfig.sSupportImmersion = appinfo.metaData.getBoolean("app.support.immersion", true);
		String umKey = appinfo.metaData.getString("UMENG_APPKEY") ;
		String wxAppId = appinfo.metaData.getString("wx_app_id");
		String wxAppKey = appinfo.metaData.getString("wx_app_key");
		int qqAppId = appinfo.metaData.getInt("qq_app_id");
		String qqAppKey = appinfo.metaData.getString("qq_app_key");
		int sinaAppId = appinfo.metaData.getInt("sina_app_id");
		String sinaAppKey = appinfo.metaData.getString("sina_app_key");

		if(umKey != null){
			AppConfig.UM_KEY = umKey;
		}
		AppConfig.WX_APP_ID = wxAppId;
		AppConfig.WX_APP_KEY = wxAppKey;
		// Integer ids go through String.valueOf, so a missing qq_app_id or sina_app_id becomes "0"
		// rather than null.
		AppConfig.QQ_APP_ID = String.valueOf(qqAppId);
		AppConfig.QQ_APP_KEY = qqAppKey ;
		AppConfig.SINA_APP_KEY = String.valueOf(sinaAppId);
		AppConfig.SINA_APP_SECRET = sinaAppKey;
	}
	
	protected void initPaths(){
		// Each path extends the previous one, so the three assignments must stay in this order.
		Constant.BASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "garrevan";
		Constant.SOFT_PATH = Constant.BASE_PATH + File.separator + "cloudWindow";
		Constant.LOG_PATH = Constant.SOFT_PATH + File.separator + "log";
	}

	public void initSdks() {
		Log.d(TAG, "initSdks");
		sdkManager = new LocationService(getApplicationContext());
	}

	/**
	 * Set in onCreate only outside :CloudService and :remote processes and cleared in onTerminate,
	 * so it is null in those processes.
	 */
	public static CloudServiceClient cloudService;
	public static boolean appReady = false;
	public static boolean sdkReady = false;
	public static boolean pushReady = false;
}
