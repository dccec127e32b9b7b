package com.garrevan.lib.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.garrevan.base.domain.Device;
import com.garrevan.base.manager.GroupManager;
import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.StubCloud;

/** The user's devices and groups: listed at login, then a device bound, renamed, shared, grouped, unbound. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private static final String PHONE = "13900000002";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;
    private StubCloud.User account;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
        account = app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        app.cloud.bind(account, "dev1", "Oven", "model1", null);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private Device device(String did) {
        return DeviceManager.getInstance().getDevice2(did);
    }

    @Test
    public void devicesAndGroupsAreKeptInStepWithTheCloud() throws Exception {
        app.logIn(PHONE, "secret1");
        AppCloud.await(() -> device("dev1") != null);          // the list is fetched at login
        assertEquals("Oven", device("dev1").getName());

        ServiceRequests.bindDevice("dev2", null, "model2", "pin2", "0");
        app.await(3014);
        AppCloud.await(() -> device("dev2") != null);          // bound, and the list fetched again

        ServiceRequests.modifyDevice("dev2", "Kettle");
        app.await(2011);
        assertEquals("Kettle", device("dev2").getName());
        assertEquals("Kettle", account.devices.get("dev2").get("name").getAsString());

        ServiceRequests.requestDeviceQuery("dev2");              // share
        assertTrue(((JSONObject) app.await(2015).obj).getString("sk").startsWith("dev2:"));

        ServiceRequests.requestJsonArray("Kitchen", new JSONArray());
        int groupId = (Integer) app.await(2041).obj;
        ServiceRequests.requestJsonArrayByType(groupId, new JSONArray().put("dev2"));
        app.await(2043);
        assertTrue(GroupManager.instance().getGroupById(groupId).getDids().contains("dev2"));
        assertEquals("dev2", account.groups.get(groupId).getAsJsonArray("dids").get(0).getAsString());

        ServiceRequests.unbindDevice(device("dev2"));
        app.await(3003);
        assertNull(device("dev2"));
        assertNull(account.devices.get("dev2"));
        assertNotNull(device("dev1"));
    }
}
