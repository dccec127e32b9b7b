package com.garrevan.lib.request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.StubCloud;

/** Messages that waited while the user was away are fetched after login and go to the message receiver. */
@RunWith(RobolectricTestRunner.class)
public class OfflineMessagesTest {
    private static final String PHONE = "13900000004";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private List<Intent> received() {
        List<Intent> list = new ArrayList<>();
        // A copy: the app broadcasts from its network threads while the test reads.
        for (Intent i : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
            if (i.getComponent() != null && AppConfig.MSG_RECEIVER_NAME.equals(i.getComponent().getClassName())) list.add(i);
        }
        return list;
    }

    @Test
    public void waitingMessagesAreFetchedAtLogin() throws Exception {
        StubCloud.User account = app.cloud.addUser(PHONE, Util.md5("pw", 32));
        for (String cmd : new String[] {"message", "fault", "post"}) {
            JsonObject m = new JsonObject();
            m.addProperty("cmd", cmd);
            m.addProperty("from", "dev1");
            app.cloud.push(account, m);                        // not connected: kept for later
        }
        app.logIn(PHONE, "pw");
        AppCloud.await(() -> received().size() == 2);
        assertEquals("msgOfficial", received().get(0).getAction());
        assertEquals("msgFault", received().get(1).getAction()); // "post" is not a message
        Intent fault = received().get(1);
        assertEquals("dev1", new JSONObject(fault.getStringExtra("msgDetailInfo")).getString("from"));
        assertEquals(account.uid, fault.getStringExtra("userId"));
        assertEquals(true, fault.getBooleanExtra("isOfflineMsg", false));
        assertEquals(0, account.offlineMessages.size());
    }
}
