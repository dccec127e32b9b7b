/*
 * Lists every device from DeviceManager with a checkbox and pre-ticks the devices already in the
 * given group. The ticks live in a static SparseBooleanArray keyed by list position, so other code
 * can read the selection without holding the adapter, and each new adapter resets it. The
 * constructor and getView both index DeviceManager's device list directly, so ticks stay matched
 * to devices only while that list keeps the same order.
 */
package com.torsarel.view;

import android.app.Activity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Group;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.base.manager.GroupManager;
import com.garrevan.lib.util.DeviceHelper;

import java.util.HashSet;

public class SelectDeviceListAdapter extends BaseAdapter{
	/**
	 * Maps list position to checked state; a position that was never put reads as false.
	 */
	public static SparseBooleanArray isSelected;
	private Activity mActivity;
	
	public SelectDeviceListAdapter(Activity activity, int groupId) {
		mActivity = activity;
		isSelected = new SparseBooleanArray();
		isSelected.clear();
		// An unknown group id gives null, so every device starts unticked.
		Group curGroup = GroupManager.instance().getGroupById(groupId);
		HashSet<String> dids = null;
		if (curGroup != null) {
			dids = curGroup.getDids();
		}
		for (int i = 0; i < DeviceManager.getInstance().getDevices().size(); i++) {
			isSelected.put(i, false);
			// A device is ticked when its id is among the group's dids.
			if(dids != null && dids.contains(DeviceManager.getInstance().getDevices().get(i).getId())){
				isSelected.put(i, true);
			}
		}
	}

	public void put(int position, boolean isChecked) {
		// Updates the tick for one position without redrawing the list.
		if (isSelected.get(position) != isChecked) {
			isSelected.put(position, isChecked);
		}
	}

	@Override
	public int getCount() {
		return DeviceManager.getInstance().getDevices().size();
	}

	@Override
	public Device getItem(int position) {
		return DeviceManager.getInstance().getDevices().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.select_devices_item, null);
			holder = new ViewHolder();
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.deviceName = (TextView) convertView.findViewById(R.id.device_name);
			holder.deviceIcon = (ImageView) convertView.findViewById(R.id.device_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Device device = getItem(position);
		holder.deviceName.setText(device.getName());
		holder.deviceIcon.setImageDrawable(DeviceHelper.getDeviceIcon(device.getModelId(), false));
		// Set on every bind because a recycled row keeps the last row's checked state.
		holder.checkbox.setChecked(isSelected.get(position));
		return convertView;
	}
	
	public class ViewHolder {
		public CheckBox 	checkbox;
		public ImageView 	deviceIcon;
		public TextView		deviceName;
	}
}
