/*
 * Renders ProductInfo rows as a category icon, a trimmed category code and an upper-cased product
 * name. Rows whose product matches a device already held by DeviceManager are coloured
 * differently. convertDevice first scans the manager's device list for a match, then uses the
 * result to pick the text colour of both labels.
 */
package com.torsarel.view.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.torsarel.R;
import com.torsarel.model.ProductInfo;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.lib.category.Category;
import com.garrevan.lib.service.DeviceManager;

import java.util.List;

public class CategoryScanBleDeviceAdapter extends BaseQuickAdapter<ProductInfo, BaseViewHolder> {

    public CategoryScanBleDeviceAdapter(int layoutResId, List<ProductInfo> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ProductInfo item) {
        convertDevice(helper, item);
    }

    protected void convertDevice(BaseViewHolder helper, ProductInfo productInfo) {
        // The category may be null; then only the product-name label is filled, and the icon and
        // category views keep whatever they held.
        Category category = productInfo.getSession();

        // whether this scanned device is already among the bound devices
        boolean found = false;
        List<Device> devcies = DeviceManager.getInstance().getDevices();
        // mtName stays null until a device whose mac starts with "MT-" is seen, and it is not
        // reset for later devices in the loop.
        String mtName = null;
        for (Device device : devcies) {
            String mac = device.getMac();
            if (mac == null) {
                continue;
            }
            if (mac.startsWith("MT-")) {
                mtName = "MT-" + productInfo.getSerial();
            }
            // A match is a case-insensitive equality between the mac and either the MT name, the
            // product name, or either side with colons stripped; for example, mac "AA:BB:CC"
            // matches product name "aabbcc". equalsIgnoreCase(null) is false, so a null mtName
            // never matches. getProductName must be non-null here.
            found = mac.equalsIgnoreCase(mtName) || mac.equalsIgnoreCase(productInfo.getProductName())
                    || mac.equalsIgnoreCase(productInfo.getProductName().replaceAll(":", ""))
                    || mac.replaceAll(":", "").equalsIgnoreCase(productInfo.getProductName());
            // found is overwritten on each pass, so only a match that ends the loop keeps it true.
            if (found) {
                break;
            }
        }

        if (category != null) {
            String num = category.getCode();
            Drawable drawable = FileUtil.loadProductDrawable(category.getName());
            if (drawable != null) {
                Util.setBackgroundCompatible(helper.getView(R.id.img_category), drawable);
            }

            helper.setText(R.id.tv_category_name,
                    num != null ? num.replaceFirst(Global.context.getString(R.string.WJL_pre), "") : "");
            if (found) {
                helper.setTextColor(R.id.tv_category_name,ContextCompat.getColor(Global.context, R.color.ble_device_bound_name_color));
            }else {
                helper.setTextColor(R.id.tv_category_name,ContextCompat.getColor(Global.context, R.color.c6));
            }
        }
        // The product name is a precondition here too; it is shown upper-cased regardless of
        // category.
        helper.setText(R.id.tv_device_mac, productInfo.getProductName().toUpperCase());
        if (found) {
            helper.setTextColor(R.id.tv_device_mac,ContextCompat.getColor(Global.context, R.color.ble_device_bound_name_color));
        }else {
            helper.setTextColor(R.id.tv_device_mac,ContextCompat.getColor(Global.context, R.color.cbcbcb));
        }
    }
}
