/*
 * Lets the user pick one device and set smart-scene rules on its attributes: conditions when the
 * "from" extra is 1 (the default), actions otherwise. processLogic parses the incoming "result"
 * JSON, keeps only devices whose type offers conditions or actions, and restores earlier choices
 * into the list. A tap on a list row opens either a number dialog or an option list, and each
 * confirmed choice goes through buildRule into selectedItems. selectedKeys, selectedValues and
 * selectedItems share one key, the row position as a string, while dvidValues is keyed by dvid.
 * The finish button packs selectedItems into fromData or toData and returns the whole JSON as the
 * "data" extra.
 */
package com.torsarel.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.core.DeviceTypeManager;
import com.garrevan.view.domain.DeviceType;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 智能场景 条件设置页面
 */
public class SmartConSettingActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private View backView;
	private TextView titleView;

	/** 设备名字 */
	private TextView deviceLabel;
	/** 属性名字 */
	private TextView dvidLabel;

	/** 当前设备 */
	private TextView curDevice;
	/** dvid list view */
	private ListView dvidList;
	/** 完成 */
	private View finishView;
	/** 条件列表数据 */
	private ConditionListAdapter conditionAdapter;
	/** 设备列表 */
	private List<Device> devices = new ArrayList<Device>();
	/** 没有可用设备时显示 **/
	private View noConView;
	/** 选中的设备的位置  */
	private int selectedIndex = 0;
	/** 操作模式， 1:条件模式(默认)，否则为动作模式 **/
	private int mode;
	/** 已经选择的dvid **/
	private List<String> selectedKeys;
	/** 选择的值 **/
	private Map<String,String> selectedValues;
	/** 选择的dvid **/
	private Map<String,JSONObject> selectedItems;
	/** 值属性 **/
	private JSONObject dvidValues;
	/** intent返回的结果 **/
	private JSONObject resultJson;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_smart_con_setting);
	}
	
	@Override
	protected void findViewById() {
		backView = findViewById(R.id.back_img);
		titleView = (TextView) findViewById(R.id.title);
		deviceLabel = (TextView) findViewById(R.id.device_label);
		dvidLabel = (TextView) findViewById(R.id.dvid_label);
		curDevice = (TextView) findViewById(R.id.cur_device);
		dvidList = (ListView) findViewById(R.id.dvid_list);
		finishView = findViewById(R.id.finish_txt);
		noConView = findViewById(R.id.no_con);
	}
	
	@Override
	protected void setListener() {
		backView.setOnClickListener(this);
		curDevice.setOnClickListener(this);
		dvidList.setOnItemClickListener(this);
		finishView.setOnClickListener(this);
	}
	
	/**
	 * 加载支持条件或动作的设备列表
	 */
	private void loadDevices() {
		// Only devices whose type has a non-empty condition list (mode 1) or action list (other
		// modes) are added, so every entry in devices has at least one selectable attribute.
		ArrayList<Device> list = DeviceManager.getInstance().getDevices();
		// Iteration holds the shared list's monitor; this only keeps out writers that lock the
		// same list object.
		synchronized (list) {
			for (Device device : list) {
				DeviceType deviceType = DeviceTypeManager.getInstance().getDeviceType(device.getModelId());
				if (deviceType != null) {
					if(mode==1){
						if (!deviceType.isConditionEmpty()) {
							devices.add(device);
						}
					}else{
						if (!deviceType.isActionEmpty()) {
							devices.add(device);
						}
					}
				}
			}
		}
	}
	
	@Override
	protected void processLogic() throws Exception {
		// The selection containers are created fresh here, before restoreSelections or any click
		// handler writes to them.
		selectedKeys = new ArrayList<String>();
		selectedValues = new HashMap<String,String>();
		selectedItems = new HashMap<String,JSONObject>();
		Intent intent = getIntent();
		// Any value other than 1 switches the whole screen into action mode, which changes titles,
		// storage key (toData) and multi-select behaviour.
		mode = intent.getIntExtra("from", 1);
		String json = intent.getStringExtra("result");
		// Without a "result" extra the screen starts from an empty rule object; with one, earlier
		// choices are restored and the JSON is later returned with the new data merged in.
		if(json==null){
			resultJson = new JSONObject();
		}else{
			resultJson = new JSONObject(json);
		}
		dvidValues = new JSONObject();
		if(mode==1){
			titleView.setText(R.string.condition);
			deviceLabel.setText(R.string.label_con_device);
			dvidLabel.setText(R.string.label_set_con_device);
		}else{
			titleView.setText(R.string.action);
			deviceLabel.setText(R.string.label_action_device);
			dvidLabel.setText(R.string.label_set_action_device);
		}
		loadDevices();

		// When no device qualifies, the else branch disables the device picker and hides the
		// attribute list, and finishView is not enabled here.
		if (devices != null && devices.size() > 0) {
			selectedIndex = findDeviceIndex(resultJson.optString("did"));
			// A saved did that no longer matches a listed device falls back to the first device
			// instead of failing.
			if(selectedIndex == -1){
				selectedIndex = 0;
			}
			Device device = devices.get(selectedIndex);
			curDevice.setText(device.getName());
			// dname and did are written at once so the returned JSON names a device even if the
			// user never opens the device picker.
			resultJson.put("dname", device.getName());
			resultJson.put("did", device.getId());
			JSONArray dvids = getDvids(device);
			// The adapter is only created when the device has attributes; later code checks
			// conditionAdapter for null before using it.
			if (dvids != null && dvids.length() > 0) {
				restoreSelections(dvids, device.getId());
				conditionAdapter = new ConditionListAdapter(dvids);
				dvidList.setAdapter(conditionAdapter);
			}
			finishView.setEnabled(true);
		}else{
			//没有支持联动(条件)的设备
			curDevice.setText(R.string.no_smart_scene_device);
			curDevice.setEnabled(false);
			curDevice.setCompoundDrawables(null, null, null, null);
			noConView.setVisibility(View.VISIBLE);
			dvidList.setVisibility(View.GONE);
		}
	}

	/**
	 * Linear scan over devices comparing ids; returns the first matching position, or -1 when no
	 * id matches.
	 */
	private int findDeviceIndex(String did){
		for(int i=0;i<devices.size();i++){
			if(devices.get(i).getId().equals(did)){
				return i;
			}
		}
		return -1;
	}

	/**
	 * Rebuilds the selection state from the saved fromData or toData array. Each saved entry is
	 * matched to the device's attribute list by dvid, and the matching row position j becomes the
	 * key in selectedKeys, selectedValues and selectedItems. A JSONException stops the restore
	 * part way and is only printed.
	 */
	private void restoreSelections(JSONArray deviceDvids,String did){
		try {
			JSONArray resultData = null;
			if(mode == 1){
				resultData = resultJson.optJSONArray("fromData");
			}else{
				resultData = resultJson.optJSONArray("toData");
			}
			// With nothing saved for this mode, the first attribute gets a default selection, so
			// the list never opens with nothing chosen.
			if(resultData == null){
				//不存在，选中第一个dvid
				applyDefaultSelection(deviceDvids.getJSONObject(0),did);
			}else{
				for(int i=0;i<resultData.length();i++){
					JSONObject item = resultData.getJSONObject(i);
					int dvid = item.getInt("dvid");
					String value = item.getString("value");
					for(int j=0;j<deviceDvids.length();j++){
						JSONObject temp = deviceDvids.getJSONObject(j);
						// A dvid that is not in this device's list is silently skipped, so stale
						// entries from another device are dropped.
						if(temp.getInt("dvid") == dvid){
							selectedKeys.add(""+j);
							// For enumerations the stored value is the raw key; the shown text is
							// looked up in valuelist, whose entries each hold one key mapped to
							// its label.
							if(temp.getInt("dvtype") == 0x0005){
								dvidValues.put(dvid+"", value);
								JSONArray valuelist = temp.getJSONArray("valuelist");
								for(int k=0;k<valuelist.length();k++){
									JSONObject valueItem = valuelist.getJSONObject(k);
									// Each valuelist object is read by its first key only, the raw
									// value, with the label as that key's string.
									String key = valueItem.keys().next();
									if(value.equals(key)){
										selectedValues.put(""+j, valueItem.getString(key));
									}
								}
							}else if(temp.getInt("dvtype") == 0x0002){
								// Switch values are shown as off for "0" and on for anything else.
								selectedValues.put(""+j, "0".equals(value)?getString(R.string.switch_off):getString(R.string.switch_on));//switch
							}else{
								selectedValues.put(""+j, value);
							}
							// The saved rule object itself is reused, so its opt and info stay as
							// they were saved until the user changes that row.
							selectedItems.put(j+"", item);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


	/**
	 * 默认选择第一个DVID
	 */
	private void applyDefaultSelection(JSONObject dvid, String did) throws JSONException {
		// Selects row 0 and builds an equality rule (opt 3) for it, so a freshly chosen device
		// always has one rule ready to save.
		int dvidType = dvid.getInt("dvtype");
		// Numeric attributes default to their "min" string as the shown value.
		if (dvidType == 1) {
			selectedKeys.add("" + 0);
			selectedValues.put("" + 0, dvid.getString("min"));
			if (dvid.getString("min").startsWith("-")) {
				//负数
				buildRule(0, did, dvid, 3, "1", dvid.getString("min"));
			} else {
				buildRule(0, did, dvid, 3, dvid.getString("min"), dvid.getString("min"));
			}
		} else {
			List<String> options = new ArrayList<String>();
			List<String> values = new ArrayList<String>();
			// Switches and enumerations share the option-building path; for any other type both
			// lists stay empty and optionsStr[0] below would throw.
			collectOptions(dvid, values, options);
			String[] optionsStr = new String[options.size()];
			String[] valuesStr = new String[values.size()];
			options.toArray(optionsStr);
			values.toArray(valuesStr);
			selectedKeys.add("" + 0);
			selectedValues.put("" + 0, optionsStr[0]);
			// dvidValues remembers the raw value so the option dialog can later pre-check it; a
			// switch starts at 0, which collectOptions maps to the off label.
			if (dvidType == 5) {
				dvidValues.put(dvid.getString("dvid"), valuesStr[0]);
			} else if (dvidType == 2) {
				dvidValues.put(dvid.getString("dvid"), 0);
			}
			buildRule(0, did, dvid, 3, valuesStr[0], optionsStr[0]);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,long id) {
		// Handles a tap on an attribute row; the JSONObject at that position drives which editor
		// opens.
		try {
			//点击了dvid
			final JSONObject item = conditionAdapter.getData().getJSONObject(position);
			// In action mode rows toggle: tapping a selected row removes it from all four
			// containers instead of opening an editor.
			if (mode != 1) {
				if (selectedKeys.contains("" + position)) {
					selectedKeys.remove("" + position);
					selectedValues.remove("" + position);
					selectedItems.remove("" + position);
					try {
						dvidValues.remove(item.getString("dvid"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// With the last action removed there is nothing to save, so finishing is
					// disabled.
					if(selectedKeys.size() == 0){
						finishView.setEnabled(false);
					}
					conditionAdapter.notifyDataSetChanged();
					return;
				} else if (selectedKeys.size() >= 10) {
					Util.showToast(R.string.tip_max_action);
					return;
				}
			}
			// Enabling here, before any value is confirmed, re-enables finish after the last
			// action was deselected.
			finishView.setEnabled(true);
			final Device device = devices.get(selectedIndex);
			int dvidType = item.getInt("dvtype");
			if (dvidType == 1) {
				// The constructor takes max before min.
				final NumberRelationDialog numberDialog = new NumberRelationDialog(this,item.getInt("max"),item.getInt("min"));
				numberDialog.setTitle(item.getString("dvname"));
				numberDialog.setSymbol(item.optString("symbol"));
				if(mode == 1){
					numberDialog.setOperatorVisibility(View.VISIBLE);
				}else{
					numberDialog.setOperatorVisibility(View.GONE);
				}
				numberDialog.setPositiveButton(null,new CloudDialog.DialogCallback() {
					public void perform() {
						// For a non-negative range getValueText is null and the picker index is
						// itself the number, so the shown text falls back to that number.
						String tv = numberDialog.getValueText();
						String val = numberDialog.getValueIndex()+"";
						if(tv==null){
							tv = val;
						}
						// Actions always use opt 3, which buildRule maps to OPT.eq.
						int opt = 3;
						if(mode == 1){
							// operatorSymbols and OPT share one order, so picker index 3 (">=")
							// gives opt 4, matching OPT.ge.ordinal()+1.
							opt = numberDialog.getOperatorIndex()+1;
							// Condition mode keeps a single rule: every confirmed choice wipes the
							// previous one before recording this row.
							selectedKeys.clear();
							selectedValues.clear();
							selectedItems.clear();
							selectedKeys.add(0, position + "");
							// The shown text joins operator and number, for example ">" and "25"
							// give ">25".
							selectedValues.put(position + "", numberDialog.getOperator() + tv);
						}else{
							selectedKeys.add(position + "");
							selectedValues.put(position + "", "=" + tv);
						}
						// buildRule overwrites any earlier rule stored under this position.
						buildRule(position,device.getId(),item,opt,val,tv);
						conditionAdapter.notifyDataSetChanged();
					}
				});
				numberDialog.show();
			} else if (dvidType == 5 || dvidType == 2) {
				dialog = DialogUtil.createDialog(this, 3);
				List<String> options = new ArrayList<String>();
				List<String> values = new ArrayList<String>();
				collectOptions(item, values, options);
				final String[] optionsStr = new String[options.size()];
				final String[] valuesStr = new String[values.size()];
				options.toArray(optionsStr);
				values.toArray(valuesStr);
				dialog.setTitle(item.getString("dvname"));
				// Choosing option idx stores its label for display and its raw value both in
				// dvidValues and in the rule.
				dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,View view, final int idx, long id) {
						if(mode == 1){
							selectedKeys.clear();
							selectedItems.clear();
							selectedValues.clear();
							// As with numbers, condition mode replaces any earlier choice, while
							// action mode adds this row.
							selectedKeys.add(0, position+"");
						}else{
							selectedKeys.add(position+"");
						}
						try {
							selectedValues.put(""+position, optionsStr[idx]);
							dvidValues.put(item.getString("dvid"), valuesStr[idx]);
							buildRule(position,device.getId(),item,3,valuesStr[idx],optionsStr[idx]);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						dialog.dismiss();
						conditionAdapter.notifyDataSetChanged();
					}
				});
				// With no remembered value the dialog pre-checks the option whose value is 0, if
				// one exists.
				int currentValueId=0;
				try {
					currentValueId = dvidValues.getInt(item.getString("dvid"));
				} catch (Exception e) {

				}
				int checkedItem = -1;
				for (int i = 0; i < valuesStr.length; i++) {
					// A non-numeric enumeration value logs an error and returns before the dialog
					// is shown, so the tap has no visible effect.
					if(!Util.isNumeric(valuesStr[i])){
						Log.e(TAG,"枚举值只能设置整数，请到服务器修改，model:" + device.getFolderName() + " name=" + optionsStr[i]);
						return;
					}
					// The loop stops at the first option equal to the remembered value;
					// checkedItem stays -1 when none matches, and then no row shows a tick.
					if (Integer.valueOf(valuesStr[i]) == currentValueId) {
						checkedItem = i;
						break;
					}
				}
				dialog.getListView().setAdapter(new OptionListAdapter(optionsStr, checkedItem));
				dialog.show();
			} else {
				//不支持的属性类型
				conditionAdapter.notifyDataSetChanged();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收集枚举值
	 */
	private void collectOptions(JSONObject dvid,List<String> values,List<String> options) throws JSONException{
		// Fills values with raw values and options with labels at the same indexes. Switches
		// always give "0" for off and "1" for on; enumerations take each valuelist object's first
		// key as the value and its string as the label.
		if (dvid.getInt("dvtype") == 2) {
			options.add(getString(R.string.switch_off));
			options.add(getString(R.string.switch_on));
			values.add("0");
			values.add("1");
		} else if (dvid.getInt("dvtype") == 5) {
			JSONArray valuelist = dvid.getJSONArray("valuelist");
			for (int i = 0; i < valuelist.length(); i++) {
				String value = valuelist.getJSONObject(i).keys().next();
				options.add(valuelist.getJSONObject(i).getString(value));
				values.add(value);
			}
		}
	}
	
	/**
	 * 生成一条规则
	 */
	private void buildRule(int position,String did,JSONObject dvid,int opt,String value,String name){
		// Assembles one rule object {did, dvid, opt (condition mode only), value, info} and stores
		// it under the row position. The info text is the attribute name, a relation word chosen
		// from opt, and the shown value name.
		try {
			JSONObject json = new JSONObject();
			json.put("did", did);

			json.put("dvid", dvid.getString("dvid"));
			if(mode == 1){
				json.put("opt", opt);
			}
			json.put("value", value);
			// Worked example: opt 4 matches OPT.ge.ordinal()+1, so a "温度" attribute named "25"
			// gets info "温度大于等于25". Any opt outside 1 to 4 falls to the last branch.
			if(opt == OPT.gt.ordinal()+1){
				json.put("info", dvid.getString("dvname")+"大于"+name);
			}else if(opt == OPT.lt.ordinal()+1){
				json.put("info", dvid.getString("dvname")+"小于"+name);
			}else if(opt == OPT.eq.ordinal()+1){
				json.put("info", dvid.getString("dvname")+"等于"+name);
			}else if(opt == OPT.ge.ordinal()+1){
				json.put("info", dvid.getString("dvname")+"大于等于"+name);
			}else{
				json.put("info", dvid.getString("dvname")+"小于等于"+name);
			}
			selectedItems.put(position+"", json);
		} catch (JSONException e) {
			// A failed build logs and leaves selectedItems unchanged for this position.
			Log.e(TAG,"拼装联动规则出错");
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.finish_txt:
			try {
				JSONArray data = new JSONArray();
				int index=0;
				// Rules are gathered in HashMap key order, not in list order.
				for(String key : selectedItems.keySet()){
					data.put(index++,selectedItems.get(key));
				}
				// An empty rule set shows a toast and keeps the screen open.
				if(data.length()<=0){
					Util.showToast(R.string.no_device_dvid_select);
					return;
				}
				// Only the key for this mode is replaced; any other data already in resultJson is
				// returned unchanged.
				if(mode == 1){
					resultJson.put("fromData", data);
				}else{
					resultJson.put("toData", data);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Intent intent = new Intent();
			intent.putExtra("data", resultJson.toString());
			setResult(RESULT_OK,intent);
			finish();
			break;
		case R.id.cur_device:
		{
			// Opens a single-choice list of all qualifying device names with the current device
			// ticked.
			dialog = DialogUtil.createDialog(this, 3);
			String[] names = new String[devices.size()];
			for (int i = 0; i < devices.size(); i++) {
				names[i] = devices.get(i).getName();
			}
			if(mode == 1){
				dialog.setTitle(R.string.label_select_con_device);
			}else{
				dialog.setTitle(R.string.label_select_action_device);
			}
			dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> adapterView, View view, int pos,long id) {
					// Re-picking the current device keeps the existing selections.
					if (selectedIndex == pos) {
						dialog.dismiss();
						return;
					}
					selectedIndex = pos;
					// Switching devices drops every choice, since row positions and dvids belong
					// to the previous device.
					selectedKeys.clear();
					selectedValues.clear();
					selectedItems.clear();
					dvidValues = new JSONObject();
					Device device = devices.get(pos);
					curDevice.setText(device.getName());
					try {
						resultJson.put("dname", device.getName());
						resultJson.put("did", device.getId());
						JSONArray dvids = getDvids(device);
						// When no adapter was made in processLogic, only the label and the did and
						// dname in resultJson change here.
						if (conditionAdapter != null) {
							if (dvids != null && dvids.length() > 0) {
								JSONObject dvid = dvids.getJSONObject(0);
								// The default selection is made before setData so the refresh that
								// setData triggers already shows it.
								applyDefaultSelection(dvid,device.getId());
								conditionAdapter.setData(dvids);
							} else {
								selectedItems.clear();
								conditionAdapter.setData(new JSONArray());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
			dialog.getListView().setAdapter(new OptionListAdapter(names, selectedIndex));
			dialog.show();
		}
		break;
		}
	}

	/**
	 * Returns this device's condition or action attribute array by mode, or null when the type is
	 * unknown or has none.
	 */
	private JSONArray getDvids(Device device) throws JSONException {
		DeviceType deviceType = DeviceTypeManager.getInstance().getDeviceType(device.getModelId());
		if (deviceType == null) {
			return null;
		}
		if(mode==1){
			if (deviceType.isConditionEmpty()) {
				return null;
			}
			return deviceType.getConditionDvids();
		}else{
			if(deviceType.isActionEmpty()){
				return null;
			}
			return deviceType.getActionDvids();
		}
	}

	/**
	 * 条件列表adapter
	 */
	public class ConditionListAdapter extends BaseAdapter {

		/** 当前显示的dvid列表 **/
		private JSONArray data;

		/**
		 * Rows are the raw attribute JSONObjects; selection state is read from the outer
		 * activity's containers, keyed by position.
		 */
		public ConditionListAdapter(JSONArray data) {
			this.data = data;
		}

		/**
		 * 设置数据
		 */
		public void setData(JSONArray data) {
			// Swapping data notifies the list at once, so callers need no separate refresh.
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
			if (data != null) {
				try {
					return data.get(position);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses row views through a tag holder. The right-hand text comes from selectedValues for
		 * this position, or is empty. Condition mode shows a tick only on the selected row; action
		 * mode always shows a checkbox, pressed or normal.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ConditionViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.condition_list_item,null);
				holder = new ConditionViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.dvid_name);
				holder.valueView = (TextView) convertView.findViewById(R.id.dvid_value);
				holder.flagView = (ImageView) convertView.findViewById(R.id.flag_select);
				holder.secondSelectView = convertView.findViewById(R.id.icon_second_select);
				convertView.setTag(holder);
			} else {
				holder = (ConditionViewHolder) convertView.getTag();
			}
			try {
				JSONObject json = data.getJSONObject(position);
				holder.nameView.setText(json.getString("dvname"));

				//选择的值
				String value = selectedValues.get(""+position);
				// Clearing the text matters because a recycled row view may still show another
				// row's value.
				if(value != null){
					holder.valueView.setText(value);
				}else{
					holder.valueView.setText("");
				}

			} catch (JSONException e) {
				Log.e(TAG,"智能场景设置过程中，解析值属性失败");
				e.printStackTrace();
			}
			if(mode == 1){
				holder.flagView.setImageResource(R.drawable.icon_selected);
				if(selectedKeys.contains(position+"")){
					holder.flagView.setVisibility(View.VISIBLE);
				}else{
					holder.flagView.setVisibility(View.INVISIBLE);
				}
			}else{
				holder.flagView.setVisibility(View.VISIBLE);
				if(selectedKeys.contains(position+"")){
					holder.flagView.setImageResource(R.drawable.checkbox_pressed);
				}else{
					holder.flagView.setImageResource(R.drawable.checkbox_normal);
				}
			}
			return convertView;
		}

		class ConditionViewHolder {
			/** 属性名 */
			public TextView nameView;
			/** 值 */
			public TextView valueView;
			/** 选中图标 */
			public ImageView flagView;
			/** 箭头图标 */
			public View secondSelectView;
		}
	}

	/**
	 * 选项列表adapter
	 */
	public class OptionListAdapter extends BaseAdapter {
		/** 选中的位置 **/
		private int selectedIndex = -1;
		/** 选项 **/
		private String[] options;

		/**
		 * selectedIndex is the ticked option position; -1 ticks nothing.
		 */
		public OptionListAdapter(String[] options, int selectedIndex) {
			this.options = options;
			this.selectedIndex = selectedIndex;
		}

		@Override
		public int getCount() {
			return options.length;
		}

		@Override
		public Object getItem(int position) {
			return options[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OptionViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(context, R.layout.listview_item, null);
				holder = new OptionViewHolder();
				holder.nameView = (TextView) convertView.findViewById(R.id.listview_item_name);
				holder.iconView = (ImageView) convertView.findViewById(R.id.icon);
				convertView.setTag(holder);
			} else {
				holder = (OptionViewHolder) convertView.getTag();
			}
			holder.nameView.setText(options[position]);
			holder.iconView.setImageResource(R.drawable.icon_selected);
			// Unticked rows use GONE, so the tick takes no space in those rows.
			if (position == selectedIndex) {
				holder.iconView.setVisibility(View.VISIBLE);
			} else {
				holder.iconView.setVisibility(View.GONE);
			}
			return convertView;
		}

		public class OptionViewHolder {
			/** 选项名 **/
			public TextView nameView;
			/** 选中状态 **/
			public ImageView iconView;
		}
	}
	
	/**
	 * Dialog with an operator picker and a value picker for numeric attributes. Non-negative
	 * ranges use the picker's numbers directly; when either bound is negative the picker shows
	 * strings from buildRange and maps indexes back to numbers.
	 */
	class NumberRelationDialog extends CloudDialog implements View.OnClickListener{

		/**
		 * Same order as OPT, so a picker index plus one is the opt code used by buildRule.
		 */
		private String[] operatorSymbols = new String[]{">","<","=",">=","<="};
		private TextView symbolView;
		private NumberPicker operatorPicker;
		private NumberPicker valuePicker;
		private String[] valueOptions;

		

		public NumberRelationDialog(Context context,int max,int min) {
			super(context);
			this.isTimer = false;
			dialog.setContentView(R.layout.number_relation_dialog);
			title = (TextView) dialog.findViewById(R.id.title);
			symbolView = (TextView) dialog.findViewById(R.id.symbol);
			positive = (TextView) dialog.findViewById(R.id.confirm);
			positive.setOnClickListener(this);

			operatorPicker = (NumberPicker)dialog.findViewById(R.id.relation_picker);
			operatorPicker.setDisplayedValues(operatorSymbols);
			operatorPicker.setMinValue(0);
			operatorPicker.setMaxValue(operatorSymbols.length-1);
			// Blocking descendant focus stops the picker's text field from taking focus, so values
			// are scrolled, not typed.
			operatorPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			// Replaces the picker's private divider drawable through reflection.
			setFieldValue(operatorPicker, "mSelectionDivider", SmartConSettingActivity.this.getResources().getDrawable(R.drawable.divider_number_picker));

			valuePicker = (NumberPicker)dialog.findViewById(R.id.value_picker);
			// With max below min the value picker is left unconfigured and the rest of the setup
			// is skipped.
			if(max<min){
				Log.e(SmartConSettingActivity.TAG,"最大值<最小值，无法渲染数值选择dialog，请到服务器上修改属性配置:max="+max+" min="+min);
				return;
			}
			// NumberPicker ranges cannot be negative, so only ranges wholly at or above zero use
			// raw values.
			if(max>=0 && min >=0){
				valuePicker.setMaxValue(max);
				valuePicker.setMinValue(min);
			}else{
				valueOptions = buildRange(min, max, 1);
				valuePicker.setMaxValue(valueOptions.length-1);
				valuePicker.setMinValue(0);
				valuePicker.setDisplayedValues(valueOptions);
			}
			valuePicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
			setFieldValue(valuePicker, "mSelectionDivider", SmartConSettingActivity.this.getResources().getDrawable(R.drawable.divider_number_picker));

			dialog.setCanceledOnTouchOutside(true);
		}
		
		public void setOperatorVisibility(int visibility){
			operatorPicker.setVisibility(visibility);
		}

		/**
		 * Builds labels from min to max inclusive. Example: min=-3, max=2, step=1 gives 6 entries
		 * "-3" through "2". When the span is not a multiple of step, one extra entry is added and
		 * clamped to max.
		 */
		private String[] buildRange(int min,int max,int step){
			int num;
			if((max - min) % step ==0){
				num = (max - min) / step + 1;
			}else{
				num = (max - min) / step + 2;
			}
			String[] arr = new String[num];
			for(int i=0;i<num;i++){
				int val = i*step+min;
				if(val<=max){
					arr[i] = String.valueOf(val);
				}else{
					arr[i] = String.valueOf(max);
				}
			}
			return arr;
		}

		/**
		 * Looks only at fields declared by the object's own runtime class, not its superclasses;
		 * if no field has the name, nothing changes.
		 */
		private void setFieldValue(Object obj,String key,Object val) {
			Field[] fields = obj.getClass().getDeclaredFields();
			for (Field field : fields) {
				String name = field.getName();
				if (name.equals(key)) {
					field.setAccessible(true);
					try {
						field.set(obj, val);
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					} catch (IllegalAccessException e) {
						e.printStackTrace();
					}
					break;
				}
			}
		}
		
		public void setSymbol(String symbol){
			symbolView.setText(symbol);
		}
		
		/**
		 * The operator symbol at the picker's current index, used to build the condition text.
		 */
		public String getOperator(){
			return operatorSymbols[operatorPicker.getValue()];
		}
		
		public int getOperatorIndex(){
			return operatorPicker.getValue();
		}

		public int getValueIndex(){
			if(valueOptions == null){
				return valuePicker.getValue();
			}
			// The displayed strings run from min upward in steps of one; the number shown at the
			// picker's index is the rule's "value". Example: min=-5, max=5 gives -5 at index 0.
			return Integer.parseInt(valueOptions[valuePicker.getValue()]);
		}

		/**
		 * Returns the label for display only in the string-backed range; null tells the caller to
		 * show the number itself.
		 */
		public String getValueText(){
			if(valueOptions != null){
				return valueOptions[valuePicker.getValue()];
			}
			return null;
		}

		@Override
		public void onClick(View v) {
			// The positive callback runs before the dialog closes, so it can still read both
			// pickers.
			if(v.getId() == R.id.confirm){
				if(positiveCallback!=null){
					positiveCallback.perform();
				}
				if(dialog!=null){
					dismiss();
				}
			}
		}
		
	}

	/**
	 * Relation codes: a rule's opt is ordinal()+1, so gt is 1 and le is 5.
	 */
	public enum OPT{
		gt,//>
		lt,//<
		eq,//=
		ge,//>=
		le//<=
	}

}
