/*
 * Holds process-wide app state in one lazily created instance: the current user, session ids,
 * contexts, dialogs, a timer, a string variable map and rolling counters. The user-update methods
 * change the in-memory User and then write the same fields through DBUtil, and keep the "username"
 * cache entry in step with the login name. Messages go through a single BaseHandler made in the
 * constructor, which setConnecting uses to announce connection changes. getLocale depends on
 * setContext having been called first.
 */
package com.garrevan.lib.util;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.garrevan.view.action.BaseAction;
import com.garrevan.view.action.VarAction;
import com.garrevan.lib.core.BaseHandler;
import com.garrevan.lib.core.CloudDialog;
import com.garrevan.lib.data.DBUtil;
import com.garrevan.base.domain.User;
import com.garrevan.lib.domain.UserExtension;
import com.garrevan.lib.service.CacheManager;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

/**
 * 全局信息管理类
 */
public class Global
{
	public final static String TAG = Global.class.getSimpleName();

	/** 实例 */
	private static Global globalService = null;

	/** 全局变量数据缓存 */
	private Map<String, String> varMap = null;

	/** 消息通知ID */
	private static int notifyID = 1;

	/** 消息点击跳转ID */
	private static int notifyIntent = 1;

	/** 当前执行动画的View */
	private View coverView;

	/** 测试模式 */
	private boolean testMode;

	/** 计时器 */
	private Timer timer;

	/** cloudDialog */
	private CloudDialog dialog = null;

	/** 设备控制窗口对话框 */
	private Dialog appDialog = null;

	/** context */
	private Context context = null;

	private Context deviceContext = null;

	/** 本地化 */
	private Locale locale = null;

	/** Handler */
	private BaseHandler handler = null;

	/** 全局唯一标识ID */
	private static int id = 0;

	/** 是否获取OfflineData */
	private boolean isGetOffline;
	/** sessionId */
	private String sessionId;

	/** comSessionId */
	private String comSessionId;

	/** 是否加密 */
	private boolean shouldEncrypt = false;

	/** 登录时用户信息保存 */
	private User user;

	/**
	 * 是否已连接到服务器
	 */
	private boolean isConnecting;

	private String platformId;

	private boolean isAddingDevice;
	/**
	 * 获取当前窗口
	 * @return the currentPage
	 */
	public Context getCurrentPage()
	{
		return currentPage;
	}

	/**
	 * 设置当前窗口
	 * @param currentPage the currentPage to set
	 */
	public void setCurrentPage(Context currentPage)
	{
		this.currentPage = currentPage;
	}

	/** 当前窗口 */
	private Context currentPage;

	/**
	 * Creates the map, handler and an empty User up front so getVar, sendMsg and getUser work
	 * before any setter runs.
	 */
	private Global()
	{
		varMap = new HashMap<String, String>();
		handler = new BaseHandler();
		user = new User();
	}

	/**
	 * Builds the instance on the first call and returns that same object on every later call.
	 */
	public static Global instance()
	{
		if (globalService == null)
		{
			globalService = new Global();
		}
		return globalService;
	}

	/**
	 * Hands out ids 1 to 100 in turn. After 100 is returned the counter holds 101, so the next
	 * call resets it and returns 1. The counter is static and shared by all callers.
	 */
	public int getNotifyID()
	{
		if (notifyID > 100)
		{
			notifyID = 1;
		}
		return notifyID++;
	}

	/**
	 * Uses the same 1-to-100 wrap as getNotifyID, but on its own counter.
	 */
	public int getNotifyIntent()
	{
		if (notifyIntent > 100)
		{
			notifyIntent = 1;
		}
		return notifyIntent++;
	}

	public void addVar(String varName, String value)
	{
		varMap.put(varName, value);
	}

	public String getVar(String varName)
	{
		return varMap.get(varName);
	}

