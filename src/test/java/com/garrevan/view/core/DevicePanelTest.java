package com.garrevan.view.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.view.domain.DeviceView;
import com.garrevan.view.widget.PageView;


import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The heater's design package (src/main/assets/WJL_008_D01) through DeviceViewManager. */
@RunWith(RobolectricTestRunner.class)
public class DevicePanelTest {
    private static final String TYPE = "WJL_008_D01";
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Global.context = activity;
    }

    private Device device(boolean virtual) {
        Device device = new Device();
        device.setId(virtual ? TYPE : "dev-7");
        device.setModelId("virm02");
        device.setFirm("WJL");
        device.setProduct("008");
        device.setModel("D01");
        device.setIsVirtual(virtual);
        return device;
    }

    private DeviceView show(Device device) {
        DeviceView deviceView = DeviceViewManager.loadMainView(device);
        activity.setContentView(deviceView.getMainView());
        deviceView.showMain();
        return deviceView;
    }

    private static String text(XmlContainer c, String name) {
        return ((TextView) c.findView(name).getView()).getText().toString();
    }

    @Test
    public void buildsAndShowsThePanelAndItsPage() {
        XmlContainer c = show(device(true)).getMainContainer();
        assertEquals("Heater", text(c, "title"));
        assertEquals("Off", text(c, "powerState"));

        c.findView("settingsButton").getView().performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PageView.class.getName(), next.getComponent().getClassName());
        Robolectric.buildActivity(PageView.class, next).setup();
        assertEquals("Boost", text(c, "modeBoost"));
    }

    @Test
    public void statusUpdatesTheBoundWidgets() throws Exception {
        Device device = device(true);
        XmlContainer c = show(device).getMainContainer();

        DeviceViewManager.applyStatusUpdate(device, new JSONObject("{\"as\":{\"1\":\"1\",\"4\":\"22\"}}"));

        assertEquals("On", text(c, "powerState"));
        assertEquals("22", text(c, "targetTemp"));
    }
}
