package com.garrevan.lib.service;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.view.core.DeviceTypeManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

/** A device's strings come from its package's file of the current language, else the Chinese one. */
@RunWith(RobolectricTestRunner.class)
public class I18nManagerTest {
    @Rule public TemporaryFolder sdcard = new TemporaryFolder();

    @Test
    @Config(qualifiers = "en-rUS")
    public void servesTheStringsOfTheCurrentLanguage() throws Exception {
        Global.context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Constant.SOFT_PATH = sdcard.getRoot().getPath();
        File res = new File(sdcard.getRoot(), "WJL_008_D01/resources"); // the unpacked package
        res.mkdirs();
        Files.write(new File(res, "en_US.properties").toPath(), "title=Heater\n".getBytes(UTF_8));
        Files.write(new File(res, "zh_CN.properties").toPath(), "title=取暖器\n".getBytes(UTF_8));
        Device device = new Device();
        device.setId("dev-7");
        device.setModelId("virm02");
        device.setFirm("WJL");
        device.setProduct("008");
        device.setModel("D01");
        DeviceManager.getInstance().addPendingDevice(device);
        DeviceTypeManager.getInstance().addDeviceType(device);

        I18nManager.loadResource();
        assertEquals("Heater", I18nManager.getString("dev-7", "@title"));

        RuntimeEnvironment.setQualifiers("fr-rFR"); // no French file: the Chinese strings
        I18nManager.loadResource();
        assertEquals("取暖器", I18nManager.getString("dev-7", "@title"));
    }
}
