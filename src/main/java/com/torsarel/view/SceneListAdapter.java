/*
 * Shows smart scene rules from a JSON array. Each row lists its condition and action texts, the
 * first condition device, the first action device and an on/off switch. A scene counts as
 * switchable only when DeviceManager holds both of those devices; otherwise the row is dimmed and
 * the device name comes from the local database. Tapping the switch posts the opposite enable
 * value to the rule's server endpoint and stores the request body and row position in fields, and
 * onSuccess adds both to the result before sending it through Global.sendMsg. sendHttp also stores
 * the success and failure message ids in fields, so each callback reports with the ids of the most
 * recent request.
 */
package com.torsarel.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.lib.core.ICallback;
import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.HttpParam;
import com.garrevan.lib.domain.User;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.HttpManager;
import com.garrevan.lib.util.Constant;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.NetworkUtil;
import com.garrevan.lib.util.ProductCatalog;
import com.garrevan.lib.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SceneListAdapter extends BaseAdapter implements ICallback<String>{
	private static final  String TAG = SceneListAdapter.class.getSimpleName();

	private Activity mActivity;
	/**
	 * Array of scene objects; each one is read for name, id, enable, fromData and toData.
	 */
	private JSONArray data;
	/**
	 * succMsgId and failMsgId hold the message ids stored by sendHttp and sent from the HTTP
	 * callbacks.
	 */
	private int succMsgId;
	private int failMsgId;
	/**
	 * Body of the last toggle request, added as "param" to the success message.
	 */
	private JSONObject jsonParams;
	private int curPos; //当前操作的智能场景列表的position
	
	public SceneListAdapter(Activity activity, JSONArray data) {
		this.mActivity = activity;
		this.data = data;
	}
	
	public void setData(JSONArray data) {
		this.data = data;
		notifyDataSetChanged();		
	}
	
	public JSONArray getData() {
		return data;
	}
	@Override
	public int getCount() {
		return data.length();
	}

	@Override
	public Object getItem(int position) {
		try {
			return data.get(position);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.smart_scene_list_item, null);
			holder = new ViewHolder();
			holder.condition = (TextView) convertView.findViewById(R.id.txt_condition);
			holder.action = (TextView) convertView.findViewById(R.id.txt_action);
			holder.sceneName = (TextView) convertView.findViewById(R.id.scene_name);
			holder.conDevName=(TextView) convertView.findViewById(R.id.txt_condition_dev);
			holder.actionDevName=(TextView) convertView.findViewById(R.id.txt_action_dev);
			holder.conditionLabel=(TextView) convertView.findViewById(R.id.label_condition);
			holder.conditionImg=(ImageView) convertView.findViewById(R.id.label_condition_img);
			holder.actionLabel=(TextView) convertView.findViewById(R.id.label_action);
			holder.actionImg=(ImageView) convertView.findViewById(R.id.label_action_img);
			holder.sceneSwitch = (ImageView) convertView.findViewById(R.id.scene_switch);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		try {			
			JSONObject dataItem = data.getJSONObject(position);
			holder.sceneName.setText(dataItem.getString("name"));
			// optInt gives 0 when "enable" is absent, so a missing flag shows the switch as off.
			final int switchVal = dataItem.optInt("enable"); //智能场景列表项开关值
			final String rid = dataItem.getString("id");
			JSONArray fromData = dataItem.getJSONArray("fromData");
			JSONArray toData = dataItem.getJSONArray("toData");
			// cc is the dimmed color for devices that cannot be found in DeviceManager; c9 and the
			// red theme color are used for devices that are found.
			int conditionNameColor = mActivity.getResources().getColor(R.color.cc);
			int colorC9 = mActivity.getResources().getColor(R.color.c9);
			int relationRedColor = mActivity.getResources().getColor(R.color.theme_color_red);
			Device conDevice = null,actionDevice = null;
			User user = Global.instance().getUser();
			
			//条件
			JSONObject from;
			StringBuffer string = new StringBuffer();
			for (int i = 0; i < fromData.length(); i++) {
				from = fromData.getJSONObject(i);
				// Only the first condition sets the device name, icon and colors, but every
				// entry's info still goes into the text.
				if(i==0) {
					String did = from.getString("did");
					conDevice = DeviceManager.instance().getDevice(did);
					if(conDevice != null) {
						holder.conDevName.setTextColor(relationRedColor);
						holder.conditionLabel.setTextColor(colorC9);
						holder.condition.setTextColor(colorC9);
						holder.conDevName.setText(conDevice.getName());
						setCompoundDrawable(holder.conditionImg,conDevice);
					} else {
						holder.conDevName.setTextColor(conditionNameColor);
						holder.conditionLabel.setTextColor(conditionNameColor);
						holder.condition.setTextColor(conditionNameColor);
						
						// The device is not in DeviceManager, so the code looks up the current
						// user's record in the local database. If there is no record, the row
						// shows the unknown-device label; otherwise it shows the deleted-device
						// label filled in with the stored name.
						Device d = DBUtil.getInstance().getDeviceByDid(did, user.getUsername());
						if (d == null) {
							holder.conDevName.setText(mActivity.getResources().getString(R.string.label_unknown_device));
						} else {
							holder.conDevName.setText(mActivity.getResources().getString(
								R.string.label_del_device, d.getName()));
						}
						
						Log.e(TAG, "该设备不存在，id:"+did+"  智能场景列表条件将使用默认图标");
					}
				}
				// Each info line ends in "\n". With conditions "a" and "b" the buffer becomes
				// "a\nb\n", and the step below trims it to "a\nb".
				string.append(from.optString("info")).append("\n");
			}
			
			if (string.length() > 0) {
				//移除最后的回车符
				string.delete(string.length() - 1, string.length());
				holder.condition.setText(string.toString());
			}
			
			//执行动作
			JSONObject to;
			string = new StringBuffer();
			for (int i = 0; i < toData.length(); i++) {
				to = toData.getJSONObject(i);
				// Same handling as the condition loop, applied to the first action device.
				if(i==0) {
					String did = to.getString("did");
					actionDevice = DeviceManager.instance().getDevice(did);
					if(actionDevice != null) {
						holder.actionDevName.setTextColor(relationRedColor);
						holder.actionLabel.setTextColor(colorC9);
						holder.action.setTextColor(colorC9);
						holder.actionDevName.setText(actionDevice.getName());
						setCompoundDrawable(holder.actionImg,actionDevice);
					} else {
						holder.actionDevName.setTextColor(conditionNameColor);
						holder.actionLabel.setTextColor(conditionNameColor);
						holder.action.setTextColor(conditionNameColor);
						Device d = DBUtil.getInstance().getDeviceByDid(did, user.getUsername());
						if (d == null) {
							holder.actionDevName.setText(mActivity.getResources().getString(R.string.label_unknown_device));
						} else {
							holder.actionDevName.setText(mActivity.getResources().getString(
								R.string.label_del_device, d.getName()));
						}
					}
				}
				string.append(to.optString("info")).append("\n");
			}
			
			if (string.length() > 0) {
				//移除最后的回车符
				string.delete(string.length() - 1, string.length());
				holder.action.setText(string.toString());
			}
			
			//智能场景列表项开关
			final boolean switchable = (conDevice != null&&actionDevice != null);
			if(switchVal == 1 && switchable) { 
				holder.sceneSwitch.setImageResource(R.drawable.switch_on);
			} else {
				holder.sceneSwitch.setImageResource(R.drawable.switch_off);
			}
			
			//场景名称颜色
			if(switchable) {
				holder.sceneName.setTextColor(mActivity.getResources().getColor(R.color.c3));
			} else {
				holder.sceneName.setTextColor(conditionNameColor);
			}
			
			//智能场景列表项开关事件监听
			holder.sceneSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Records which row was toggled so that onSuccess can report it as "pos".
					curPos = position;
					String url=Constant.HTTP_SERVER+"/v1.0/rules/"+rid;
				    HttpParam param = new HttpParam(url , 0, SceneListAdapter.this);
				    param.setNeedApikey(true);
				    param.setShowNetworkError(true);
				    param.setMethod("post");
				    
					jsonParams = new JSONObject();
					try {
						// Sends the inverse of the current value: enable 1 posts 0, and any other
						// value posts 1. For a scene that is not switchable, a toast is shown and
						// no request is made.
						if(switchable) {
							if(switchVal == 1) {
								jsonParams.put("enable", 0);
							} else {
								jsonParams.put("enable", 1); 
							}
						} else {
							Util.showToast(R.string.tip_smart_scene_cannot_open);
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					param.setJsonParams(jsonParams.toString());
					// 2027 and 2028 become the success and failure message ids for this request.
					sendHttp(param,2027,2028);
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return convertView;
	}
	
	class ViewHolder {
		public TextView condition;
		public TextView action;
		public TextView conDevName;
		public TextView actionDevName;
		public TextView sceneName;
		public ImageView conditionImg;
		public TextView conditionLabel;
		public ImageView actionImg;
		public TextView actionLabel;
		public ImageView sceneSwitch;
	}
	
	//设置条件和执行动作图标
	private void setCompoundDrawable(ImageView target,Device d) {
		// Looks up the catalog icon by device type; the result can be null, and that case is
		// handled below.
		Bitmap bitmap = ProductCatalog.instance().getIconBitmap(d.getType(), false);
		// Clears the previous icon first, so a recycled row shows no icon when the catalog has no
		// bitmap for this type.
		target.setImageDrawable(null);
		if(bitmap != null) {
			// The bitmap goes through Util.changeImgColor with 0xff666666 and the relation_icon
			// color, then is wrapped as a drawable with 24dp bounds.
			bitmap = Util.changeImgColor(bitmap, 0xff666666,
					mActivity.getResources().getColor(R.color.relation_icon));
			Drawable iconDrawable= new BitmapDrawable(mActivity.getResources(),bitmap);
            iconDrawable.setBounds(0, 0, Util.dp2px(mActivity, 24), Util.dp2px(mActivity, 24));
            target.setImageDrawable(iconDrawable);
		}
	}
	
	private void sendHttp(HttpParam param, int succMsg, int failMsg) {
		// Stored before the request so the callbacks know which ids to send. A later call replaces
		// them, including for any response still pending.
		succMsgId = succMsg;
		failMsgId = failMsg;
		// Without a network, the failure message is sent at once and HttpManager is never called.
		// The toast appears only when the param asks for network errors.
		if(!NetworkUtil.isNetworkAvailable(mActivity)){// 无网络
			Global.instance().sendMsg(failMsgId);
			if(param.isShowNetworkError()){
				Util.showToast(R.string.tip_network_unavailable);
			}
		}else{// 有网络
			HttpManager.load(param);
		}
	}

	@Override
	public void onSuccess(String result, int callCode) {
		try {
			JSONObject json =new JSONObject(result);
			// A response with "success" equal to 1 goes out as the success message, with the
			// request body and row position added. Any other value sends the failure message with
			// the error looked up from "errorcode". A response without "success", or one that
			// fails to parse, falls through to a plain failure message.
			if(json!=null&&json.has("success")){
				if(json.getInt("success")==1){
					json.put("param", jsonParams);
					json.put("pos", curPos);
					Global.instance().sendMsg(succMsgId,json);
					return;
				}else{
					Global.instance().sendMsg(failMsgId,Errors.instance().getError(json.getString("errorcode")));
					return;
				}
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
		}
		Global.instance().sendMsg(failMsgId);
	}

	@Override
	public void onFailure(String result, int callCode) {
		// Sends the failure message, then shows the toast through runOnUiThread so that it runs on
		// the UI thread whichever thread calls this method.
		Global.instance().sendMsg(failMsgId);
		mActivity.runOnUiThread(new Runnable(){
			public void run() {
				Util.showToast(R.string.tip_server_unconnect);
			}
		});
	}

	@Override
	public void onProgress(String result, int callCode) {
	}
}
