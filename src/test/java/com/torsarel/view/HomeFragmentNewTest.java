package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ServiceRequests;
import com.torsarel.R;
import com.torsarel.view.adapter.HomeDeviceListAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StubCloud;

/** The home tab (HomeFragmentNew, as MainActivity shows it): the user's devices, refreshed, renamed, deleted. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentNewTest {
    private static final String PHONE = "13900000088";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;
    private StubCloud.User account;
    private HomeDeviceListAdapter adapter;
    private RecyclerView list;
    private HomeFragmentNew home;
    private FragmentActivity main;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
        account = app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        app.cloud.bind(account, "dev1", "Oven", "model1", null);
        app.cloud.bind(account, "dev2", "Kettle", "model2", null);
        app.logIn(PHONE, "secret1");
        AppCloud.await(() -> DeviceManager.getInstance().getDevice2("dev2") != null);
        main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        home = new HomeFragmentNew();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        list = main.findViewById(R.id.recycler_view);
        adapter = (HomeDeviceListAdapter) list.getAdapter();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (Device d : adapter.getData()) names.add(d.getName());
        return names;
    }

    /** The device menu of a row (a long tap), and one of its entries. */
    private void menu(String did, int entry) {
        int row = 0;
        while (!did.equals(adapter.getData().get(row).getId())) row++;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder((com.chad.library.adapter.base.BaseViewHolder) holder, row + adapter.getHeaderLayoutCount());
        holder.itemView.performLongClick();
        ListView entries = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        entries.performItemClick(null, entry, entry);
    }

    private static void confirm(Dialog dialog, String name) {
        if (name != null) ((EditText) dialog.findViewById(R.id.edit)).setText(name);
        dialog.findViewById(R.id.confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Dialog asking(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView content = d.findViewById(R.id.content);
            if (d.isShowing() && content != null && text.equals(content.getText().toString())) return d;
        }
        return null;
    }

    @Test
    public void theDevicesAreShownAndRefreshed() throws Exception {
        AppCloud.await(() -> shown().size() == 2 && !ServiceRequests.requestPending); // the page's own request answered
        app.cloud.bind(account, "dev3", "Heater", "model3", null);
        home.onRefresh();                                  // pulled down
        AppCloud.await(() -> shown().contains("Heater"));
    }

    @Test
    public void aDeviceIsMovedToTheTop() throws Exception {
        AppCloud.await(() -> shown().equals(List.of("Kettle", "Oven")) && !ServiceRequests.requestPending); // the newest first
        menu("dev1", 1);                                   // to the top
        AppCloud.await(() -> shown().equals(List.of("Oven", "Kettle")));
    }

    @Test
    public void aDeviceIsRenamedAndAnotherDeleted() throws Exception {
        AppCloud.await(() -> shown().size() == 2);
        menu("dev1", 2);                                   // rename
        Dialog rename = ShadowDialog.getLatestDialog();
        confirm(rename, "Kettle");                         // another device's name
        assertEquals(main.getString(R.string.same_name_tip), ShadowToast.getTextOfLatestToast());
        confirm(rename, "Grill");
        AppCloud.await(() -> shown().contains("Grill"));
        assertEquals("Grill", account.devices.get("dev1").get("name").getAsString());

        menu("dev2", 3);                                   // delete: the user list is asked first
        String ask = main.getString(R.string.tip_del, "Kettle");
        AppCloud.await(() -> asking(ask) != null);
        confirm(asking(ask), null);
        AppCloud.await(() -> !shown().contains("Kettle"));
        assertNull(account.devices.get("dev2"));
    }
}
