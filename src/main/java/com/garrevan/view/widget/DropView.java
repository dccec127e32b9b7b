/*
 * Shows a dropdown popup list whose rows are this view's child ItemViews. It acts on the row the
 * user picks according to that row's type string. The popup and its ListView settings are built
 * lazily on the first showDrop and reused after that. Picking a "define" row runs the row's
 * listeners or shows its warning. The other types are refused for virtual devices. Otherwise they
 * open an activity or post a numbered message through BaseHandler, usually after dismissing the
 * popup.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garrevan.view.R;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.core.ConfigLoader;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.base.util.Util;
import com.garrevan.view.view.ItemAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class DropView extends BaseView implements AdapterView.OnItemClickListener {
	private static final String TAG = DropView.class.getSimpleName();
	
	/**
	 * Type strings compared against ItemView.getType() in onItemClick.
	 */
	public static final String MATCHDEVICETYPE = "matchDeviceType";
	public static final String HELP = "help";
	public static final String UPGRADE = "upgrade";
	public static final String HISTORY = "history";
	public static final String DEFINE = "define";
	public static final String ABOUT = "about";
	public static final String SHAREDEVICE = "shareDevice";
	public static final String DEVICEUSERS = "deviceUsers";
	public static final String UPDATENAME = "updateName";
	public static final String UPDATEWIFI = "updateWifi";
	public static final String DELETEDEVICE = "deleteDevice";
	public static final String DEVICEMESSAGE = "deviceMessage";
	public static final String SHAREDFRIEND = "shareFriend";
	public static final String FEEDBACK = "feedback";
	/**
	 * These string settings are parsed only inside initDrop, so changing them after the first
	 * showDrop has no effect on the existing popup.
	 */
	private String dividerColor=null;
	private String dividerHeight=null;
	private PopupWindow popupWindow=null;

	/**
	 * Parsed with Integer.parseInt on every showDrop, so a non-numeric offset throws
	 * NumberFormatException.
	 */
	private String offX = "0";
	private String offY = "0";
	private LinearLayout layout = null;
	private String itemBkImg=null;

	public DropView(Context context) {
		super(context);
		// The ListView is wrapped in a LinearLayout that becomes the popup content. The wrapper
		// gives the list margin-capable layout params, which initDrop casts to MarginLayoutParams.
		layout = new LinearLayout(context);
		view = new android.widget.ListView(context);
		layout.addView(view);
		view.setId(viewIdCounter);
	}


	private void initDrop() {
		android.widget.ListView listView = (android.widget.ListView) view;
		listView.setOnItemClickListener(this);		
		// Without a divider color the list has no divider; with one, the height defaults to 1
		// pixel when dividerHeight is unset.
		if (dividerColor!=null){
			listView.setDivider(new ColorDrawable(Color.parseColor(dividerColor)));
			if (dividerHeight!=null){
				listView.setDividerHeight(Integer.parseInt(dividerHeight));
			}else{
				listView.setDividerHeight(1);
			}
		}else{
			listView.setDivider(null);
		}
		listView.setAdapter(new ItemAdapter(context, children, xmlContainer));
		if (itemBkImg!=null){
			// A value with a comma after its first character is read as "normal,pressed". A value
			// starting with '#' is parsed as a color and anything else is loaded as an image.
			if (itemBkImg.indexOf(",")>0){
				String[] imgs = itemBkImg.split(",");
				String up = imgs[0];
				String down = imgs[1];
				StateListDrawable stateListDrawable = new StateListDrawable();
				Drawable normalDrawable;
				if(up.startsWith("#")){
					normalDrawable = new ColorDrawable(Color.parseColor(up));
				}else{
					normalDrawable = loadImg(up);
				}
				Drawable focusDrawable;
				if(down.startsWith("#")){
					focusDrawable = new ColorDrawable(Color.parseColor(down));
				}else{
					focusDrawable = loadImg(down);
				}
				// StateListDrawable uses the first matching entry. Unfocused, unpressed rows
				// therefore get the normal drawable, while focused or pressed rows get the second
				// one.
				stateListDrawable.addState(new int[]{-android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, normalDrawable);
				stateListDrawable.addState(new int[]{-android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, normalDrawable);
				stateListDrawable.addState(new int[]{android.R.attr.state_focused, -android.R.attr.state_selected, -android.R.attr.state_pressed}, focusDrawable);
				stateListDrawable.addState(new int[]{android.R.attr.state_focused, android.R.attr.state_selected, -android.R.attr.state_pressed}, focusDrawable);
				stateListDrawable.addState(new int[]{android.R.attr.state_selected, android.R.attr.state_pressed}, focusDrawable);
				stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, focusDrawable);
				listView.setSelector(stateListDrawable);
			}else{
				Drawable itemBg;
				if(itemBkImg.startsWith("#")){
					itemBg = new ColorDrawable(Color.parseColor(itemBkImg));
				}else{
					itemBg = loadImg(itemBkImg);
				}
				listView.setSelector(itemBg);
			}
		}
		// Non-null because addView in the constructor assigned the list its params.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		ViewGroup.MarginLayoutParams mParams = (ViewGroup.MarginLayoutParams)params;
		// Margins of 7 (top and left) and 13 (bottom) are scaled through the container and rounded
		// to whole pixels.
		int margin = Util.getRound(xmlContainer.scaleSize("7"));
		mParams.topMargin = margin;
		mParams.leftMargin = margin;
		margin = Util.getRound(xmlContainer.scaleSize("13"));
		mParams.bottomMargin = margin;
		
		// Width comes from this view's laid-out w, and height wraps the list rows.
		popupWindow = new PopupWindow(layout, Util.getRound(w), ViewGroup.LayoutParams.WRAP_CONTENT);
		
		// Focusable and outside-touchable so that a tap outside the list dismisses the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.update();
		if (bkImg!=null) {
			if (bkImg.startsWith("#")) {
				popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bkImg)));
			}else{
				popupWindow.setBackgroundDrawable(loadImg(bkImg));
			}
		}else{
			// With no bkImg, the bundled dialog drawable is used as the popup background.
			popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_drawable));
		}
	}

	/**
	 * layout() runs before the first initDrop because the popup width uses w. The xmlContainer
	 * parameter only locates the anchor view by id; the list and actions use the field.
	 */
	public void showDrop(XmlContainer xmlContainer, String from) {
		layout();
		if (popupWindow == null) {
			initDrop();
		}
		int px = Integer.parseInt(offX);
		int py = Integer.parseInt(offY);
		popupWindow.showAsDropDown(xmlContainer.findView(from).getView(), px,
				py);
	}

	/**
	 * Children are closed before this view's own close.
	 */
	public void close() {
		for (BaseView baseView : children) {			
			baseView.close();
		}
		super.close();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The row position indexes children directly, relying on ItemAdapter showing children in
		// list order. Every child must be an ItemView for this cast to succeed.
		ItemView simpleView = (ItemView) children.get(position);
		String type = null;
		if (simpleView!=null){
			type = simpleView.getType();
		}else{
			return;
		}
		// Custom rows are handled before the virtual-device check, so they still work on virtual
		// devices.
		if (type.equals(DEFINE)){			
			popupWindow.dismiss();
			// enable is parsed leniently: null or anything except "true" (in any case) counts as
			// disabled and falls through to the warning toast.
			if(simpleView.listeners!=null&&Boolean.parseBoolean(simpleView.enable)){
				for (Listener listener : simpleView.listeners) {
					ActionUtil.performAction(xmlContainer, listener.getCondition());
				}
			}else{
				String warn = simpleView.getWarn();
				if (warn != null) {
					String tmp = ParserUtil.explainVariable(xmlContainer, warn);
					Util.showToast(tmp);
				}
			}
			return;
		}
		
		if (xmlContainer.getDevice().isVirtual()){//虚拟设备无法操作
			Util.showToast(R.string.virtual_device_no_opera);
			return;
		}
		
		// When the device model has no config, nothing happens and the popup stays open.
		if (type.equals(HELP)) {
			if(ConfigLoader.getConfig(xmlContainer.getDevice().getModelId())!=null){				
				popupWindow.dismiss();
				Intent intent = new Intent(context, HelpView.class);
				intent.putExtra("deviceId", xmlContainer.getDevice().getId());
				context.startActivity(intent);
			}
		} else if (type.equals(HISTORY)) {
			popupWindow.dismiss();
			Intent intent = new Intent(context, HistoryView.class);
			context.startActivity(intent);
		} else if (type.equals(FEEDBACK)) {
			
		}else if (type.equals(DEVICEMESSAGE)) {
			popupWindow.dismiss();
			BaseHandler.sendMsg(2033, xmlContainer.getDevice().getId());
		}
		// These start new if statements rather than continuing the chain above. Since a type
		// equals only one constant, at most one branch still runs.
		if (type.equals(SHAREDFRIEND)) {
			popupWindow.dismiss();
			BaseHandler.sendMsg(2034, xmlContainer.getDevice().getId());
		}
		if (type.equals(SHAREDEVICE)) {
			popupWindow.dismiss();
			BaseHandler.sendMsg(2032,xmlContainer.getDevice().getId());
		} else if (type.equals(UPDATENAME)) {
			popupWindow.dismiss();
			BaseHandler.sendMsg(2035);
		} else if (type.equals(DELETEDEVICE)) {
			popupWindow.dismiss();
			BaseHandler.sendMsg(2036);
		} else if (type.equals(UPDATEWIFI)) {
			popupWindow.dismiss();
			BaseHandler.sendMsg(2037);
		} else if (type.equals(DEVICEUSERS)) {
			// When offline only a toast is shown, and the popup stays open.
			if(!NetworkUtil.isNetworkAvailable(context)){
				Util.showToast(R.string.tip_network_unavailable);
			}else{
				popupWindow.dismiss();
				BaseHandler.sendMsg(2055);
			}
		} else if (type.equals(UPGRADE)) {
			popupWindow.dismiss();
			BaseHandler.sendMsg(2038);
		} else if(type.equals(ABOUT)){
			String helpUrl = simpleView.getHelpUrl();
			String questionUrl = simpleView.getQuestionUrl();
			String showReset = simpleView.getShowReset();
			String showUpgrade = simpleView.getShowUpgrade();
			// Only non-null attributes are added. If put throws, the partly filled object is still
			// sent with message 2039.
			JSONObject attr = null;
			try {
				attr = new JSONObject();
				if(helpUrl!=null){
					attr.put("helpUrl", helpUrl);
				}
				if(questionUrl!=null){
					attr.put("questionUrl", questionUrl);
				}
				if(showReset!=null){
					attr.put("showReset", showReset);
				}
				if(showUpgrade!=null){
					attr.put("showUpgrade", showUpgrade);
				}
				Log.i(TAG, "attr ="+attr.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			popupWindow.dismiss();
			BaseHandler.sendMsg(2039, attr);
		} else if (type.equals(MATCHDEVICETYPE)) {
			popupWindow.dismiss();
			BaseHandler.sendMsg(2060);
		}
	}
}
