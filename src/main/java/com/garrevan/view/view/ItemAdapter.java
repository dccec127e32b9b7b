package com.garrevan.view.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.DeviceVersion;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.widget.ItemView;

import java.util.List;

public class ItemAdapter extends BaseAdapter {
	private List<BaseView> items = null;
	private LayoutInflater inflater;
	private XmlContainer deviceProvider;
	private Context context;

	public ItemAdapter(Context context, List<BaseView> items, XmlContainer deviceProvider) {
		inflater = LayoutInflater.from(context);
		this.items = items;
		this.deviceProvider = deviceProvider;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position < items.size()? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drop_item, null);
			holder = new ViewHolder();
			holder.nameView = (TextView)convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		ItemView item = (ItemView) items.get(position);
		String name = item.getText();
		int size = item.getSize();
		String color = item.getColor();
		if(name != null)
			holder.nameView.setText(name);
		if(color != null)
			holder.nameView.setTextColor(Color.parseColor(color));
		// -100000 marks an unset value
		if(size != -100000) {
			holder.nameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
		if("define".equals(item.getType())) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.nameView.getLayoutParams();
			String margin = item.getMargin();
			if(margin != null) {
				if(margin.contains(",")) {
					String[] m = margin.split(",");
					params.setMargins(Integer.parseInt(m[0]), Integer.parseInt(m[1]), Integer.parseInt(m[2]), Integer.parseInt(m[3]));
				} else {
					int m = Integer.parseInt(margin);
					params.setMargins(m, m, m, m);
				}
			}
			if(item.getW() != -100000) {
				params.width = item.getW();
			}
			if(item.getH() != -100000) {
				params.height = item.getH();
			}
			String gravity = item.getGravity();
			if(gravity != null) {
				int g = 0;
				if(gravity.replace("hcenter", "").replace("vcenter", "").contains("center"))
					g = Gravity.CENTER;
				if(gravity.contains("hcenter"))
					g |= Gravity.CENTER_HORIZONTAL;
				if(gravity.contains("vcenter"))
					g |= Gravity.CENTER_VERTICAL;
				if(gravity.contains("bottom"))
					g |= Gravity.BOTTOM;
				if(gravity.contains("top"))
					g |= Gravity.TOP;
				if(gravity.contains("left"))
					g |= Gravity.LEFT;
				if(gravity.contains("right"))
					g |= Gravity.RIGHT;
				holder.nameView.setGravity(g);
			}
		}
		String drawable = items.get(position).getImg();
		if(drawable != null) {
			Drawable dw = FileUtil.loadImgFromCache(deviceProvider.getDevice(), drawable);
			if(dw != null) {
				dw.setBounds(0, 0, Util.getRound(deviceProvider.scaleSize(String.valueOf(dw.getIntrinsicWidth()))), 
						Util.getRound(deviceProvider.scaleSize(String.valueOf(dw.getIntrinsicHeight()))));
			}
			
			Drawable right = null;
			String do_type = ((ItemView)items.get(position)).getType();
			if("about".equals(do_type)) {
				Device device = deviceProvider.getDevice();
				if(device != null) {
					DeviceVersion dv = VersionManager.instance().getVersion(device.getId());
					right = context.getResources().getDrawable(R.drawable.icon_new_version);
					if(right != null && dv != null && !TextUtils.isEmpty(dv.getNewVersion()))
						right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
				}
			} 
			if("deviceMessage".equals(do_type)) {
				String id = deviceProvider.getDevice().getId();
				if(id != null && Global.user != null && Global.user.getUid() != null && DBUtil.instance().getUnReadMsgCount(id, "typeDevice", Global.user.getUid()) > 0) {
					right = context.getResources().getDrawable(R.drawable.icon_new_version);
					if(right != null)
						right.setBounds(0, 0, right.getIntrinsicWidth(), right.getIntrinsicHeight());
				}
			}
			holder.nameView.setCompoundDrawables(dw, null, right, null);
		}
		return convertView;
	}

	class ViewHolder {
		public TextView nameView;
	};
}
