/*
 * Shows the user's name and avatar, the app version with a new-version badge, and the current
 * Wi-Fi band and signal strength; other rows open login, account, message, about and web pages.
 * Wi-Fi details are refreshed by a connectivity broadcast receiver registered in onCreate and
 * unregistered in onDestroy. They are also refreshed by a self-reposting five-second runnable on
 * handler3, started in onResume (when visible) and in onVisible, and removed in onPause and
 * onInvisible. Results of background requests arrive in handleMessage2, keyed by msg.what. Those
 * branches refresh the user display, retry the category request, apply a downloaded avatar or
 * report the version check. retryCount and checkingVersion carry state between the click handler
 * and that message handling.
 */
package com.torsarel.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.login.UrlConstants;
import com.torsarel.util.AppUpdateUtil;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.User;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.WebViewActivity;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;

public class MeFragment extends BaseFragment implements View.OnClickListener {

    private static final String logTag = MeFragment.class.getSimpleName();

    private ImageView avatarImg;
    private TextView loginText;
    private View myAccountLayout;
    private View messageLayout;
    private View aboutLayout;
    private View versionLayout;
    private View sailedLayout;
    private View onlineServiceLayout;
    private View registerProtocolLayout;
    private View userPrivateLayout;
    private TextView versionText;
    private ImageView versionImg;
    /**
     * Created fresh for each manual version check and dismissed in handleMessage2 for what 9000 or
     * 9029.
     */
    private CloudDialog progressDialog;

    /**
     * Only incremented, at each what 1004 message, so over the fragment's life at most two retries
     * follow failures: counts 1 and 2 are below 3 and retry, and count 3 stops.
     */
    private int retryCount = 0;

    /**
     * Set only by the version row click. It makes the "no new version" toast appear only for a
     * check the user started, and is cleared when that toast is shown.
     */
    private boolean checkingVersion = false;

    private TextView wifiNetTypeText;
    private TextView wifiStrengthText;
    private ImageView wifiStrengthImg;

    /**
     * Used only to schedule wifiPollRunnable, separate from the inherited handler cleaned up in
     * onDestroy.
     */
    private Handler handler3 = new Handler();



