/*
 * Keeps a shared registry of DeviceType entries, looked up by type string, and uses their flags
 * (load finished, detail checked, loading) to decide whether DeviceLoadUtil should download a
 * type's resources or check its files. Entries are created by addDeviceType or checkDevice. Later
 * passes run through checkDevice, checkAllDevice, reCheckDevice or reCheckDeviceTypes, and each
 * pass reads the flags before acting on them. reCheckDeviceTypes first resets the flags from local
 * files and then calls checkAllDevice. The list object itself is the lock for scans, adds and
 * clears.
 */
package com.garrevan.lib.service;

import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.DeviceType;
import com.garrevan.lib.util.DeviceLoadUtil;
import com.garrevan.lib.util.FileUtil;
import com.garrevan.lib.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * DeviceType管理
 */
public class DeviceTypeManager {
    private static final String TAG = DeviceTypeManager.class.getSimpleName();
    
    /**
     * 设备类型列表
     */
    private List<DeviceType> deviceTypeList = null;
    /**
     * The list is created here and not reassigned in this class, so it can serve as the lock
     * object in every synchronized block.
     */
    private DeviceTypeManager() {
        deviceTypeList = new ArrayList<DeviceType>();
    }
    
    /**
     * The instance is created when instance() first touches this holder class, and JVM class
     * initialization runs that creation once.
     */
    private static class SingleDeviceTypeManager {
        private static DeviceTypeManager manager = new DeviceTypeManager();
    }
    
    public static DeviceTypeManager instance() {
        return SingleDeviceTypeManager.manager;
    }
    