	/**
	 * Removes only the variables named by VarAction entries; other action types and a null list
	 * leave the map as it was.
	 */
	public void clearVars(List<BaseAction> actionList)
	{
		if (actionList != null)
		{
			for (BaseAction action : actionList)
			{
				if (action instanceof VarAction)
				{
					varMap.remove(action.getName());
				}
			}
		}
	}

	public View getCoverView()
	{
		return coverView;
	}

	public void setCoverView(View coverView)
	{
		this.coverView = coverView;
	}

	public boolean isTestMode()
	{
		return testMode;
	}

	public void setTestMode(boolean testMode)
	{
		this.testMode = testMode;
	}

	public Timer getTimer()
	{
		return timer;
	}

	public void setTimer(Timer timer)
	{
		this.timer = timer;
	}

	public void closeTimer()
	{
		// The reference is cleared after cancelling, so a second call does nothing.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
	}

	public void sendMsg(int what, Object obj)
	{
		// Wraps what and obj in a message from the shared handler, which takes care of delivery.
		handler.sendMsg(handler.obtainMessage(what, obj));
	}

	public void sendMsg(int what)
	{
		handler.sendMsg(handler.obtainMessage(what));
	}

	public boolean isAddingDevice()
	{
		return isAddingDevice;
	}
	
	public void setAddingDevice(boolean isAddingDevice)
	{
		this.isAddingDevice = isAddingDevice;
	}
	/**
	 * 获取对话框
	 * @return CloudDialog
	 */
	public CloudDialog getDialog()
	{
		return dialog;
	}

	/**
	 * 关闭设备控制窗口对话框
	 */
	public void closeAppDialog()
	{
		// The field is nulled after cancelling, so repeated calls are no-ops.
		if (appDialog != null)
		{
			appDialog.cancel();
			appDialog = null;
		}
	}

	public void setAppDialog(Dialog appDialog)
	{
		this.appDialog = appDialog;
	}

