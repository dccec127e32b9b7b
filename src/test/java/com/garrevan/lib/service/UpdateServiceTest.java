package com.garrevan.lib.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.LatestVersionRequest;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.HttpHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.StubCloud;

/** An app update: the cloud offers a newer build, UpdateService downloads it and hands it over. */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private StubCloud cloud;
    private final List<Message> messages = new ArrayList<>();
    private final BaseHandler handler = new BaseHandler(msg -> messages.add(Message.obtain(msg)));

    @Before
    public void setUp() throws Exception {
        Global.context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        cloud = StubCloud.start(tmp.newFolder());
        Server.httpServer = cloud.httpRoot();
        Server.httpServer_V20 = cloud.httpRoot() + "/v2.0";
        handler.addSelf(handler);
    }

    @After
    public void tearDown() {
        handler.clear();
        cloud.stop();
    }

    private boolean received(int what) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Message m : messages) {
            if (m.what == what) return true;
        }
        return false;
    }

    @Test
    public void newerBuildIsFoundAndDownloaded() throws Exception {
        byte[] apk = new byte[50000];
        for (int i = 0; i < apk.length; i++) apk[i] = (byte) i;
        File dir = new File(cloud.dataDir, "files/app");
        dir.mkdirs();
        Files.write(new File(dir, "7-3.apk").toPath(), apk);

        HttpHelper.sendRequest(new LatestVersionRequest("7"));
        assertTrue(received(9000));
        assertEquals(3, Global.appVersion.getVersionCode());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateService.class);
        intent.putExtra("update_url", Global.appVersion.getDownloadUrl());
        Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1);

        long end = System.currentTimeMillis() + 10000;
        while (!received(1043) && System.currentTimeMillis() < end) Thread.sleep(50);
        String path = null;
        for (Message m : messages) {
            if (m.what == 1043) path = (String) m.obj;
        }
        assertArrayEquals(apk, Files.readAllBytes(new File(path).toPath()));
        // kept in the app's own storage, where no other app can replace it before the install
        assertEquals(RuntimeEnvironment.getApplication().getExternalFilesDir(null), new File(path).getParentFile());
    }
}
