package com.garrevan.view.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.garrevan.base.define.Constant;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.view.custom.CircleControlBarWithScale;
import com.garrevan.view.custom.ProgressBar;
import com.garrevan.view.custom.Seekbar;
import com.garrevan.view.custom.SplashImage;
import com.garrevan.view.domain.DeviceView;
import com.garrevan.view.util.DeviceLoadUtil;
import com.garrevan.view.widget.PageView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The heater's design package (src/main/assets/WJL_008_D01) through DeviceViewManager. */
@RunWith(RobolectricTestRunner.class)
public class DevicePanelTest {
    private static final String TYPE = "WJL_008_D01";
    /** A package of the widgets that the heater leaves out, as a bound device downloads it. */
    private static final String WIDGETS = "<root designWidth=\"720\" designHeight=\"1234\">"
            + "<relation><dvid id=\"3\"><progressChange target=\"bar\" max=\"80\" showPointer=\"false\"/>"
            + "<textCompoundChange target=\"label\" leftImg=\"dot.png\"/><change target=\"seek\" max=\"200\"/></dvid></relation>"
            + "<progress name=\"bar\" x=\"360\" y=\"60\" w=\"600\" h=\"60\" min=\"0\" max=\"100\" value=\"0\"/>"
            + "<text name=\"label\" x=\"360\" y=\"160\" w=\"300\" h=\"50\" text=\"Level\"/>"
            + "<seekbar name=\"seek\" x=\"360\" y=\"260\" w=\"600\" h=\"80\" min=\"0\" max=\"100\" value=\"0\"/>"
            + "<splashImage name=\"splash\" x=\"360\" y=\"380\" w=\"600\" h=\"100\" pointerHeight=\"30\" speed=\"10\"/>"
            + "<circularBar name=\"dial\" x=\"360\" y=\"640\" w=\"300\" h=\"300\" value=\"0\" opera=\"true\"><listener type=\"up\"/></circularBar>"
            + "<web name=\"site\" x=\"360\" y=\"900\" w=\"600\" h=\"200\" url=\"https://menu.example/list\"/>"
            + "<number name=\"freezer\" x=\"120\" y=\"1000\" w=\"100\" h=\"150\" min=\"-5\" max=\"5\" value=\"-2.5\"/>"
            + "<circleControlBarWithScale name=\"ring\" x=\"600\" y=\"1000\" w=\"200\" h=\"200\" min=\"0\" max=\"100\""
            + " value=\"100\" onColor=\"#ff0000,#00ff00,#0000ff\"/>"
            + "<button name=\"more\" x=\"360\" y=\"1100\" w=\"200\" h=\"80\" text=\"More\">"
            + "<listener type=\"click\"><page name=\"extra\"/></listener></button>"
            + "<page name=\"extra\"><text name=\"note\" x=\"100\" y=\"40\" h=\"40\" text=\"Note\"/></page></root>";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        Global.context = activity;
        Constant.SOFT_PATH = tmp.getRoot().getPath();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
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

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void theWidgetsTakeTheirSettings() throws Exception {
        File images = tmp.newFolder("TST_001_W01", "images");
        Files.write(new File(images.getParentFile(), "design.xml").toPath(), WIDGETS.getBytes("UTF-8"));
        Files.copy(Paths.get("src/main/assets", TYPE, "images/power_on.png"), new File(images, "dot.png").toPath());
        Device device = device(false);
        device.setId("dev-widgets");
        device.setFirm("TST");
        device.setProduct("001");
        device.setModel("W01");
        XmlContainer c = show(device).getMainContainer();

        // A change action of each kind runs in full when the status comes.
        DeviceViewManager.applyStatusUpdate(device, new JSONObject("{\"as\":{\"3\":\"50\"}}"));
        ProgressBar bar = (ProgressBar) c.findView("bar").getView();
        assertEquals(80, bar.getMax());
        assertEquals(false, field(bar, ProgressBar.class, "showPointer"));
        assertNotNull(((TextView) c.findView("label").getView()).getCompoundDrawables()[0]);

        // A raised maximum can be reached by dragging to the end.
        shadowOf(Looper.getMainLooper()).idle(); // laid out
        Seekbar seek = (Seekbar) c.findView("seek").getView();
        touch(seek, MotionEvent.ACTION_DOWN, 1, 10);
        touch(seek, MotionEvent.ACTION_UP, seek.getWidth(), 10);
        assertEquals(200, seek.getProgress());

        // The speed is the sweep's speed, not the pointer's height.
        SplashImage splash = (SplashImage) c.findView("splash").getView();
        assertEquals((int) c.scaleSize("30"), splash.getPointerHeight(), 0);
        assertEquals((int) c.scaleSize("10"), (float) field(splash, SplashImage.class, "speed"), 0);

        // A dial with no maximum given can be turned.
        View dial = c.findView("dial").getView();
        touch(dial, MotionEvent.ACTION_DOWN, dial.getWidth() / 2f, 1);
        touch(dial, MotionEvent.ACTION_UP, dial.getWidth() / 2f, 1);

        // A link to another site opens in the browser, away from the page's script bridge.
        WebView web = (WebView) c.findView("site").getView();
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity).getNextStartedActivity().getAction());
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://menu.example/item"));

        // A negative or fractional value is picked as setValue picks it, and shown without a padding zero.
        NumberPicker freezer = (NumberPicker) c.findView("freezer").getView();
        assertEquals("-2", freezer.getDisplayedValues()[freezer.getValue()]);

        // With three colours the second half of the ring fades on from green, where the first half ended.
        View ring = c.findView("ring").getView();
        ring.draw(new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888)));
        List<?> green = (List<?>) field(ring, CircleControlBarWithScale.class, "greenArray");
        assertEquals(255, green.get(green.size() / 2));

        // A page's widget with a position and no width stays where it is put.
        c.findView("more").getView().performClick();
        Robolectric.buildActivity(PageView.class, shadowOf(activity).getNextStartedActivity()).setup();
        View note = c.findView("note").getView();
        assertTrue(note.getX() >= 0 && note.getX() < 720);
    }

    @Test
    public void aDamagedPackageLeavesTheInstalledOneInPlace() throws Exception {
        File design = new File(tmp.newFolder("TST_001_W01"), "design.xml");
        Files.write(design.toPath(), "<root/>".getBytes());
        File zip = new File(tmp.getRoot(), "TST_001_W01_2.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("design.xml"));
            out.write(WIDGETS.getBytes("UTF-8"));
            out.putNextEntry(new ZipEntry("config.xml"));
            out.write("<config/>".getBytes());
        }
        try (RandomAccessFile file = new RandomAccessFile(zip, "rw")) { // garbles design.xml's data
            file.seek(60);
            file.write(new byte[40]);
        }

        assertFalse(DeviceLoadUtil.localCheck(zip.getName(), "TST_001_W01", "test01"));
        assertEquals("<root/>", new String(Files.readAllBytes(design.toPath())));
    }
}