	/**
	 * 关闭对话框
	 */
	public void closeDialog()
	{
		if (dialog != null)
		{
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 获取本地化
	 * @return Locale
	 */
	public Locale getLocale()
	{
		// Reads the locale from the stored context on every call, so it fails if setContext has
		// not run. The field only keeps the last result.
		locale = context.getResources().getConfiguration().locale;
		return locale;
	}

	/**
	 * 获取Context
	 * @return the context
	 */
	public Context getContext()
	{
		return context;
	}

	/**
	 * 设置Context
	 * @param context the context to set
	 */
	public void setContext(Context context)
	{
		this.context = context;
	}

	/**
	 * 获取设置控制窗口Context
	 * @return Context
	 */
	public Context getDeviceContext()
	{
		return deviceContext;
	}

	/**
	 * 设置设备控制窗口Context
	 * @param deviceContext
	 */
	public void setDeviceContext(Context deviceContext)
	{
		this.deviceContext = deviceContext;
	}

	/**
	 * 设置对话框
	 * @param dialog
	 */
	public void setDialog(CloudDialog dialog)
	{
		this.dialog = dialog;
	}

	/** 产生新的唯一标识ID. */
	public static String nid()
	{
		// Pre-increments the static counter, so the first call returns "1". id() then also returns
		// "1", and before any nid call it returns "0".
		return String.valueOf(++id);
	}

	/** 获取当前nid. */
	public static String id()
	{
		return String.valueOf(id);
	}

	/**
	 * 是否获取OfflineData
	 * @return boolean
	 */
	public boolean isGetOffline()
	{
		return isGetOffline;
	}

	/**
	 * 设置是否获取OfflineData
	 * @param isGetOffline boolean
	 */
	public void setGetOffline(boolean isGetOffline)
	{
		this.isGetOffline = isGetOffline;
	}

	/**
	 * @return the sessionId
	 */
	public String getSessionId()
	{
		return sessionId;
	}

	/**
	 * @param sessionId the sessionId to set
	 */
	public void setSessionId(String sessionId)
	{
		this.sessionId = sessionId;
	}

	/**
	 * @return the comSessionId
	 */
	public String getComSessionId()
	{
		return comSessionId;
	}

	/**
	 * @param comSessionId the comSessionId to set
	 */
	public void setComSessionId(String comSessionId)
	{
		this.comSessionId = comSessionId;
	}

	/**
	 * 是否加密
	 * @return the encrypt
	 */
	public boolean shouldEncrypt()
	{
		return shouldEncrypt;
	}

	/**
	 * 设置是否加密
	 * @param shouldEncrypt the encrypt to set
	 */
	public void setShouldEncrypt(boolean shouldEncrypt)
	{
		this.shouldEncrypt = shouldEncrypt;
	}

	/**
	 * @return the isConnecting
	 */
	public boolean isConnecting()
	{
		return isConnecting;
	}

	/**
	 * @param isConnecting the isConnecting to set
	 */
	public void setConnecting(boolean isConnecting)
	{
		this.isConnecting = isConnecting;
		// Posts 9013 when set to true and 9022 when set to false, even if the value did not
		// change.
		if (isConnecting)
		{
			Global.instance().sendMsg(
					9013);
		}
		else
		{
			Global.instance().sendMsg(
					9022);
		}
	}

	/**
	 * @return User
	 */
	public User getUser()
	{
		return user;
	}

	public void clearUser()
	{
		// Replaces the user with a blank one and carries only the login name over.
		String tmpName = user.getLoginName();
		user = new User();
		user.setLoginName(tmpName);
	}

	/**
	 * 是否保留登录名密码
	 * @return boolean
	 */
	public boolean isSaveLogin()
	{
		// Login counts as saved whenever the in-memory password is non-empty.
		return !TextUtils.isEmpty(user.getPassword());
	}

	/**
	 * @param phone the telephone to set
	 */
	public void updatePhone(String phone)
	{
		user.setTelephone(phone);
		ContentValues updates = new ContentValues();
		updates.put("TELEPHONE", phone);
		// The database row is located by username, not by login name.
		DBUtil.getInstance().updateUserByName(user.getUsername(), updates);
		// When the login name is a mobile number, it follows the new phone both in the "username"
		// cache entry and in memory.
		if (Util.isMobileNO(user.getLoginName()))
		{
			CacheManager.addCache(new String[] {"username"},
					new String[] {phone});
			user.setLoginName(phone);
		}
	}

	/**
	 * @param nickname the nickname to set
	 */
	public void updateNickname(String nickname)
	{
		user.setNickname(nickname);
		ContentValues updates = new ContentValues();
		updates.put("NICKNAME", nickname);
		DBUtil.getInstance().updateUserByName(user.getUsername(), updates);
	}

	public void updateExtProp(UserExtension newUserExtent)
	{
		user.setUserExtent(newUserExtent);
		ContentValues updates = new ContentValues();
		// The column stores the extension's string form.
		updates.put("EXTPROP", newUserExtent.getString());
		DBUtil.getInstance().updateUserByName(user.getUsername(), updates);

	}

	/**
	 * 登录时存储用户名密码
	 * @param loginName
	 * @param password
	 */
	public void addOrUpdateUser(String loginName, String password, String apikey)
	{
		// A null login name stops the method before any field, cache or database change.
		if (loginName == null)
		{
			Log.e(TAG, "登录名称为设置");
			return;
		}
		user.setAPIkey(apikey);
		user.setLoginName(loginName);
		// The login name fills exactly one field: telephone for a mobile number, email for an
		// email address, otherwise username. The other two fields keep whatever the user already
		// held.
		if (Util.isMobileNO(loginName))
		{
			user.setTelephone(loginName);
		}
		else if (Util.isEmail(loginName))
		{
			user.setEmail(loginName);
		}
		else
		{
			user.setUsername(loginName);
		}
		user.setPassword(password);
		// 保存登陆信息
		CacheManager.addCache(new String[] {"username"},
				new String[] {loginName});
		// API key, login name, the classified field and the password all go into the database in
		// this single addUser call.
		DBUtil.getInstance().addUser(user);
	}

	/**
	 * @param newUser the user info to apply
	 */
	public void updateUserInfo(User newUser)
	{
		// Captured first because the login name may be replaced further down, and the row must
		// still be found by its old value.
		String oldLoginName = user.getLoginName();
		ContentValues updates = new ContentValues();
		// With no username, the telephone stands in for it; a user with a null username and
		// telephone T is stored with USERNAME T.
		if (newUser.getUsername() == null)
		{
			user.setUsername(newUser.getTelephone());
			updates.put("USERNAME", newUser.getTelephone());
		}
		else
		{
			user.setUsername(newUser.getUsername());
			updates.put("USERNAME", user.getUsername());
		}

		user.setAvatar(newUser.getAvatar());
		updates.put("AVATAR", user.getAvatar());
		user.setTelephone(newUser.getTelephone());
		updates.put("TELEPHONE", user.getTelephone());
		if (Util.isMobileNO(user.getLoginName()) && newUser.getTelephone() != null)
		{
			// 电话登录
			CacheManager.addCache(new String[] {"username"},
					new String[] {newUser.getTelephone()});
			user.setLoginName(newUser.getTelephone());
		}
		user.setNickname(newUser.getNickname());
		updates.put("NICKNAME", user.getNickname());
		user.setEmail(newUser.getEmail());
		updates.put("EMAIL", user.getEmail());
		user.setExtProp(newUser.getExtProp());
		user.setUserExtent(newUser.getUserExtent());
		updates.put("EXTPROP", user.getExtProp());
		// Sex and birthday change only in memory because they are never added to updates.
		user.setSex(newUser.getSex());
		user.setBirthday(newUser.getBirthday());
		user.setSubscribe(newUser.getSubscribe());
		user.setUid(newUser.getUid());
		updates.put("UID", newUser.getUid());
		updates.put("SUBSCRIBE", user.getSubscribe());
		// Writes under the old login name, so the row is still found after the login name has
		// switched to the new telephone.
		DBUtil.getInstance().updateUserByLoginName(oldLoginName, updates);
	}

	/**
	 * 重新获取用户信息时，刷新用户数据
	 */
	public void refreshUserInfo()
	{
		// Pushes the in-memory profile back to the row keyed by username. Username, password and
		// UID are not written here.
		ContentValues updates = new ContentValues();
		updates.put("AVATAR", user.getAvatar());
		updates.put("TELEPHONE", user.getTelephone());
		updates.put("NICKNAME", user.getNickname());
		updates.put("EMAIL", user.getEmail());
		updates.put("EXTPROP", user.getExtProp());
		updates.put("SUBSCRIBE", user.getSubscribe());
		DBUtil.getInstance().updateUserByName(user.getUsername(), updates);
	}

	/**
	 * 修改用户密码
	 * @param newPassword
	 */
	public void updatePassword(String newPassword)
	{
		user.setPassword(newPassword);
		ContentValues updates = new ContentValues();
		updates.put("PASSWORD", newPassword);
		DBUtil.getInstance().updateUserByName(user.getUsername(), updates);
	}

	// 功能面板天气信息
	private JSONObject weatherInfo;

	public JSONObject getWeatherInfo()
	{
		return weatherInfo;
	}

	public void setWeatherInfo(JSONObject weatherInfo)
	{
		this.weatherInfo = weatherInfo;
	}

	// 上次请求天气的时间
	public long getWeatherReqTime()
	{
		// Kept in CacheManager under "weather_req_time" instead of a field, unlike weatherInfo,
		// which lives only in memory.
		return CacheManager.getLong("weather_req_time");
	}

	public void setWeatherReqTime(long weatherReqTime)
	{
		CacheManager.addCache(new String[] {"weather_req_time"},
				new Long[] {weatherReqTime});
	}

	/**
	 * @return the platformId
	 */
	public String getPlatformId()
	{
		return platformId;
	}

	/**
	 * @param platformId the platformId to set
	 */
	public void setPlatformId(String platformId)
	{
		this.platformId = platformId;
	}
}
