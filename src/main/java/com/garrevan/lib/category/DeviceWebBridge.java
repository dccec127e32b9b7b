/*
 * Exposes methods to JavaScript in a WebView so a device page can read and control the one device
 * whose id was given at construction. Many calls first look the id up through
 * DeviceManager.getDevice2, log when it is missing, show a toast for virtual devices, and
 * otherwise post a numeric message code to BaseHandler or send a message through
 * MessageDispatcher. query and getDeviceName also try the pending device and return an empty
 * string when nothing is found. For virtual devices, opt writes the new values into the device and
 * refreshes its views itself instead of dispatching a DeviceOptMessage.
 */
package com.garrevan.lib.category;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.domain.Device;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.request.HttpAsyncRequest;
import com.garrevan.base.request.HttpBlockRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.R;
import com.garrevan.lib.core.WebViewActivity;
import com.garrevan.lib.message.bind.DeviceOptMessage;
import com.garrevan.lib.message.bind.MenuActionMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.MessageDispatcher;
import com.garrevan.lib.service.UserSession;
import com.garrevan.view.action.WeatherAction;
import com.garrevan.view.core.DeviceViewManager;
import com.garrevan.view.core.MenuManager;
import com.garrevan.view.util.ViewGlobal;

import org.json.JSONException;
import org.json.JSONObject;

//js 与 本地进行数据前通信
public class DeviceWebBridge {

    private static final String TAG = "c";
    /**
     * Device id this bridge is bound to; every lookup and outgoing message uses it.
     */
    private String key;
    /**
     * Used only by openURL to start WebViewActivity.
     */
    private Activity ctx;

    public DeviceWebBridge(String key, Activity ctx) {
        this.key = key;
        this.ctx = ctx;
    }

    /**
     * Posts code 2033 with the device id, but only for a known, non-virtual device.
     */
    @JavascriptInterface
    public void showMsg() {
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else {
            if (device.isVirtual()) {
                Util.showToast(R.string.virtual_device_no_opera);
            } else {
                BaseHandler.sendMsg(2033, key);
            }
        }
    }

