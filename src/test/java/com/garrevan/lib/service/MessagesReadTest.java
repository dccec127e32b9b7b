package com.garrevan.lib.service;

import static org.junit.Assert.assertEquals;
import android.content.Intent;
import android.widget.ListView;

import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;
import com.google.gson.JsonObject;
import com.torsarel.R;
import com.torsarel.view.MsgDetailActivity;
import com.torsarel.view.MsgListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.StubCloud;

/** A message that waited while the user was away is fetched at login, kept unread, and read once opened. */
@RunWith(RobolectricTestRunner.class)
public class MessagesReadTest {
    private static final String PHONE = "13900000006";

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

    @Test
    public void messageIsFetchedAndMarkedRead() throws Exception {
        StubCloud.User account = app.cloud.addUser(PHONE, Util.md5("pw", 32));
        JsonObject m = new JsonObject();
        m.addProperty("cmd", "message");
        m.addProperty("type", 3); // a reply to feedback: its text comes with it
        m.addProperty("title", "Your feedback");
        m.addProperty("param", "Thanks, it is fixed");
        app.cloud.push(account, m);

        app.logIn(PHONE, "pw");
        AppCloud.await(() -> DataUtil.getUnReadMsgCount("typeOfficial") == 1);

        Intent list = new Intent(RuntimeEnvironment.getApplication(), MsgListActivity.class).putExtra("msgType", "typeOfficial");
        MsgListActivity listScreen = Robolectric.buildActivity(MsgListActivity.class, list).setup().get();
        Msg msg = (Msg) ((ListView) listScreen.findViewById(R.id.msg_list)).getAdapter().getItem(0);
        assertEquals("Your feedback", msg.getTitle());
        // opened as the list opens it (its click also sends the main page's badge count, 10042,
        // which AppCloud would hand to the channel service as if it were the service's own)
        Robolectric.buildActivity(MsgDetailActivity.class, new Intent(listScreen, MsgDetailActivity.class).putExtra("msgInfo", msg)).setup();

        assertEquals(0, DataUtil.getUnReadMsgCount("typeOfficial"));
    }
}
