/*
 * Shows a Device list with name, icon, online status, an upgrade spinner and a resource-load
 * state, and supports partial refreshes. Callers pass an Integer payload, usually through
 * updateItemByModel, and onBindViewHolder then reruns just one bind step instead of the whole row.
 * One rotating Animation built in the constructor is shared by every upgrading row and can be
 * cancelled with stopAnimation.
 */
package com.torsarel.view.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsarel.R;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.lib.util.DeviceHelper;
import com.garrevan.view.core.DeviceTypeManager;
import com.garrevan.view.domain.DeviceType;

import java.util.List;

public class HomeDeviceListAdapter extends BaseQuickAdapter<Device, BaseViewHolder> {

    /**
     * A single shared instance, so all rows currently upgrading run the same animation object.
     */
    private Animation rotateAnimation;

    @Override
    protected void convert(BaseViewHolder helper, Device device) {
        convertDevice(helper, device);
    }

    public HomeDeviceListAdapter(List<Device> data) {
        super(R.layout.home_device_list_item, data);
        // Loaded through Global.context, so that context must exist before the adapter is created;
        // the duration is then set to 4 seconds with constant speed.
        rotateAnimation = AnimationUtils.loadAnimation(Global.context, R.anim.rotate_repeat);
        rotateAnimation.setDuration(4000);
        rotateAnimation.setInterpolator(new LinearInterpolator());
    }

    protected void convertDevice(BaseViewHolder helper, Device device) {
        // Full bind for a row without payload; each step below can also run alone through a
        // payload in onBindViewHolder.
        bindName(helper, device);
        bindImage(helper, device);
        bindStatus(helper, device);
        bindUpgrade(helper, device);
        bindExtra(helper, device);
        bindResourceState(helper, device);
    }

