/*
 * Static helpers that drive the page UI and a device's data values from shared state in the Global
 * singleton. Most UI work is posted through runOnUiThread, and only when Global's current context
 * is an Activity; with any other context those calls do nothing. The methods fall into four
 * groups. Condition trees of actions are evaluated as if/elseIf/else chains. A cover view masks a
 * page and can carry copies of the controls that stay visible. Login, kick-out and server-switch
 * flows are handled here. Device events are written as dvid values into both the main and the
 * preview container of a device, found under a lock on DeviceManager's device list.
 */
package com.garrevan.lib.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.R;
import com.garrevan.lib.action.AlarmAction;
import com.garrevan.lib.action.BaseAction;
import com.garrevan.lib.action.Condition;
import com.garrevan.lib.action.DvidInfo;
import com.garrevan.lib.action.VarAction;
import com.garrevan.lib.core.ActionControl;
import com.garrevan.lib.core.CloudDialog;
import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.Menu;
import com.garrevan.lib.message.DeviceInfoReportMessage;
import com.garrevan.lib.service.CacheManager;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.MenuManager;
import com.garrevan.lib.service.MessageManager;
import com.garrevan.lib.service.ViewManager;
import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.view.BaseActivity;
import com.garrevan.lib.widget.BaseView;
import com.garrevan.lib.widget.BlockView;
import com.garrevan.lib.widget.ButtonView;
import com.garrevan.lib.widget.DropView;
import com.garrevan.lib.widget.ImageView;
import com.garrevan.lib.widget.PageView;
import com.garrevan.lib.widget.SpinnerView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 逻辑动作工具类
 * */
public class ActionUtil {
	/**
	 * Log tag for the logout, kick-out and data-update messages below.
	 */
	protected static String TAG = ActionUtil.class.getSimpleName();
	
