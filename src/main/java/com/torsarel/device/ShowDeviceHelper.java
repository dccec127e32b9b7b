package com.torsarel.device;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.FileUtil;

/**
 * Tells which screen opens a device: ShowDevice for a device whose panel is a web page (H5),
 * DeviceActivity for one whose panel is built from its design.xml. The rule is the one
 * DeviceViewManager uses when it loads the panel: a virtual device says so itself, any other is a
 * web page when its folder holds no design.xml.
 */
public class ShowDeviceHelper {

    private static ShowDeviceHelper instance;

    public static synchronized ShowDeviceHelper getInstance() {
        if (instance == null) {
            instance = new ShowDeviceHelper();
        }
        return instance;
    }

    public boolean isShowDevice(Device device) {
        if (device.isVirtual()) {
            return device.isH5();
        }
        return !FileUtil.sdcardFileExist(device.getFolderName(), "design.xml");
    }
}
