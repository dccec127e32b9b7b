/*
 * Holds the logged-in user and third-party user as static, process-wide state and keeps it in step
 * with the local user database, the cache, Global and the remote cloud service. saveLoginResult
 * fills currentUser from a server login result and stores it. Each update method changes fields in
 * memory, writes the matching columns by uid, then pushes the whole user to the service through
 * CloudWindowApp.cloudService.
 */
package com.garrevan.lib.service;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.User;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.result.LoginResult;

public class UserSession {
    public static final String TAG = "i";

    /**
     * Starts non-null; thirdPartyUser can become null through saveThirdPartyUsername, and
     * CloudServiceClient checks for that.
     */
    public static User currentUser = new User();
    public static User thirdPartyUser = new User();
    /** The device set-up under way: 10017 a first bind, 10018 another, 0 none. */
    public static int connectionState = 0;

    public static void setLoginName(String username) {
        currentUser.setLoginName(username);
        Global.user = currentUser;
    }

    /**
     * The new user carries only login name and uid. updateUser therefore overwrites the other
     * profile fields of currentUser with whatever a fresh User holds.
     */
    public static void copyLoginIdentity() {
        User loginUser = new User();
        loginUser.setLoginName(currentUser.getLoginName());
        loginUser.setUid(currentUser.getUid());
        updateUser(loginUser);
    }

    public static boolean isLoggedIn() {
        // A non-empty stored password or the global connection flag is enough; an empty password
        // with Global.isConnected true still counts.
        return !TextUtils.isEmpty(currentUser.getPassword()) || Global.isConnected;
    }

    public static void updateTelephone(String mobile) {
        currentUser.setTelephone(mobile);
        ContentValues values = new ContentValues();
        values.put("TELEPHONE", mobile);
        DBUtil.instance().updateUserByUid(currentUser.getUid(), values);
        // A login name that is a mobile number follows the new telephone in both cache and memory;
        // email or plain login names stay.
        if (Util.isMobileNO(currentUser.getLoginName())) {
            CacheManager.addCache(new String[]{"username"}, new String[]{mobile});
            currentUser.setLoginName(mobile);
        }
        CloudWindowApp.cloudService.updateUser(currentUser);
    }

    public static void updateNickname(String nickname) {
        currentUser.setNickname(nickname);
        ContentValues values = new ContentValues();
        values.put("NICKNAME", nickname);
        DBUtil.instance().updateUserByUid(currentUser.getUid(), values);
        CloudWindowApp.cloudService.updateUser(currentUser);
    }

    public static void saveLoginResult(LoginResult result) {
        // A null account returns before anything changes, leaving currentUser as it was.
        if (result.getAccount() == null) {
            Log.e(TAG, "登录名称为设置");
            return;
        }
        currentUser.setUid(result.getSecret());
        currentUser.setAPIkey(result.getNickname());
        currentUser.setLoginName(result.getAccount());
        // The account fills exactly one of telephone, email or username, checked in that order.
        if (Util.isMobileNO(result.getAccount())) {
            currentUser.setTelephone(result.getAccount());
        } else if (Util.isEmail(result.getAccount())) {
            currentUser.setEmail(result.getAccount());
        } else {
            currentUser.setUsername(result.getAccount());
        }
        currentUser.setPassword(result.getToken());

        currentUser.setUserType(Constant.USER_LOGIN_TYPE.valueOf(result.getStatus()));

        CacheManager.addCache(new String[]{"username"}, new String[]{result.getAccount()});
        CacheManager.addCache(new String[]{"userId"}, new String[]{result.getSecret()});
        CacheManager.addCache(new String[]{"userLoginFrom"}, new Integer[]{result.getStatus()});
        Log.e(TAG, "addOrUpdateUser 用户登录类型:" + result.getStatus());
        DBUtil.instance().addUser(currentUser);
        Global.user = currentUser;
    }

    public static void saveThirdPartyUsername(String thirdPartyUsername, String thirdPartyPassword) {
        // Both values are written even when null, and a null in either sets thirdPartyUser to
        // null, which makes onServiceConnected choose the plain login.
        SharedPreferences.Editor editor = Global.context.getSharedPreferences("cloudwindow", Context.MODE_PRIVATE).edit();
        editor.putString("third_username", thirdPartyUsername);
        editor.putString("third_password", thirdPartyPassword);
        editor.commit();

        if (thirdPartyUsername != null && thirdPartyPassword != null) {
            thirdPartyUser = new User(thirdPartyUsername, thirdPartyPassword);
        } else {
            thirdPartyUser = null;
        }
        Global.thirdUser = thirdPartyUser;
    }

    public static void updateUser(User user) {
        ContentValues values = new ContentValues();

        currentUser.setUsername(user.getUsername());
        values.put("USERNAME", currentUser.getUsername());
        currentUser.setAvatar(user.getAvatar());
        values.put("AVATAR", currentUser.getAvatar());
        currentUser.setTelephone(user.getTelephone());
        values.put("TELEPHONE", currentUser.getTelephone());
        // The login name follows the telephone only when it was a mobile number and the new
        // telephone is non-null.
        if (Util.isMobileNO(currentUser.getLoginName()) && user.getTelephone() != null) {
            CacheManager.addCache(new String[]{"username"}, new String[]{user.getTelephone()});
            currentUser.setLoginName(user.getTelephone());
        }
        currentUser.setNickname(user.getNickname());
        values.put("NICKNAME", currentUser.getNickname());
        currentUser.setEmail(user.getEmail());
        values.put("EMAIL", currentUser.getEmail());
        currentUser.setExtend(user.getExtend());
        values.put("EXTPROP", currentUser.getExtend());
        currentUser.setSex(user.getSex());
        currentUser.setBirthday(user.getBirthday());
        // The incoming uid is also the key of the database update below, so a different uid points
        // currentUser at that row.
        currentUser.setUid(user.getUid());
        values.put("UID", user.getUid());

        DBUtil.instance().updateUserByUid(user.getUid(), values);

        // These three fields change only in memory; no column is written for them.
        currentUser.setWeiXinOpenId(user.getWeiXinOpenId());
        currentUser.setHasPassword(user.hasPassword());
        currentUser.setWeiXinNickName(user.getWeiXinNickName());

        CloudWindowApp.cloudService.updateUser(currentUser);
    }

    public static void updatePassword(String password) {
        // The password also goes to the service through setApiKey before the database write; an
        // empty string, as handleResult passes, clears it in memory, service and database alike.
        currentUser.setPassword(password);
        CloudWindowApp.cloudService.setApiKey(password);
        ContentValues values = new ContentValues();
        values.put("PASSWORD", password);
        DBUtil.instance().updateUserByUid(currentUser.getUid(), values);
        CloudWindowApp.cloudService.updateUser(currentUser);
    }
}
