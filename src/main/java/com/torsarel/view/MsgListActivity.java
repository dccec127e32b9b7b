/*
 * Lists stored messages of one type, optionally for one device, in an infinitely scrolling list
 * whose pages MsgListAdapter loads into the shared msgList. The adapter gets the same msgList and
 * selectedIds objects the activity edits, so selection and deletion change what it draws once it
 * is notified. A long press enters select mode, which hides the title, shows the top and bottom
 * menus and stops page loading; taps then toggle ids in selectedIds, and the menu buttons select
 * all, delete or quit. Outside select mode a tap opens MsgDetailActivity. Messages 9017 and 9018,
 * a new intent and an emptied list all reload from page 0.
 */
package com.torsarel.view;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.view.adapter.MsgListAdapter;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.widget.page.InfiniteScrollListView;
import com.garrevan.view.widget.page.InfiniteScrollListView.LoadingMode;
import com.garrevan.view.widget.page.InfiniteScrollListView.StopPosition;

import java.util.ArrayList;
import java.util.List;

public class MsgListActivity extends BaseActivity {

    private static final String TAG = MsgListActivity.class.getSimpleName();

    private TextView titleText;
    private TextView deleteButton;
    private TextView selectAllButton;
    private MsgListAdapter adapter;
    private InfiniteScrollListView listView;
    /**
     * Shared with the adapter, which adds loaded pages to it; the click listeners index into it
     * directly by row position.
     */
    private List<Msg> msgList = new ArrayList<Msg>();
    private TextView noMsgText;
    private View noMsgLayout;
    private LoadingMode loadingMode = LoadingMode.SCROLL_TO_BOTTOM;
    private StopPosition stopPosition = StopPosition.REMAIN_UNCHANGED;
    private View topMenuContainer;
    private View bottomMenuContainer;
    private View titleContainer;
    private View titleRootLayout;
    /**
     * Ids of checked rows, shared with the adapter; updateButtons derives the delete count and the
     * select-all label from its size.
     */
    private List<String> selectedIds = new ArrayList<String>();