    /**
     * @param payloads 主要保存的是各状态值
     *                 0:图片
     *                 1:名称
     *                 2:连接状态
     *                 3:固件升级
     *                 4:其他
     *                 5:资源状态
     */
    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position, List payloads) {
        if (payloads != null && !payloads.isEmpty()) {
            // Adapter positions include header rows, so the header count is subtracted to index
            // the data list; for example, position 3 behind one header reads item 2.
            Device device = getItem(position - getHeaderLayoutCount());
            if (device == null) {
                return;
            }

            // Only the first payload is read; any further entries in the list are ignored.
            Object object = payloads.get(0);
            if (object instanceof Integer) {
                // Integers outside 0–5 match no case and leave the row as it was.
                int state = (int) object;
                switch (state) {
                    case 0:
                        bindImage(holder, device);
                        break;
                    case 1:
                        bindName(holder, device);
                        break;
                    case 2:
                        bindStatus(holder, device);
                        break;
                    case 3:
                        bindUpgrade(holder, device);
                        break;
                    case 4:
                        bindExtra(holder, device);
                        break;
                    case 5:
                        bindResourceState(holder, device);
                }
            }else {
                // A non-Integer payload goes to the base implementation with null payloads, while
                // the else branch below passes the original list through.
                super.onBindViewHolder(holder, position, null);
            }
        }else {
            super.onBindViewHolder(holder, position, payloads);
        }
    }

    private void bindName(BaseViewHolder helper, Device device) {
        if (device != null) {
            helper.setText(R.id.tv_device_name, device.getName());
        }
    }

    private void bindImage(BaseViewHolder helper, Device device) {
        if (device != null) {
            helper.setImageDrawable(R.id.img_device, loadDeviceDrawable(device));
        }
    }

    private void bindStatus(BaseViewHolder helper, Device device) {
        if (device != null) {
            TextView tv = (TextView) helper.getView(R.id.tv_device_status);
            // Either cloud or LAN online counts as online.
            if (device.isOnline() || device.isLanOnline()) {
                tv.setText(R.string.device_online);
                tv.setTextColor(ContextCompat.getColor(Global.context, R.color.theme_color_red));
            } else {
                tv.setText(R.string.device_offline);
                tv.setTextColor(ContextCompat.getColor(Global.context, R.color.c9));
            }
        }
    }

    private void bindUpgrade(BaseViewHolder helper, Device device) {
        if (device != null) {
            if (!device.isUpgrading()) {
                // Clearing the animation when hiding the layout keeps a recycled row from still
                // spinning.
                helper.getView(R.id.device_upgrade_layout).setVisibility(View.GONE);
                helper.getView(R.id.img_device_upgrading).clearAnimation();
            } else {
                helper.getView(R.id.device_upgrade_layout).setVisibility(View.VISIBLE);
                helper.getView(R.id.img_device_upgrading).startAnimation(rotateAnimation);
            }
        }
    }

    private void bindExtra(BaseViewHolder helper, Device device){
    }

    /**
     * Notifies rows whose model id equals modelId, and a null modelId matches nothing. With a null
     * did, every row of that model is refreshed; with a did, only the first row whose id also
     * matches, after which the loop stops. The payload should be one of the Integers 0–5 handled
     * in onBindViewHolder.
     */
    public void updateItemByModel(String modelId, Object payload,String did) {
        List<Device> deviceList = getData();
        for (int i = 0; i < deviceList.size(); ++i) {
            if (modelId == null || !modelId.equals(deviceList.get(i).getModelId())) {
                continue;
            }

            Log.i("HomeDeviceListAdapter","updateItemByModel,curLoadDid: "+modelId+","+did);
                if (did != null) {
                    if (did.equals(deviceList.get(i).getId())) {
                        // notifyItemChanged takes adapter positions, so the header count is added;
                        // for example, data index 2 behind one header is position 3.
                        notifyItemChanged(i + getHeaderLayoutCount(), payload);
                        break;
                    }
                } else {
                    notifyItemChanged(i + getHeaderLayoutCount(),payload);
                }
        }
    }

    private void bindResourceState(BaseViewHolder helper, Device device) {
        // Unlike the other bind steps, this one has no null check, so the device must be non-null.
        DeviceType type = DeviceTypeManager.getInstance().getDeviceType(device.getModelId());
        if (type == null) {
            // A missing DeviceType only logs and leaves both indicators as they were.
            Log.e("HomeDeviceListAdapter",device.getId() + "设备没有配置文件，请确认是否完成接入并发布");
        } else {
            DeviceType.Status status = type.getStatus();
            // Normal hides both indicators, None shows only the failure text, and Loading shows
            // only the loading layout; any other status leaves them unchanged. The failure text
            // uses INVISIBLE, so it keeps its space.
            if (status == DeviceType.Status.Normal) {
                helper.getView(R.id.tv_resource_load_fail).setVisibility(View.INVISIBLE);
                helper.getView(R.id.resouce_loading_layout).setVisibility(View.GONE);
            } else if (status == DeviceType.Status.None) {
                helper.getView(R.id.tv_resource_load_fail).setVisibility(View.VISIBLE);
                helper.getView(R.id.resouce_loading_layout).setVisibility(View.GONE);
            } else if (status == DeviceType.Status.Loading) {
                helper.getView(R.id.resouce_loading_layout).setVisibility(View.VISIBLE);
                helper.getView(R.id.tv_resource_load_fail).setVisibility(View.INVISIBLE);
            }
        }
    }

    private Drawable loadDeviceDrawable(Device device) {
        // 获取设备图标
        Drawable drawable = null;
        if (device != null) {
            drawable = DeviceHelper.getDeviceIcon(device.getModelId(), false);
        }

        // Falls back to ic_device_default when the device is null or DeviceHelper returns no icon.
        if (drawable == null) {
            drawable = ContextCompat.getDrawable(Global.context, R.drawable.ic_device_default);
        }
        return drawable;
    }

    public void stopAnimation() {
        if (rotateAnimation != null) {
            // Cancelling the shared animation affects every row using it at once.
            rotateAnimation.cancel();
        }
    }

}
