/*
 * Keeps one cached DeviceView per device id in a static map and fills it from XML layout files:
 * loadMainView parses design.xml and loadPreviewView parses config.xml, each from the app assets
 * for virtual devices or from the device folder on the SD card otherwise. The parsed root nodes
 * are kept, so later loads only rebuild the XmlContainer from the cached root instead of reading
 * the file again. Status updates arrive as JSON and are pushed into the DvidInfo entries of both
 * the main and preview containers. The class also caches screen size and status bar height, with
 * fixed fallbacks when they cannot be measured.
 */
package com.garrevan.view.core;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.view.domain.DeviceView;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 加载设备视图 and 管理设备视图
 * (1)loadPreviewView:加载预览视图数据到内存（首次创建）。
 * (2)loadMainView:加载控制视图数据到内存（首次创建）。
 * (3)removeContainers:删除设备视图数据。
 * (4)getContainer:获取设备视图数据对象
 */
public class DeviceViewManager {
    public static final String TAG = DeviceViewManager.class.getSimpleName();

    /**
     * Screen width, height and status bar height stay 0 until initScreenParams runs or the getters
     * apply their defaults.
     */
    private static int screenWidth;
    private static int screenHeight;
    private static int statusBarHeight;

    /**
     * Shared by every static method here and keyed by device id; entries are added but never
     * removed, and clearing only empties their containers and roots.
     */
    private static Map<String, DeviceView> viewMap = new HashMap<String, DeviceView>();

    /**
     * The first view registered for an id wins; a later call with the same id is ignored, so an
     * existing DeviceView is not replaced.
     */
    public static void registerView(String devId, DeviceView deviceView) {
        if (!viewMap.containsKey(devId)) viewMap.put(devId, deviceView);
    }

    /**
     * Returns null for an unknown id; the containsKey check also makes an id mapped to null return
     * null.
     */
    public static DeviceView getView(String deviceId) {
        if (!viewMap.containsKey(deviceId)) return null;
        return viewMap.get(deviceId);
    }

    /**
     * Returns null when no view is registered for the id, or when the requested container has not
     * been built yet or was cleared.
     */
    public static XmlContainer getContainer(String dev, boolean isMain) {

        DeviceView dv = getView(dev);
        if (dv != null) {
            if (isMain) return dv.getMainContainer();
            else return dv.getPreviewContainer();
        }

        return null;
    }

    /**
     * 加载设备主视图数据到内存（首次创建）。
     *
     * @param device 设备
     * @return 主界面view
     */
    public static DeviceView loadMainView(Device device) {
        // When a cached root exists, only a new XmlContainer is built from it, so the file is read
        // once per device until clearContainers drops the root.
        if (device == null) return null;

        DeviceView deviceView = getView(device.getId());

        if (deviceView != null) {
            if (deviceView.getMainRoot() != null) {
                long start = System.currentTimeMillis();

                //页面刷新时，保证状态传递给view的值是新的
                deviceView.setMainContainer(new XmlContainer(device, deviceView.getMainRoot(), true));

                Log.i(TAG, "解析xml用时：" + (System.currentTimeMillis() - start));

                return deviceView;
            }

        } else {
            // Registered before parsing, so even a failed load leaves an entry in the map that the
            // next call reuses.
            deviceView = new DeviceView();
            registerView(device.getId(), deviceView);
        }

        long start = System.currentTimeMillis();

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        InputStream is = null;

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();

            // Virtual devices read "<id>/design.xml" from assets; real devices read design.xml
            // from their SD card folder.
            if (device.isVirtual()) {
                is = Global.context.getResources().getAssets().open(device.getId() + "/design.xml");
            } else {
                is = FileUtil.readSdcardFile(device.getFolderName(), "design.xml");
            }

            if (is == null) {
                Log.e(TAG, "Device design xml load fail." + device);
                // A missing file leaves the root unset, so the next call tries to read the file
                // again.
                deviceView.setMainContainer(null);
                return deviceView;
            }
            Document document = builder.parse(is);
            Element rootElement = document.getDocumentElement();
            // The root is stored before the container is built, so a later call can rebuild from
            // it even if this container is later cleared.
            deviceView.setMainRoot(rootElement);

            //页面刷新时，保证状态传递给view的值是新的
            deviceView.setMainContainer(new XmlContainer(device, deviceView.getMainRoot(), true));

        } catch (ParserConfigurationException e) {
            // Parse and I/O errors are only printed; the view is still returned, with whatever
            // main container it had before.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (SAXException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed on every path, including the early return when is is null
            // (nothing to close then).
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i(TAG, "读取并解析xml文件用时：" + (System.currentTimeMillis() - start));

        return deviceView;
    }


