/*
 * Hosts the screen of one device, whose view is built at runtime from the device type's resources.
 * processLogic finds the Device named by the "deviceId" extra and shows the loading layout. Each
 * time the window gains focus, the resources are checked: loadDeviceView builds the view into
 * containerFrame, or showResError shows the error layout, and the reload button plus the 2030/2111
 * messages drive a retry through onReloadDeviceRes. handleMsg reacts to numeric app messages by
 * toggling the offline banner, closing the screen, or opening the share, message, about, user and
 * rebind screens. Deleting runs a user-list query guarded by waitingQuery and reloadRetry, which
 * leads to the delete or host-transfer dialogs held in menuDialog, and onDestroy undoes the global
 * state that loadDeviceView set.
 */
package com.torsarel.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.message.bind.DeviceQueryMessage;
import com.garrevan.lib.request.device.UnbindRequest;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.MessageDispatcher;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.util.SessionCache;
import com.garrevan.lib.util.DeviceHelper;
import com.garrevan.view.core.DeviceViewManager;
import com.garrevan.view.core.DeviceTypeManager;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.domain.DeviceView;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.DeviceLoadUtil;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.widget.BaseContainer;
import com.garrevan.view.widget.BaseView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示视图共同容器
 */
public class DeviceActivity extends BaseContainer {

    private static final String TAG = "DeviceActivity";
    /**
     * Receives the built device view at index 0, so children declared in the layout are drawn
     * above it.
     */
    private FrameLayout containerFrame = null;
    /**
     * Offline banner, shown only while the device is neither cloud online nor LAN online, and
     * hidden whenever the resource error or reload states are shown.
     */
    private View offlineStatusLayout;
    /**
     * loadingLayout shows from processLogic until a load attempt finishes. errorLayout marks
     * missing or broken type resources. errorReloadLayout is shown over it while a resource reload
     * runs, which also makes the reload button ignore taps.
     */
    private View loadingLayout, errorLayout, errorReloadLayout, reloadBtn;

    /**
     * 设备信息
     */
    private Device device = null;
    /**
     * 设备视图
     */
    private DeviceView deviceView = null;

    /**
     * Counts user-list query attempts in the delete flow; it starts at 1 and retries only while it
     * is at most 3, which allows three retries after the first failure.
     */
    private int reloadRetry = 1;
    /**
     * Set when the delete menu item fires, so 2056/2057 replies are acted on only while this
     * screen waits for one.
     */
    private boolean waitingQuery = false;
    /**
     * Creation time of the activity instance; exit uses it to delay closing a screen that is less
     * than one second old.
     */
    private long startTime = System.currentTimeMillis();
    private TextView titleView;
    /**
     * Handler bound to the thread that constructs the activity; it schedules the delayed init and
     * re-query steps after the view is built.
     */
    private Handler handler = new Handler();

