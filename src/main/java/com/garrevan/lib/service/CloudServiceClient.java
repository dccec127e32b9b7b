/*
 * Client side of CloudService running in its own process: it starts and binds the service and
 * keeps the ICloudService proxy once connected. It wraps each remote call so a RemoteException is
 * logged and a DeadObjectException triggers a fresh bind. Results arrive through remoteCallback,
 * registered in onServiceConnected. onMessage routes parcelable results into UserSession,
 * DeviceManager, ServiceRequests and BaseHandler, while onResult handles numbered notices. Most
 * wrappers do nothing while the proxy is null, but isOnlineLogin, isBackgroundLogin and
 * sendMessage start a bind instead. A startPolling made before connection is held in pendingStart
 * and run when the service connects.
 */
package com.garrevan.lib.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.os.RemoteException;
import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.User;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.ipc.ICloudCallback;
import com.garrevan.ipc.ICloudService;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.R;
import com.garrevan.lib.message.bind.AddDeviceMessage;
import com.garrevan.lib.util.EnumData;
import com.garrevan.lib.util.UserKickHelper;
import com.garrevan.process.CloudService;
import com.garrevan.result.BroadcastResult;
import com.garrevan.result.ConnectResult;
import com.garrevan.result.LocalLoginResult;
import com.garrevan.result.LoginResult;
import com.garrevan.result.Result;
import com.garrevan.view.util.ActionUtil;

import org.json.JSONException;

public class CloudServiceClient {

    private final static String TAG = "g";

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; every wrapper checks it for
     * null before calling.
     */
    private ICloudService remoteService;
    /**
     * Becomes true only once the connection callback has run, so unbindCloudService skips the
     * unbind for a connection that never formed.
     */
    private boolean bound;
    /**
     * Remembers a startPolling call made while unbound; onServiceConnected clears it and runs
     * resumeDevices.
     */
    private boolean pendingStart = false;
    /**
     * Set after a successful long-connection login, from a ConnectResult or on reconnecting to an
     * already connected service, and cleared on disconnect.
     */
    public boolean connected = false;

    private Context context;

    public CloudServiceClient(Context context) {
        this.context = context;
    }

