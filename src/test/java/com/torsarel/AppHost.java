package com.torsarel;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.garrevan.base.define.Server;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.domain.User;
import com.garrevan.process.BroadcastThread;
import com.garrevan.process.AppState;
import com.garrevan.process.CloudService;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.process.ConnectionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.w3c.dom.Element;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Properties;
import java.util.concurrent.Callable;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.StubCloud;

/**
 * The app as the start command and the screen tests run it (with @Config(application =
 * Application.class)): the stand-in cloud on loopback, its addresses in the server-info rows, the
 * manifest's Application created on top of Robolectric's plain one, the cloud channel's service
 * bound in this process.
 */
public final class AppHost {
    public final StubCloud cloud;
    public final Application app;
    private ServiceController<CloudService> service;

    public AppHost() throws Exception {
        cloud = StubCloud.start(cloudData());
        app = createApplication();
    }

    /** A copy of the stand-in cloud's data (stubs/cloud-data: its error texts, the manual page). */
    private static File cloudData() throws Exception {
        File dir = Files.createTempDirectory("cloud").toFile();
        Path from = Paths.get("stubs/cloud-data");
        try (Stream<Path> files = Files.walk(from)) {
            for (Path f : (Iterable<Path>) files::iterator) {
                Path to = dir.toPath().resolve(from.relativize(f).toString());
                if (Files.isDirectory(f)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(f, to);
                }
            }
        }
        return dir;
    }

    /**
     * Robolectric first makes a plain Application so that the server-info rows can be written
     * before the manifest's Application exists; that one is then created on the same package
     * context, put in the plain one's place and started.
     */
    private Application createApplication() throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        // A fresh start: nothing left from an earlier test in this JVM (screens, session, channel).
        new BaseHandler().clear();
        AppState.user = new User();
        AppState.thirdUser = null;
        AppState.isLogined = false;
        Global.user = new User();
        Global.thirdUser = new User();
        Global.isConnected = false;
        ConnectionManager.reset();
        CloudWindowApp.sdkReady = false; // a cold start
        // Frames come as time passes (an endless animation, like the guide's, then runs in time
        // rather than all at once).
        ShadowChoreographer.setPaused(true);
        // The phone's media player: every sound plays, for a minute (the guide's music).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Global.context = host;
        setStatic(DBUtil.class, "instance", null); // one DBUtil per app process
        DBUtil.instance().addServerInfo(cloud.httpRoot(), "127.0.0.1:" + cloud.tcpPort);
        Server.openApiHttpServer = cloud.httpRoot() + "/open"; // set by nothing in the app
        BroadcastThread.broadcastAddress = "127.0.0.1"; // the LAN search stays on this machine
        setStatic(DBUtil.class, "instance", null); // the app opens its own

        String name = manifestApplication();
        if (name.isEmpty()) {
            return host;
        }
        Application created = (Application) Class.forName(name).getDeclaredConstructor().newInstance();
        Method attach = Application.class.getDeclaredMethod("attach", Context.class);
        attach.setAccessible(true);
        attach.invoke(created, host.getBaseContext());
        set(get(created, Application.class, "mLoadedApk"), "mApplication", created);
        set(RuntimeEnvironment.getActivityThread(), "mInitialApplication", created);
        RuntimeEnvironment.application = created;
        // The cloud channel's service (its own process on a phone) runs here; its binder answers
        // the bindService of the app's CloudServiceClient.
        Global.context = created;
        // A phone's shared storage is there, and the user granted what the app asks for at its
        // start (MainActivity).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Environment.getExternalStorageDirectory().mkdirs();
        shadowOf(created).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE);
        Intent bind = new Intent(created, CloudService.class);
        service = Robolectric.buildService(CloudService.class, bind).create().startCommand(0, 1);
        IBinder binder = service.get().onBind(bind);
        shadowOf(created).setComponentNameAndServiceForBindService(bind.getComponent(), binder);
        separateServiceProcess(service.get());
        created.onCreate();
        return created;
    }

    /**
     * On a phone the service has a process, and so a handler list, of its own: its handler hears
     * the channel's messages, not the screens'. Here one list serves both, so the service's
     * handler is put behind a gate that passes only the service's own results (10000 to 10005,
     * the ones it hands its clients); the rest the screens hear directly. Without it, every
     * message the client hands back to the screens would go round to the service and back.
     */
    private static void separateServiceProcess(CloudService cloudService) throws Exception {
        final BaseHandler serviceHandler = (BaseHandler) get(cloudService, CloudService.class, "handler");
        serviceHandler.removeSelf(serviceHandler);
        BaseHandler gate = new BaseHandler() {
            @Override
            public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
                return msg.what < 10000 || msg.what > 10005
                        || serviceHandler.sendMessageAtTime(Message.obtain(msg), uptimeMillis);
            }
        };
        gate.addSelf(gate);
    }

    public void stop() throws Exception {
        if (service != null) {
            service.destroy();
            ConnectionManager.getInstance().join(5000);
        }
        cloud.stop();
        new BaseHandler().clear();
    }

    /** Opens a screen (created, started, resumed, drawn, its window focused, as a phone shows it). */
    @SuppressWarnings("unchecked")
    public static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> type =
                (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the first frame attaches the window
        return screen.windowFocusChanged(true).get();
    }

    /** Runs the main thread for about ms milliseconds of real and scheduled time. */
    public static void idle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    /** Runs the main thread until the condition holds (at most 15 s). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** android:name of the manifest's application (Robolectric's build config names the file). */
    private static String manifestApplication() throws Exception {
        Properties config = new Properties();
        try (InputStream in = AppHost.class.getResourceAsStream("/com/android/tools/test_config.properties")) {
            config.load(in);
        }
        Element application = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new File(config.getProperty("android_merged_manifest")))
                .getElementsByTagName("application").item(0);
        return application.getAttribute("android:name");
    }

    private static Object get(Object o, Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static void set(Object o, String name, Object value) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