    /**
     * Dispatches on msg.what; for several device codes msg.obj carries a device id, and the
     * message is ignored unless that id equals this screen's device id.
     */
    @Override
    protected void handleMsg(Message msg) {
        switch (msg.what) {
            case 1001:
            case 1021:
                exit();
                break;
            case 1007:
            case 1010:
            case 1011:
                // These codes close the open dialog only while a re-login is in progress;
                // otherwise they do nothing.
                if (SessionCache.reloginInProgress) {
                    closeDialog();
                }
                break;
            // 设备状态通知
            case 2006:
                // Shows the banner only when the notification names this device and the device
                // reports neither cloud nor LAN online. An id for another device leaves the banner
                // untouched.
                if (msg.obj == null || device == null) {
                    break;
                }
                if (!device.getId().equals(msg.obj)) {
                    break;
                }
                if (device.isLanOnline() || device.isOnline()) {
                    break;
                }
                offlineStatusLayout.setVisibility(View.VISIBLE);
                break;
            // A matching device id hides the banner directly, without consulting the device's
            // online flags.
            case 2005:
                if (msg.obj == null || device == null) {
                    break;
                }
                if (!device.getId().equals(msg.obj)) {
                    break;
                }
                offlineStatusLayout.setVisibility(View.GONE);
                break;
            // 删除或重置
            case 3003:
                // Goes through exit, so a very new screen still waits out its first second before
                // closing.
                if (device != null && device.getId().equals(msg.obj)) {
                    exit();
                }
                break;
            case 9027:
                // Calls finish directly, skipping the delay and the dialog close that exit
                // performs.
                if (device != null && device.getId().equals((String) msg.obj)) {
                    finish();
                }
                break;
            case 9032:
                closeDialog();
                break;
            case 9033:
                closeDialog();
                String errorMsg = (String) msg.obj;
                if (errorMsg != null) {
                    Util.showToast(errorMsg);
                }
                break;
            case 9018:
                // 收到推送通知
                if (msg.obj instanceof String) {
                    // Looks up the stored Msg by the id in msg.obj and, when it belongs to this
                    // device, tells ActionUtil that the device's messages changed.
                    String msgId = (String) msg.obj;
                    Msg message = DataUtil.getMsgWithId(msgId);
                    if (message != null) {
                        if (device != null && device.getId().equals(message.getDeviceId())) {
                            ActionUtil.deviceMsgChange(device.getId());
                        }
                    }
                }
                break;
            case 9017:
                handleOtherMsg(msg);
                break;
            case 9001:
                // Shows the banner without any id check, as long as the current device is offline
                // on both channels.
                if (device != null && !device.isOnline() && !device.isLanOnline()) {
                    offlineStatusLayout.setVisibility(View.VISIBLE);
                }
                break;

            // 加载类型资源
            case 2030:
            case 2111:
                // Both codes carry a model id; onReloadDeviceRes ignores it unless it is this
                // device's model.
                onReloadDeviceRes((String) msg.obj);
                break;

            // 分享设备
            case 2032:
                // For 2032 and 2033, msg.obj is the device id that is passed on to the new screen.
                Intent shareIntent = new Intent(context, ShareDeviceActivity.class);
                shareIntent.putExtra("deviceId", (String) msg.obj);
                startActivity(shareIntent);
                break;

            // 消息
            case 2033:
                Intent msgIntent = new Intent(context, MsgListActivity.class);
                msgIntent.putExtra("msgType", "typeDevice");
                msgIntent.putExtra("deviceId", (String) msg.obj);
                startActivity(msgIntent);
                break;

            //编辑
            case 2035:
                // Expects device to be set, as do 2036, 2037 and 2055.
                showEditNameDialog(device);
                break;
            case 2036:
                // Sub-devices go straight to the delete dialog. Other devices first fetch their
                // user list, so that the 2056 reply can choose between a plain delete and a host
                // transfer.
                if (device.isSubDevice()) {
                    showDeleteDialog(device);
                } else {
                    ServiceRequests.requestDeviceControl(device.getId());
                }

                // Arms the 2056/2057 branches below for the reply.
                waitingQuery = true;
                break;
            case 2037:
                startRebind(device);
                break;
            case 2011:
            case 2012:
                closeDialog();
                break;
            case 2039:
                if (device != null) {
                    Intent aboutIntent = new Intent(context, DeviceAboutActivity.class);
                    if (msg.obj != null) {
                        // The about screen always gets the device id; it gets "attr" only when
                        // msg.obj is present, as its toString.
                        aboutIntent.putExtra("attr", msg.obj.toString());
                    }
                    aboutIntent.putExtra("deviceId", device.getId());
                    startActivity(aboutIntent);
                }
                break;
            case 2056:
                Log.i(TAG, "get user list success");
                // Acts once per request, because waitingQuery is cleared before any dialog, so a
                // repeated reply does nothing. msg.obj is the user list as a JSONArray.
                if (msg.obj != null && waitingQuery) {
                    waitingQuery = false;
                    JSONArray jaLength = (JSONArray) msg.obj;
                    Log.i(TAG, "检查当前用户是否设备的主人");
                    // A host in a list of more than one user must transfer hosting first. A list
                    // of exactly one user, or a caller who is not host, gets the plain delete
                    // dialog. Example: a host with users [host, guest] gives length 2 and the
                    // transfer dialog.
                    if (DeviceHelper.isCurrentUserHost(jaLength) && jaLength.length() != 1) {
                        if (jaLength.length() > 1) {
                            showHostTransferDialog(device, jaLength);
                        }
                    } else {
                        showDeleteDialog(device);
                    }
                }
                break;
            case 2057:
                Log.i(TAG, "get user list error:" + msg.obj);
                if (msg.obj != null && waitingQuery) {
                    // Trace: the first failure with reloadRetry 1 resends and sets it to 2, then
                    // 3, then 4. The fourth failure fails the 4 <= 3 test, clears waitingQuery and
                    // toasts the error text.
                    if (device != null && device.getId() != null && reloadRetry <= 3) { //最多查3次
                        reloadRetry++;
                        ServiceRequests.requestDeviceControl(device.getId());
                    } else {
                        waitingQuery = false;
                        Util.showToast((String) msg.obj);
                    }
                }
                break;

            case 2055:
                // The users screen takes the device id under the key "did", not "deviceId".
                Intent userIntent = new Intent(this, DeviceUsersActivity.class);
                userIntent.putExtra("did", device.getId());
                startActivity(userIntent);
                break;
        }
    }

