package com.garrevan.lib.util;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;

/**
 * Login state of the session and the kick-out and logout flows: when another client takes
 * over the account the session ends here, and the user is sent to log in again.
 */
public class UserKickHelper {
	private static final String TAG = UserKickHelper.class.getSimpleName();

	/** Set when the long connection logs in, until the first device list is synced. */
	public static boolean offlineMode = false;
	/** Whether the login server pushes messages to this client. */
	public static boolean pushEnabled = false;
	/** Set while the app starts, before the main page is up: a kick-out only ends the session. */
	public static boolean autoLoginDisabled = false;
	/** Set when a kick-out ended the session while the app started; the main page then shows the dialog. */
	public static boolean sessionExpired = false;
	/** The credential of the session that was kicked out, for logging in again. */
	public static String lastUsername;

	private static final UserKickHelper instance = new UserKickHelper();
	private EnumData.ClientType clientType;

	public static UserKickHelper getInstance() {
		return instance;
	}

	public EnumData.ClientType getClientType() {
		return clientType;
	}

	public void setClientType(EnumData.ClientType clientType) {
		this.clientType = clientType;
	}

	/** Another client took over the account: the session ends and the user is sent to log in. */
	public static void kickOut(EnumData.ClientType clientType) {
		Log.e(TAG, "用户被剔除登录: " + clientType);
		getInstance().setClientType(clientType);
		lastUsername = UserSession.currentUser.getPassword();
		logout(null);
		if (autoLoginDisabled) {
			sessionExpired = true;
		} else {
			BaseHandler.sendMsg(1042);
		}
	}

	/**
	 * Ends the session as the cloud client does for an expired one: the token is cleared, the
	 * cloud is told (logout request), the service disconnects and the devices are dropped.
	 */
	public static void logout(String tip) {
		offlineMode = false;
		UserSession.updatePassword("");
		ServiceRequests.requestGroupList();
		CloudWindowApp.cloudService.syncState();
		DeviceManager.getInstance().clearDevices();
		Global.isConnected = false;
		BaseHandler.sendMsg(1021, tip);
	}

	/** Control goes through the cloud unless some device is online on the LAN. */
	public static void refreshLanOnlineState(String did) {
		boolean lan = false;
		for (Device device : DeviceManager.getInstance().getDevices()) {
			lan |= device.isLanOnline();
		}
		Global.isRemote = !lan;
	}
}