    /**
     * 加载设备预览视图数据到内存，并解析组建view。
     *
     * @param device 设备
     * @return 预览view
     */
    public static DeviceView loadPreviewView(Device device) {
        if (device == null) return null;

        DeviceView deviceView = getView(device.getId());

        // Same caching as loadMainView: an existing preview root is reused and only the container
        // is rebuilt.
        if (deviceView != null) {
            if (deviceView.getPreviewRoot() != null) {
                // 默认使用新解析view对象
                deviceView.setPreviewContainer(new XmlContainer(device, deviceView.getPreviewRoot(), false));

                return deviceView;
            }

        } else {
            deviceView = new DeviceView();
            registerView(device.getId(), deviceView);
        }

        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        InputStream is = null;

        try {
            DocumentBuilder builder = factory.newDocumentBuilder();

            // Virtual devices read "<id>/config.xml" from assets; real devices read config.xml
            // from their SD card folder.
            if (device.isVirtual()) {
                is = Global.context.getResources().getAssets().open(device.getId() + "/config.xml");
            } else {
                is = FileUtil.readSdcardFile(device.getFolderName(), "config.xml");
            }

            if (is == null) {
                Log.e(TAG, "Device config xml load fail." + device);
                deviceView.setPreviewContainer(null);
                return deviceView;
            }

            // 记录view类型，为后面判断获取view设置类型
            if (device.isVirtual()) {
                deviceView.setIsHTML5(device.isH5());
            } else {
                if (FileUtil.sdcardFileExist(device.getFolderName(), "design.xml")) {
                    deviceView.setIsHTML5(false);
                } else {
                    deviceView.setIsHTML5(true);
                }
            }

            Document document = builder.parse(is);
            Element element = document.getDocumentElement();
            Node node = null;

            // Only a document whose root element is named "config" is searched; its first direct
            // child element named "root" becomes the preview root, and other children are skipped.
            if (element.getNodeName().equals("config")) {
                NodeList childNodes = element.getChildNodes();

                for (int i = 0; i < childNodes.getLength(); i++) {
                    node = childNodes.item(i);

                    if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals("root")) {
                        deviceView.setPreviewRoot(node);
                        deviceView.setPreviewContainer(new XmlContainer(device, node, false));
                        return deviceView;
                    }
                }

                // Reached when "config" has no "root" child; the view is returned without a
                // preview container.
                Log.e(TAG, "config 没有找到视图根标签");
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return deviceView;
    }

    /**
     * 获取Android系统状态栏高度
     *
     * @return 大小
     */
    public static int getStatusBarHeight() {
        // Stays 0 until initScreenParams has run; getScreenWidth and getScreenHeight do not set it
        // when the context is not an Activity.
        return statusBarHeight;
    }

    /**
     * Reads the resource id of the platform status_bar_height dimension by reflection and converts
     * it to pixels; any failure returns 0.
     */
    private static int readStatusBarHeight() {
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            return Global.context.getResources().getDimensionPixelSize(x);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 获取屏幕的宽度
     *
     * @return 宽度
     */
    public static int getScreenWidth() {
        // Computed lazily: with an Activity context all three screen values are measured,
        // otherwise only the width falls back to 720 and the height stays 0 until getScreenHeight
        // is called.
        if (screenWidth == 0) {
            if (Global.context instanceof Activity) {
                initScreenParams((Activity) Global.context);

            } else {
                screenWidth = 720;
            }
        }

        return screenWidth;
    }

    /**
     * 获取屏幕的高度
     *
     * @return 高度
     */
    public static int getScreenHeight() {
        // Same lazy rule as the width; without an Activity context the height defaults to 1280.
        if (screenHeight == 0) {
            if (Global.context instanceof Activity) {
                initScreenParams((Activity) Global.context);

            } else {
                screenHeight = 1280;
            }
        }

        return screenHeight;
    }

    /**
     * @param activity 界面对象
     */
    public static void initScreenParams(Activity activity) {
        WindowManager wm = activity.getWindowManager();
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
        screenHeight = dm.heightPixels; // 屏幕高（像素，如：800p）
        statusBarHeight = readStatusBarHeight();

        Log.i(TAG, "init screen params");

        // A zero width means the metrics were not available yet, so all three values fall back
        // together to 720 x 1280 with a 46-pixel status bar, replacing whatever
        // readStatusBarHeight returned.
        if (screenWidth == 0) {
            screenWidth = 720;
            screenHeight = 1280;
            statusBarHeight = 46;
        }
    }

    /**
     * 清除所有设备视图数据缓存
     */
    public static void clearContainers() {
        // Keeps the map entries but drops both containers and both parsed roots, so the next
        // loadMainView or loadPreviewView reads and parses the XML file again.
        Iterator<String> it = viewMap.keySet().iterator();

        while (it.hasNext()) {
            DeviceView deviceView = viewMap.get(it.next());

            if (deviceView != null) {
                deviceView.setMainContainer(null);
                deviceView.setPreviewContainer(null);
                deviceView.setMainRoot(null);
                deviceView.setPreviewRoot(null);
            }
        }
    }

    /**
     * 判断有无虚拟按键
     *
     * @return 有无
     */
    public static boolean hasSmartBar() {
        // Tries a static Build.hasSmartBar() method by reflection first; if it is absent or fails,
        // the message is logged and a check on Build.DEVICE decides.
        try {
            // 新型号可用反射调用Build.hasSmartBar()
            Method method = Class.forName("android.os.Build").getMethod("hasSmartBar");
            Log.i(TAG, "Build.hasSmartBar() 反射成功");
            return (boolean) method.invoke(null);

        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }

        // 反射不成功就用这方法兼容，先使用MX2作为范本
        if (Build.DEVICE.equals("mx2")) {
            return true;

        } else if (Build.DEVICE.equals("mx") || Build.DEVICE.equals("m9")) {
            return false;
        }

        return false;
    }

    /**
     * 影藏虚拟按键，为了给触摸屏一个更大的操作范围
     *
     * @param view view
     */
    public static void hideNavigationBar(View view) {
        // Does nothing unless hasSmartBar() is true. setSystemUiVisibility and the hide-navigation
        // flag are looked up by reflection, and any failure is printed, not thrown.
        if (!hasSmartBar()) return;

        try {
            Method method = View.class.getMethod("setSystemUiVisibility", int.class);
            Field field = View.class.getField("SYSTEM_UI_FLAG_HIDE_NAVIGATION");

            // 读取失败时仍以null参数调用
            Object flag = null;
            try {
                flag = field.get(0);

            } catch (Exception e) {
            }

            method.invoke(view, flag);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 应用状态更新到视图
     */
    public static boolean applyStatusUpdate(Device device, JSONObject allDvids) throws JSONException {
        // Expects the payload under the key "as"; getJSONObject throws JSONException if it is
        // missing or is not an object.
        if (device == null) return false;

        // 深拷贝要处理的数据，因为该allDvids调用该函数方法要用
        JSONObject tempObj = new JSONObject(allDvids.toString());
        JSONObject alldvids = tempObj.getJSONObject("as");

        // 红外空调小便携需要获取当前的配码数据
        sendIrKtbAids(device, alldvids);

        DeviceView deviceView = getView(device.getId());
        if (deviceView == null) {
            return false;
        }

        // All values are first written with setValue to both containers, and only then applied one
        // key at a time with updateDvidValue below.
        setDvidValues(deviceView, alldvids);

        boolean isNeedQueryStatus = false;

        int i = 0;

        for (Iterator<?> it = alldvids.keys(); it.hasNext(); i++) {
            // false for the first key and true for every key after it, counting in the map's
            // iteration order.
            if (i > 0) isNeedQueryStatus = true;

            String dvid = (String) it.next();
            String dvidValue = alldvids.getString(dvid);
            updateDvidValue(deviceView.getMainContainer(), dvid, dvidValue, isNeedQueryStatus);
            updateDvidValue(deviceView.getPreviewContainer(), dvid, dvidValue, isNeedQueryStatus);
        }

        return true;
    }

    /**
     * 同步最新的状态值到设备状态缓存
     *
     * @param device 设备
     * @param status 状态
     */
    public static void updateContainerStatus(Device device, JSONObject status) {
        // Both containers are handled independently: a JSONException in one is logged and does not
        // stop the other.
        if (device == null) return;

        DeviceView deviceView = getView(device.getId());
        if (deviceView == null) {
            return;
        }

        XmlContainer mainContainer = deviceView.getMainContainer();
        XmlContainer previewContainer = deviceView.getPreviewContainer();

        if (mainContainer != null) {
            Device d = mainContainer.getDevice();
            if (d != null) {
                try {
                    // Uses updateStatus on the container's Device, where setContainerStatus below
                    // calls setStatus instead.
                    d.updateStatus(status);

                } catch (JSONException e) {
                    Log.e(TAG, "updateContainerDeviceStatus main error:" + e.getMessage());
                }
            }
        }

        if (previewContainer != null) {
            Device d = previewContainer.getDevice();
            if (d != null) {
                try {
                    d.updateStatus(status);

                } catch (JSONException e) {
                    Log.e(TAG, "updateContainerDeviceStatus preview error:" + e.getMessage());
                }
            }
        }
    }

    /**
     * 同步最新的状态值到设备状态缓存
     *
     * @param device 设备
     * @param status 状态
     */
    public static void setContainerStatus(Device device, JSONObject status) {
        // Same flow as updateContainerStatus, but passes the status to Device.setStatus on each
        // container's device.
        if (device == null) return;

        DeviceView deviceView = getView(device.getId());
        if (deviceView == null) {
            return;
        }

        XmlContainer mainContainer = deviceView.getMainContainer();
        XmlContainer previewContainer = deviceView.getPreviewContainer();

        if (mainContainer != null) {
            Device d = mainContainer.getDevice();
            if (d != null) {
                try {
                    d.setStatus(status);

                } catch (JSONException e) {
                    Log.e(TAG, "setContainerDeviceStatus main error:" + e.getMessage());
                }
            }
        }

        if (previewContainer != null) {
            Device d = previewContainer.getDevice();
            if (d != null) {
                try {
                    d.setStatus(status);

                } catch (JSONException e) {
                    Log.e(TAG, "setContainerDeviceStatus preview error:" + e.getMessage());
                }
            }
        }
    }

    /**
     * 操作失败时，还原视图中的状态值
     */
    public static void refreshDvids(String deviceId, String[] dvids) {
        // Calls refresh on each listed dvid in the main container and then in the preview
        // container; ids missing from a container are skipped, and a null array does nothing.
        DeviceView deviceView = getView(deviceId);

        if (deviceView == null) {
            return;
        }

        XmlContainer mainContainer = deviceView.getMainContainer();
        if (mainContainer != null && dvids != null) {
            for (String dvid : dvids) {
                DvidInfo dvidInfo = ViewUtil.getDvid(mainContainer, dvid);

                if (dvidInfo == null) {
                    continue;
                }
                Log.e(TAG, "由于操作失败，设备的状态值还原.");
                dvidInfo.refresh();
            }
        }

        XmlContainer previewContainer = deviceView.getPreviewContainer();
        if (previewContainer != null && dvids != null) {
            for (String dvid : dvids) {
                DvidInfo dvidInfo = ViewUtil.getDvid(previewContainer, dvid);

                if (dvidInfo == null) {
                    continue;
                }
                Log.e(TAG, "由于操作失败，设备的状态值还原.");
                dvidInfo.refresh();
            }
        }
    }

    /**
     * 设置视图值
     */
    private static void setDvidValues(DeviceView deviceView, JSONObject alldvids) throws JSONException {
        // A dvid present in only one container is still set there; each container is looked up
        // separately.
        Iterator<?> it = alldvids.keys();
        while (it.hasNext()) {
            String dvid = (String) it.next();
            String dvidValue = alldvids.getString(dvid);

            DvidInfo dvidInfo = ViewUtil.getDvid(deviceView.getPreviewContainer(), dvid);
            if (dvidInfo != null) {
                dvidInfo.setValue(dvidValue);
            }

            // 设置主视图中可能有部分DVID不显示
            DvidInfo dvidInfoMain = ViewUtil.getDvid(deviceView.getMainContainer(), dvid);
            if (dvidInfoMain != null) {
                dvidInfoMain.setValue(dvidValue);
            }
        }
    }

    /**
     * 更新视图数值
     */
    private static void updateDvidValue(XmlContainer container, String dvid, String dvidValue, boolean isNeedQueryStatus) throws JSONException {

        // Skips silently when the container was never built or cleared, or when the dvid is not in
        // it.
        if (container == null || dvid == null || dvidValue == null) return;

        DvidInfo dvidInfo = ViewUtil.getDvid(container, dvid);
        if (dvidInfo == null) return;

        // The level is reset to "0" before the new value is applied.
        dvidInfo.setLevel("0");

        dvidInfo.updateValue(dvidValue);

        // 有属性变化表示操作成功了，直接关闭提示框
        ActionUtil.closeDialog();
    }

    /**
     * 转发红外空调配码数据.
     */
    private static void sendIrKtbAids(Device device, JSONObject alldvids) throws JSONException {
        // Only devices that ViewUtil.is16ASocketType accepts are checked; other devices send
        // nothing.
        if (device != null && alldvids != null) {
            // 只针对Socket设备
            if (ViewUtil.is16ASocketType(device)) {

                for (Iterator<?> it = alldvids.keys(); it.hasNext(); ) {
                    String dvid = (String) it.next();
                    // optString does not throw when a value is not a string, so one odd value does
                    // not stop the loop.
                    String dvidValue = alldvids.optString(dvid);
                    // 判断该业务流程的AID是否为红外空调小便携的配码数据等
                    if (dvid != null && dvidValue != null && (Constant.IR_KTB_AID.MATCH_STATUS.getAid().equals(dvid) || Constant.IR_KTB_AID.CODE_LIST.getAid().equals(dvid) || Constant.IR_KTB_AID.CODEID_REPORT.getAid().equals(dvid) || Constant.IR_KTB_AID.SEND_THIRD_MATCH_CODE.getAid().equals(dvid) || Constant.IR_KTB_AID.CURRENT_THIRD_ID.getAid().equals(dvid))) {
                        // Each key that equals one of the five IR_KTB_AID aids is sent as its own
                        // message, an object with "aid" and "value", so several matching keys
                        // produce several messages.
                        JSONObject obj = new JSONObject();
                        obj.put("aid", dvid);
                        obj.put("value", dvidValue);
                        BaseHandler.sendMsg(2063, obj);
                    }
                }
            }
        }
    }

    /**
     * 清除设备视图容器中的动作
     *
     * @param device 设备
     */
    public static void refreshContainers(Device device) {
        // Clears the pending actions of both containers but keeps the containers and their values.
        if (device == null) return;

        DeviceView dv = getView(device.getId());
        if (dv == null) {
            return;
        }

        if (dv.getPreviewContainer() != null) {
            dv.getPreviewContainer().clearActions();
        }

        if (dv.getMainContainer() != null) {
            dv.getMainContainer().clearActions();
        }
    }

    /**
     * 清除设备视图数据缓存
     *
     * @param device 设备索引（将清除设备视图数据缓存）
     */
    public static void removeContainers(Device device) {
        // Drops only the containers; the parsed roots stay cached, so the next load rebuilds the
        // containers without reading the XML files again.
        if (device == null) return;

        DeviceView dv = getView(device.getId());
        if (dv == null) return;

        dv.setPreviewContainer(null);
        dv.setMainContainer(null);
    }
}
