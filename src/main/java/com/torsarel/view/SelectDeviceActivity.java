/*
 * Shows the devices as a checkable list and sends the ticked device ids, with the group id, as a
 * JSON array. Intent extras choose the title and the group, and the adapter is built for that
 * group. Either result message closes the progress dialog and finishes the activity.
 */
package com.torsarel.view;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ServiceRequests;

import org.json.JSONArray;

public class SelectDeviceActivity extends BaseActivity
{
    private TextView titleText;
    private ListView deviceList;
    private SelectDeviceListAdapter deviceAdapter;
    /**
     * Stays 0 when the intent carries no group id; it is passed to the adapter and sent with the
     * selection.
     */
    private int groupId;
    private String groupName;
    private boolean addGroupMode;

    @Override
    public void handleOtherMsg(Message msg)
    {
        // Both handled codes do the same thing: close the progress dialog and finish.
        switch (msg.what) {
            case 2043:
                closeDialog();

                finish();
                break;
            case 2044:
                closeDialog();

                finish();
                break;
        }
    }

    @Override
    protected void loadViewLayout()
    {
        setContentView(R.layout.select_devices_layout);
    }

    @Override
    protected void findViewById()
    {
        titleText = (TextView) findViewById(R.id.title_txt);
        deviceList = (ListView) findViewById(R.id.device_list);
    }

    @Override
    protected void setListener()
    {
        deviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row click toggles its checkbox through the holder stored in the row's tag and
                // records the new state in the adapter under the row position.
                SelectDeviceListAdapter.ViewHolder holder = (SelectDeviceListAdapter.ViewHolder) view.getTag();
                holder.checkbox.toggle();
                deviceAdapter.put(position, holder.checkbox.isChecked());
            }
        });
    }

    @Override
    protected void processLogic() throws Exception
    {
        Intent intent = getIntent();
        if (intent != null) {
            addGroupMode = intent.getBooleanExtra("isAddGroup", false);
            if (addGroupMode) {
                titleText.setText(getString(R.string.select_devices));
            } else {
                titleText.setText(getString(R.string.edit_group));
            }
            groupId = intent.getIntExtra("groupId", 0);
            groupName = intent.getStringExtra("groupName");
        }

        deviceAdapter = new SelectDeviceListAdapter(this, groupId);
        deviceList.setAdapter(deviceAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void back(View view) {
        onBackPressed();
    }

    /**
     * Checks the network and the background login first, showing a toast and sending nothing if
     * either fails.
     */
    public void finish(View view)
    {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Util.showToast(R.string.tip_network_unavailable);
            return;
        }
        if (!CloudWindowApp.cloudService.isBackgroundLogin()) {
            Util.showToast(R.string.tip_server_unconnect);
            return;
        }
        JSONArray deviceIds = new JSONArray();
        // isSelected is indexed like DeviceManager's device list, so position i selects the
        // device at index i. Both must keep the same order.
        for (int i=0;i<SelectDeviceListAdapter.isSelected.size();i++) {
            if (SelectDeviceListAdapter.isSelected.get(i)) {
                deviceIds.put(((Device) DeviceManager.getInstance().getDevices().get(i)).getId());
            }
        }

        // The dialog is closed by handleOtherMsg when one of the result messages arrives.
        showDialog(getString(R.string.operating), 15, false);
        ServiceRequests.requestJsonArrayByType(groupId, deviceIds);
    }
}