    /**
     * 实际取得设备类型
     * @param type
     * @return
     */
    public DeviceType get(String type) {
        // A null or empty type returns null without scanning.
        if (type != null && type.length() != 0) {
            synchronized (deviceTypeList) {
                for (DeviceType deviceType : deviceTypeList) {
                    // Entries with a null type are skipped so equals is never called on null.
                    if (deviceType.getType() == null) {
                        continue;
                    }
                    // The first match wins, so if the same type was added twice, the earlier entry
                    // is returned.
                    if (deviceType.getType().equals(type)) {
                        return deviceType;
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * This returns the list the manager itself changes, not a copy.
     */
    public List<DeviceType> getDeviceTypeList() {
        return deviceTypeList;
    }
    
    public void add(DeviceType deviceType) {
        synchronized (deviceTypeList) {
            deviceTypeList.add(deviceType);
        }
    }
    
    /**
     * 添加设备类型，已存在时仅更新版本号，不启动加载
     * @param device
     */
    public void addDeviceType(Device device) {
        DeviceType deviceType = get(device.getType());
        if (deviceType == null) {
            // If localCheck passes, the entry is built with (true, false, false); otherwise it is
            // built with (false, false, true).
            if (DeviceLoadUtil.localCheck(device.getType(), device.getVersion())) {
                deviceType = new DeviceType(device.getType(), device.getVersion(), true, false, false);
            } else {
                deviceType = new DeviceType(device.getType(), device.getVersion(), false, false, true);
            }
            add(deviceType);
        }
        // This runs for both new and existing entries, so an existing entry only gets its version
        // replaced and no load is started.
        deviceType.setVersion(device.getVersion());
    }
    
    public void checkDevice(Device device) {
        DeviceType deviceType = get(device.getType());
        if (deviceType != null) {
            deviceType.setVersion(device.getVersion());
            // 已经下载好的设备
            if (deviceType.isLoadFinish()) {
                // A finished entry gets its per-file check once; the flag stops later calls from
                // repeating it.
                if (!deviceType.isCheckDetail()) {
                    // 开机检测每个设备文件
                    new DeviceLoadUtil(deviceType).checkDetail();
                    deviceType.setCheckDetail(true);
                }
            } else {
                // 判断是否在下载中
                if (!deviceType.isLoading()) {
                    new DeviceLoadUtil(deviceType).load();
                    deviceType.setLoading(true);
                }
            }
        } else {
            // 新设备或者没被加载的设备
            DeviceType newType = new DeviceType(device.getType(), device.getVersion(), false, false, true);
            DeviceLoadUtil loadUtil = new DeviceLoadUtil(newType);
            boolean check = loadUtil.check();
            if (check) {
                // 已经下载好的设备
                // 提取资源信息，如翻译
                I18nManager.loadResource(newType);
                // 设备的配置文件
                ConfigManager.loadConfig(newType);
                loadUtil.checkDetail();
                newType.setLoadFinish();
            } else {
                newType.setLoading(true);
            }
            // The entry is registered only after its state is set, so get never returns it
            // half-initialized.
            add(newType);
        }
    }
    
    /**
     * 判断设备的安装和下载情况
     */
    public void checkAllDevice() {
        // This collects finished entries whose zip file exists, so they can be checked together
        // after the lock is released.
        ArrayList<DeviceType> models = new ArrayList<DeviceType>();
        synchronized (deviceTypeList) {
            for (DeviceType deviceType : deviceTypeList) {
                // 已经下载好的设备
                if (deviceType.isLoadFinish()) { 
                    if (!deviceType.isCheckDetail()) {
                        // If the zip file is missing, the type is downloaded again.
                        if (!FileUtil.sdcardFileExist("", deviceType.getZipFileName())) {
                            Log.e(TAG, "设备的配置压缩包不存在，直接下载！" + deviceType.getZipFileName());
                            new DeviceLoadUtil(deviceType).load();
                        } else {
                            models.add(deviceType);
                        }
                        // The flag is set in both branches, so an entry is not examined again by
                        // later passes.
                        deviceType.setCheckDetail(true);
                    }
                } else {
                    // 判断是否在下载中
                    if (!deviceType.isLoading()) {
                        new DeviceLoadUtil(deviceType).load();
                        deviceType.setLoading(true);
                    }
                }
            }
        }
        
        // 开机检测每个设备文件
        new DeviceLoadUtil().checkAllDetail(models);
    }
    
    /**
     * 重新检测设备
     */
    public void reCheckDeviceTypes() {
        synchronized (deviceTypeList) {
            for (DeviceType deviceType : deviceTypeList) {
                // Entries that are downloading keep their state. The others are reset by
                // DeviceType.localCheck when the local files pass, and by clearStatus when they do
                // not.
                if (!deviceType.isLoading()) {
                    if (DeviceLoadUtil.localCheck(deviceType.getType(), deviceType.getVersion())) {
                        deviceType.localCheck();
                    } else {
                        deviceType.clearStatus();
                    }
                }
            }
        }
        // This runs after the lock is released and acts on the flags that were just reset.
        checkAllDevice();
    }
    
    /**
     * 重新检测某一种类型的设备
     */
    public void reCheckDevice(DeviceType deviceType) {
        // 已经下载好的设备
        if (deviceType.isLoadFinish()) { 
            // This follows checkDevice's branch for a known entry, but it neither updates the
            // version nor takes the list lock.
            if (!deviceType.isCheckDetail()) {
                // 开机检测每个设备文件
                new DeviceLoadUtil(deviceType).checkDetail();
                deviceType.setCheckDetail(true);
            }
        } else {
            // 判断是否在下载中
            if (!deviceType.isLoading()) {
                new DeviceLoadUtil(deviceType).load();
                deviceType.setLoading(true);
            }
        }
    }
    
    /**
     * 设备资源是否已下载完成
     * @param device
     * @return
     */
    public boolean isLoadFinished(Device device) {
        // The result is false for a null device or an unregistered type.
        boolean isLoading = false;
        if (device != null) {
            DeviceType deviceType = get(device.getType());
            if (deviceType != null) {
                isLoading = deviceType.isLoadFinish();
            }
        }
        return isLoading;
    }
    
    /**
     * 设备资源是否正在下载中
     * @param device
     * @return
     */
    public boolean isLoading(Device device) {
        boolean isLoading = false;
        if (device != null) {
            DeviceType deviceType = get(device.getType());
            if (deviceType != null) {
                isLoading = deviceType.isLoading();
            }
        }
        return isLoading;
    }
    
    public void setLoading(String type, boolean isLoading) {
        // This does nothing if the type is not registered.
        DeviceType deviceType = get(type);
        if (deviceType != null) {
            deviceType.setLoading(isLoading);
        }
    }
    
    /**
     * 获取设备资源下载进度
     * @param device
     * @return
     */
    public int getPercent(Device device) {
        // The percentage stays 0 for a null device or an unregistered type.
        int percent = 0;
        if (device != null) {
            DeviceType deviceType = get(device.getType());
            if (deviceType != null) {
                percent = deviceType.getPercent();
            }
        }
        return percent;
    }
    
    /**
     * 清空所有DeviceType
     */
    public void clear() {
        synchronized (deviceTypeList) {
            deviceTypeList.clear();
        }
    }
}
