package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.garrevan.base.util.Util;
import com.garrevan.base.manager.GroupManager;
import com.garrevan.lib.AppCloud;
import com.garrevan.lib.service.DeviceManager;
import com.google.gson.JsonObject;
import com.torsarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.StubCloud;

/** A group named on EditGroupNameActivity and given its devices on SelectDeviceActivity. */
@RunWith(RobolectricTestRunner.class)
public class GroupScreensTest {
    private static final String PHONE = "13900000081";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;
    private StubCloud.User account;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
        account = app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        app.cloud.bind(account, "dev1", "Oven", "model1", null);
        app.logIn(PHONE, "secret1");
        AppCloud.await(() -> DeviceManager.getInstance().getDevice2("dev1") != null);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void aGroupIsNamedAndGetsTheDevicesPicked() throws Exception {
        EditGroupNameActivity edit = Robolectric.buildActivity(EditGroupNameActivity.class).setup().get();
        EditText name = edit.findViewById(R.id.group_name);
        Button add = edit.findViewById(R.id.add_group_btn);
        name.setText("Kitchen");
        name.setText("");
        assertFalse(add.isEnabled());                          // no empty name goes out
        name.setText("Kitchen");
        add.performClick();

        AppCloud.await(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent next = shadowOf(edit).getNextStartedActivity();
        assertTrue(next.getBooleanExtra("isAddGroup", false));
        int groupId = next.getIntExtra("groupId", 0);
        assertEquals("Kitchen", account.groups.get(groupId).get("name").getAsString());

        SelectDeviceActivity select = Robolectric.buildActivity(SelectDeviceActivity.class, next).setup().get();
        ListView list = select.findViewById(R.id.device_list);
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        ViewGroup page = (ViewGroup) list.getParent();
        page.getChildAt(page.getChildCount() - 1).performClick(); // Done
        AppCloud.await(select::isFinishing);

        JsonObject group = account.groups.get(groupId);
        assertEquals("[\"dev1\"]", group.get("dids").toString());
        AppCloud.await(() -> GroupManager.instance().getGroupById(groupId).getDids().contains("dev1")); // and kept here
    }
}
