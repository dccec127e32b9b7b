package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;
import com.garrevan.lib.service.DeviceManager;
import com.torsarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import standin.StubCloud;

/** A device's users listed, one removed and the host role handed to another; the device shared by its QR code. */
@RunWith(RobolectricTestRunner.class)
public class DeviceUsersTest {
    private static final String PHONE = "13900000083";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;
    private StubCloud.User me, bob, carol;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
        me = app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        bob = app.cloud.addUser("13900000084", Util.md5("secret2", 32));
        bob.nickname = "Bob";
        carol = app.cloud.addUser("13900000085", Util.md5("secret3", 32));
        carol.nickname = "Carol";
        app.cloud.bind(me, "dev1", "Oven", "model1", null);   // the first to bind is the host
        app.cloud.bind(bob, "dev1", "Oven", "model1", null);
        app.cloud.bind(carol, "dev1", "Oven", "model1", null);
        app.logIn(PHONE, "secret1");
        AppCloud.await(() -> DeviceManager.getInstance().getDevice2("dev1") != null);
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private static Intent open(Class<?> screen, String key) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra(key, "dev1");
    }

    private void pick(ListView users, String name, int command) {
        shadowOf(users).populateItems();
        for (int i = 0; i < users.getChildCount(); i++) {
            View row = users.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.user_name)).getText().toString())) {
                row.findViewById(R.id.oper_flag).performClick();
            }
        }
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(command));
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    @Test
    public void usersAreListedOneRemovedAndTheHostRoleHandedOver() throws Exception {
        DeviceUsersActivity screen = Robolectric.buildActivity(DeviceUsersActivity.class,
                open(DeviceUsersActivity.class, "did")).setup().get();   // as DeviceActivity opens it
        ListView users = screen.findViewById(R.id.user_list);
        AppCloud.await(() -> users.getAdapter() != null && users.getAdapter().getCount() == 2);
        assertEquals(PHONE, ((TextView) screen.findViewById(R.id.host_name)).getText().toString());

        pick(users, "Carol", R.id.cmd_unbind_user);
        app.await(3030);
        assertNull(carol.devices.get("dev1"));
        assertEquals(1, users.getAdapter().getCount());

        pick(users, "Bob", R.id.cmd_transfer_host);
        app.await(2058);
        assertEquals(1, bob.devices.get("dev1").get("host").getAsInt());
        assertEquals(0, me.devices.get("dev1").get("host").getAsInt());
        assertEquals("Bob", ((TextView) screen.findViewById(R.id.host_name)).getText().toString());
    }

    @Test
    public void theDeviceIsSharedByItsQrCode() throws Exception {
        ShareDeviceActivity screen = Robolectric.buildActivity(ShareDeviceActivity.class,
                open(ShareDeviceActivity.class, "deviceId")).setup().get(); // as ShowDevice opens it
        ImageView code = screen.findViewById(R.id.code);
        AppCloud.await(() -> code.getVisibility() == View.VISIBLE);
        assertNotNull(code.getDrawable());
        assertEquals("Oven", ((TextView) screen.findViewById(R.id.device_name)).getText().toString());
    }
}
