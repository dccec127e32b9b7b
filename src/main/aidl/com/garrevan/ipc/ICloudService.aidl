package com.garrevan.ipc;

import com.garrevan.base.domain.User;
import com.garrevan.ipc.ICloudCallback;

interface ICloudService {
    void registerCallback(ICloudCallback cb);
    void unregisterCallback(ICloudCallback cb);
    void login(in User user, int userType);
    void bindDevice(String deviceKey, String bindKey, int deviceType);
    int queryCount(String deviceId);
    boolean isLoggedIn();
    boolean isConnected();
    void disconnect();
    void startService();
    void setMode(boolean isGestureMode, String session);
    void pauseService();
    void resumeService();
    void setEnabled(boolean enabled);
    boolean isReady();
    void updateUser(in User user);
    void syncUsers(in User user, in User third, int userType);
    String getSession();
    void removeDevice(String deviceId);
    void setServerAddress(String addr);
    void setConfig(String key, String value);
}
