/*
 * Shows a device's host and its other bound users, and lets the host hand over the host role or
 * unbind a user. processLogic reads the device id from the "did" extra, sends a request through
 * ServiceRequests and shows the loading state. Replies come back as Message objects in handleMsg,
 * which moves the host entry out of the returned JSONArray into the header and passes the rest to
 * UserListAdapter. Tapping a row's operation flag records selectedIndex and opens a popup menu,
 * and each menu choice asks for confirmation in a dialog before sending a request. The success
 * branches later use selectedIndex to edit userArray, so it must still point at the tapped row
 * when the reply arrives.
 */
package com.torsarel.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.view.tools.CircleImageView;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.request.device.UnbindRequest;
import com.garrevan.lib.request.tools.CustomRequest;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.util.DeviceHelper;
import com.garrevan.lib.util.LoadingAnimator;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.widget.BaseContainer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备用户列表，实现绑定用户管理
 */
public class DeviceUsersActivity extends BaseContainer implements View.OnClickListener {

    private static final String TAG = "DeviceUsersActivity";

    private View backButton;

    private View hostFlagView;

    private CircleImageView headPhoto;

    private TextView hostNameView;

    private ListView userListView;

    private View emptyTipView;

    /**
     * Device id from the "did" extra. It stays null when the extra is absent, and then neither
     * processLogic nor the retry tap sends a request.
     */
    private String deviceId;

    private UserListAdapter userAdapter;

    /**
     * Users left after the host entry has been taken out. It stays null until the first non-null
     * list reply, and refreshLayout relies on that to keep the loading or retry view up.
     */
    private JSONArray userArray;

    /**
     * Host entry taken from the last loaded list. After a transfer it is written into the selected
     * row, so the former host is listed as an ordinary user.
     */
    private JSONObject hostObject;

    /**
     * Row of the user whose operation flag was last tapped. It is set before the menu opens and
     * read when an unbind or transfer succeeds.
     */
    private int selectedIndex;

    private TextView titleView;

