/*
 * Lets the user turn notification sound, vibration and per-device message alerts on or off,
 * storing each choice as a boolean in CacheManager. processLogic calls loadSettings, which reads
 * the two global flags, paints their switch images, and shows either the device list or an
 * empty-state layout depending on DeviceManager's devices. A tap on a global switch flips both the
 * in-memory flag and the cached value. Per-device flags are keyed by device id, default to on, and
 * are read from the cache on every row bind rather than held in memory.
 */
package com.torsarel.view;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.base.domain.Device;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.DeviceManager;

import java.util.List;

public class MessageSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private View backButton;

	private ImageView soundImage, vibrateImage;
	private ListView categoryList;
	/**
	 * Mirror the cached isSoundOn and isVibrateOn values so a tap knows which way to flip without
	 * re-reading the cache; they are set in loadSettings and must stay in step with each write.
	 */
	private boolean soundOn, vibrateOn;
	private BaseAdapter deviceAdapter;
	/**
	 * List returned by DeviceManager in loadSettings; the adapter reads from it by position.
	 */
	private List<Device> devices;
	private LinearLayout noDeviceLayout;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_message_setting);
	}

	@Override
	protected void findViewById() {
		backButton = this.findViewById(R.id.back_img);
		soundImage = (ImageView) this.findViewById(R.id.sound_img);
		vibrateImage = (ImageView) this.findViewById(R.id.vibrate_img);
		categoryList = (ListView) this.findViewById(R.id.category_list);
		noDeviceLayout = (LinearLayout) this
				.findViewById(R.id.me_nodevice_layout);
	}

	@Override
	protected void setListener() {
		backButton.setOnClickListener(this);
		soundImage.setOnClickListener(this);
		vibrateImage.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		loadSettings();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.sound_img:
			if (soundOn) {
				soundImage.setImageResource(R.drawable.switch_off);
				// Key and value are passed as matched one-element arrays.
				CacheManager.addCache(new String[] { "isSoundOn" },
						new Boolean[] { false });
				// The field is updated after the cache write, so the next tap flips from the new
				// state.
				soundOn = false;
			} else {
				soundImage.setImageResource(R.drawable.switch_on);
				CacheManager.addCache(new String[] { "isSoundOn" },
						new Boolean[] { true });
				soundOn = true;
			}
			break;
		case R.id.vibrate_img:
			if (vibrateOn) {
				vibrateImage.setImageResource(R.drawable.switch_off);
				CacheManager.addCache(new String[] { "isVibrateOn" },
						new Boolean[] { false });
				vibrateOn = false;
			} else {
				vibrateImage.setImageResource(R.drawable.switch_on);
				CacheManager.addCache(new String[] { "isVibrateOn" },
						new Boolean[] { true });
				vibrateOn = true;
			}
			break;
		default:
			break;
		}

	}

	private void loadSettings() {
		// The defaults apply only when a key has never been written, so a fresh install shows
		// sound on and vibration off.
		soundOn = CacheManager.getBoolean("isSoundOn", true);
		vibrateOn = CacheManager.getBoolean("isVibrateOn", false);

		if (soundOn) {
			soundImage.setImageResource(R.drawable.switch_on);
		} else {
			soundImage.setImageResource(R.drawable.switch_off);
		}
		if (vibrateOn) {
			vibrateImage.setImageResource(R.drawable.switch_on);
		} else {
			vibrateImage.setImageResource(R.drawable.switch_off);
		}

		devices = DeviceManager.getInstance().getDevices();
		// Null and empty both count as no devices. The adapter is created only when at least one
		// device exists, so getCount never sees a null list.
		if (devices == null || devices.size() == 0) {
			categoryList.setVisibility(View.GONE);
			noDeviceLayout.setVisibility(View.VISIBLE);
		} else {
			categoryList.setVisibility(View.VISIBLE);
			noDeviceLayout.setVisibility(View.GONE);
			// A new adapter is built on each call and replaces any earlier one.
			deviceAdapter = new DeviceAdapter();
			categoryList.setAdapter(deviceAdapter);
		}

	}

	/**
	 * Builds one row per entry in devices; each row's switch image reflects the CacheManager value
	 * stored under that device's id.
	 */
	private class DeviceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return devices.size();
		}

		@Override
		public Object getItem(int position) {
			return devices.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder viewHolder;
			// View-holder reuse: the child views are inflated and looked up once, and recycled
			// rows fetch them from the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(context,
						R.layout.category_msg_list_item, null);
				viewHolder.nameView = (TextView) convertView
						.findViewById(R.id.category_name);
				viewHolder.switchImage = (ImageView) convertView
						.findViewById(R.id.switch_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.nameView.setText(devices.get(position).getName());
			// A device with no stored entry counts as enabled, so a newly added device shows
			// switch_on.
			if (CacheManager.getBoolean(devices.get(position).getId(), true)) {
				viewHolder.switchImage.setImageResource(R.drawable.switch_on);
			} else {
				viewHolder.switchImage.setImageResource(R.drawable.switch_off);
			}
			// The listener is replaced on every bind, so a recycled row always acts on its current
			// position, which the final parameter captures.
			viewHolder.switchImage.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Reads the current cached value and writes its opposite. The image is not
					// changed here; notifyDataSetChanged rebinds the rows, which repaint from the
					// cache.
					if (CacheManager.getBoolean(devices.get(position).getId(),
							true)) {
						CacheManager.addCache(
								new String[] { devices.get(position).getId() },
								new Boolean[] { false });
					} else {
						CacheManager.addCache(
								new String[] { devices.get(position).getId() },
								new Boolean[] { true });
					}
					DeviceAdapter.this.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			public TextView nameView;
			public ImageView switchImage;
		}
	}

}