    /**
     * Refreshes the Wi-Fi display on every connectivity change broadcast while registered.
     */
    private BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(logTag, "wifiChangeReceiver : " + intent.getAction());
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                updateWifiInfo();
            }
        }
    };

    /**
     * Reposts itself after each run, so it keeps polling every 5000 ms until removeCallbacks is
     * called.
     */
    private Runnable wifiPollRunnable = new Runnable() {
        @Override
        public void run() {
            updateWifiInfo();
            handler3.postDelayed(this, 5000);
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered on the activity in onCreate and unregistered in onDestroy, so the receiver
        // lives as long as the fragment instance.
        IntentFilter wfintentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        getActivity().registerReceiver(wifiReceiver, wfintentFilter);
    }

    @Override
    protected View createView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.fragment_me, null);
    }

    @Override
    protected void initView(View fragmentRootView) {
        // The layout rows are cast to LinearLayout but stored as plain View, since only click
        // listeners are needed.
        avatarImg = (ImageView) fragmentRootView.findViewById(R.id.me_login_img);
        loginText = (TextView) fragmentRootView.findViewById(R.id.me_login_txt);
        myAccountLayout = (LinearLayout)fragmentRootView.findViewById(R.id.my_account_layout);
        messageLayout = (LinearLayout)fragmentRootView.findViewById(R.id.message_layout);
        aboutLayout = (LinearLayout)fragmentRootView.findViewById(R.id.about_layout);
        versionLayout = (LinearLayout)fragmentRootView.findViewById(R.id.version_layout);
        sailedLayout = (LinearLayout)fragmentRootView.findViewById(R.id.sailed_layout);
        onlineServiceLayout = (LinearLayout)fragmentRootView.findViewById(R.id.online_service_layout);
        versionText = (TextView) fragmentRootView.findViewById(R.id.me_version_txt);
        versionImg = (ImageView) fragmentRootView.findViewById(R.id.me_version_img);

        wifiNetTypeText = (TextView)fragmentRootView.findViewById(R.id.wifi_net_type_tv);
        wifiStrengthText = (TextView)fragmentRootView.findViewById(R.id.strenght_txt);
        wifiStrengthImg = (ImageView) fragmentRootView.findViewById(R.id.strength_img);
        registerProtocolLayout = (LinearLayout)fragmentRootView.findViewById(R.id.register_protocol_layout);
        userPrivateLayout = (LinearLayout)fragmentRootView.findViewById(R.id.user_private_layout);
    }

    @Override
    protected void initData() {
        // Every row and the avatar route to onClick, which tells them apart by view id.
        avatarImg.setOnClickListener(this);
        loginText.setOnClickListener(this);
        myAccountLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        aboutLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        sailedLayout.setOnClickListener(this);
        onlineServiceLayout.setOnClickListener(this);
        registerProtocolLayout.setOnClickListener(this);
        userPrivateLayout.setOnClickListener(this);
    }

    @Override
    protected void onViewReady() {
        // When not logged in nothing is updated here, so the layout's default avatar and text
        // remain.
        if (UserSession.isLoggedIn()) {
            updateUserInfo();
            dispatchLazyLoad();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.me_login_img:
            case R.id.me_login_txt:
                // Account and message rows behave the same way: a logged-in user goes to the
                // target screen, anyone else to LoginActivity.
                if (UserSession.isLoggedIn()) {
                    startActivity(new Intent(activity, MyAccountActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));


                }
                break;

            case R.id.my_account_layout:
                if(UserSession.isLoggedIn()) {
                    startActivity(new Intent(activity, MyAccountActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));

                }
                break;
            case R.id.message_layout:
                if(UserSession.isLoggedIn()) {
                    Intent intent = new Intent(activity, MsgListActivity.class);
                    // Tells MsgListActivity which message list to open.
                    intent.putExtra("msgType", "typeOfficial");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
                break;
            case R.id.about_layout:
                startActivity(new Intent(activity, AboutActivity.class));
                break;
            case R.id.sailed_layout:
                startActivity(new Intent(activity, MeSailedServiceActivity.class));
                break;
            case R.id.online_service_layout:
                Intent intent = new Intent(activity, WebViewActivity.class);
                String url = "https://cc.shop.example/chat/h5/v2/index.html?sysnum=YOUR_SYSNUM&source=2";
                // The user id is appended as partnerid only when someone is logged in and their
                // uid is not empty; otherwise the base chat address is opened unchanged.
                if (UserSession.isLoggedIn() && !TextUtils.isEmpty(UserSession.currentUser.getUid())) {
                    url = url + "&partnerid=" + UserSession.currentUser.getUid();
                }
                intent.putExtra("url", url);
                intent.putExtra("title", getString(R.string.online_service));
                startActivity(intent);
                break;
            case R.id.version_layout:
                // Without a network only a toast is shown. With one, a progress dialog opens,
                // checkingVersion is set, and the request is sent; the result is handled in
                // handleMessage2.
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    progressDialog = DialogUtil.getpProcessDialog(activity);
                    progressDialog.setContent(getString(R.string.checking_version));
                    progressDialog.show();
                    checkingVersion = true;
                    ServiceRequests.getLatestVersion("8");
                } else {
                    Util.showToast(activity, R.string.tip_network_unavailable);
                }
                break;
            case R.id.register_protocol_layout:
                // Reuses the intent variable declared in the online service case, which Java keeps
                // in scope across the whole switch but which must be assigned again here.
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", UrlConstants.REGISTRATION_AGREEMENT_URL);
                intent.putExtra("title", getString(R.string.user_service_protocol2));
                startActivity(intent);
                break;
            case R.id.user_private_layout:
                intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("url", "http://static.vendor.example/protocol/8/privacy/user-privacy.html");
                intent.putExtra("title", getString(R.string.data_private_protocol2));
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleans up the inherited handler, then undoes the receiver registration made in onCreate.
        handler.removeSelf(handler);
        getActivity().unregisterReceiver(wifiReceiver);
    }

    /**
     * Returns early if the views are not bound yet. A logged-in user's nickname is preferred, with
     * the login name as fallback.
     */
    private void updateUserInfo() {
        if (loginText == null) {
            return;
        }

        User user = UserSession.currentUser;

        if (UserSession.isLoggedIn()) {

            if (!TextUtils.isEmpty(user.getNickname())) {
                loginText.setText(user.getNickname());
            } else {
                loginText.setText(user.getLoginName());
            }

            if (!TextUtils.isEmpty(user.getAvatar())) {
                // The cache file name is the text after the last slash, for example
                // ".../img/a1.png" gives "a1.png". If no such file is in the Avatar folder a
                // download is requested, and the image is applied later by the what 1031 branch.
                String name = user.getAvatar().substring(user.getAvatar().lastIndexOf("/") + 1);

                if (!FileUtil.sdcardFileExist("Avatar", name)) {
                    ServiceRequests.requestPlaceholder(user.getAvatar());
                } else {
                    avatarImg.setImageDrawable(FileUtil.loadImg("Avatar", name));
                }
            } else {
                avatarImg.setImageResource(R.drawable.me_ic_login);
            }
        } else {
            avatarImg.setImageResource(R.drawable.me_ic_login);
            loginText.setText(getResources().getString(R.string.me_login));
        }
    }

    /**
     * Always shows the running version. The badge appears only when a fetched app version exists
     * and is marked as newer.
     */
    private void updateVersionInfo() {
        versionText.setText(getString(R.string.me_current_version, Util.getVersion(activity)));
        if (Global.appVersion != null && Global.appVersion.findNewVersion()) {
            versionImg.setVisibility(View.VISIBLE);
        } else {
            versionImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        handler3.removeCallbacks(wifiPollRunnable);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Polling resumes only if the tab is visible. Removing first keeps a single chain of polls
        // even if one was already queued.
        if(this.isUserVisible) {
            updateWifiInfo();
            handler3.removeCallbacks(wifiPollRunnable);
            handler3.postDelayed(wifiPollRunnable, 5000);
        }
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        // The version line needs the activity for its version lookup, so it is skipped while
        // detached; the Wi-Fi refresh and polling restart run regardless.
        if (activity != null) {
            updateVersionInfo();
        }
        updateWifiInfo();
        handler3.removeCallbacks(wifiPollRunnable);
        handler3.postDelayed(wifiPollRunnable, 5000);

    }

    @Override
    protected void onInvisible() {

        // Polling stops when the tab is hidden; onVisible starts it again.
        handler3.removeCallbacks(wifiPollRunnable);
    }

    public void dispatchLazyLoad() {
        // Sends the category request only when the shared connectivity flag is set; it also runs
        // on login (what 1007) and as the retry after a failure (what 1004).
        if (Global.isConnected) {
            ServiceRequests.requestCategoryList();
        }
    }

    private void updateWifiInfo() {
        Log.d(logTag, "updateWiFiInfo");
        // The band line shows 2.4G or 5G when Wi-Fi is connected, and the not-connected text
        // otherwise.
        if (NetworkUtil.isWifiConnected(Global.context)) {
            if(NetworkUtil.is24G()) {
                wifiNetTypeText.setText(getText(R.string.wifi_net_type_24G));
            }
            else{
                wifiNetTypeText.setText(getText(R.string.wifi_net_type_5G));
            }
        } else {
            wifiNetTypeText.setText(getText(R.string.not_connect_wifi));
        }

        // 1 = strongest ... 4 = weakest, anything else means no signal
        int level = NetworkUtil.getCurrentWiFiStrength();
        // Each known level sets its own text and icon and shows the icon; for example level 3
        // gives the medium text with the medium icon, while the fallback hides the icon.
        if (level == 1) {
            wifiStrengthText.setText(getText(R.string.wifi_strength_strong));
            wifiStrengthImg.setVisibility(View.VISIBLE);
            wifiStrengthImg.setImageResource(R.drawable.icon_wifi_strong);
        } else if (level == 2) {
            wifiStrengthText.setText(getText(R.string.wifi_strength_normal));
            wifiStrengthImg.setVisibility(View.VISIBLE);
            wifiStrengthImg.setImageResource(R.drawable.icon_wifi_normal);
        } else if (level == 3) {
            wifiStrengthText.setText(getText(R.string.wifi_strength_medium));
            wifiStrengthImg.setVisibility(View.VISIBLE);
            wifiStrengthImg.setImageResource(R.drawable.icon_wifi_medium);
        } else if (level == 4) {
            wifiStrengthText.setText(getText(R.string.wifi_strength_weak));
            wifiStrengthImg.setVisibility(View.VISIBLE);
            wifiStrengthImg.setImageResource(R.drawable.icon_wifi_weak);
        } else {
            wifiStrengthText.setText(getText(R.string.wifi_strength_no));
            wifiStrengthImg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initImmersionBar() {
        try {
            // Any failure from the status bar library is logged and ignored.
            immersionBar = ImmersionBar.with(this);
            immersionBar.statusBarDarkFont(true)
                    .keyboardEnable(true, 51)
                    .init();
        }catch (Exception e) {
            Log.e(logTag, "initImmersionBar error: "+e.getMessage());

        }
    }

    /**
     * Receives request results by msg.what and updates the screen on the main thread.
     */
    @Override
    protected void handleMessage2(Message msg) {
        switch (msg.what) {
            case 1001:
            case 1021:
                updateUserInfo();
                break;
            case 1003:
                // A non-null user object replaces the session user before the display is
                // refreshed; a null one is ignored.
                User user = (User)msg.obj;
                if (user != null) {
                    UserSession.updateUser(user);
                    updateUserInfo();
                }
                break;
            case 1004:
                // Shows the error text if there is one, then retries the category request while
                // retryCount stays below 3.
                String errorMsg = (String) msg.obj;
                if (errorMsg != null) {
                    Util.showToast(errorMsg);
                }
                retryCount++;
                if (retryCount < 3) {
                    dispatchLazyLoad();
                }
                break;
            case 1007: {
                // Reloads the stored user, then refreshes the display and requests the category
                // list.
                DataUtil.loadUser();
                updateUserInfo();
                dispatchLazyLoad();
                break;
            }
            case 9000: {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                // With no fetched version this returns before updateVersionInfo, so the badge is
                // left as it was.
                if (Global.appVersion == null) {
                    return;
                }
                int localVersionCode = AppUpdateUtil.getLocalVersionCode(activity);
                int latestVersionCode = Global.appVersion.getVersionCode();
                Log.i(logTag, "APP最新版本码：" + latestVersionCode + "\t当前版本码：" + localVersionCode);
                // For example, local 12 and latest 13 shows the update prompt and sets the badge
                // flag. Latest 12 after a user check shows the toast and clears the flag, while
                // latest 12 without one changes nothing but the version line.
                if (latestVersionCode > localVersionCode) {
                    AppUpdateUtil.notifyNewVersion(activity);
                    Global.appVersion.setFindNewVersion(true);
                } else if (checkingVersion) {
                    checkingVersion = false;
                    Global.appVersion.setFindNewVersion(false);
                    Util.showToast(activity.getString(R.string.no_new_version));
                }
                updateVersionInfo();
                break;
            }
            case 9013:
                User user2 = UserSession.currentUser;
                if (user2 != null) {
                    // Only the nickname is written here, even if it is empty; the avatar is left
                    // unchanged.
                    loginText.setText(user2.getNickname());
                }
                break;
            case 9029:
                // The message text is shown as a toast after the progress dialog is closed.
                String msgstr = (String) msg.obj;
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                Util.showToast(msgstr);
                break;
            case 1031:
                // msg.obj is the name of a downloaded file. It is applied to the avatar only if it
                // matches the session avatar's last path segment, either directly or in the form
                // returned by Util.getSimpleNameOfPic, so other downloads leave the avatar
                // unchanged.
                String fileName = (String) msg.obj;
                String avatarFileName = UserSession.currentUser.getAvatar();
                if(TextUtils.isEmpty(avatarFileName)) {
                    return;
                }
                String imgName = avatarFileName.substring(avatarFileName.lastIndexOf("/") + 1);
                if(imgName != null && (imgName.equals(fileName) || Util.getSimpleNameOfPic(imgName).equals(fileName))) {
                    avatarImg.setImageDrawable(FileUtil.loadImg("Avatar", fileName));
                }
                break;
            default:
                break;
        }
    }
}