    /**
     * Finishes the screen when a stored message for this device has official id "unbind" or
     * "reset". Any other id, an unknown message id, or a non-String msg.obj is ignored.
     */
    protected void handleOtherMsg(Message msg) {
        if (msg.obj instanceof String) {
            String msgId = (String) msg.obj;
            Msg message = DataUtil.getMsgWithId(msgId);
            if (message != null) {
                if (device != null && device.getId().equals(message.getDeviceId())) {
                    String officialId = message.getOfficialId();
                    if ("unbind".equals(officialId) || "reset".equals(officialId)) {
                        Log.i(TAG, "device has been deleted by host, finish");
                        finish();//设备删除或重置推送
                    }
                }
            }
        }
    }

    /**
     * 加载页面布局
     */
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_device);
    }

    @Override
    protected void findViewById() {
        super.findViewById();
        containerFrame = (FrameLayout) findViewById(R.id.container_frame_layout);
        offlineStatusLayout = findViewById(R.id.offline_status_layout);
        loadingLayout = findViewById(R.id.loading_layout);
        errorLayout = findViewById(R.id.error_layout);
        errorReloadLayout = findViewById(R.id.error_reload_layout);
        reloadBtn = findViewById(R.id.reload_btn);
        titleView = (TextView) findViewById(R.id.title);
        // Starts a reload only while errorReloadLayout is hidden. reloadDeviceRes shows it, so
        // repeated taps during a reload are ignored until a reload result hides it again.
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!errorReloadLayout.isShown()) {
                    reloadDeviceRes();
                }
            }
        });
    }

    @Override
    protected void processLogic() throws Exception {
        // Looks the device up by the "deviceId" extra; without a match the screen finishes before
        // any layout state is touched.
        String did = getIntent().getStringExtra("deviceId");
        device = DeviceManager.getInstance().getDevice2(did);
        if (device == null) {
            Log.e(TAG, "未找到设备");
            finish();
            return;
        }
        titleView.setText(R.string.load_error);

        // Starts in the loading state, which loadDeviceView or showResError replaces later.
        offlineStatusLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);

        // Default translucent status bar until updateStatusBar picks a colour from the loaded
        // view.
        if (mImmersionBar != null) {
            mImmersionBar
                    .fitsSystemWindows(true)
                    .statusBarColor(R.color.half_transparent)
                    .init();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus gain, but loadDeviceView builds only while deviceView is null, so
        // returning to the screen does not rebuild. A build that left deviceView null is tried
        // again on the next focus gain.
        if (hasFocus) {
            if (DeviceLoadUtil.checkDeviceRes(device, false)) {
                Log.d(TAG, "onWindowFocusChanged 资源正常: ");
                loadDeviceView();
            } else {
                showResError();
            }
        }
    }

    /**
     * Builds the device view, wires it into containerFrame, then starts the status and detail
     * requests.
     */
    private void loadDeviceView() {
        // 如果设备仍然存在
        if (deviceView == null && device != null) {
            // Posting defers the build until after the current callback returns, on the same
            // thread.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!device.isVirtual()) {
                            // Global.curDid records the shown device for real devices only;
                            // onDestroy clears it.
                            Global.curDid = device.getId();
                        }
                        // loadMainView may return null; then nothing is added, but the loading and
                        // error layouts are still hidden below.
                        deviceView = DeviceViewManager.loadMainView(device);

                        if (deviceView != null) {
                            RelativeLayout layout = new RelativeLayout(context);
                            // With a smart bar, the layout is wrapped in a ScrollView without a
                            // scroll bar, so taller content can scroll. Both paths insert at index
                            // 0 and then widen the params that addView created to match-parent.
                            if (DeviceViewManager.hasSmartBar()) {
                                ScrollView sv = new ScrollView(context);
                                containerFrame.addView(sv, 0);
                                ViewGroup.LayoutParams scrollLayoutParams = sv.getLayoutParams();
                                scrollLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                scrollLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                sv.addView(layout);
                                sv.setVerticalScrollBarEnabled(false);
                            } else {
                                containerFrame.addView(layout, 0);
                                ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            }
                            layout.addView(deviceView.getMainView());

                            // Added after the main view, so it draws over it in the
                            // RelativeLayout. It is a partly transparent black overlay, registered
                            // with ViewGlobal and hidden at first.
                            View coverView = new View(context);
                            coverView.setBackgroundColor(0x77000000);
                            layout.addView(coverView);
                            ViewGlobal.instance().setCoverView(coverView);
                            coverView.setVisibility(View.GONE);

                            deviceView.showMain();
                        }
                        // 重置模块版本标志
                        if (!device.isVirtual()) {
                            // Reset to "0" on every build and again in onDestroy.
                            ActionUtil.changeModuleVersionFlag(device.getId(), "0");
                        }
                        if (device != null && !device.isVirtual()) {
                            // Only an online device is asked for its status, and only when no
                            // status is cached or the last query failed.
                            if (device.isOnline() || device.isLanOnline()) {
                                // 如果没有查询到状态或查询状态失败
                                if (device.getStatus() == null || device.isQueryFailed()) {
                                    MessageDispatcher.getInstance().sendDeviceStatusPost(device.getId());
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from the build is only logged, and the code after the
                        // catch still runs, so the loading screen is cleared even when no view was
                        // built.
                        e.printStackTrace();
                        Log.e("dev", "XML格式错误");
                    }
                    loadingLayout.setVisibility(View.GONE);
                    errorReloadLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    if (device != null && device.getId() != null) {
                        if (!device.isVirtual()) {
                            // Detail is requested for non-virtual devices on each build. The
                            // banner is set from the current flags whether or not a view exists.
                            ServiceRequests.requestDeviceDetail(device.getId());
                        }
                        if (device.isLanOnline() || device.isOnline()) {
                            offlineStatusLayout.setVisibility(View.GONE);
                        } else {
                            offlineStatusLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // With a cached status, after 10 ms the container gets the "init" event and
                    // the cached status is replayed through DeviceQueryMessage. Both steps are
                    // skipped when there is no view or main container.
                    if (device != null && device.getStatus() != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (deviceView == null) {
                                    return;
                                }
                                if (deviceView.getMainContainer() == null) {
                                    return;
                                }
                                deviceView.getMainContainer().triggerEvent("init", (String) null);
                                try {
                                    new DeviceQueryMessage(device.getId()).handle(device.getStatus());
                                    // 如果有未更新的定时器，则重新查询设备状态
                                    if (deviceView.needRequery() && !device.isVirtual()) {
                                        Log.i(TAG, "由于存在未更新的定时器，需要重新查询");
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                MessageDispatcher.getInstance().sendDeviceStatusPost(device.getId());
                                            }
                                        }, 150);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, 10);
                    }
                    // Runs last, so the status bar can take its colour from the view just added.
                    updateStatusBar();
                }
            });
        }
    }

    /**
     * Colours the status bar from the first background found in the view tree. It falls back to
     * the translucent default when none is found or the value fails to parse.
     */
    private void updateStatusBar() {
        if (mImmersionBar == null) {
            return;
        }
        String color = null;

        if (deviceView != null && deviceView.getMainContainer() != null) {
            BaseView baseView = deviceView.getMainContainer().getRoot();
            if (baseView != null) {
                color = findBkColor(baseView);
                if (color != null && color.startsWith("#")) {
                    // A comma list keeps its first entry, e.g. "#FFFFFF,#000000" becomes
                    // "#FFFFFF".
                    if (color.contains(",")) color = color.split(",")[0];
                    try {
                        // Seven characters means "#RRGGBB": "#FFFFFF" parses to 0xffffff, above
                        // 0xffffc8, so dark icons are chosen. Other lengths are read from index 3,
                        // skipping "#" and two alpha digits, e.g. "#80FFFFF0" gives 0xfffff0 and
                        // also dark icons.
                        if (color.length() == 7) {// 6位色值
                            if (Integer.valueOf(color.substring(1), 16).intValue() > 0xffffc8) { // 白色
                                mImmersionBar.statusBarDarkFont(true);
                            }
                        } else if (Integer.valueOf(color.substring(3), 16).intValue() > 0xffffc8) { // 白色
                            mImmersionBar.statusBarDarkFont(true);
                        }
                        mImmersionBar
                                .fitsSystemWindows(true)
                                .statusBarColor(color)
                                .init();
                        // Returning here skips the fallback; a parse failure lands in the catch
                        // instead and falls through to it.
                        return;
                    } catch (IllegalArgumentException | IndexOutOfBoundsException e) {
                        Log.e(TAG, "invalid background color: " + color);
                    }
                }
            }
        }
        mImmersionBar
                .fitsSystemWindows(true)
                .statusBarColor(R.color.half_transparent)
                .init();
    }

    /**
     * Walks down the first-child chain and returns the first non-null getBkImg value, or null when
     * the chain ends without one. Siblings are never inspected.
     */
    private String findBkColor(BaseView baseView) {
        if (baseView != null && baseView.getBkImg() != null) {
            return baseView.getBkImg();
        }
        if (baseView.getChildren() != null && baseView.getChildren().size() > 0) {
            return findBkColor((BaseView) baseView.getChildren().get(0));
        }
        return null;
    }

    /**
     * Holds whichever edit, delete or host-transfer dialog was opened last; each show method
     * replaces it.
     */
    private CloudDialog menuDialog;

    /**
     * Opens an editable dialog preset with the current name and limited to 40 characters. The
     * rename is sent as a request, not applied locally.
     */
    private void showEditNameDialog(final Device device) {
        menuDialog = DialogUtil.createDialog(this, 6);
        menuDialog.setTitle(getString(R.string.menu_edit));
        menuDialog.setContent(device.getName());
        ((CloudDialog.NormalDialog) menuDialog).setEditMaxLength(40);
        Util.checkEditText(((CloudDialog.NormalDialog) menuDialog).getEdit(), 0);
        menuDialog.show();
        menuDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
            @Override
            public void perform() {

                String newName = ((CloudDialog.NormalDialog) menuDialog).getEdit().getText().toString();
                // An empty name shows a toast and returns without changing the dismiss setting.
                if (TextUtils.isEmpty(newName)) {
                    Util.showToast(R.string.device_name_not_null);
                    return;
                }
                // The condition reduces to isDeviceOnline(newName) being true and the name
                // differing from the current one. Then a toast is shown and the positive button is
                // set not to dismiss; otherwise modifyDevice is sent and dismissing is allowed.
                if (DeviceHelper.isDeviceOnline(newName) && (!DeviceHelper.isDeviceOnline(newName) || !newName.equals(device.getName()))) {
                    Util.showToast(R.string.same_name_tip);
                    menuDialog.setClickPositiveButtonDismiss(false);
                } else {
                    ServiceRequests.modifyDevice(device.getId(), newName);
                    menuDialog.setClickPositiveButtonDismiss(true);
                }
            }
        });
    }

    /**
     * Confirms deletion, showing the device name. The unbind request is sent only when a network
     * is available; otherwise a toast is shown.
     */
    private void showDeleteDialog(final Device device) {
        menuDialog = DialogUtil.createDialog(this, 1);
        menuDialog.setTitle(R.string.menu_del);
        menuDialog.setContent(getString(R.string.tip_del, device.getName()));
        menuDialog.show();
        menuDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
            @Override
            public void perform() {
                if (!NetworkUtil.isNetworkAvailable(DeviceActivity.this)) {
                    Util.showToast(R.string.tip_network_unavailable);
                    return;
                }
                ServiceRequests.unbindDevice(device);
            }
        });
    }


    /**
     * Used when the host has other users. The positive button lists the users who are not host,
     * and picking one asks for confirmation before an unbind of type HOST_UNBIND naming that
     * user's uid.
     */
    private void showHostTransferDialog(final Device device, final JSONArray users) {
        menuDialog = DialogUtil.createDialog(this, 1);
        menuDialog.setTitle(R.string.menu_del);
        menuDialog.setContent(getString(R.string.host_delete_warn));
        menuDialog.show();
        menuDialog.setPositiveButton(R.string.go_tranfer, new CloudDialog.DialogCallback() {
            @Override
            public void perform() {
                // Both arrays are sized one less than the list. Example: three users with host
                // flags 1, 0, 0 give names and uids of two entries, filled in list order through
                // j. Entries whose JSON cannot be read are skipped.
                final int length = users.length();
                final String[] names = new String[length - 1];
                final String uids[] = new String[length - 1];
                for (int i = 0, j = 0; i < length; i++) {
                    try {
                        JSONObject jsonObject = users.getJSONObject(i);
                        if (jsonObject.getInt("host") == 0) {
                            names[j] = jsonObject.optString("nickname");
                            uids[j] = jsonObject.optString("uid");
                            j++;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // dialog is a different field from menuDialog; it first holds the user list and is
                // then replaced by the confirmation.
                dialog = DialogUtil.createDialog(DeviceActivity.this, 3);
                dialog.setTitle(R.string.title_transfer_host_to);
                dialog.setListviewAdapter(names);
                dialog.show();

                dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position,
                                            long id) {
                        dialog.dismiss();

                        dialog = DialogUtil.createDialog(DeviceActivity.this, 1);
                        // position indexes names and uids alike, since both were filled with the
                        // same j.
                        dialog.setContent(getString(R.string.tip_tranfer_warn, names[position]));
                        dialog.hideTitle();
                        dialog.show();

                        dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
                            @Override
                            public void perform() {
                                if (!NetworkUtil.isNetworkAvailable(DeviceActivity.this)) {
                                    Util.showToast(R.string.tip_network_unavailable);
                                    return;
                                }
                                ServiceRequests.unbindDeviceByType(device.getId(), UnbindRequest.UnbindType.HOST_UNBIND, uids[position]);
                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * Opens the add guide in rebind mode with the device id and model id.
     */
    public void startRebind(Device device) {
        Intent bindIntent = new Intent(this, AddGuideActivity.class);
        bindIntent.putExtra("bindDevice", "rebind");
        bindIntent.putExtra("deviceId", device.getId());
        bindIntent.putExtra("deviceModel", device.getModelId());
        bindIntent.putExtra("oper_type", 5);
        startActivity(bindIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On every resume, registers this screen as ViewGlobal's current page and starts the cloud
        // service's polling.
        ViewGlobal.currentPage = this;
        CloudWindowApp.cloudService.startPolling();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Switches the cloud service to foreground mode when the app is no longer in the
        // foreground after this screen stops.
        if (!Util.isRunningForeground(this)) {
            CloudWindowApp.cloudService.setForeground(true);
        }
    }

    @Override
    public void exit() {
        // A screen less than one second old waits one second before closing the dialog and
        // finishing; older screens close at once.
        if (System.currentTimeMillis() - startTime < 1000) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        closeDialog();
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back takes the same path as exit.
        exit();
    }

    @Override
    protected void onDestroy() {
        // Sends "close" to the device view first. It then closes ViewGlobal's dialogs, removes the
        // views, clears the host and version flags, drops the main container reference and clears
        // Global.curDid before the base teardown.
        if (deviceView != null) {
            deviceView.trigger("close", null);
        }
        Log.e(TAG, "主容器正常销毁");

        ViewGlobal.instance().closeDialog();
        ViewGlobal.instance().closeAppDialog();

        if (containerFrame != null) {
            containerFrame.removeAllViews();
        }
        if (device != null) {
            device.setHost(false);
        }
        // 退出视图时重置模块版本标志
        if (device != null && !device.isVirtual()) {
            ActionUtil.changeModuleVersionFlag(device.getId(), "0");
        }
        if (containerFrame != null) {
            containerFrame.removeAllViews();
        }
        if (device != null) {
            device.setHost(false);
        }
        if (deviceView != null) {
            deviceView.setMainContainer(null);
        }
        Global.curDid = null;
        super.onDestroy();
    }

    @Override
    public void onAttachedToWindow() {
        // Hides the navigation bar on the decor view before the base class handles attachment.
        View decorView = getWindow().getDecorView();
        DeviceViewManager.hideNavigationBar(decorView);
        super.onAttachedToWindow();
    }

    /**
     * Switches to the error state: a status bar with its own colour and dark font, the error
     * layout shown, and the reload layout hidden so the reload button accepts a tap.
     */
    private void showResError() {
        Log.d(TAG, "deviceResError 资源异常: ");
        if (mImmersionBar != null) {
            mImmersionBar
                    .fitsSystemWindows(true)
                    .statusBarColor(R.color.status_bar_color)
                    .statusBarDarkFont(true)
                    .init();
        }
        loadingLayout.setVisibility(View.GONE);
        offlineStatusLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorReloadLayout.setVisibility(View.GONE);
    }

    /**
     * Shows the reload-in-progress layout over the error layout and asks DeviceLoadUtil to fetch
     * the resources. handleMsg passes 2030 and 2111 model ids on to onReloadDeviceRes.
     */
    private void reloadDeviceRes() {
        loadingLayout.setVisibility(View.GONE);
        offlineStatusLayout.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
        errorReloadLayout.setVisibility(View.VISIBLE);
        DeviceLoadUtil.reloadDeviceRes(device);
    }

    /**
     * Only a model id equal to this device's model counts. A Normal type status calls
     * loadDeviceView, which clears the error layouts; any other status returns to the error layout
     * with the reload layout hidden, so the user can tap reload again.
     */
    private void onReloadDeviceRes(String modelId) {
        Log.d(TAG, "onReloadDeviceRes : " + modelId);
        if (device == null || modelId == null) {
            return;
        }
        if (modelId.equals(device.getModelId())) {
            DeviceType deviceType = DeviceTypeManager.getInstance().getDeviceType(modelId);
            if (deviceType.getStatus() == DeviceType.Status.Normal) {
                Log.d(TAG, "onReloadDeviceRes 正常重新加载");
                loadDeviceView();
            } else {
                Log.d(TAG, "onReloadDeviceRes 异常");
                loadingLayout.setVisibility(View.GONE);
                offlineStatusLayout.setVisibility(View.GONE);
                errorReloadLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Finishes directly, without exit's delay or dialog close.
     */
    public void back(View v) {
        finish();
    }
}
