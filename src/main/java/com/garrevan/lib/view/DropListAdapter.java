/*
 * Adapter that turns a list of ItemView entries into single-TextView rows of the drop_item layout.
 * getView reuses rows through a ViewHolder. It applies the item's text, colour and pixel size, and
 * for "define" items also margins, width, height and gravity. For items with an image it sets a
 * cached icon on the left, scaled through the XmlContainer. For "upgrade" and "deviceMessage"
 * items it adds a new-version badge on the right when the device has a pending version or unread
 * messages.
 */
package com.garrevan.lib.view;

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

import com.garrevan.lib.R;
import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.message.ModuleUpdateMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.lib.util.FileUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.widget.ItemView;

import java.util.List;

public class DropListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Every element must be an ItemView, because getView casts each one.
	 */
	private List<BaseView> list = null;
	/**
	 * Supplies the device ids for the image cache, the badge lookups and the icon scaling.
	 */
	private XmlContainer container;
	private Context context;

	public DropListAdapter(Context context, List<BaseView> list, XmlContainer container) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		this.container = container;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {

		Object obj = null;
		// Positions at or past the end return null instead of throwing.
		if (position < list.size()) {
			obj = list.get(position);
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Inflation happens only for a fresh row; recycled rows keep every property that the code
		// below does not set again.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.drop_item, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else { // Get the ViewHolder back to get fast access to the TextView
			holder = (ViewHolder) convertView.getTag();
		}
		ItemView item = (ItemView) list.get(position);
		String text = item.getText();
		int size = item.getSize();
		String color = item.getColor();
		if (text != null) {
			holder.name.setText(text);
		}
		if (color != null) {
			// Color.parseColor throws IllegalArgumentException for a string it cannot parse.
			holder.name.setTextColor(Color.parseColor(color));
		}
		if (size != -100000) {
			// -100000 leaves the size untouched; other values are raw pixels.
			holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}

		if ("define".equals(item.getType())) {
			// The params are edited in place, and the cast requires item_name's layout params to
			// be LinearLayout.LayoutParams.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.name.getLayoutParams();

			String margin = item.getMargin();
			if (margin != null) {
				if (margin.contains(",")) {
					String[] margins = margin.split(",");
					// Order is left, top, right, bottom, so "1,2,3,4" sets those four margins; a
					// single value such as "5" sets all four to 5. A comma list needs at least
					// four integers, and non-numeric parts throw NumberFormatException.
					lp.setMargins(Integer.parseInt(margins[0]), Integer.parseInt(margins[1]), Integer.parseInt(margins[2]), Integer.parseInt(margins[3]));
				} else {
					int s = Integer.parseInt(margin);
					lp.setMargins(s, s, s, s);
				}
			}

			if (item.getW() != -100000) {
				// Assigned straight to the layout params, so these are pixels or the LayoutParams
				// constants.
				lp.width = item.getW();
			}
			if (item.getH() != -100000) {
				lp.height = item.getH();
			}

			String gravity = item.getGravity();
			if (gravity != null) {
				// Example: "hcenter|top" gives CENTER_HORIZONTAL|TOP, and "center" alone gives
				// CENTER.
				int flag = 0;
				// "hcenter" and "vcenter" are removed before testing for full "center"; the flags
				// are OR'ed together.
				if (gravity.replace("hcenter", "").replace("vcenter", "").contains("center")) {
					flag |= Gravity.CENTER;
				}
				if (gravity.contains("hcenter")) {
					flag |= Gravity.CENTER_HORIZONTAL;
				}
				if (gravity.contains("vcenter")) {
					flag |= Gravity.CENTER_VERTICAL;
				}
				if (gravity.contains("bottom")) {
					flag |= Gravity.BOTTOM;
				}
				if (gravity.contains("top")) {
					flag |= Gravity.TOP;
				}
				if (gravity.contains("left")) {
					flag |= Gravity.LEFT;
				}
				if (gravity.contains("right")) {
					flag |= Gravity.RIGHT;
				}
				holder.name.setGravity(flag);
			}

		}

		String imgName = list.get(position).getImg();
		if (imgName != null) {
			// The icon is loaded only from the cache for this device; a miss leaves iconImg null,
			// so no left drawable is shown.
			Drawable iconImg = FileUtil.loadImgFromCache(container.getDeviceId(), imgName);
			if (iconImg != null) {
				// The intrinsic size is passed as a string to container.getValue, and the result
				// is rounded with Util.getRound before it becomes the drawable bounds.
				int width = Util.getRound(container.getValue(String.valueOf(iconImg.getIntrinsicWidth())));
				int height = Util.getRound(container.getValue(String.valueOf(iconImg.getIntrinsicHeight())));
				iconImg.setBounds(0, 0, width, height);
			}
			// Stays null unless one of the badge cases below applies.
			Drawable imgDraw = null;
			// 是否需要显示新版本图标
			String type = ((ItemView) list.get(position)).getType();
			if ("upgrade".equals(type)) {
				Device d = DeviceManager.instance().getDevice(container.getDeviceId());
				if (d != null && d.getUpgradeMsg() != null) {
					ModuleUpdateMessage updateMsg = d.getUpgradeMsg();
					if (!TextUtils.isEmpty(updateMsg.getNewCloudVersion()) || !TextUtils.isEmpty(updateMsg.getNewModuleVersion())) {
						imgDraw = context.getResources().getDrawable(R.drawable.icon_new_version);
						if (imgDraw != null) {
							imgDraw.setBounds(0, 0, imgDraw.getIntrinsicWidth(), imgDraw.getIntrinsicHeight());
						}
					}
				}
			}
			if ("deviceMessage".equals(type)) {
				// Unread messages are filtered by TYPE "2" and the container's real device id.
				int count = DBUtil.getInstance().getUnReadMsgCount(" and TYPE = ? and DEVICE = ?", new String[] { "2", container.getRealDeviceId() });
				if (count > 0) {
					imgDraw = context.getResources().getDrawable(R.drawable.icon_new_version);
					if (imgDraw != null) {
						imgDraw.setBounds(0, 0, imgDraw.getIntrinsicWidth(), imgDraw.getIntrinsicHeight());
					}
				}
			}
			// This whole block runs only when the item has an image name, so items without one
			// never get a badge and keep any drawables from a recycled row.
			holder.name.setCompoundDrawables(iconImg, null, imgDraw, null);
		}
		return convertView;
	}
	
	public void setData(List<BaseView> list) {
		// Replaces the list reference, then notifyDataSetChanged makes the list view call getView
		// again.
		this.list = list;
		notifyDataSetChanged();
	}

	class ViewHolder {
		public TextView name;
	}
}
