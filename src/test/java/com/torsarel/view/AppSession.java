package com.torsarel.view;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Server;
import com.garrevan.base.domain.User;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.service.CloudServiceClient;
import com.garrevan.lib.service.UserSession;
import com.garrevan.process.CloudService;
import com.garrevan.process.ConnectionManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StubCloud;

/**
 * The app with a user logged in against the stand-in cloud, set up as CloudWindowApp does it: the
 * server-info row points at the cloud on loopback, Server takes its addresses from that row, the
 * cloud client binds CloudService (in process here) and the user logs in over the channel.
 */
class AppSession {
    static final String PHONE = "13800000009";
    final StubCloud cloud;
    private final ServiceController<CloudService> service;
    private final BaseHandler relay;

    AppSession(File dataDir) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Global.context = app;
        Field db = DBUtil.class.getDeclaredField("instance"); // one DBUtil per app process
        db.setAccessible(true);
        db.set(null, null);
        AppConfig.APP_ID = "1";
        AppConfig.PLATFORM_ID = 1;
        AppConfig.CATALOG_ID = "1";
        cloud = StubCloud.start(dataDir);
        cloud.addUser(PHONE, Util.md5("secret1", 32));
        DBUtil.instance().addServerInfo(cloud.httpRoot(), "127.0.0.1:" + cloud.tcpPort);
        Server.httpServer = DBUtil.instance().getServerInfo().get("API_ADDR");
        Server.httpServer_V20 = Server.httpServer + "/v2.0";

        service = Robolectric.buildService(CloudService.class).create().startCommand(0, 1);
        // CloudService runs in its own process: of the messages in this one it takes only what it
        // would get there (its results and notices), else its answers would come back to it.
        Field field = CloudService.class.getDeclaredField("handler");
        field.setAccessible(true);
        BaseHandler serviceHandler = (BaseHandler) field.get(service.get());
        serviceHandler.removeSelf(serviceHandler);
        relay = new BaseHandler(msg -> {
            if (msg.what >= 10000 && msg.what <= 10005) serviceHandler.dispatchMessage(msg);
            return true;
        });
        relay.addSelf(relay);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CloudService.class),
                service.get().onBind(new Intent(app, CloudService.class)));
        CloudWindowApp.cloudService = new CloudServiceClient(app);
        CloudWindowApp.cloudService.bindCloudService();
        idle();
        User user = new User(PHONE, Util.md5("secret1", 32));
        UserSession.currentUser = user;
        Global.user = user;
        CloudWindowApp.cloudService.login(user, 10001);
        await(() -> Global.isConnected);
    }

    void stop() throws InterruptedException {
        relay.removeSelf(relay);
        service.destroy();
        ConnectionManager.getInstance().join(5000);
        cloud.stop();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            idle();
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(20);
        }
    }
}
