/*
 * Runs as the background Android service that owns the connection thread and relays its messages
 * to client processes bound over IPC. onCreate shows a foreground notification, registers a
 * MessageHandler, loads the saved user, second user and server address into AppState and Server,
 * and starts or restarts the ConnectionManager thread. Clients bind through the ICloudService
 * binder and register ICloudCallback objects; their calls mostly forward to ConnectionManager or
 * write AppState. Messages that reach MessageHandler go out to every registered callback, with a
 * broadcast-intent fallback when no client is registered.
 */
package com.garrevan.process;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.Connection;
import com.garrevan.base.domain.User;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Pedometer;
import com.garrevan.ipc.ICloudCallback;
import com.garrevan.ipc.ICloudService;
import com.garrevan.lib.service.JobHandleService;
import com.zlx.processmonitor.Watcher;

import java.util.HashMap;

/**
 * 服务类。
 */
public class CloudService extends Service {
	private static final String TAG = CloudService.class.getSimpleName();
    /**
     * 与activity交互的回调函数。
     */
	private final RemoteCallbackList<ICloudCallback> callbacks = new RemoteCallbackList<ICloudCallback>();
	private MessageHandler handler = new MessageHandler();
	/**
	 * Set in onCreate and cleared by the first onStartCommand, so that call skips loadSettings,
	 * which onCreate already ran; any later start command reloads the settings.
	 */
	private boolean started = false;
	/**
	 * A fixed ID lets cancel remove any earlier job before the same job is scheduled again.
	 */
	private int JOB_ID = 8;
	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "service binded...", true);
		try {
			Watcher watcher = new Watcher(this);
			watcher.a();
			// JobScheduler exists from API 21. From API 24 a one-off job with a 10-second minimum
			// delay is used; below that, a job repeating every 10 seconds.
			if (Build.VERSION.SDK_INT > 20) {
				JobScheduler jobScheduler = (JobScheduler) getSystemService("jobscheduler");
				if (jobScheduler != null) {
					jobScheduler.cancel(JOB_ID);
					JobInfo.Builder builder = new JobInfo.Builder(JOB_ID, new ComponentName(this, JobHandleService.class));
					builder.setPersisted(false);
					if (Build.VERSION.SDK_INT >= 24) {
						builder.setMinimumLatency(10000L);
					} else {
						builder.setPeriodic(10000L);
					}

					builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
					int jobId = jobScheduler.schedule(builder.build());
					// schedule returns a result code rather than an ID, so the comparison with
					// RESULT_SUCCESS tells whether scheduling worked.
					Log.d(TAG, "jobscheduler schedule success : " + (jobId == JobScheduler.RESULT_SUCCESS));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return binder;
	}

	/**
	 * 远程调用接口实现。
	 */
	private final ICloudService.Stub binder = new ICloudService.Stub() {
		@Override
		public void registerCallback(ICloudCallback cb) {
			if (cb != null) {
				callbacks.register(cb);
			}
		}

		@Override
		public void unregisterCallback(ICloudCallback cb) {
			if (cb != null) {
				callbacks.unregister(cb);
			}
		}

		@Override
		public void login(User user, int userType) {
			ConnectionManager.getInstance().login(user, userType);
		}

		@Override
		public void bindDevice(String deviceKey, String bindKey, int deviceType) {
			ConnectionManager.getInstance().addConnectInfo(deviceKey, bindKey, deviceType, false);
		}

		@Override
		public int queryCount(String deviceId) {
			int result = 0;
			Connection conn = ConnectionManager.getInstance().getConnection(deviceId);
			if (conn != null && conn.isAuthenticated()) {
				result = conn.isOld() ? 2 : 1;
			}
			return result;
		}

		@Override
		public boolean isLoggedIn() {
			return ConnectionManager.getInstance().isBusy();
		}

		@Override
		public boolean isConnected() {
			return ConnectionManager.getInstance().isOnline();
		}

		@Override
		public void disconnect() {
			// The stored password is cleared before the connection is dropped.
			AppState.setPassword("");
			ConnectionManager.getInstance().disconnect();
		}

		@Override
		public void startService() {
			ConnectionManager.getInstance().requestLogout();
		}

		@Override
		public void setMode(boolean isGestureMode, String session) throws RemoteException {
			// The session token is kept only while the flag is true; the flag also stops
			// BroadcastThread from running its JSON discovery.
			AppState.isLogined = isGestureMode;
			if (isGestureMode) {
				AppState.sessionToken = session;
			} else {
				AppState.sessionToken = null;
			}
		}

		@Override
		public void pauseService() {
			ConnectionManager.getInstance().enterBackground();
		}

		@Override
		public void resumeService() {
			ConnectionManager.getInstance().enterForeground();
		}

		@Override
		public void setEnabled(boolean enabled) {
			ConnectionManager.getInstance().setBackground(enabled);
		}

		@Override
		public boolean isReady() {
			return ConnectionManager.getInstance().isUnsubscribed();
		}

		@Override
		public void updateUser(User user) {
			// The login name goes to the second user when one exists, otherwise to the main user.
			if (AppState.thirdUser == null) {
				AppState.user.setLoginName(user.getLoginName());
			} else {
				AppState.thirdUser.setLoginName(user.getLoginName());
			}
			// An empty password removes the second user both in memory and in the preferences that
			// loadSettings reads back.
			if (user.getPassword().equals("")) {
				AppState.thirdUser = null;
				SharedPreferences settings = Global.context.getSharedPreferences("cloudwindow_SERVICE", MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("third_username", null);
				editor.putString("third_password", null);
				editor.commit();
			}
		}

		@Override
		public void syncUsers(User user, User third, int userType) {
			ConnectionManager.getInstance().login(user, third, userType);
		}

		@Override
		public String getSession() {
			return AppState.user.getAPIkey();
		}

		@Override
		public void removeDevice(String deviceId) throws RemoteException {
			CommandDispatcher.getInstance().sendRaw(deviceId);
		}

		@Override
		public void setServerAddress(String addr) {
			AppState.user.setPassword(addr);
		}

		@Override
		public void setConfig(String key, String value) {
		}
	};

	/**
	 * Overriding dispatchMessage sends every message straight to dispatchToClients, whatever its
	 * code.
	 */
	class MessageHandler extends BaseHandler {
        /**
         * 交由该对象处理
         */
		@Override
		public void dispatchMessage(Message msg) {
            // 直接交由该类处理
			dispatchToClients(msg);
		}
	}

	/**
	 * 直接向UI界面进程发送广播信息。
	 */
	private void dispatchToClients(Message msg) {
		int n = callbacks.beginBroadcast();
		Log.i(TAG, "sendMsgToMain n:" + n);
		// With no clients registered, only code 10004 gets through, as an explicit msgKickout
		// broadcast to AppConfig.MSG_RECEIVER_NAME in this package carrying msg.obj; all other
		// codes are dropped.
		if (n == 0) {
			if (msg.what == 10004) {
                // 发送广播消息
				Intent intent = new Intent();
				intent.setAction("msgKickout");
				intent.setComponent(new ComponentName(getPackageName(), AppConfig.MSG_RECEIVER_NAME)); // as the other pushes
				intent.putExtra("msgKickoutFrom", (String) msg.obj);
				sendBroadcast(intent);
			}
			return;
		}
		for (int i = 0; i < n; i++) {
			try {
				// Routing by code: 10001 passes the whole Message to onMessage, 10000 passes its
				// string to onNotice unless it is null, and any other code goes to onResult with
				// the code and string. A non-string obj throws here and is only logged.
				if (msg.what == 10001) {
					callbacks.getBroadcastItem(i).onMessage(msg);
				} else if (msg.what == 10000) {
					if (msg.obj == null) {
						Log.e(TAG, "消息体为空，中止向UI进程发送");
					} else {
						callbacks.getBroadcastItem(i).onNotice((String) msg.obj);
					}
				} else {
					callbacks.getBroadcastItem(i).onResult(msg.what, (String) msg.obj);
				}
			} catch (Exception e) {
				Log.i(TAG, "sendMsgToMain Exception:" + e.getMessage());
				e.printStackTrace();
				// A DeadObjectException means the client process is gone, so its callback is
				// removed. When the last callback is gone on APIs above 16, the connection is
				// moved to background mode.
				if (e instanceof DeadObjectException) {
					Log.i(TAG, "DeadObjectException" + callbacks.getBroadcastItem(i));
					callbacks.unregister(callbacks.getBroadcastItem(i));
					if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN
							&& callbacks.getRegisteredCallbackCount() == 0) {
						Log.i(TAG, "CallbackDied runInBackGroud");
						ConnectionManager.getInstance().enterBackground();
					}
				}
			}
		}
		// Closes the broadcast opened by beginBroadcast.
		callbacks.finishBroadcast();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "Service create...");
		// The foreground notification is posted before the rest of the setup.
		startForegroundNotification();
		// Registering the handler lets messages reach dispatchToClients.
		handler.addSelf(handler);
		started = true;
		loadSettings();
		// If the ConnectionManager thread is not running, it is reset and a new one is started;
		// otherwise startThread is called on the running one.
		if (!ConnectionManager.getInstance().isAlive()) {
			ConnectionManager.reset();
			ConnectionManager.getInstance().start();
			Log.i(TAG, "Start message manager thread.");
		} else {
			Log.i(TAG, "Restart message manager thread.");
			ConnectionManager.getInstance().startThread();
		}
		new Pedometer(this).register();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.i(TAG, "Received start id " + startId + ": " + intent + ",flags:" + flags);
		if (!started){
			loadSettings();
		}
		started = false;
		// START_STICKY asks the system to recreate the service after it is killed, in which case
		// the intent may be null.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "================Service destroyed==================");
		super.onDestroy();
		// The teardown order is: leave the foreground, disconnect, stop the thread, kill the
		// callback list so no client is called again, then unregister the handler.
		stopForeground(true);
		ConnectionManager.getInstance().disconnect();
		ConnectionManager.getInstance().stopThread();
		callbacks.kill();
		handler.removeSelf(handler);
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		Log.e(TAG, "~MEMORY LOW~");
		System.gc();
	}
	
	private void loadSettings() {
		// The user is looked up by the saved userId. Without one, the login name is used as the
		// key, and nothing is loaded when no name is saved. The user type defaults to NORMAL.
		SharedPreferences settings = getSharedPreferences("cloudwindow_SERVICE", MODE_PRIVATE);
		String name = settings.getString("username", null);
		Log.i(TAG, "LoginName="+name);
		String uid = settings.getString("userId", null);
		int userType = settings.getInt("userLoginFrom", Constant.USER_LOGIN_TYPE.NORMAL.getType());
		Log.e(TAG, "initData 用户登录类型:" + userType);
		AppState.user.setUserType(Constant.USER_LOGIN_TYPE.valueOf(userType));
		DBUtil.KeyType type = DBUtil.KeyType.UID;
		if(uid == null){
			type = DBUtil.KeyType.USER_NAME;
			uid = name;
		}
		if (name != null){
			AppState.user.setLoginName(name);
			DBUtil.instance().loadUser(AppState.user, type, uid);
		}

		// 加载AppState.thirdUser
		String thirdUserName = settings.getString("third_username", null);
		String thirdPassword = settings.getString("third_password", null);
		// A second user is rebuilt only when both its name and password were saved.
		if (thirdUserName != null && thirdPassword != null) {
			AppState.thirdUser = new User(thirdUserName, thirdPassword);
		} else {
			AppState.thirdUser = null;
		}

		// 获取服务器地址
		HashMap<String, String> serverInfo = DBUtil.instance().getServerInfo();
		if (serverInfo != null) {
			// LOGIN_ADDR has the form host:port; a value such as "h:9000" gives loginAddr "h" and
			// loginPort 9000.
			String addr = serverInfo.get("LOGIN_ADDR");
			Server.loginAddr = addr.split(":")[0];
			Server.loginPort = Integer.parseInt(addr.split(":")[1]);
		}
	}
	private void startForegroundNotification() {
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		if (mNotificationManager == null){
			Log.e(TAG, "startForeground notificationManager null");
		}else{
			Notification notification;
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Android O and later need a notification channel. The channel ID "-1001" and
				// notification ID -1001 are the same values CloudInnerService uses.
				mNotificationManager.createNotificationChannel(new NotificationChannel(String.valueOf(-1001), "示例服务", NotificationManager.IMPORTANCE_DEFAULT));
				Notification.Builder builder = new Notification.Builder(this, String.valueOf(-1001));
				notification = builder.build();
			}else{
				notification = new Notification();
			}
			startForeground(-1001, notification);
		}
	}

	/**
	 * A service that cannot be bound. Each start command posts a foreground notification with the
	 * same channel and ID -1001, then stops itself at once.
	 */
	public static class CloudInnerService extends Service {
		public CloudInnerService() {
		}

		@Override
		public IBinder onBind(Intent intent) {
			throw new UnsupportedOperationException("Not yet implemented");
		}

		@Override
		public void onCreate() {
			android.util.Log.d(TAG, "InnerService -> onCreate");
			super.onCreate();
		}

		@Override
		public void onDestroy() {
			Log.d(TAG, "InnerService -> onDestroy");
			super.onDestroy();
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.d(TAG, "InnerService -> onStartCommand");
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			if (mNotificationManager == null){
				Log.e("GrayInnerService", "onStartCommand notificationManager null");
			}else{
				Notification notification;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					mNotificationManager.createNotificationChannel(new NotificationChannel(String.valueOf(-1001), "示例服务", NotificationManager.IMPORTANCE_DEFAULT));
					Notification.Builder builder = new Notification.Builder(this, String.valueOf(-1001));
					notification = builder.build();
				} else {
					notification = new Notification();
				}
				startForeground(-1001, notification);
			}
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
	}
}