	/** 关闭对话框 */
	public static void closeDialog() {
		// Posts only when a dialog is open and the context is an Activity, so with no dialog, or a
		// non-Activity context, nothing is closed.
		if(Global.instance().getDialog() != null && Global.instance().getContext() instanceof Activity){
			final Activity activty = (Activity) Global.instance().getContext();
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Global.instance().closeDialog();
				}
			});
		}
	}
	
	/**
	 * 整页控件失效
	 * @param xmlContainer xml容器对象
	 * @param isShow     遮罩控件显示
	 */
	@SuppressWarnings("deprecation")
	public static void addMask(XmlContainer xmlContainer, boolean isShow,float viewStartY,float viewEndY) {
		// The cover view's parent is also the container for the overlay copies that dumpView adds,
		// which is why the cover must already be attached.
		View view = Global.instance().getCoverView();
		if(view == null){
			return;
		}
		ViewGroup layout = (ViewGroup)view.getParent();
		if (layout == null) {
			return;
		}
		int count = layout.getChildCount();
		// Only children after the cover view are removed, so the cover and everything before it
		// stay. Views added by dumpView land after the cover, so each call clears what the
		// previous one drew.
		for (int i = count - 1; i > layout.indexOfChild(view) ; i--) {
			// 删除当前所有按钮或图片等控件
			layout.removeViewAt(i);
		}
		
		// When showing, a viewStartY above 0 moves the mask down and sizes it to end at viewEndY.
		// disableAllView passes -1, which leaves the position and height as they were.
		if(isShow){
			if(viewStartY >0){
				view.setY(viewStartY);
				// A negative end stretches the mask to the container's full height. For example,
				// start 200 with real height 1280 gives a height of round(1080).
				if(viewEndY <0){
					viewEndY =xmlContainer.getRealHeight();
				}
				ViewGroup.LayoutParams params = view.getLayoutParams();
				// The height is changed only when layout params already exist; the new value takes
				// effect on the next layout pass.
				if(params != null){
					params.height =Util.getRound(viewEndY-viewStartY);
				}
			}
			view.setVisibility(View.VISIBLE);
		}else{
			view.setVisibility(View.GONE);
		} 
		Log.e("dev", "Enable "+isShow+"start "+viewStartY+"end "+viewEndY);
	}
	
	/**
	 * Draws a non-interactive copy of a control on the cover's layer, so a control that stays
	 * usable is still seen above the mask. BlockView children and views other than ButtonView or
	 * ImageView produce no copy. The parent is cast to RelativeLayout, so any other parent type
	 * throws ClassCastException.
	 */
	private static void dumpView(String deviceId,BaseView baseView){
		if(baseView==null||baseView instanceof BlockView){
			return;
		}
		View cover = Global.instance().getCoverView();
		if(cover==null){
			return;
		}
		RelativeLayout layout =(RelativeLayout)cover.getParent();
		if(layout==null){
			return;
		}
		// Screen coordinates are used and the status bar height is subtracted at placement. A
		// control at screen y 300 with a status height of 50 is copied to y 250.
		int[] location = new int[2];
		baseView.getView().getLocationOnScreen(location);
		
		String text = baseView.getText();
		View view = null;
		if(baseView instanceof ButtonView){
			view =new Button(Global.instance().getContext());
			// The copy only shows the text and image; it is made non-clickable.
			view.setClickable(false);
			if(text!=null){
				((Button)view).setText(text);
				if(baseView.getColor()!=null){
					((Button)view).setTextColor(Color.parseColor(baseView.getColor()));
				}
				// A size of -100000 means none is set, and the copy then keeps Button's default
				// text size.
				if(baseView.getSize()!=-100000){
					((Button)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, baseView.getSize());
				}
			}
		}else if(baseView instanceof ImageView){
			view =new android.widget.ImageView(Global.instance().getContext());
			String img =baseView.getImg();
			if(img!=null){
				((android.widget.ImageView)view).setImageDrawable(FileUtil.loadImgFromCache(deviceId, img));
			}
		}
		if(view!=null){
			view.setX(location[0]);
			view.setY(location[1]-ViewManager.getStatusHeight());
			// addView must come before getLayoutParams, because the layout creates the params
			// while adding. Reading them earlier would return null at the next step.
			layout.addView(view);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height =baseView.getH();
			params.width=baseView.getW();
			view.setLayoutParams(params);
			String bkImg = baseView.getBkImg();
			if (bkImg!=null&&bkImg != null && !bkImg.startsWith("#")) {
				if(bkImg.startsWith("#")){
					view.setBackgroundColor(Color.parseColor(bkImg));
				}else{
					Util.setBackgroundCompatible(view, FileUtil.loadImgFromCache(deviceId, bkImg));
				}
			}
		}
	}

	/**
	 * 视图控件失效
	 * 
	 * @param enable   控件是否启用  
	 * @param disIds 不失效的控件名称
	 */
	public static void disableView(String deviceId,BaseView baseView, boolean enable, String[] disIds,boolean needDump) {
		if (baseView == null) {
			return;
		}
		List<BaseView> children = baseView.getChildren();
		if (children == null) {
			return;
		}
		for (BaseView view : children) {
			// The "back" check only applies while disabling, so re-enabling treats those children
			// like any other.
			if(view.getFlag()!=null&&view.getFlag().equals("back")&&!enable){
				if(needDump){
					dumpView(deviceId, view);
				}
				continue;
			}
			boolean isKeep = false;
			// A null disIds keeps nothing apart from the "back"-flagged children.
			if(disIds!=null&&!enable){
				for(String id:disIds){
					if(id.equals(view.getName())){
						isKeep = true;
						if(needDump){
							dumpView(deviceId, view);
						}
						break;
					}
				}
			}
			if(!isKeep){
				// Children whose own getEnable() is false are skipped together with their whole
				// subtree, so they are never switched on or off here.
				if(view.getEnable()){
					view.getView().setEnabled(enable);
					// The recursion runs after the parent is switched, so every level under an
					// enabled child gets the same enable value and the same disIds.
					disableView(deviceId,view, enable, disIds,needDump);
				}
			}
		}
	}
	
	/** 退出登录 */
	public static void logout(String flag) {
		Global.instance().updatePassword("");
		Global.instance().setSessionId("");
		Global.instance().clearUser();
		MessageManager.instance().close();
		// The device list is cleared on the UI thread, and only when the context is an Activity;
		// otherwise devices stay loaded.
		if(Global.instance().getContext() instanceof Activity){
			Activity activty = (Activity) Global.instance().getContext();
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DeviceManager.instance().clear();
				}
			});
		}
		ActionControl.logout();
		Global.instance().sendMsg(1001,flag);
		Log.e(TAG, "用户退出登录");
	}
	
	/** 被踢下线 */
	public static void kickout(final EnumData.ClientType clientType) {
		
		// The password is read before it is blanked, so the "relogin" button of the dialog can put
		// it back.
		final String pwd = Global.instance().getUser().getPassword();
		Global.instance().updatePassword("");
		// Only the server connection is closed here, unlike logout, which closes MessageManager
		// entirely and clears the user.
		MessageManager.instance().closeServerConnect();
		if(Global.instance().getContext() instanceof Activity){
			final Activity activity = (Activity) Global.instance().getContext();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showKickoutDialog(clientType,activity, pwd);
					// When the app is in the background, its task is brought to the front so the
					// kick-out dialog is seen.
					if (!CloudWindowApp.isForeground) {
						ActivityManager activityManager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);  
						activityManager.moveTaskToFront(activity.getTaskId(), 0); 
						
					}
				}
			});
		}else{
			// Without an Activity, the app is restarted through the action string from resources.
			// NEW_TASK is required to start an activity from a non-Activity context, and
			// CLEAR_TASK drops the old task.
			Context context = Global.instance().getContext();
			Intent startMain = new Intent(context.getString(R.string.app_restart_action));
			startMain.addCategory(Intent.CATEGORY_DEFAULT);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			context.startActivity(startMain);
			// After 5000 ms the dialog is shown only if the restarted activity has become Global's
			// context by then; otherwise no dialog appears.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					if(Global.instance().getContext() instanceof Activity){
						final Activity activity = (Activity) Global.instance().getContext();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showKickoutDialog(clientType, Global.instance().getContext(), pwd);
							}
						});
					}
				}
			}, 5000);
		}

		Log.e(TAG, "用户被剔除登录");
	}
	
	@SuppressLint("SimpleDateFormat")
	static void showKickoutDialog(EnumData.ClientType clientType,Context context,final String pwd){
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		final CloudDialog dialog =DialogUtil.createDialog(context, 1);
		dialog.setTitle(R.string.title_kick_out);
		
		switch (clientType) {
			case APP:
				dialog.setContent(context.getString(R.string.tip_user_kicked_out,format.format(new Date())));
				break;
			case WEIXIN:
				dialog.setContent(context.getString(R.string.tip_user_weixin_kicked_out,format.format(new Date())));
				break;
			case WEB:
				dialog.setContent(context.getString(R.string.tip_user_web_kicked_out,format.format(new Date())));
				break;
			default:
				dialog.setContent(context.getString(R.string.tip_user_kicked_out,format.format(new Date())));
				break;
		}
		
		dialog.setNegativeButton(R.string.btn_quit, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				// Quitting tears down messaging, sends message 1021 and drops the user and device
				// data.
				MessageManager.instance().close();
				Global.instance().sendMsg(1021);
				Global.instance().clearUser();
				DeviceManager.instance().clear();
			}
		});
		dialog.setPositiveButton(R.string.btn_relogin, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				// Logging in again only restores the saved password on the user. What happens next
				// is left to code listening elsewhere.
				Global.instance().getUser().setPassword(pwd);
				
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
	
	/** 显示执行操作响应结果 */
	public static void showResponse(String toast) {
		showToast(toast);
	}

	/** 操作超时 */
	public static void timeout(String cmd) {
		showToast(Util.getString(R.string.opera_timeout));
	}

	/** 弹出文字提示 */
	public static void showToast(final String toast) {
		if(toast!=null&&Global.instance().getContext() instanceof Activity){
			final Activity activty = (Activity) Global.instance().getContext();
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Util.showToast(Global.instance().getContext(), toast);
				}
			});
		}
	}
	
	/** 执行动作列表中动作 */
	public static void doActions(final XmlContainer container, final List<BaseAction> actions,
			final Object... params) {
		if(actions==null||actions.size()<=0){
			return;
		}
		if(Global.instance().getContext() instanceof Activity){
			final Activity activty = (Activity) Global.instance().getContext();
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					for (BaseAction act : actions) {
						if (act instanceof VarAction) {
							continue;
						}
						act.perform(container, Global.instance().getContext(), params);
					}
				}
			});
		}
	}

	/**
	 * 刷新视图文字
	 * 
	 * @param view
	 * @param text
	 */
	public static void refreshViewText(final BaseView view, final String text) {
		if(Global.instance().getContext() instanceof Activity){
			final Activity activty = (Activity) Global.instance().getContext();
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view.setText(text, false);
				}
			});
		}
	}

	/** 刷新视图dvid值 */
	public static void refreshViewValue(final BaseView view, final String value) {
		if(Global.instance().getContext() instanceof Activity){
			final Activity activty = (Activity) Global.instance().getContext();
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					view.setValue(value, false);
				}
			});
		}
		
	}

	/** 显示遮罩层 */
	public static void showCover(final int color) {
		if(Global.instance().getContext() instanceof Activity){
			final Activity activty = (Activity) Global.instance().getContext();
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					DisplayMetrics dm = new DisplayMetrics();
					dm = activty.getResources().getDisplayMetrics();
					int w = dm.widthPixels;
					int h = dm.heightPixels;
					int[] pixels = new int[w * h];
					for (int i = 0; i < pixels.length; i++) {
						pixels[i] = color;
					}
					Bitmap bitmap = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
					View coverView = Global.instance().getCoverView();
					if (coverView != null) {
						coverView.setBackground(new BitmapDrawable(activty.getResources(), bitmap));
						coverView.setVisibility(View.VISIBLE);
					}
				}
			});
		}
	}

	/** 显示页面 */
	public static void showPage(final XmlContainer container, final String name) {
		if(Global.instance().getContext() instanceof Activity){
			final Activity activty = (Activity) Global.instance().getContext();
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BaseView baseView = container.getView(name);
					if (baseView != null) {
						Intent pagePageIntent = new Intent(activty, PageView.class);
						pagePageIntent.putExtra("pageName", name);
						pagePageIntent.putExtra("deviceId", container.getDeviceId());
						activty.startActivity(pagePageIntent);
					}
				}
			});
		}
	}
	
	/** 关闭页面 */
	public static void closePage() {
		if(Global.instance().getContext() instanceof BaseActivity){
			final BaseActivity activty = (BaseActivity) Global.instance().getContext();
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(Global.instance().getCurrentPage()!=null){
						((BaseActivity)Global.instance().getCurrentPage()).exit();
					}
				}
			});
		}
	}

	/** 显示下拉框 */
	public static void showDrop(final XmlContainer container, final String name, final String from) {
		if(Global.instance().getContext() instanceof Activity){
			final Activity activty = (Activity) Global.instance().getContext();
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					BaseView baseView = container.getView(name);
					if (baseView == null) {
						return;
					}
					if (baseView instanceof DropView) {
						((DropView) baseView).showDrop(container, from);
					} else if (baseView instanceof SpinnerView) {
						((SpinnerView) baseView).showDrop(container, from);
					}
				}
			});
		}
	}

	/** 执行动作 */
	public static void performAction(XmlContainer container, Condition condition, Object... params) {
		if(condition == null){
			return;
		}
		boolean meetCondition = ParserUtil.meetCondition(container, condition,params);
		if (meetCondition) {
			perform(container, condition, params);
		}
	}

	/**
	 * Runs in two phases. First every VarAction is performed at once on the calling thread, so
	 * variable values are set before the posted UI-thread actions read them. doActions then queues
	 * the remaining actions. After that the child conditions are evaluated in order as
	 * if/elseIf/else chains, recursing into each branch that is taken.
	 */
	private static void perform(XmlContainer container, Condition condition, Object... params) {
		if (condition == null) {
			return;
		}
		if (condition.getActions() != null) {
			for (BaseAction act : condition.getActions()) {
				if (act instanceof VarAction) {
					act.perform(container, Global.instance().getContext(), params);
					continue;
				}
			}
			ActionUtil.doActions(container, condition.getActions(), params);
		}
		List<Condition> conditions = condition.getConditions();
		if (conditions != null) {
			// -1表示已执行或尚无条件，0表示if不满足，1表示elseIf不满足
			int pastStatus = -1;
			// Trace: children [if false, elseIf true, else] set the status to 0, run elseIf and
			// set -1, and else is skipped. Children [if false, elseIf false, else] set 0 and then
			// 1, and else is tested.
			for (Condition child : conditions) {
				if (child.getType().equals("if")) {
					boolean meetCondition = ParserUtil.meetCondition(container, child,params);
					if (meetCondition) {
						ActionUtil.perform(container, child, params);
						pastStatus = -1;
					} else {
						pastStatus = 0;
					}
				}
				// An elseIf or else runs only right after a failed if or elseIf. If one appears
				// after a taken branch, or first in the list, it is skipped.
				if (child.getType().equals("elseIf")
						&& (pastStatus == 0 || pastStatus == 1)) {
					boolean meetCondition = ParserUtil.meetCondition(container, child,params);
					if (meetCondition) {
						ActionUtil.perform(container, child, params);
						pastStatus = -1;
					} else {
						pastStatus = 1;
					}
				}
				if (child.getType().equals("else")
						&& (pastStatus == 0 || pastStatus == 1)) {
					// An else still has to pass its own condition; either way it closes the chain
					// by resetting the status to -1.
					boolean meetCondition = ParserUtil.meetCondition(container, child,params);
					if (meetCondition) {
						ActionUtil.perform(container, child, params);
					}
					pastStatus = -1;
				}
			}
		}
	}
	
	/** 执行状态栏消息提示动作 */
	public static void performNotifyAction(XmlContainer container, DvidInfo dvidInfo,
			Condition condition) {
		if (condition == null) {
			return;
		}
		Condition tmpCondition =new Condition();
		if(condition.getCondition()!=null){
			tmpCondition.setCondition(ParserUtil.explainVariable2(dvidInfo.getXmlContainer().getDeviceId(), condition.getCondition()));
		}
		boolean meetCondition = ParserUtil.meetCondition(container, tmpCondition);
		if (meetCondition) {
			performNotify(container, dvidInfo, condition);
		}
	}

		/** 执行状态栏消息提示动作 */
		public static void performNotify(XmlContainer container, DvidInfo dvidInfo,
				Condition condition) {
			if (condition == null) {
				return;
			}
		if (condition.getActions() != null && condition.getActions().size() != 0) {
			for (BaseAction act : condition.getActions()) {
				if (act instanceof AlarmAction) {
					((AlarmAction) act).perform(dvidInfo);
				}
			}
		}
		List<Condition> conditions = condition.getConditions();
		if (conditions != null) {
			// -1表示已执行或尚无条件，0表示if不满足，1表示elseIf不满足
			int pastStatus = -1;
			for (Condition child : conditions) {
				// A new Condition is built for each child, so a child without condition text is
				// tested with an empty condition rather than with the previous child's text.
				Condition tmpCondition =new Condition();
				if(child.getCondition()!=null){
					tmpCondition.setCondition(ParserUtil.explainVariable2(dvidInfo.getXmlContainer().getDeviceId(), child.getCondition()));
				}
				if (child.getType().equals("if")) {
					boolean meetCondition = ParserUtil.meetCondition(container, tmpCondition);
					if (meetCondition) {
						ActionUtil.performNotify(container, dvidInfo, child);
						pastStatus = -1;
					} else {
						pastStatus = 0;
					}
				}
				if (child.getType().equals("elseIf")
						&& (pastStatus == 0 || pastStatus == 1)) {
					boolean meetCondition = ParserUtil.meetCondition(container, tmpCondition);
					if (meetCondition) {
						ActionUtil.performNotify(container, dvidInfo, child);
						pastStatus = -1;
					} else {
						pastStatus = 1;
					}
				}
				if (child.getType().equals("else")
						&& (pastStatus == 0 || pastStatus == 1)) {
					boolean meetCondition = ParserUtil.meetCondition(container, tmpCondition);
					if (meetCondition) {
						ActionUtil.performNotify(container, dvidInfo, child);
					}
					pastStatus = -1;
				}
			}
		}
	}
	
	/**
	 * 整页视图控件失效
	 * 
	 * @param xmlContainer xml容器对象
	 * @param enable   控件是否启用  
	 */
	public static void disableAllView(XmlContainer xmlContainer, boolean enable) {
		BaseView baseView = xmlContainer.getRootView();
		if (baseView == null) {
			return;
		}
		if(enable){
			addMask(xmlContainer, false,-1,-1);
		}else{
			addMask(xmlContainer, true,-1,-1);
			disableView(xmlContainer.getDeviceId(),baseView,enable,null,true);
		}
		
	}

	/** 设备消息变化处理 */
	public static void deviceMsgChange(String deviceId) {
		ArrayList<Device> deviceList = DeviceManager.instance().getDeviceList();
		synchronized (deviceList) {
			for (final Device device : deviceList) {
				if (device.getId().equals(deviceId)) {
					XmlContainer xmlContainer = device.getMainContainer();
					XmlContainer previewContainer = device.getPreviewContainer();
					int count = DBUtil.getInstance().getUnReadMsgCount(deviceId);
					if (xmlContainer != null) {
						DvidInfo msgDvid = xmlContainer.getDvid(String.valueOf(1000));
						if (msgDvid != null) {
							msgDvid.updateValue(String.valueOf(count));
						}
					}
					if(previewContainer != null) {
						DvidInfo msgDvid = previewContainer.getDvid(String.valueOf(1000));
						if (msgDvid != null) {
							msgDvid.updateValue(String.valueOf(count));
						}
					}
					break;
				}
			}
		}
	}

	/** 设备局域网在线状态改变 */
	public static void deviceLanChange(final String deviceId, final boolean isLanOnline) {
		ArrayList<Device> deviceList = DeviceManager.instance().getDeviceList();
		synchronized (deviceList) {
			for (final Device device : deviceList) {
				if (device.getId().equals(deviceId)) {
					XmlContainer xmlContainer = device.getMainContainer();
					XmlContainer previewContainer = device.getPreviewContainer();
					DvidInfo serverDvid =null;
					if (xmlContainer != null) {
						serverDvid = xmlContainer.getDvid(String.valueOf(1001));
						if (serverDvid != null) {
							if (isLanOnline) {
								serverDvid.updateValue("1");
							} else {
								serverDvid.updateValue("0");
							}
						}
					}
					if(previewContainer != null) {
						serverDvid = previewContainer.getDvid(String.valueOf(1001));
						if (serverDvid != null) {
							if (isLanOnline) {
								serverDvid.updateValue("1");
							} else {
								serverDvid.updateValue("0");
							}
						}
					}
					break;
				}
			}
		}
	}
	
	/** 设备通讯状态改变 */
	public static void deviceOnlineChange(final String deviceId) {
		ArrayList<Device> deviceList = DeviceManager.instance().getDeviceList();
		synchronized (deviceList) {
			for (final Device device : deviceList) {
				if (device.getId().equals(deviceId)) {
					XmlContainer xmlContainer = device.getMainContainer();
					XmlContainer previewContainer = device.getPreviewContainer();
					DvidInfo msgDvid =null;
					if (xmlContainer != null) {
						msgDvid = xmlContainer.getDvid(String.valueOf(1002));
						if (msgDvid != null) {
							if (!device.isOnline()&&!device.isLanOnline()) {
								msgDvid.updateValue("0");
							} else {
								msgDvid.updateValue("1");
							}
						}
					}
					if(previewContainer != null) {
						msgDvid = previewContainer.getDvid(String.valueOf(1002));
						if (msgDvid != null) {
							if (!device.isOnline()&&!device.isLanOnline()) {
								msgDvid.updateValue("0");
							} else {
								msgDvid.updateValue("1");
							}
						}
					}
					break;
				}
			}
		}
	}
	
	/** 仅局域网可用通讯状态改变 */
	public static void onlyLanOnlineChange(final String deviceId) {
		final Device device =  DeviceManager.instance().getDevice(deviceId);
		if(device==null){
			ArrayList<Device> deviceList = DeviceManager.instance().getDeviceList();
			synchronized (deviceList) {
				for (final Device d : deviceList) {
					changeOnlyLanOnline(d);
				}
			}
		}else{
			changeOnlyLanOnline(device);
		}
	}
	
	/**
	 * dvid 1003 is "1" only for the case where the device is offline but LAN-online. Online with
	 * or without LAN gives "0", and offline without LAN gives "0".
	 */
	private static void changeOnlyLanOnline(Device device){
		XmlContainer xmlContainer = device.getMainContainer();
		XmlContainer previewContainer = device.getPreviewContainer();
		DvidInfo msgDvid =null;
		if (xmlContainer != null) {
			msgDvid = xmlContainer.getDvid(String.valueOf(1003));
			if (msgDvid != null) {
				if (!device.isOnline()&&device.isLanOnline()) {
					msgDvid.updateValue("1");
				} else {
					msgDvid.updateValue("0");
				}
			}
		}
		if(previewContainer != null) {
			msgDvid = previewContainer.getDvid(String.valueOf(1003));
			if (msgDvid != null) {
				if (!device.isOnline()&&device.isLanOnline()) {
					msgDvid.updateValue("1");
				} else {
					msgDvid.updateValue("0");
				}
			}
		}
	}

	/** 我猜信息变化 */
	public static void changeGuessInfo(Device device,DeviceInfoReportMessage deviceInfoReportMessage) {
		Log.i(TAG, "我猜数据接收，更新界面显示dvid");
		XmlContainer mainContainer = device.getMainContainer();
		XmlContainer previewContainer = device.getPreviewContainer();
		if (mainContainer != null) {
			if(deviceInfoReportMessage.getDid() != null){
				updateDvidValue(mainContainer,1005,deviceInfoReportMessage.getKey());
			}
			updateDvidValue(mainContainer,1004,deviceInfoReportMessage.getProduct());
			updateDvidValue(mainContainer,1006,deviceInfoReportMessage.getResult());
		}
		
		if (previewContainer != null) {
			if(deviceInfoReportMessage.getDid() != null){
				updateDvidValue(previewContainer,1005,deviceInfoReportMessage.getKey());
			}
			updateDvidValue(previewContainer,1004,deviceInfoReportMessage.getProduct());
			updateDvidValue(previewContainer,1006,deviceInfoReportMessage.getResult());
		}
	}
	
	/** 故障信息变化 */
	public static void changeFaultInfo(Device device,String faultCode,String faultContent) {
		XmlContainer mainContainer = device.getMainContainer();
		XmlContainer previewContainer = device.getPreviewContainer();
		if (mainContainer != null) {
			updateDvidValue(mainContainer,1007,faultCode);
			if(!faultCode.equals("0") && !TextUtils.isEmpty(faultCode)){
				updateDvidValue(mainContainer,1008,faultContent);
			}
		}
		if (previewContainer != null) {
			updateDvidValue(previewContainer,1007,faultCode);
			if(!faultCode.equals("0") && !TextUtils.isEmpty(faultCode)){
				updateDvidValue(previewContainer,1008,faultContent);
			}
		}
	}
	
	/** 天气信息变化 */
	public static void changeWeatherInfo(Device device,JSONObject weatherJsonObject) throws JSONException {
		Log.i(TAG, "天气数据接收，更新界面显示dvid");
		XmlContainer mainContainer = device.getMainContainer();
		XmlContainer previewContainer = device.getPreviewContainer();
		//实时天气信息
		String realWeatherTemp = weatherJsonObject.getJSONObject("sk").getString("temp");
		String realWeatherCode = weatherJsonObject.getJSONObject("today").getJSONObject("weather_id").getString("fa");
		String realWeatherDesc = weatherJsonObject.getJSONObject("today").getString("weather");
		if (mainContainer != null) {
			updateDvidValue(mainContainer,20001,realWeatherTemp);
			updateDvidValue(mainContainer,20002,realWeatherCode);
			updateDvidValue(mainContainer,20003,realWeatherDesc);
		}
		if (previewContainer != null) {
			updateDvidValue(previewContainer,20001,realWeatherTemp);
			updateDvidValue(previewContainer,20002,realWeatherCode);
			updateDvidValue(previewContainer,20003,realWeatherDesc);
		}
		//未来天气信息
		JSONArray futureJsonArray = weatherJsonObject.getJSONArray("future");
		for(int i=0;i<futureJsonArray.length();i++){
			JSONObject eachJsonObject =  futureJsonArray.getJSONObject(i);
			// The temperature must be two parts split by "~", each containing "℃". For example
			// "18℃~25℃" gives a low of "18" and a high of "25". Input without them throws, leaving
			// the earlier entries already written.
			String [] temp = eachJsonObject.getString("temperature").split("~");
			String desc = eachJsonObject.getString("weather");
			String code = eachJsonObject.getJSONObject("weather_id").getString("fa");
			String week = eachJsonObject.getString("week");
			String date = eachJsonObject.getString("date");
			int k = i+1;
			if (mainContainer != null) {
				// A field name that cannot be resolved returns -1, and updateDvidValue then looks
				// up dvid "-1", which is skipped if absent.
				updateDvidValue(mainContainer,getFieldValue("DVID_FUTURE"+k+"_WEATHER_TEMP_LOW"),temp[0].substring(0, temp[0].indexOf("℃")));
				updateDvidValue(mainContainer,getFieldValue("DVID_FUTURE"+k+"_WEATHER_TEMP_HIGH"),temp[1].substring(0, temp[1].indexOf("℃")));
				updateDvidValue(mainContainer,getFieldValue("DVID_FUTURE"+k+"_WEATHER_CODE"),code);
				updateDvidValue(mainContainer,getFieldValue("DVID_FUTURE"+k+"_WEATHER_DESC"),desc);
				updateDvidValue(mainContainer,getFieldValue("DVID_FUTURE"+k+"_WEATHER_WEEK"),week);
				updateDvidValue(mainContainer,getFieldValue("DVID_FUTURE"+k+"_WEATHER_DATE"),date);
			}
			if (previewContainer != null) {
				updateDvidValue(previewContainer,getFieldValue("DVID_FUTURE"+k+"_WEATHER_TEMP_LOW"),temp[0].substring(0, temp[0].indexOf("℃")));
				updateDvidValue(previewContainer,getFieldValue("DVID_FUTURE"+k+"_WEATHER_TEMP_HIGH"),temp[1].substring(0, temp[1].indexOf("℃")));
				updateDvidValue(previewContainer,getFieldValue("DVID_FUTURE"+k+"_WEATHER_CODE"),code);
				updateDvidValue(previewContainer,getFieldValue("DVID_FUTURE"+k+"_WEATHER_DESC"),desc);
				updateDvidValue(previewContainer,getFieldValue("DVID_FUTURE"+k+"_WEATHER_WEEK"),week);
				updateDvidValue(previewContainer,getFieldValue("DVID_FUTURE"+k+"_WEATHER_DATE"),date);
			}
			
		}
		
	}
	
	/***通过反射获取变量值**/
	private  static  int getFieldValue(String value){
	    try {
	        // 获取到Class
	        Class<?> forName = Class.forName("com.garrevan.lib.util.TYPE");
	        Object newInstance = forName.newInstance();
	        Field declaredField = forName.getDeclaredField(value);
	        declaredField.setAccessible(true);
	        int i = declaredField.getInt(newInstance);
	        return i;
	    } catch (ClassNotFoundException e) {
	        e.printStackTrace();
	    } catch (InstantiationException e) {
	        e.printStackTrace();
	    } catch (IllegalAccessException e) {
	        e.printStackTrace();
	    } catch (NoSuchFieldException e) {
	        e.printStackTrace();
	    } catch (IllegalArgumentException e) {
	        e.printStackTrace();
	    }
	    return -1;
	}
	
	/** 命令执行进度信息 */
	public static void changeMenuInfo(Device device,JSONObject menuJsonObject) throws JSONException {

		XmlContainer mainContainer = device.getMainContainer();
		XmlContainer previewContainer = device.getPreviewContainer();
		// optString returns "" for a missing key, so an absent actsid, step or status becomes an
		// empty string rather than null.
		Menu m = MenuManager.instance().getMenu(menuJsonObject.optString("actsid"), true);
		String step = menuJsonObject.optString("step");
		String status = menuJsonObject.optString("status");
		if (mainContainer != null) {
			// A known menu fills dvids 3000 to 3005 from the menu and the step. An unknown actsid
			// writes placeholders instead: the raw id, "-1" steps, the literal text "null" and an
			// empty notice. Status goes to 3006 in both cases.
			if(m!=null){
				updateDvidValue(mainContainer,3000,m.getId());
				updateDvidValue(mainContainer,3002,m.getTotalStep()+"");
				updateDvidValue(mainContainer,3001,m.getName());
				updateDvidValue(mainContainer,3005,m.getNotice(step, status));
				updateDvidValue(mainContainer,3003,step);
				updateDvidValue(mainContainer, 3004, menuJsonObject.optString("leftTime"));
			}else{
				updateDvidValue(mainContainer,3000,menuJsonObject.optString("actsid"));
				updateDvidValue(mainContainer,3002,"-1");
				updateDvidValue(mainContainer,3001,"null");
				updateDvidValue(mainContainer,3005,"");
				updateDvidValue(mainContainer,3003,step);
				updateDvidValue(mainContainer, 3004, menuJsonObject.optString("leftTime"));
			}
			updateDvidValue(mainContainer,3006,status);
		}
		if (previewContainer != null) {
			if(m!=null){
				updateDvidValue(previewContainer,3000,m.getId());
				updateDvidValue(previewContainer,3002,m.getTotalStep()+"");
				updateDvidValue(previewContainer,3001,m.getName());
				updateDvidValue(previewContainer,3005,m.getNotice(step, status));
				updateDvidValue(previewContainer,3003,step);
				updateDvidValue(previewContainer, 3004, menuJsonObject.optString("leftTime"));
			}else{
				updateDvidValue(previewContainer,3000,menuJsonObject.optString("actsid"));
				updateDvidValue(previewContainer,3002,"-1");
				updateDvidValue(previewContainer,3001,"null");
				updateDvidValue(previewContainer,3005,"");
				updateDvidValue(previewContainer,3003,step);
				updateDvidValue(previewContainer, 3004, menuJsonObject.optString("leftTime"));
			}
			updateDvidValue(previewContainer,3006,status);
		}
	}
	
	/**
	 * The int key is looked up as its decimal string, for example 3003 as "3003". A container
	 * without that dvid is left unchanged.
	 */
	private static void updateDvidValue(XmlContainer xmlContainer,int dvidKey,String dvidValue){
		DvidInfo resultDvid = xmlContainer.getDvid(String.valueOf(dvidKey));
		if (resultDvid != null) {
			resultDvid.updateValue(dvidValue);
		}
	}
	
	/**
	 * 刷新设备名称
	 * @param deviceId 设备id
	 * @param newName 新名称
	 */
	public static void updateDeviceName(final String deviceId,final String newName) {
		if(Global.instance().getContext() instanceof Activity){
			final Activity activty = (Activity) Global.instance().getContext();
			activty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Device device = DeviceManager.instance().getDevice(deviceId);
					if(device!=null){
						if(device.getMainContainer()!=null){
							device.getMainContainer().updateDeviceName(newName);
						}
						if(device.getPreviewContainer()!=null){
							device.getPreviewContainer().updateDeviceName(newName);
						}
						
					}
				}
			});
		}
	}
	
	/** 切换服务器环境 */
	private static int clickCount = 0;
	private static long lastClickTime = 0L;
	/**
	 * A tap within 200 ms of the last one adds to the count, and a slower tap resets it to 0. The
	 * first tap of a burst therefore counts 0: the sixth quick tap reaches 5 and turns on test
	 * mode, and the eleventh reaches 10 and opens the dialog.
	 */
	public static void changeEnv(final Context context) {
		if (System.currentTimeMillis() - lastClickTime < 200L) {
			clickCount++;
		} else {
			clickCount = 0;
		}
		lastClickTime = System.currentTimeMillis();
		if (clickCount >= 5) {
			Global.instance().setTestMode(true);
		}
		if (clickCount >= 10) {
			final CloudDialog dialog = DialogUtil.createDialog(context, 8);
			// The cached developFlag picks the title and the preset address pair shown for
			// editing.
			if (CacheManager.getBoolean("developFlag", false)) {
				dialog.setTitle(Util.getString(R.string.change_env_online));
				dialog.getContentEdit().setText("cloud.example:7779");
				dialog.getContentEdit2().setText("api.cloud.example");
			} else {
				dialog.setTitle(Util.getString(R.string.change_env_test));
				dialog.getContentEdit().setText("demo.cloud.example:7779");
				dialog.getContentEdit2().setText("demo.cloud.example:10086");
			}
			dialog.setPositiveButton(R.string.confirm, new CloudDialog.DialogCallback() {
				@Override
				public void perform() {
					String loginAddr = dialog.getContentEdit().getText().toString();
					String httpAddr = dialog.getContentEdit2().getText().toString();
					// Only the login address is checked, and only for a ":"; the HTTP address is
					// saved as typed.
					if (!loginAddr.contains(":")) {
						Util.showLongToast("登陆地址格式错误");
						return;
					}
					CacheManager.addCache(new String[]{"loginAddr"},new Object[]{loginAddr});
					CacheManager.addCache(new String[]{"httpAddr"},new Object[]{httpAddr});
					// The flag is flipped on each confirm, so the next dialog offers the other
					// preset.
					if (CacheManager.getBoolean("developFlag", false)) {
						CacheManager.addCache(new String[]{"developFlag"},new Object[]{false});
					} else {
						CacheManager.addCache(new String[]{"developFlag"},new Object[]{true});
					}
					// Messaging, devices and the message service are shut down before
					// System.exit(1) ends the process, after the new addresses are cached.
					MessageManager.instance().close();
					DeviceManager.instance().clear();
					CloudWindowApp.msgService.stopService();
					System.exit(1);
				}
			});
			dialog.show();
			// The count is reset so the dialog needs another full burst, while test mode stays on.
			clickCount = 0;
		}
	}

}
