package com.garrevan.lib;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.User;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.lib.service.CloudServiceClient;
import com.garrevan.lib.service.UserSession;
import com.garrevan.process.BroadcastThread;
import com.garrevan.process.CloudService;
import com.garrevan.process.ConnectionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.StubCloud;

/**
 * The app's side against the stand-in cloud, set up the way CloudWindowApp.onCreate does it: the
 * server-info row points at the stand-in on loopback, Server takes its addresses from that row,
 * and the cloud client binds CloudService (in process here). The app's BaseHandler messages are
 * collected; one handler only, since the channel sends the same Message to every handler.
 */
public class AppCloud {
    public final StubCloud cloud;
    public final List<Message> messages = new CopyOnWriteArrayList<>();
    private final ServiceController<CloudService> service;
    private final BaseHandler handler;

    public AppCloud(File dataDir) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Global.context = app;
        Field db = DBUtil.class.getDeclaredField("instance"); // one DBUtil per app process
        db.setAccessible(true);
        db.set(null, null);
        Global.user = new User(); // a fresh session, as CloudWindowApp starts one
        UserSession.currentUser = Global.user;
        AppConfig.APP_ID = "8";
        AppConfig.PLATFORM_ID = 1;
        AppConfig.CATALOG_ID = "1";
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        new CloudWindowApp().initPaths();
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FileUtil.initSdcard(); // the app's folders, as its start makes them
        cloud = StubCloud.start(dataDir);
        DBUtil.instance().addServerInfo(cloud.httpRoot(), "127.0.0.1:" + cloud.tcpPort);
        Server.openApiHttpServer = cloud.httpRoot() + "/open"; // set by nothing in the app
        BroadcastThread.broadcastAddress = "127.0.0.1"; // the LAN search stays on this machine
        Server.httpServer = DBUtil.instance().getServerInfo().get("API_ADDR");
        Server.httpServer_V20 = Server.httpServer + "/v2.0";

        service = Robolectric.buildService(CloudService.class).create().startCommand(0, 1);
        // Both processes share BaseHandler's handler list here: the service's handler takes only
        // what the cloud channel sends it (10000 to 10019), as in its own process; the app's own
        // 10037, 10041 and 10042 (a device's messages changed) stay with the app's screens.
        Field f = CloudService.class.getDeclaredField("handler");
        f.setAccessible(true);
        BaseHandler serviceHandler = (BaseHandler) f.get(service.get());
        serviceHandler.removeSelf(serviceHandler);
        handler = new BaseHandler(msg -> {
            if (msg.what >= 10000 && msg.what < 10020) serviceHandler.dispatchMessage(msg);
            else messages.add(Message.obtain(msg));
            return true;
        });
        handler.clear(); // handlers other tests left in the shared list
        handler.addSelf(handler);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CloudService.class),
                service.get().onBind(new Intent(app, CloudService.class)));
        CloudWindowApp.cloudService = new CloudServiceClient(app);
        CloudWindowApp.cloudService.bindCloudService();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs the user in through the cloud client as the login page does; back once connected. */
    public void logIn(String account, String password) throws Exception {
        UserSession.setLoginName(account);
        UserSession.currentUser.setPassword(Util.md5(password, 32));
        CloudWindowApp.cloudService.login(UserSession.currentUser, 10001);
        await(1007);
    }

    public void stop() throws InterruptedException {
        handler.clear();
        service.destroy();
        ConnectionManager.getInstance().join(5000);
        cloud.stop();
    }

    /** The last message with this what, once it came. */
    public Message await(int what) throws Exception {
        await(() -> find(what) != null);
        return find(what);
    }

    private Message find(int what) {
        Message found = null;
        for (Message m : messages) {
            if (m.what == what) found = m;
        }
        return found;
    }

    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            shadowOf(Looper.getMainLooper()).idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }
}
