package com.torsarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevan.base.data.DBUtil;
import com.garrevan.base.util.Global;
import com.garrevan.process.CloudService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import standin.StubCloud;

/**
 * The start command (README, "Start the app"); surefire leaves it out of the normal test run.
 * Starts the stand-in cloud on loopback, stores its addresses in the server-info rows that the
 * Application reads when it is created, creates the manifest's Application, opens the LAUNCHER
 * activity (or -Dactivity=class with -Dextras=key=value,...) and prints each screen the app goes
 * to within -Dwait seconds (default 5).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StubCloud cloud = StubCloud.start(Files.createTempDirectory("cloud").toFile());
        System.out.println("stand-in cloud: " + cloud.httpRoot() + ", channel 127.0.0.1:" + cloud.tcpPort);
        Application app = createApplication(cloud);
        System.out.println("application: " + app.getClass().getName() + ", server info "
                + DBUtil.instance().getServerInfo());
        String name = System.getProperty("activity");
        Intent intent;
        if (name == null || name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                System.out.println("no LAUNCHER activity in the manifest");
                return;
            }
        } else {
            intent = new Intent().setClassName(app, name);
            String extras = System.getProperty("extras", "");
            for (String pair : extras.split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[1].matches("-?\\d{1,9}")) {
                    intent.putExtra(kv[0], Integer.parseInt(kv[1])); // e.g. oper_type=2
                } else if (kv.length == 2) {
                    intent.putExtra(kv[0], kv[1]); // e.g. mobilePhone=13800000000
                }
            }
        }
        long waitMs = Long.parseLong(System.getProperty("wait", "5")) * 1000;
        Activity activity = open(intent);
        while (activity != null) {
            idle(waitMs);
            print(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = open(next);
        }
        cloud.stop();
    }

    /**
     * Robolectric first makes a plain Application (@Config below) so that the server-info rows
     * can be written before the manifest's Application exists; that one is then created on the
     * same package context, put in the plain one's place and started.
     */
    private static Application createApplication(StubCloud cloud) throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        Global.context = host;
        DBUtil.instance().addServerInfo(cloud.httpRoot(), "127.0.0.1:" + cloud.tcpPort);
        Field db = DBUtil.class.getDeclaredField("instance"); // the app opens its own
        db.setAccessible(true);
        db.set(null, null);

        String name = manifestApplication();
        if (name.isEmpty()) {
            return host;
        }
        Application app = (Application) Class.forName(name).getDeclaredConstructor().newInstance();
        Method attach = Application.class.getDeclaredMethod("attach", Context.class);
        attach.setAccessible(true);
        attach.invoke(app, host.getBaseContext());
        Object loadedApk = field(app, Application.class, "mLoadedApk");
        setField(loadedApk, "mApplication", app);
        setField(RuntimeEnvironment.getActivityThread(), "mInitialApplication", app);
        RuntimeEnvironment.application = app;
        // The cloud channel's service (its own process on a phone) runs here; its binder answers
        // the bindService of the app's CloudServiceClient.
        Global.context = app;
        Intent bind = new Intent(app, CloudService.class);
        IBinder binder = Robolectric.buildService(CloudService.class, bind).create().startCommand(0, 1).get().onBind(bind);
        shadowOf(app).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        app.onCreate();
        return app;
    }

    /** android:name of the manifest's application (Robolectric's build config names the file). */
    private static String manifestApplication() throws Exception {
        Properties config = new Properties();
        try (InputStream in = StartApp.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        Element application = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(config.getProperty("android_merged_manifest")))
                .getElementsByTagName("application").item(0);
        return application.getAttribute("android:name");
    }

    private static Object field(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void setField(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        System.out.println("\n== " + type.getSimpleName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void print(Activity activity) {
        if (activity.isFinishing()) {
            System.out.println("(finished)");
        }
        walk(activity.getWindow().getDecorView(), "  ");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                System.out.println("  dialog:");
                walk(d.getWindow().getDecorView(), "    ");
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("  toast: " + toast);
        }
    }

    private static void walk(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() > 0) {
            try {
                id = "#" + v.getResources().getResourceEntryName(v.getId()) + " ";
            } catch (RuntimeException e) {
                id = "";
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String kind = v instanceof EditText ? "input" : v.isClickable() ? "button" : "text";
            String hint = t.getHint() == null ? "" : " (hint: " + t.getHint() + ")";
            String off = v.isEnabled() ? "" : " [disabled]";
            System.out.println(indent + kind + " " + id + "\"" + t.getText() + "\"" + hint + off);
        } else if (v instanceof ImageView && !id.isEmpty()) {
            System.out.println(indent + "image " + id.trim() + (v.isClickable() ? " (tappable)" : ""));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                walk(g.getChildAt(i), indent);
            }
        }
    }
}