    /**
     * Starts the service before binding so it keeps running independently of this binding;
     * BIND_AUTO_CREATE alone would tie its life to the bind. Calling this while a bind is pending
     * simply starts and binds again.
     */
    public void bindCloudService() {
        if (context != null) {
            Log.e(TAG, "进行绑定服务");
            // For the brand strings matched here the service is stopped first, so the start below
            // creates a new instance.
            if (Build.BRAND.equalsIgnoreCase("htc") || Build.BRAND.equalsIgnoreCase("motorola") || Build.BRAND.equalsIgnoreCase("T607F")) {
                Log.i(TAG, "bindService stopService");
                context.stopService(new Intent(context, CloudService.class));
            }
            // API 26 and later use startForegroundService, as Android requires for starting a
            // service while the app may be in the background.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, CloudService.class));
            } else {
                context.startService(new Intent(context, CloudService.class));
            }
            context.bindService(new Intent(context, CloudService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * The callback is unregistered before unbinding so the service stops calling into this
     * process; if that call throws, the unbind still goes ahead.
     */
    public void unbindCloudService() {
        if (bound && context != null) {
            if (remoteService != null) {
                try {
                    remoteService.unregisterCallback(remoteCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            context.unbindService(serviceConnection);
            bound = false;
        }
    }

    /**
     * Asks the remote service to disconnect; handleResult calls it after another client takes over
     * the account while auto-login is disabled.
     */
    public void syncState() {
        if (remoteService != null) {
            try {
                remoteService.disconnect();
            } catch (RemoteException e) {
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        }
    }

    public void login(User user, int platformId) {
        if (remoteService != null) {
            // Skips the remote login when the service already reports a login. If only the
            // background connection is up, it sets Global.isConnected and posts 1007, the same
            // message a successful ConnectResult posts, so the UI proceeds as after a fresh
            // connect.
            if (isOnlineLogin() || isBackgroundLogin()) {
                if (isBackgroundLogin()) {
                    Global.isConnected = true;
                    BaseHandler.sendMsg(1007);
                }
                return;
            }

            try {
                remoteService.login(user, platformId);
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        }
    }

    /**
     * Second overload: forwards both users and the access value to syncUsers without the
     * already-logged-in check of the other overload; onServiceConnected uses it when a third-party
     * user exists.
     */
    public void login(User user, User username, int access) {
        if (remoteService != null) {
            try {
                remoteService.syncUsers(user, username, access);
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        }
    }

    public void refreshDevice(Device device) {
        if (remoteService != null && device != null) {
            try {
                int queryResult = remoteService.queryCount(device.getId());
                // queryCount 0 marks the device offline; any other value marks it online, and 2
                // also sets the old flag. For example 1 gives online only, 2 gives online plus
                // setIsOld(true).
                if (queryResult == 0) {
                    DeviceManager.getInstance().setDeviceOffline(device.getId(), false);
                } else {
                    DeviceManager.getInstance().setDeviceOnline(device.getId(), false);
                    if (queryResult == 2) {
                        device.setIsOld(true);
                    }
                }
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        }
    }

    /**
     * False when the proxy is missing or the call fails; with no proxy it also starts a bind, so
     * an early call triggers connection as a side effect.
     */
    public boolean isOnlineLogin() {
        if (remoteService != null) {
            try {
                return remoteService.isLoggedIn();
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        } else {
            bindCloudService();
        }
        return false;
    }

    /**
     * Same pattern as isOnlineLogin but reads isConnected; CloudMessageSender.isReady and login
     * both rely on it.
     */
    public boolean isBackgroundLogin() {
        if (remoteService != null) {
            try {
                return remoteService.isConnected();
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        } else {
            bindCloudService();
        }
        return false;
    }

    public void sendMessage(String device) {
        // Null or empty ids are ignored before any bind is attempted.
        if (TextUtils.isEmpty(device)) return;

        if (remoteService != null) {
            try {
                Log.i(TAG, "待发送消息：" + device);
                remoteService.removeDevice(device);
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();

                if (e instanceof DeadObjectException) {
                    // A dead binder here rebinds through the shared CloudWindowApp.cloudService
                    // rather than this instance.
                    CloudWindowApp.cloudService.bindCloudService();
                }
            }
        } else {
            bindCloudService();
        }
    }

    public void saveCredentials(String password, String token) {
        if (remoteService != null) {
            try {
                remoteService.setConfig(password, token);
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        }
    }

    public void stopPolling() {
        if (remoteService != null) {
            try {
                // appReady is cleared before the remote pause, so it changes even if the call
                // throws; with no proxy nothing changes at all.
                CloudWindowApp.appReady = false;
                remoteService.pauseService();
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        }
    }

    public void startPolling() {
        // appReady is set even while unbound; the resume waits in pendingStart until
        // onServiceConnected.
        CloudWindowApp.appReady = true;
        if (remoteService != null) {
            resumeDevices();
        } else {
            pendingStart = true;
        }
    }

    /**
     * Needs a non-null proxy, which both callers ensure. A status request is posted for each
     * online or LAN-online device only when the service reports ready; the service is resumed
     * either way.
     */
    private void resumeDevices() {
        try {
            if(isSyncing()){
                for(Device device : DeviceManager.getInstance().getDevices()){
                    if(device.isOnline() || device.isLanOnline()){
                        MessageDispatcher.getInstance().sendDeviceStatusPost(device.getId());
                    }
                }
            }
            remoteService.resumeService();
        } catch (RemoteException e) {
            Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
            e.printStackTrace();
            if (e instanceof DeadObjectException) {
                bindCloudService();
            }
        }
    }

    /**
     * appReady is set to the inverse of the flag passed to the service.
     */
    public void setForeground(boolean b) {
        CloudWindowApp.appReady = !b;
        if (remoteService != null) {
            try {
                remoteService.setEnabled(b);
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        }
    }

    public void setDeviceState(boolean online, String id) {
        if (remoteService != null) {
            try {
                remoteService.setMode(online, id);
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        }
    }

    public void updateUser(User user) {
        if (remoteService != null) {
            try {
                remoteService.updateUser(user);
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        }
    }

    /**
     * Returns null when unbound or when the call fails, so callers must handle null;
     * onServiceConnected stores this value on the current user.
     */
    public String getApiKey() {
        if (remoteService != null) {
            try {
                return remoteService.getSession();
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        }
        return null;
    }

    public void setApiKey(String apiKey) {
        if (remoteService != null) {
            try {
                remoteService.setServerAddress(apiKey);
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        }
    }

    /**
     * False when unbound or on failure; resumeDevices uses it to decide whether to request device
     * statuses.
     */
    public boolean isSyncing() {
        if (remoteService != null) {
            try {
                return remoteService.isReady();
            } catch (RemoteException e) {
                Log.e(TAG, "消息进程未启动，error=" + e.getMessage());
                e.printStackTrace();
                if (e instanceof DeadObjectException) {
                    bindCloudService();
                }
            }
        }
        return false;
    }

    /**
     * The service calls these methods across processes, so they run on a binder thread of this
     * process rather than the main thread.
     */
    private ICloudCallback remoteCallback = new ICloudCallback.Stub() {

        @Override
        public void onNotice(String jsonString) {
            try {
                // A JSON parse failure is logged and the notice dropped.
                MessageDispatcher.getInstance().onMessageReceived(jsonString);
            } catch (JSONException e) {
                Log.e(TAG, "消息进程返回消息给UI进程e");
                e.printStackTrace();
            }
        }

        @Override
        public void onMessage(Message message) {
            Bundle bundle = message.getData();
            // The class loader has to be set before getParcelable so the Bundle can unmarshal the
            // app's own Result subclasses.
            bundle.setClassLoader(getClass().getClassLoader());
            Parcelable parcelable = bundle.getParcelable("message");

            // The subclasses are tested before the plain Result branch, which would otherwise
            // catch them all, since each is passed to handleResult as a Result.
            if (parcelable instanceof LoginResult) {
                LoginResult loginResult = (LoginResult) parcelable;
                if (handleResult(loginResult)) {
                    Log.i(TAG, "登录服务器登录成功！");
                    // Only a successful result (code 0) is saved; the mobile and email values are
                    // stored as the third-party username and password pair.
                    UserSession.saveLoginResult(loginResult);
                    UserSession.saveThirdPartyUsername(loginResult.getMobile(), loginResult.getEmail());
                }
            } else if (parcelable instanceof ConnectResult) {
                ConnectResult connResult = (ConnectResult) parcelable;
                if (handleResult(connResult)) {
                    Log.i(TAG, "长连接服务器登录成功！");
                    // The same steps as the background-login branch of onServiceConnected: flags
                    // set, device list requested, 1007 posted, platform login requested when
                    // PLATFORM_ID is 5.
                    UserKickHelper.offlineMode = true;
                    UserKickHelper.pushEnabled = connResult.getFlag() == 1;
                    Global.isConnected = true;
                    ServiceRequests.startDeviceListRequest();
                    BaseHandler.sendMsg(1007);
                    if (AppConfig.PLATFORM_ID == 5) {
                        ServiceRequests.requestPlatformLogin();
                    }
                    connected = true;
                }
            } else if (parcelable instanceof BroadcastResult) {// 增加设备
                BroadcastResult broadResult = (BroadcastResult) parcelable;
                AddDeviceMessage addMsg = new AddDeviceMessage(broadResult.getDeviceId(), broadResult.getDeviceName(), broadResult.getDeviceModel(),
                        broadResult.getExtra());
                // A device DeviceManager already knows posts 3022, an unknown one 3019, both with
                // the AddDeviceMessage built from the broadcast.
                if (DeviceManager.getInstance().getDevice2(broadResult.getDeviceId()) != null) {
                    BaseHandler.sendMsg(3022, addMsg);
                } else {
                    BaseHandler.sendMsg(3019, addMsg);
                }
            } else if (parcelable instanceof LocalLoginResult) {
                LocalLoginResult lanResult = (LocalLoginResult) parcelable;
                // The account's device is marked online first, then isEnabled is copied into
                // setIsOld if the device exists.
                DeviceManager.getInstance().setDeviceOnline(lanResult.getAccount(), false);
                Device device = DeviceManager.getInstance().getDevice2(lanResult.getAccount());
                Log.i(TAG, "LocalLoginResult deviceId:" + lanResult.getAccount() + ",device:" + device);
                if (device != null) {
                    device.setIsOld(lanResult.isEnabled());
                }
            } else if (parcelable instanceof Result) {
                Result result = (Result) parcelable;
                // Plain results are only logged for code 10006; other codes are ignored.
                if (result.getResultCode() == 10006) {
                    Log.i(TAG, "ChannelMessage timeout...");
                }
            }
        }

        // Returns true only for code 0. A failure with a zero event id is silent. Event 1009 with
        // codes 9991 to 9995 maps to the client type that took over the account; any other 1009
        // code posts the account error string. Other events post the server message, or the Errors
        // text looked up by the code, for example 10008 looks up "10008".
        private boolean handleResult(Result result) {
            int code = result.getResultCode();
            if (code == 0) {
                return true;
            }
            if (result.getEventId() != 0) {
                if (result.getEventId() == 1009) {
                    // 账号在其他客户端登录
                    EnumData.ClientType clientType = null;
                    switch (code) {
                        case 9991:
                            clientType = EnumData.ClientType.ANDROID;
                            break;
                        case 9992:
                            clientType = EnumData.ClientType.IOS;
                            break;
                        case 9993:
                            clientType = EnumData.ClientType.WINDOW;
                            break;
                        case 9994:
                            clientType = EnumData.ClientType.WEB;
                            break;
                        case 9995:
                            clientType = EnumData.ClientType.WEIXIN;
                            break;
                    }

                    if (clientType != null) {
                        // With auto-login disabled, the session is marked expired, the current
                        // password is kept in lastUsername before being cleared, and the service
                        // is told to disconnect. Otherwise kickOut handles it.
                        if (UserKickHelper.autoLoginDisabled) {
                            UserKickHelper.sessionExpired = true;
                            UserKickHelper.getInstance().setClientType(clientType);
                            UserKickHelper.lastUsername = UserSession.currentUser.getPassword();
                            UserSession.updatePassword("");
                            ServiceRequests.requestGroupList();
                            CloudWindowApp.cloudService.syncState();
                        } else {
                            UserKickHelper.kickOut(clientType);
                        }
                        // A blescan_stop broadcast goes out for every recognised client type.
                        context.sendBroadcast(new Intent("blescan_stop"));
                    } else {
                        BaseHandler.sendMsg(result.getEventId(), context.getString(R.string.app_account_error));
                    }
                } else {
                    if (result.getErrorMessage() != null) {
                        BaseHandler.sendMsg(result.getEventId(), result.getErrorMessage());
                    } else {
                        BaseHandler.sendMsg(result.getEventId(), Errors.instance().getError(String.valueOf(result.getResultCode())));
                    }
                }
            }
            return false;
        }

        @Override
        public void onResult(int id, String apiKey) {
            // 10002 marks every device offline, 10003 one device offline with a LAN refresh, 10004
            // a kick-out whose client type is parsed from the text, 10005 a device message change.
            // Any other id is forwarded to BaseHandler with the text as payload.
            if (id == 10002) {
                Global.isConnected = false;
                DeviceManager.getInstance().setAllOffline();
            } else if (id == 10003) {
                DeviceManager.getInstance().setDeviceOffline(apiKey, false);
                UserKickHelper.refreshLanOnlineState(apiKey);
            } else if (id == 10004) {
                Log.i(TAG, "登录类型：" + apiKey);
                // Non-numeric text returns early so Integer.valueOf never sees it; "2" passes, "x"
                // is rejected.
                if (!Util.isNumeric(apiKey)) {
                    Log.i(TAG, "登录类型错误：无此登录类型。");
                    return;
                }
                context.sendBroadcast(new Intent("blescan_stop"));
                EnumData.ClientType clientType = EnumData.ClientType.valueOf(Integer.valueOf(apiKey).intValue());
                UserKickHelper.kickOut(clientType);
            } else if (id == 10005) {
                ActionUtil.deviceMsgChange(apiKey);
            } else {
                Log.i(TAG, "收到消息进程普通消息：" + id + "\t\tcontent:" + apiKey);
                BaseHandler.sendMsg(id, apiKey);
            }
        }
    };

    public ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "================Service disconnected.================");
            // Android calls this when the service process is lost, not on unbind. The proxy is
            // dropped so wrappers stop calling it, and queued dispatcher messages are cleared.
            remoteService = null;
            connected = false;
            MessageDispatcher.getInstance().clearPendingMessages();
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "================Service connected.================");
            Log.i("Service Connected", "pid:" + android.os.Process.myPid());
            remoteService = ICloudService.Stub.asInterface(service);
            try {
                // Set before registration so unbindCloudService can still unbind if registering
                // the callback throws.
                bound = true;

                remoteService.registerCallback(remoteCallback);
                // Recovery order: an online login posts 9004, and an existing background
                // connection is adopted with its API key and the ConnectResult steps. Otherwise a
                // login starts, through syncUsers with platform id 2 when a third-party user
                // exists or the plain login otherwise, both with 10002.
                if (UserSession.currentUser.canLogin()) {
                    if (isOnlineLogin()) {
                        BaseHandler.sendMsg(9004);
                    } else if (isBackgroundLogin()) {
                        Log.i(TAG, "用户后台已登录，apiKey=" + getApiKey());
                        UserSession.currentUser.setAPIkey(getApiKey());
                        Global.user = UserSession.currentUser;
                        Global.thirdUser = UserSession.thirdPartyUser;
                        Global.isConnected = true;
                        UserKickHelper.offlineMode = true;
                        ServiceRequests.startDeviceListRequest();
                        BaseHandler.sendMsg(1007);
                        Log.i(TAG, "长连接服务器登录成功！");
                        if (AppConfig.PLATFORM_ID == 5) {
                            ServiceRequests.requestPlatformLogin();
                        }
                        connected = true;
                    } else if (UserSession.thirdPartyUser == null) {// 第三方用户未登录
                        login(UserSession.currentUser, 10002);
                    } else {
                        UserSession.thirdPartyUser.setPlatformId(2);
                        login(UserSession.currentUser, UserSession.thirdPartyUser, 10002);
                    }
                }

                // Runs the deferred startPolling even when the user cannot log in.
                if (pendingStart) {
                    pendingStart = false;
                    resumeDevices();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

}