    private View topBar;

    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            // List reply. The full array decides whether the current user is the host; non-hosts
            // get the list hidden and a tip shown instead. After that, the first entry with host
            // == 1 is moved into the header.
            case 2056:
                closeDialog();
                if (msg.obj != null) {
                    userArray = (JSONArray) msg.obj;
                    // The host check runs on the whole array, before the host entry is removed
                    // below.
                    if (DeviceHelper.isCurrentUserHost(userArray)) {
                        userListView.setVisibility(View.VISIBLE);
                        emptyTipView.setVisibility(View.GONE);
                    } else {
                        userListView.setVisibility(View.GONE);
                        emptyTipView.setVisibility(View.VISIBLE);
                    }
                    // The break right after the removal ends the loop, so index i is never used
                    // again on the shortened array.
                    for (int i = 0; i < userArray.length(); i++) {
                        JSONObject object;
                        try {
                            object = userArray.getJSONObject(i);
                            // getInt throws when "host" is missing or not a number. The catch
                            // below then skips that entry and the loop goes on.
                            int isHost = object.getInt("host");
                            if (isHost == 1) {
                                // 找到主人，将主人取出
                                hostObject = object;
                                String avatarUrl = object.optString("avatar");
                                if (!TextUtils.isEmpty(avatarUrl)) {
                                    // The cache name is the text between the last "/" and the last
                                    // ".". For example, "p/u1.jpg" gives indexes 2 and 4 and the
                                    // name "u1". With no dot, endIndex is -1, so the default icon
                                    // is shown.
                                    int startIndex = avatarUrl.lastIndexOf("/") + 1;
                                    int endIndex = avatarUrl.lastIndexOf(".");
                                    if (startIndex >= endIndex) {
                                        headPhoto.setImageResource(R.color.transparent);
                                        headPhoto.setBackgroundResource(R.drawable.me_ic_login);
                                    } else {
                                        String imgName = avatarUrl.substring(startIndex, endIndex);
                                        if (!FileUtil.sdcardFileExist(imgName)) {
                                            // When the file is not on storage, a download is
                                            // requested instead. The 1031 branch sets headPhoto
                                            // from a file path carried in a message.
                                            ServiceRequests.requestPlaceholder(avatarUrl);
                                        } else {
                                            headPhoto.setBackground(null);
                                            headPhoto.setImageDrawable(FileUtil.loadImg(null, imgName));
                                        }
                                    }
                                } else {
                                    headPhoto.setImageResource(R.color.transparent);
                                    headPhoto.setBackgroundResource(R.drawable.me_ic_login);
                                }
                                String hostName = object.optString("nickname");
                                // Falls back to the telephone number when the nickname is empty.
                                if (TextUtils.isEmpty(hostName)) {
                                    hostName = object.optString("telephone");
                                }
                                hostNameView.setText(hostName);
                                userArray = Util.removeJsonArrayItem(userArray, i);
                                break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // The adapter is created on the first reply only. Later replies swap in the
                    // new array and show the operation flags again.
                    if (userAdapter == null) {
                        userAdapter = new UserListAdapter(userArray);
                        userListView.setAdapter(userAdapter);
                    } else {
                        userAdapter.updateData(userArray, true);
                    }
                    // These two lines run only for a non-null payload. With a null msg.obj the
                    // branch just closes the dialog and the layout keeps its previous state.
                    isLoading = false;
                    refreshLayout();
                }
                break;
            // Failure clears isLoading, so refreshLayout shows the retry view while no list has
            // loaded yet. The toast appears only after a retry tap, because processLogic sets
            // showToastOnFail to false and the retry click sets it to true.
            case 2057:
                closeDialog();
                Log.i(TAG, "get user list error:" + msg.obj);
                isLoading = false;
                refreshLayout();
                if (showToastOnFail) {
                    Util.showToast((String) msg.obj);
                }
                break;
            // Sets the header avatar from the file path in msg.obj.
            case 1031:
                closeDialog();
                String fileFullPath = (String) msg.obj;
                headPhoto.setBackground(null);
                Drawable drawable = FileUtil.loadImg(null, fileFullPath);
                headPhoto.setImageDrawable(drawable);
                break;
            // After a successful unbind, drops row selectedIndex from userArray and redraws with
            // the operation flags still visible.
            case 3030:
                // 解绑用户
                closeDialog();
                Util.showToast(this, R.string.tip_unbind_client_success);
                if (userArray != null) {
                    try {
                        userArray = Util.removeJsonArrayItem(userArray, selectedIndex);
                        userAdapter.updateData(userArray, true);
                    } catch (JSONException e) {
                        Log.e(TAG, "删除用户后，更新用户列表出错");
                        e.printStackTrace();
                    }
                }
                break;
            // One branch serves the failures of both unbind and transfer; it shows the error in
            // msg.obj.
            case 3031:
            case 2059:
                // 解绑用户失败
                // 转让失败
                closeDialog();
                showErrorMsg(msg.obj);
                break;
            // Transfer done. The cached Device is marked as not hosted by the current user and the
            // selected user becomes the header. The old host takes that user's row, and the flags
            // are hidden because the current user is no longer host. For example, users [A, B]
            // with host H and selectedIndex 1 give header B and list [A, H].
            case 2058:
                // 转让成功
                closeDialog();
                Util.showToast(R.string.tip_transfer_success);
                Device device = DeviceManager.getInstance().getDevice2(deviceId);
                if (device != null) {
                    device.setHost(false);
                    JSONObject newHost;
                    try {
                        newHost = userArray.getJSONObject(selectedIndex);
                        if (newHost != null) {
                            updateHostInfo(newHost);
                            // put replaces the row in place, so the list keeps its length.
                            userArray.put(selectedIndex, hostObject);
                            userAdapter.updateData(userArray, false);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // 重置设备列表
                    ServiceRequests.requestDeviceControl(device.getId());
                }
                break;
            // Looks up the pushed message by its id. "bind" and "transfer" re-request this
            // screen's device whatever device the message names. "reset" and "unbind" close the
            // screen only when the message is for this device.
            case 9018:
                // 设备用户变更推送
                closeDialog();
                if (msg.obj instanceof String) {
                    Msg rawMsg = DataUtil.getMsgWithId((String) msg.obj);
                    if (rawMsg != null && deviceId != null) {
                        String code = rawMsg.getOfficialId();
                        if ("bind".equals(code) || "transfer".equals(code)) {
                            Log.i(TAG, "device users changed, request device list again");
                            ServiceRequests.requestDeviceControl(deviceId);
                        } else if (("reset".equals(code) || "unbind".equals(code)) && deviceId.equals(rawMsg.getDeviceId())) {
                            Log.i(TAG, "device has been deleted by host, finish");
                            finish();
                        }
                    }
                }
                break;
        }
    }

    /**
     * 更新主人信息
     *
     * @param newHost
     */
    private void updateHostInfo(JSONObject newHost) {
        hostNameView.setText(newHost.optString("nickname"));
        String hostImg = newHost.optString("avatar");
        if (!TextUtils.isEmpty(hostImg)) {
            String fileName = hostImg.substring(hostImg.lastIndexOf("/") + 1);
            headPhoto.setBackground(null);
            Drawable drawable = FileUtil.loadImg(null, fileName);
            headPhoto.setImageDrawable(drawable);
        } else {
            headPhoto.setImageResource(R.color.transparent);
            headPhoto.setBackgroundResource(R.drawable.me_ic_login);
        }
    }

    /**
     * 是否弹出请求失败框
     */
    private boolean showToastOnFail;

    private View normalLayout;

    private View loadFailLayout;

    private View loadingLayout;

    /**
     * True while a list request is pending. Together with userArray being null, it chooses the
     * spinner over the retry view.
     */
    private boolean isLoading = false;

    private View exceptionLayout;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_device_users);
    }

    /**
     * isLoading is set and the layout refreshed even when deviceId is null. Without the extra, the
     * spinner shows and no request is made.
     */
    @Override
    protected void processLogic() throws Exception {
        // 沉浸式状态栏
        ImmersionBar.setTitleBar(DeviceUsersActivity.this, topBar);
        titleView.setText(R.string.title_device_users);

        deviceId = getIntent().getStringExtra("did");
        if (deviceId != null) {
            showToastOnFail = false;
            ServiceRequests.requestDeviceControl(deviceId);
        }
        isLoading = true;
        refreshLayout();

    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.back_img);
        hostFlagView = findViewById(R.id.host_flag);
        headPhoto = (CircleImageView) findViewById(R.id.head_photo);
        hostNameView = (TextView) findViewById(R.id.host_name);
        userListView = (ListView) findViewById(R.id.user_list);
        emptyTipView = findViewById(R.id.txt_cannot_visit_others);
        normalLayout = findViewById(R.id.normal_layout);
        loadFailLayout = findViewById(R.id.loading_fail);
        loadingLayout = findViewById(R.id.loading_progress);
        exceptionLayout = findViewById(R.id.exception_layout);

        titleView = (TextView) findViewById(R.id.title);
        topBar = findViewById(R.id.top);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        hostFlagView.setOnClickListener(this);
        loadFailLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts polling on the service each time the screen comes back to the front.
        CloudWindowApp.cloudService.startPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Calls setForeground(true) on the service only when Util reports that the app is not
        // running in the foreground.
        if (!Util.isRunningForeground(this)) {
            CloudWindowApp.cloudService.setForeground(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                // 返回
                finish();
                break;
            case R.id.host_flag:
                startActivity(new Intent(this, HostHelpActivity.class));
                break;
            // showToastOnFail is set first, so a repeated failure is reported to the user.
            case R.id.loading_fail:
                //数据加载失败，点击重新刷新获取
                if (deviceId != null) {
                    showToastOnFail = true;
                    isLoading=true;
                    ServiceRequests.requestDeviceControl(deviceId);
                }
                refreshLayout();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Global dialogs are closed before super.onDestroy, and the loading animation is stopped
        // after it.
        Log.e(TAG, "主容器正常销毁");
        ViewGlobal.instance().closeDialog();
        ViewGlobal.instance().closeAppDialog();
        super.onDestroy();
        LoadingAnimator.hideLoading(loadingLayout);
    }

    /**
     * 用户绑定列表Item
     */
    class ViewHolder {

        public View avatar;

        public TextView nameText;

        public ImageView operFlag;
    }

    /**
     * users is the same array the activity keeps in userArray until updateData swaps it.
     * operVisible shows or hides every row's operation flag.
     */
    private class UserListAdapter extends BaseAdapter {

        private JSONArray users;

        private boolean operVisible = true;

        public UserListAdapter(JSONArray users) {
            this.users = users;
        }

        /**
         * Bound to the looper of the thread that builds the adapter. Avatar request callbacks post
         * their background changes through it.
         */
        private Handler handler = new Handler();

        @Override
        public int getCount() {
            return users.length();
        }

        @Override
        public Object getItem(int arg0) {
            try {
                return users.get(arg0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        /**
         * Rows are recycled, so the click listener is set again on every bind to capture the
         * current position and user.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup arg2) {
            final ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.user_list_item, null);

                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.user_name);
                holder.operFlag = (ImageView) convertView.findViewById(R.id.oper_flag);
                holder.avatar = convertView.findViewById(R.id.head_photo);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            JSONObject user;
            try {
                user = users.getJSONObject(position);
                String display = user.optString("telephone");
                final String uid = user.optString("uid");
                final String name = user.optString("nickname");
                if (!TextUtils.isEmpty(name)) {
                    display = name;
                }

                holder.nameText.setText(display);

                // Final copy of the shown text for the click listener: the nickname, or the
                // telephone number when the nickname is empty.
                final String shownName = display;
                holder.operFlag.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Must be stored before the menu opens, because the success branches of
                        // handleMsg read it.
                        selectedIndex = position;
                        showUserMenu(uid, shownName, holder.operFlag);
                    }
                });
                if (operVisible) {
                    holder.operFlag.setVisibility(View.VISIBLE);
                } else {
                    // INVISIBLE, not GONE, keeps the flag's space in the row.
                    holder.operFlag.setVisibility(View.INVISIBLE);
                }

                String avatarUrl = user.optString("avatar");
                if (!TextUtils.isEmpty(avatarUrl)) {
                    // Same cache-name rule as the header: the text between the last "/" and the
                    // last ".", with the default icon when no name results.
                    int startIndex = avatarUrl.lastIndexOf("/") + 1;
                    int endIndex = avatarUrl.lastIndexOf(".");
                    if (startIndex >= endIndex) {
                        Util.setBackgroundCompatible(holder.avatar, getResources().getDrawable(R.drawable.me_ic_login));
                    } else {
                        String imgName = avatarUrl.substring(startIndex, endIndex);
                        if (FileUtil.sdcardFileExist(imgName)) {
                            Util.setBackgroundCompatible(holder.avatar, FileUtil.loadImg(null, imgName));
                        } else {
                            // Downloads the missing avatar. Success loads the file named in the
                            // result's "fileName"; failure and timeout fall back to the default
                            // icon, all through setBackgroundDelayed.
                            CustomRequest request = new CustomRequest(avatarUrl, "GET") {

                                @Override
                                protected void onSuccess(JSONObject result) throws JSONException {
                                    String filePath = result.getString("fileName");
                                    Drawable drawable = FileUtil.loadImg(null, filePath);
                                    setBackgroundDelayed(holder.avatar, drawable);
                                }

                                @Override
                                protected void onFail() {
                                    setBackgroundDelayed(holder.avatar, getResources().getDrawable(R.drawable.me_ic_login));
                                }

                                @Override
                                protected void onTimeout() {
                                    setBackgroundDelayed(holder.avatar, getResources().getDrawable(R.drawable.me_ic_login));
                                }
                            };
                            HttpHelper.send(request);
                        }
                    }
                } else {
                    Util.setBackgroundCompatible(holder.avatar, getResources().getDrawable(R.drawable.me_ic_login));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return convertView;
        }

        /**
         * Replaces the data and flag visibility, then asks the ListView to redraw every row.
         */
        public void updateData(JSONArray objArray, boolean operVisible) {
            users = objArray;
            this.operVisible = operVisible;
            notifyDataSetChanged();
        }

        /**
         * Posts the change to the handler, so the view is updated on that handler's thread.
         */
        private void setBackgroundDelayed(final View view, final Drawable drawable) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    Util.setBackgroundCompatible(view, drawable);
                }
            });
        }
    }

    @SuppressLint("NewApi")
    private void showUserMenu(final String userId, final String name, View view) {
        // Network and service login are checked before the menu opens, so neither choice can start
        // without them.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Util.showToast(R.string.tip_network_unavailable);
            return;
        }

        if (!CloudWindowApp.cloudService.isBackgroundLogin()) {
            Util.showToast(R.string.tip_server_unconnect);
            return;
        }

        PopupMenu menu;
        // The PopupMenu constructor with a gravity argument exists only from API 19; older devices
        // use the two-argument form.
        if (Build.VERSION.SDK_INT < 19) {
            menu = new PopupMenu(this, view);
        } else {
            menu = new PopupMenu(this, view, Gravity.BOTTOM);
        }
        menu.inflate(R.menu.host_oper_menu);
        PopupMenu.OnMenuItemClickListener listener = new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.cmd_transfer_host:
                        // 转让用户
                        showTransferDialog(userId, name);
                        break;
                    case R.id.cmd_unbind_user:
                        // 解绑用户
                        showUnbindDialog(userId, name);
                        break;
                }
                return true;
            }
        };
        menu.setOnMenuItemClickListener(listener);
        menu.show();
    }

    /**
     * 解绑用户
     */
    private void showUnbindDialog(final String userId, String name) {
        // Confirmation dialog. Its positive button sends a HOST_UNBIND_CLIENT unbind for the given
        // user on this device.
        dialog = DialogUtil.createDialog(this, 1);
        dialog.setTitle(R.string.cmd_unbind_user);
        dialog.setContent(getString(R.string.tip_delete_client, name));
        dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

            @Override
            public void perform() {
                ServiceRequests.unbindDeviceByType(deviceId, UnbindRequest.UnbindType.HOST_UNBIND_CLIENT, userId);
            }
        });
        dialog.show();
    }

    /**
     * 弹出转让对话框
     */
    private void showTransferDialog(final String userId, String name) {
        // After the confirm button sends the pair request, the dialog field is replaced by a
        // progress dialog. The handleMsg branches close it with closeDialog.
        dialog = DialogUtil.createDialog(this, 1);
        dialog.setTitle(R.string.cmd_transfer_host);
        dialog.setContent(getString(R.string.tip_transfer_host, name));
        dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

            @Override
            public void perform() {
                ServiceRequests.requestDevicePair(deviceId, userId);
                dialog = DialogUtil.getpProcessDialog(DeviceUsersActivity.this);
                dialog.setContent(getString(R.string.transfering));
                dialog.show();
            }
        });
        dialog.show();
    }

    /**
     * 刷新加载布局，显示不同的布局效果： 点击重试、加载成功、正在数据加载效果
     */
    private void refreshLayout() {
        // 先取消掉动画效果再显示
        LoadingAnimator.hideLoading(loadingLayout);
        // Three states: no list and loading shows the spinner; no list and not loading shows the
        // retry view; a loaded list shows the normal layout.
        if (userArray == null) {
            if (isLoading) {
                LoadingAnimator.showLoadingWithImage(loadingLayout, R.drawable.wjl_loading);
                loadingLayout.setVisibility(View.VISIBLE);
                loadFailLayout.setVisibility(View.GONE);
            } else {
                // 加载数据失败
                loadingLayout.setVisibility(View.GONE);
                loadFailLayout.setVisibility(View.VISIBLE);
            }

            exceptionLayout.setVisibility(View.VISIBLE);
            normalLayout.setVisibility(View.GONE);
        } else {
            exceptionLayout.setVisibility(View.GONE);
            normalLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 刷新状态栏，设置状态栏的一些属性，完全沉浸，包括图标颜色，状态栏背景等等
     */
    @Override
    protected void initImmersionBar() {
        // Dark status bar icons on the status bar colour, with keyboardEnable switched on.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true)
                .statusBarColor(R.color.status_bar_color)
                .keyboardEnable(true, 51)
                .init();
    }
}
