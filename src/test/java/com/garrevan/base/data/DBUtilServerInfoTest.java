package com.garrevan.base.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.garrevan.base.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class DBUtilServerInfoTest {

    @Test
    public void serverInfoIsStoredOnceAndReadBack() {
        Global.context = RuntimeEnvironment.getApplication();
        DBUtil db = new DBUtil(Global.context);
        assertNull(db.getServerInfo());

        db.addServerInfo("http://127.0.0.1:1", "127.0.0.1:2");
        db.addServerInfo("http://127.0.0.1:8080", "127.0.0.1:9000");

        HashMap<String, String> info = db.getServerInfo();
        assertEquals("http://127.0.0.1:8080", info.get("API_ADDR"));
        assertEquals("127.0.0.1:9000", info.get("LOGIN_ADDR"));
    }
}