    /**
     * Falls back to the pending device when getDevice2 has none. Returns an empty string when
     * neither exists or the status is null, so the page never receives null from here.
     */
    @JavascriptInterface
    public String query() {
        String result = "";
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            device = DeviceManager.getInstance().getPendingDevice(key);
        }
        if (device != null && device.getStatus() != null) {
            result = device.getStatus().toString();
        }
        return result;
    }

    /**
     * Fire-and-forget: the request carries the device id and probeCode and is handed to
     * HttpHelper.send, and nothing is returned to the page.
     */
    @JavascriptInterface
    public void httpAsyncReq(String method, String url, String postData, String probeCode, boolean needLogin) {
        Log.d(TAG, "httpAsyncReq : " + url + "," + postData + "," + probeCode);
        final Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else {
            if (device.isVirtual()) {
                Util.showToast(R.string.virtual_device_no_opera);
            } else {
                HttpAsyncRequest message = new HttpAsyncRequest(device.getId(), method, url, postData, probeCode);
                message.setNeedLogin(needLogin);
                HttpHelper.send(message);
            }
        }
    }

    @JavascriptInterface
    public String httpReq(String method, String url, String postData, boolean needLogin) {
        String result = null;
        final Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else {
            if (device.isVirtual()) {
                Util.showToast(R.string.virtual_device_no_opera);
            } else {
                HttpBlockRequest request = new HttpBlockRequest(method, url, postData);
                request.setNeedLogin(needLogin);
                result = requestWithRetry(1, request);
            }
        }
        return result;
    }

    /**
     * index counts attempts, starting at 1. Only timeouts are retried: attempt 1 times out, so
     * index becomes 2 and the request is sent again; attempt 3 times out, so index becomes 4 and
     * the unreachable-server JSON is returned. Any other failure returns its error text at once.
     * The same request object is sent on every attempt.
     */
    private String requestWithRetry(int index, HttpBlockRequest request) {
        HttpHelper.sendRequest(request);
        if (request.isSuccess()) {
            return request.getData().toString();
        } else {
            if (request.isTimeout()) {
                Log.e(TAG, "Request data error, try again:" + index);
                index++;
                if (index <= 3) {
                    return requestWithRetry(index, request);
                } else {
                    String err = Util.getString(R.string.tip_server_unconnect);
                    Log.i(TAG, "Request data fail:" + err);
                    // Both failure paths answer in the same shape, code -1 with a msg text, so the
                    // page can test code instead of catching exceptions.
                    return "{\"code\":-1,\"msg\":\"" + err + "\"}";
                }
            } else {
                String err = request.getError();
                Log.i(TAG, "Request data fail:" + err);
                return "{\"code\":-1,\"msg\":\"" + err + "\"}";
            }
        }
    }

    @JavascriptInterface
    public void close() {
        // Posts code 2060 without any device lookup.
        BaseHandler.sendMsg(2060);
    }

    @JavascriptInterface
    public String getDeviceName() {
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            device = DeviceManager.getInstance().getPendingDevice(key);
        }
        if (device != null) {
            return device.getName();
        }
        return "";
    }

    @JavascriptInterface
    public String getDeviceId(){
        return key;
    }

    /**
     * @param keyList  需要发送给设备的属性列表
     * @param valueList 属性对应的值列表
     */
    @JavascriptInterface
    public void opt(String keyList, String valueList) {
        // Keys and values are comma-separated lists paired by position. A real device gets both
        // the raw lists and the split arrays in a DeviceOptMessage.
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "没有找到设备");
        } else {
            if (!device.isVirtual()) {
                DeviceOptMessage message = new DeviceOptMessage(key);
                message.setCmd("opt");
                message.setKeyList(keyList);
                message.setKeys(keyList.split(","));

                message.setValueList(valueList);
                message.setValues(valueList.split(","));

                MessageDispatcher.getInstance().sendMessage(message);
            } else {
                // Inside this branch the local key array shadows the key field.
                String[] value = valueList.split(",");
                String[] key = keyList.split(",");
                // Mismatched counts abort before anything is posted, for example keys a,b with the
                // single value 1.
                if (value.length != key.length) {
                    Log.e(TAG, "操作参数有误");
                    return;
                }
                JSONObject object = new JSONObject();
                for (int i = 0; i < value.length; i++) {
                    try {
                        object.put(key[i], value[i]);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                //传递的数据格式类似：{ "as": {"acTemperatureTarget":"28","acPowerOnOff":"on"}, "from": "deviceId" }
                String jsonString = "{\"as\":" + object.toString() + ",\"from\":\"" + device.getId() + "\"}";
                BaseHandler.sendMsg(2061, jsonString);
                // The status is updated only after code 2061 has been posted and before the views
                // are refreshed from the same JSON.
                for (int i = 0; i < value.length; i++) {
                    device.updateStatus(key[i], value[i]);
                }
                //刷新view视图
                try {
                    DeviceViewManager.applyStatusUpdate(device,new JSONObject(jsonString));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @JavascriptInterface
    public void shareFriend() {
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else if (device.isVirtual()) {
            Util.showToast(R.string.virtual_device_no_opera);
        } else {
            BaseHandler.sendMsg(2034, key);
        }
    }

    @JavascriptInterface
    public void shareFriend(String data) {
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else if (device.isVirtual()) {
            Util.showToast(R.string.virtual_device_no_opera);
        } else {
            BaseHandler.sendMsg(2034,
                    Util.getJsonString(new String[]{"deviceId","data"},new Object[]{this.key, data}));
        }
    }

    @JavascriptInterface
    public void shareDevice() {
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else {
            if (device.isVirtual()) {
                Util.showToast(R.string.virtual_device_no_opera);
            } else {
                BaseHandler.sendMsg(2032, key);
            }
        }
    }

    @JavascriptInterface
    public void editName() {
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else {
            if (device.isVirtual()) {
                Util.showToast(R.string.virtual_device_no_opera);
            } else {
                BaseHandler.sendMsg(2035);
            }
        }
    }

    @JavascriptInterface
    public void updateWifi() {
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else {
            if (device.isVirtual()) {
                Util.showToast(R.string.virtual_device_no_opera);
            } else {
                BaseHandler.sendMsg(2037);
            }
        }
    }

    @JavascriptInterface
    public void deviceUsers() {
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else {
            if (device.isVirtual()) {
                Util.showToast(R.string.virtual_device_no_opera);
            } else {
                BaseHandler.sendMsg(2055);
            }
        }
    }

    @JavascriptInterface
    public void deleteDevice() {
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else {
            if (device.isVirtual()) {
                Util.showToast(R.string.virtual_device_no_opera);
            } else {
                BaseHandler.sendMsg(2036);
            }
        }
    }

    @JavascriptInterface
    public void upgrade() {
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else {
            if (device.isVirtual()) {
                Util.showToast(R.string.virtual_device_no_opera);
            } else {
                BaseHandler.sendMsg(2038);
            }
        }
    }

    @JavascriptInterface
    public void about(String help, String suggest, String restore, String upgrade) {
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else {
            if (device.isVirtual()) {
                Util.showToast(R.string.virtual_device_no_opera);
            } else {
                JSONObject ret = null;
                try {
                    ret = new JSONObject();
                    if (help != null) {
                        ret.put("helpUrl", help);
                    }
                    if (suggest != null) {
                        ret.put("questionUrl", suggest);
                    }
                    if (restore != null) {
                        ret.put("showReset", restore);
                    }
                    if (upgrade != null) {
                        ret.put("showUpgrade", upgrade);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                BaseHandler.sendMsg(2039, ret);
            }
        }
    }

    @JavascriptInterface
    public void menuStart() {
        MenuActionMessage message = new MenuActionMessage(key);
        message.setCmd("actsStart");
        MessageDispatcher.getInstance().sendMessage(message);
    }

    @JavascriptInterface
    public void menuNextStep(String step) {
        MenuActionMessage message = new MenuActionMessage(key);
        message.setCmd("actsStep");
        message.setStep(step);
        MessageDispatcher.getInstance().sendMessage(message);
    }

    @JavascriptInterface
    public void menuPause() {
        MenuActionMessage message = new MenuActionMessage(key);
        message.setCmd("actsPause");
        MessageDispatcher.getInstance().sendMessage(message);
    }

    @JavascriptInterface
    public void menuStop() {
        MenuActionMessage message = new MenuActionMessage(key);
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device != null) {
            device.setMenuStatus(null);
        }
        message.setCmd("actsStop");
        MessageDispatcher.getInstance().sendMessage(message);
    }

    @JavascriptInterface
    public void openURL(String localUrl, boolean isNeedTitle) {
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra("url", localUrl);
        intent.putExtra("deviceId", key);
        intent.putExtra("needTitle", isNeedTitle);
        ctx.startActivity(intent);
    }

    @JavascriptInterface
    public void closeURL() {
        if (Global.context instanceof WebViewActivity) {
            MenuManager.getInstance().setMenuLoaded(false);
            BaseHandler.sendMsg(2090);
        }
    }

    @JavascriptInterface
    public void guess(String src, String api, String params) {
        ViewGlobal.viewAction.sendCommandWithThreeValues(key, api, src, params);
    }

    @JavascriptInterface
    public int getUnreadMsgNum() {
        int unReadCount = DBUtil.instance().getUnReadMsgCount(key, "typeDevice", Global.user.getUid());
        return unReadCount;
    }

    @JavascriptInterface
    public String getWeather() {
        String shortWeather = CacheManager.getString("weather", null);
        return shortWeather;
    }

    @JavascriptInterface
    public String reqWeather() {
        String weather = getWeather();
        WeatherAction.getWeather(Global.context);
        return weather;
    }

    @JavascriptInterface
    public String getUser() {
        if (UserSession.isLoggedIn()) {
            try {
                JSONObject json = new JSONObject();
                json.put("name", TextUtils.isEmpty(UserSession.currentUser.getNickname()) ? UserSession.currentUser.getLoginName() : UserSession.currentUser.getNickname());
                if(Global.locale().toString().contains("zh_CN")) {
                    json.put("telephone", UserSession.currentUser.getTelephone());
                } else {
                    json.put("telephone", UserSession.currentUser.getEmail());
                }
                json.put("uid", UserSession.currentUser.getUid());
                return json.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @JavascriptInterface
    public void call(String number) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + number));
        Global.context.startActivity(intent);
    }

    @JavascriptInterface
    public void startSpeechSynthesize(String speechStr, int realStep, boolean forcePlay) {
        Device device = DeviceManager.getInstance().getDevice2(key);
        if (device == null) {
            Log.e(TAG, "未找到设备");
        } else {
            Log.d(TAG, "startSpeechSynthesize speechStr,realStep,forcePlay: " + speechStr + "," + realStep + "," + forcePlay);
            int currentSpeechIndex = device.getCurrentSpeechIndex();
            Log.d(TAG, "startSpeechSynthesize currentSpeechIndex: " + currentSpeechIndex);
            if (forcePlay || currentSpeechIndex != realStep) {
                device.setCurrentSpeechIndex(realStep);
                BaseHandler.sendMsg(2089, speechStr);
            }
        }
    }

    @JavascriptInterface
    public void openSailedService(String url){
        BaseHandler.sendMsg(2107, url);
    }

}