    private String msgType = null;
    private String deviceId;

    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            case 9017:
            case 9018:
                // Order matters: setting page 0 and clearing the list before onScrollNext makes
                // the adapter fill msgList from the first page again instead of appending to old
                // rows.
                adapter.setCurPage(0);
                msgList.clear();
                adapter.onScrollNext();
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.layout_msg_list);
    }

    @Override
    protected void findViewById() {
        selectAllButton = (TextView) findViewById(R.id.btn_select_deselect);
        titleText = (TextView) findViewById(R.id.title);
        deleteButton = (TextView) findViewById(R.id.btn_msg_delete);
        noMsgText = (TextView) findViewById(R.id.no_msg_txt);
        noMsgLayout = findViewById(R.id.no_msg_layout);

        titleRootLayout = findViewById(R.id.title_root_layout);

        topMenuContainer = findViewById(R.id.top_menu_container);
        bottomMenuContainer = findViewById(R.id.bottom_menu_container);
        titleContainer = findViewById(R.id.title_container);

        listView = (InfiniteScrollListView) findViewById(R.id.msg_list);
        listView.setStopPosition(stopPosition);
        listView.setLoadingMode(loadingMode);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated progress view becomes the list's loading indicator.
        listView.setLoadingView(inflater.inflate(R.layout.loading_data_progress, null));
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void processLogic() throws Exception {

        ImmersionBar.setTitleBar(this, titleRootLayout);

        Intent intent = getIntent();
        msgType = intent.getStringExtra("msgType");
        deviceId = intent.getStringExtra("deviceId");
        // Without a type the adapter is never created and the list stays empty.
        if (msgType == null) {
            Log.i(TAG, "传输类型为空！");
            return;
        }

        if ("typeOfficial".equals(msgType)) {
            titleText.setText(getResources().getString(R.string.title_official_msg));
        } else if ("typeDevice".equals(msgType)) {
            titleText.setText(getResources().getString(R.string.title_device_msg));
        }

        // The adapter is built once type and device id are known, and loads its first page before
        // it is attached to the list.
        adapter = new MsgListAdapter(listView, context, msgList, selectedIds, noMsgText, msgType, deviceId);

        adapter.onScrollNext();

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new ItemClickListener());
        listView.setOnItemLongClickListener(new ItemLongClickListener());
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true)
                .statusBarColor(R.color.status_bar_color)
                .keyboardEnable(true, 51).init();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Log.i(TAG, "OnNewIntent");
        // The new intent's extras are not read; the reload keeps the type and device id from the
        // first intent.
        adapter.setCurPage(0);
        msgList.clear();
        adapter.onScrollNext();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Rows are redrawn on return from the detail screen so the read flag set before opening it
        // shows.
        adapter.notifyDataSetChanged();
    }

    public void processClick(View v) {

        switch (v.getId()) {
            case R.id.back_img:// 返回
                finish();
                break;

            case R.id.btn_quit:
                exitSelectMode();
                break;

            case R.id.btn_select_deselect:
                // The button's current text decides the action: while it reads select-all, every
                // listed id not yet chosen is added, so none is added twice; otherwise the
                // selection is cleared.
                if (selectAllButton.getText().equals(getString(R.string.txt_select_all))) {
                    for (Msg msg : msgList) {
                        if (!selectedIds.contains(msg.getId())) {
                            selectedIds.add(msg.getId());
                        }
                    }
                } else {
                    selectedIds.clear();
                }
                updateButtons();
                adapter.notifyDataSetChanged();
                break;

            case R.id.btn_msg_delete:
                // Deleting with nothing selected only shows a hint and stays in select mode.
                if (selectedIds.isEmpty()) {
                    Util.showToast(getString(R.string.tip_select));
                    return;
                }
                for (String id : selectedIds) {
                    // Empty ids are skipped in storage, but rows with those ids are still taken
                    // out of msgList below.
                    if (!TextUtils.isEmpty(id)) {
                        DataUtil.deleteMsg(id);
                    }
                }

                removeSelectedMsgs(msgList, selectedIds);
                selectedIds.clear();
                adapter.notifyDataSetChanged();
                updateButtons();
                // exitSelectMode reloads from page 0 when the deletion has emptied the list.
                exitSelectMode();
                if ("typeDevice".equals(msgType)) {
                    ActionUtil.deviceMsgChange(deviceId);
                }
                // 10042 with the device id is sent for both types; deviceMsgChange runs only for
                // device messages.
                BaseHandler.sendMsg(10042,deviceId);
                break;

            default:
                break;
        }
    }

    private void removeSelectedMsgs(List<Msg> msgList, List<String> selectedIds) {

        // For each selected id only the first row with that id is collected, and all are removed
        // in one pass afterwards so msgList is not changed while it is being iterated.
        List<Msg> toRemoveMsgs = new ArrayList<Msg>();
        for (String id : selectedIds) {
            for (Msg msg : msgList) {
                if (id.equals(msg.getId())) {
                    toRemoveMsgs.add(msg);
                    break;
                }
            }
        }
        msgList.removeAll(toRemoveMsgs);

    }

    class ItemLongClickListener implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // A long press while already in select mode does nothing beyond consuming the event.
            if (!adapter.isSelectMode()) {
                adapter.setSelectMode(true);
                selectedIds.clear();

                topMenuContainer.setVisibility(View.VISIBLE);
                bottomMenuContainer.setVisibility(View.VISIBLE);
                titleContainer.setVisibility(View.GONE);
                updateButtons();
                // Loading is switched off and the list told it has ended so no page is appended
                // while rows are being selected.
                adapter.setLoadingMode(LoadingMode.SCROLL_NONE);
                listView.endOfList();
                adapter.notifyDataSetChanged();

                // The pressed row's checkbox is set through its holder; after the clear above, the
                // selection holds exactly this one id.
                MsgListAdapter.ViewHolder holder = (MsgListAdapter.ViewHolder) view.getTag();
                holder.checkBox.setChecked(true);
                selectedIds.add(msgList.get(position).getId());
                updateButtons();
            }

            return true;
        }
    }

    class ItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (adapter.isSelectMode()) {
                MsgListAdapter.ViewHolder holder = (MsgListAdapter.ViewHolder) view.getTag();
                // The holder's checkbox state, not selectedIds, decides whether this tap removes
                // or adds the id.
                if (holder.checkBox.isChecked()) {
                    holder.checkBox.setChecked(false);
                    selectedIds.remove(msgList.get(position).getId());
                } else {
                    holder.checkBox.setChecked(true);
                    selectedIds.add(msgList.get(position).getId());
                }
                updateButtons();
            } else {
                // A position equal to getCount lies past the adapter's rows and is ignored.
                if (position == adapter.getCount())
                    return;

                // 无网络
                if ("typeOfficial".equals(msgType) && !NetworkUtil.isNetworkAvailable(MsgListActivity.this)) {
                    Util.showToast(MsgListActivity.this, R.string.tip_network_unavailable);
                    return;
                }

                Msg msg = msgList.get(position);
                // The read flag and device id are set on the list's own object before it goes into
                // the intent, so the row shows as read when onActivityResult redraws it.
                msg.setIsRead("1");
                msg.setDeviceId(deviceId);
                Intent intent = new Intent(MsgListActivity.this, MsgDetailActivity.class);
                intent.putExtra("msgInfo", msg);
                startActivityForResult(intent, 0);
                BaseHandler.sendMsg(10042,deviceId);
            }
        }
    }

    private void updateButtons() {
        // 刷新按钮上的文字
        String text = getString(R.string.txt_btn_delete, selectedIds.size());
        deleteButton.setText(text);
        // Deselect-all shows only when every loaded row is selected and at least one is: 3 of 3
        // gives deselect-all, 0 of 0 gives select-all.
        if (selectedIds.size() == msgList.size() && selectedIds.size() > 0) {
            selectAllButton.setText(getString(R.string.txt_deselect_all));
        } else {
            selectAllButton.setText(getString(R.string.txt_select_all));
        }
    }

    private void exitSelectMode() {
        adapter.setSelectMode(false);
        topMenuContainer.setVisibility(View.GONE);
        bottomMenuContainer.setVisibility(View.GONE);
        titleContainer.setVisibility(View.VISIBLE);
        if (msgList.size() > 0) {
            adapter.notifyDataSetChanged();
        } else {
            // An empty list after leaving select mode triggers a fresh load from page 0.
            adapter.setCurPage(0);
            adapter.onScrollNext();
        }
        listView.endOfList();
        adapter.notifyDataSetChanged();
        // Loading at the bottom is switched back on, undoing the change made on long press.
        adapter.setLoadingMode(LoadingMode.SCROLL_TO_BOTTOM);
    }
}
