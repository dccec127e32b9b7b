/*
 * Carries a device-guess report in both directions. An incoming report with a did fills did, mid,
 * key and product and sets result "0". A reply without did but with success 1 sets result "1" and
 * looks up the device by from. In either case a matching known device gets the guess applied
 * through ActionUtil and stores this message. getJson sends the collected fields back, with the
 * did taken from from.
 */
package com.garrevan.lib.message;

import com.garrevan.lib.domain.Device;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoReportMessage extends Message {
    private String key;
    private String product;
    /**
     * brand and model are only set through setters; handle never fills them and getJson never
     * sends them.
     */
    private String brand;
    private String model;
    private String result;

    public DeviceInfoReportMessage() {
        this.cmd = "report";
    }

    @Override
    public String getJson() {
        // The "did" key is filled from from, not from did.
        return Util.getJsonString(new String[]{"product", "key", "did", "cmd", "mid", "result"}, new Object[]{product, key, from, cmd, mid, result});
    }

    @Override
    public boolean handle(JSONObject json) throws JSONException {
        boolean bOk = true;
        if (json != null) {
            Device d = null;
            if (json.has("did")) {
                // Once did is present, mid, key and product must be too; a missing one throws
                // JSONException out of handle.
                did = json.getString("did");
                mid = json.getString("mid");
                key = json.getString("key");
                product = json.getString("product");
                result = "0";
                d = DeviceManager.instance().getDevice(did);
                Log.i("DeviceInfoReport", "猜测【" + did + "】上的电器为：" + product);
            } else if (json.getInt("success") == 1) {
                result = "1";
                Log.i("report", "我猜数据上传成功,id=" + from);
                d = DeviceManager.instance().getDevice(from);
            }
            if (d != null) {
                ActionUtil.changeGuessInfo(d, this);
                d.setGuessMsg(this);
            }
        }
        // Returns true for any input, including null json.
        return bOk;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
