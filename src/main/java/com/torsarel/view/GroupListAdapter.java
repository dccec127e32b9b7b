/*
 * Shows a list of device groups with a fixed "all devices" row at the top, and highlights the row
 * that matches the selected group id. Position 0 is that added row, and each later position maps
 * to dataList at position minus one, so getCount, getItem and getView all rely on this offset. The
 * selected id is set from outside and is read only while rows are drawn, so the highlight moves
 * only when rows are redrawn.
 */
package com.torsarel.view;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.base.domain.Group;

import java.util.List;

public class GroupListAdapter extends BaseAdapter{
	
	private Activity mActivity;
	private List<Group> dataList;
	/**
	 * Selected group id. The default of 0 selects the "all devices" row at position 0.
	 */
	private int curGroupId;
	
	public GroupListAdapter(Activity activity,List<Group> data) {
		this.mActivity = activity;
		this.dataList = data;
	}
	
	/**
	 * 设置当前选择的分组id
	 */
	public void setCurGroupId(int curGroupId){
		this.curGroupId=curGroupId;
	}
	
	public int getCurGroupId(){
		return curGroupId;
	}
	
	@Override
	public int getCount() {
		// Adds one row for the "all devices" entry, so 3 groups give a count of 4.
		return dataList.size()+1;
	}

	@Override
	public Group getItem(int position) {
		// Position 0 has no Group behind it and returns null. Position 2 returns dataList.get(1).
		return position==0?null:dataList.get(position-1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mActivity, R.layout.group_list_item, null);
			holder = new ViewHolder();
			holder.groupName = (TextView) convertView.findViewById(R.id.group_name);
			holder.groupIcon = (ImageView) convertView.findViewById(R.id.group_icon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Group group = getItem(position);
		// The header row takes its text from a string resource, because getItem gave null for it.
		if(position==0){
			holder.groupName.setText(mActivity.getString(R.string.all_devices));
			if(curGroupId==0){
				holder.groupIcon.setImageResource(R.drawable.all_device_blue);
				holder.groupName.setTextColor(mActivity.getResources().getColor(R.color.theme_color_red));
			}else{
				holder.groupIcon.setImageResource(R.drawable.all_device_grey);
				holder.groupName.setTextColor(mActivity.getResources().getColor(R.color.c3));
			}
		}else{
			holder.groupName.setText(getItem(position).getName());
			// A selected row gets the blue icon and the red theme text color, and any other row
			// gets the grey icon and c3. Both branches set both values because a recycled view
			// keeps the previous row's styling.
			if(group.getGroupId()==curGroupId){
				holder.groupIcon.setImageResource(R.drawable.device_group_blue);
				holder.groupName.setTextColor(mActivity.getResources().getColor(R.color.theme_color_red));
			}else{
				holder.groupIcon.setImageResource(R.drawable.device_group_grey);
				holder.groupName.setTextColor(mActivity.getResources().getColor(R.color.c3));
			}
		}
		return convertView;
	}
	
	class ViewHolder {
		public TextView 	groupName;
		public ImageView	groupIcon;
	}

	/**
	 * Replaces the whole list and redraws. The header row stays, so an empty list still shows one
	 * row.
	 */
	public void setDataList(List<Group> list) {
		this.dataList = list;
		notifyDataSetChanged();		
	}
}
