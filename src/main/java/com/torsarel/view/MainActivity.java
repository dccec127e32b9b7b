/*
 * Hosts the three-tab main screen in a view pager and keeps the bottom indicators in step with the
 * selected page, while reacting to app-wide handler messages for logout, tab resets, speech
 * control and APK upgrades. onCreate builds the fragments and indicators, registers the handler,
 * then starts a chain of runtime permission requests (storage, coarse location, phone state) whose
 * results arrive in onRequestPermissionsResult and end in initAfterPermissions starting the region
 * locator. The static currentTabIndex is shared by onClick, the message cases and the back-key
 * handler. An upgrade path received by message is installed once the unknown-sources permission is
 * present, and onResume retries the install after that permission was requested.
 */
package com.torsarel.view;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.login.UrlConstants;
import com.torsarel.tts.TtsManager;
import com.torsarel.util.IconTextView;
import com.torsarel.util.RegionLocator;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ProductCatalog;
import com.garrevan.lib.service.SdcardDelayedTask;
import com.garrevan.lib.service.UpdateService;
import com.garrevan.lib.service.UserSession;
import com.garrevan.lib.util.KickedUtilHandler;
import com.garrevan.lib.util.UserKickHelper;
import com.garrevan.view.core.DeviceViewManager;
import com.garrevan.view.widget.CustomViewPager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends FragmentActivity implements View.OnClickListener {

    private final String TAG = MainActivity.class.getSimpleName();

    private CustomViewPager viewPager;
    /**
     * Order here is the tab order: index 0 home, 1 mall, 2 me, matching the indicators list and
     * currentTabIndex; the adapter reads straight from this list.
     */
    private List<BaseFragment> fragments = new ArrayList<BaseFragment>();
    private FragmentPagerAdapter pagerAdapter;
    private HomeFragmentNew homeFragment;
    private MallFragment mallFragment;
    private MeFragment meFragment;

    private List<IconTextView> indicators = new ArrayList<IconTextView>();
    /**
     * Static, so the value is shared by every instance of this activity; it is written in onClick
     * and dispatchMessage and read in onKeyDown.
     */
    public static int currentTabIndex = 0; // 0-首页，1-商城，2-我的
    private Resources resources;

    private ImmersionBar immersionBar;
    /**
     * Set by message 1043; installApk clears it after an install attempt or when permission is
     * missing and not requested, and keeps it while the settings screen is open.
     */
    private String upgradeApkPath;
    /**
     * Every message is routed to dispatchMessage and reported as handled; the handler is
     * registered in onCreate and removed in onDestroy.
     */
    private BaseHandler handler = new BaseHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            dispatchMessage(msg);
            return true;
        }
    });

    private void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1001:
            case 1008:
            case 1010:
            case 1021:
                // These codes only reset the speech engine.
                TtsManager.getInstance().reset();
                break;
            case 1009:
                // Logout steps are skipped when a login screen is already in front, so no second
                // one is stacked; 1001 is then forwarded with the original message, which this
                // handler also treats as a speech reset.
                if (!((Global.context instanceof LoginActivity) || (Global.context instanceof ValCodeLoginActivity))) {
                    UserSession.updatePassword("");
                    CloudWindowApp.cloudService.syncState();
                    DeviceManager.getInstance().clearDevices();
                    startActivity(new Intent(this, LoginActivity.class));
                    BaseHandler.sendMsg(1001, msg);
                }
                TtsManager.getInstance().reset();
                break;
            case 3003:
            case 3014:
                currentTabIndex = 0; // as the other ways home set it
                selectHomeTab();
                break;
            case 1019:
                // Acts only when another tab is showing.
                if (currentTabIndex != 0) {
                    resetIndicators();
                    currentTabIndex = 0;
                    selectHomeTab();
                }
                break;
            case 1042:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case 2003:
                TtsManager.getInstance().stop();
                break;
            case 1043:
                // The path comes in msg.obj; installApk(true) opens the permission screen rather
                // than dropping the path, and the update service is stopped whether or not a path
                // arrived.
                upgradeApkPath = (String) msg.obj;
                Log.d(TAG, "upgradeApkPath:" + upgradeApkPath);
                if(upgradeApkPath != null) {
                    installApk(true);
                }
                stopService(new Intent(this, UpdateService.class));
                break;
            case 1044:
                // A retry without asking for permission again, so a still-missing permission
                // discards the saved path.
                if(upgradeApkPath != null) {
                    installApk(false);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG,"onCreate");
        super.onCreate(savedInstanceState);
        boolean reinit = false;
        if(savedInstanceState!=null){
            // reInit is written by onSaveInstanceState, so true means the activity is rebuilt from
            // saved state; the delayed SD-card task must then succeed or the process exits.
            reinit = savedInstanceState.getBoolean("reInit",false);
        }
        if(reinit){
            Log.d(TAG,"onCreate reInit");
            if(!SdcardDelayedTask.runDelayed("8", UrlConstants.APP_TYPE)) {
                Util.showLongToast(this, "应用程序初始化失败！");
                Log.e(TAG,"应用程序初始化失败！");
                System.exit(0);
            }
        }
        setContentView(R.layout.activity_main);
        // Global.context points at this activity; onResume sets it again and onDestroy hands it
        // back to the application context.
        Global.context = this;
        Global.notSupportMultiLan = true;

        initImmersionBar();
        viewPager = (CustomViewPager) findViewById(R.id.id_viewpager);
        initFragments();

        viewPager.setAdapter(pagerAdapter);
        // The limit equals the fragment count, 3, so all tabs stay created while switching.
        viewPager.setOffscreenPageLimit(fragments.size());
        handler.addSelf(handler);
        resources = getResources();
        UserKickHelper.autoLoginDisabled = false;
        // An expired session flag is cleared here so the kicked-out dialog appears once, and only
        // when a client type is known.
        if (UserKickHelper.sessionExpired) {
            UserKickHelper.sessionExpired = false;
            if (UserKickHelper.getInstance().getClientType() != null) {
                KickedUtilHandler.showKickedOutDialog(UserKickHelper.getInstance().getClientType(), this, UserKickHelper.lastUsername);
            }
        }
        // The flag is cleared after opening the login screen, so a later onCreate does not open it
        // again.
        if (SplashActivity.splashFinished) {
            startActivity(new Intent(this, LoginActivity.class));
            SplashActivity.splashFinished = false;
        }

        // runDelayed is evaluated first and so runs on every onCreate. The chain continues when
        // the task succeeds, the SDK is below 23, storage write is granted, or storage was refused
        // before; for example, on SDK 29 with a false task result, no grant and no earlier
        // refusal, only the storage request is made.
        if((SdcardDelayedTask.runDelayed(AppConfig.APP_ID, AppConfig.CATALOG_ID) || Build.VERSION.SDK_INT < 23 || PermissionUtil.checkPermission(Global.context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) || CacheManager.getBoolean("hasRejStoragePermission", false)) {
            // Each later permission is asked for only if it is neither granted nor refused
            // earlier; the first missing one is requested and the rest of the chain runs from
            // onRequestPermissionsResult.
            if(PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == false && CacheManager.getBoolean("hasRejLocPermission", false) == false) {
                PermissionUtil.requestAccessCoarseLocationPermission(this);
            } else if(PermissionUtil.checkPermission(this, Manifest.permission.READ_PHONE_STATE) == false && CacheManager.getBoolean("hasRejStatePermission", false) == false) {
                PermissionUtil.requestPermission(this, Manifest.permission.READ_PHONE_STATE);
            } else {
                initAfterPermissions();
            }
        } else {
            /* 引导用户申请权限 */
            PermissionUtil.verifyStoragePermissions(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(TAG,"onSaveInstanceState");
        // Marks the saved state so the next onCreate knows it is a rebuild.
        outState.putBoolean("reInit",true);
    }

    private void selectHomeTab() {
        resetIndicators();
        // Full alpha and the selected icon mark the home tab; the page switch has no animation.
        indicators.get(0).setIconAlpha(1.0f);
        indicators.get(0).setIcon(R.drawable.ic_menu_home_selected);
        viewPager.setCurrentItem(0, false);
    }

    private void initFragments() {
        homeFragment = new HomeFragmentNew();
        mallFragment = new MallFragment();
        meFragment = new MeFragment();
        fragments.add(homeFragment);
        fragments.add(mallFragment);
        fragments.add(meFragment);

        pagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

        };

        initIndicators();
    }

    private void initIndicators() {
        IconTextView lefIndicator = (IconTextView) findViewById(R.id.indicator_home);
        IconTextView storeIndicator = (IconTextView) findViewById(R.id.indicator_mall);
        IconTextView meIndicator = (IconTextView) findViewById(R.id.indicator_me);
        indicators.add(lefIndicator);
        indicators.add(storeIndicator);
        indicators.add(meIndicator);
        lefIndicator.setOnClickListener(this);
        storeIndicator.setOnClickListener(this);
        meIndicator.setOnClickListener(this);
        lefIndicator.setIconAlpha(1.0f);
        lefIndicator.setIcon(R.drawable.ic_menu_home_selected);
    }

    @Override
    public void onClick(View v) {
        resetIndicators();
        switch (v.getId()) {
            case R.id.indicator_home: // 首页
                currentTabIndex = 0;
                selectHomeTab();
                break;
            case R.id.indicator_mall: // 商场
                // A tap on the mall tab while it is already selected sends 9019; the check runs
                // before the index is updated.
                if (currentTabIndex == 1) {
                    BaseHandler.sendMsg(9019);
                }
                currentTabIndex = 1;
                indicators.get(1).setIconAlpha(1.0f);
                indicators.get(1).setIcon(R.drawable.ic_menu_mall_selected);
                viewPager.setCurrentItem(1, false);
                break;
            case R.id.indicator_me: // 我的
                currentTabIndex = 2;
                indicators.get(2).setIconAlpha(1.0f);
                indicators.get(2).setIcon(R.drawable.ic_menu_me_selected);
                viewPager.setCurrentItem(2, false);
                break;
            default:
                break;
        }

    }

    private void resetIndicators() {
        for (int i = 0; i < indicators.size(); i++) {
            indicators.get(i).setIconAlpha(0);
        }
        // 首页默认样式图标
        indicators.get(0).setIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_menu_home));
        // 商城默认样式图标
        indicators.get(1).setIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_menu_mall));
        // 我的默认样式图标
        indicators.get(2).setIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_menu_me));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean handleBack = true;
            // The bounds check guards the static index. Back is always consumed here, and the
            // activity finishes only when the current fragment did not handle it.
            if (currentTabIndex >= 0 && currentTabIndex < fragments.size()) {
                BaseFragment fragment = fragments.get(currentTabIndex);
                if (fragment.isBackPressHandled()) {
                    handleBack = false;
                }
            }
            if(handleBack){
                // Polling is stopped before the activity finishes.
                CloudWindowApp.cloudService.stopPolling();
                finish();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Global.context = this;
        // The catalog is loaded only when no catalog ID is present yet.
        if(ProductCatalog.getInstance().getCatalogId() == null) {
            ProductCatalog.getInstance().initCatalog(UrlConstants.APP_TYPE, true);
        }
        // While the app is not ready, polling is started, and an install flagged by
        // requestInstallPermission is retried once without asking for permission again.
        if(CloudWindowApp.appReady == false) {
            CloudWindowApp.cloudService.startPolling();
            if(Global.sNeedInstallNewVersion){
                Global.sNeedInstallNewVersion = false;
                installApk(false);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // When the app is no longer in front after this stop, the cloud service is told through
        // setForeground(true).
        if (Util.isRunningForeground(this) == false) {
            CloudWindowApp.cloudService.setForeground(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DeviceViewManager.clearContainers();
        handler.removeSelf(handler);
        // The shared session string is emptied and Global.context is set back to the application
        // context, so Global holds no reference to this destroyed activity.
        Global.galanzSession = "";
        Global.context = getApplicationContext();
        if(immersionBar != null){
            immersionBar.destroy();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A cancelled request gives empty results; returning here leaves the permission chain
        // stopped until the next onCreate.
        if (grantResults == null || grantResults.length == 0) {
            // 如果请求被取消，则结果均为0长度
            Log.i(TAG,"onRequestPermissionsResult grantResults null or length 0");
            return;
        }
        switch (requestCode) {
            case 1:
                // Both of the first two results must be granted for the delayed SD-card task to
                // run; otherwise the refusal is stored so onCreate stops asking for storage.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    SdcardDelayedTask.runDelayed(AppConfig.APP_ID, AppConfig.CATALOG_ID);
                } else {
                    /*拒绝了存储权限就不再弹框*/
                    CacheManager.addCache(new String[]{"hasRejStoragePermission"}, new Boolean[]{true});
                    Util.showToast(R.string.no_store_permission);
                }
                // The protocol flag is stored whatever the storage answer was.
                CacheManager.addCache(new String[]{"read_and_agree_protocol"}, new Boolean[]{true});
                /*查询读取位置信息权限*/
                if(PermissionUtil.checkPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == false) {
                    PermissionUtil.requestAccessCoarseLocationPermission(this);
                    break;
                }
                /*读取手机状态*/
                if(PermissionUtil.checkPermission(this, Manifest.permission.READ_PHONE_STATE) == false){
                    PermissionUtil.requestPermission(this, Manifest.permission.READ_PHONE_STATE);
                    break;
                }
                initAfterPermissions();
                break;
            case 2:
                // The refusal flag is stored whatever the answer, so onCreate never asks for phone
                // state again, and the chain then finishes.
                CacheManager.addCache(new String[]{"hasRejStatePermission"}, new Boolean[]{true});
                initAfterPermissions();
                break;
            case 4:
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Log.i(TAG, "获取到读取位置信息权限");
                    // Message 10037 is sent only when location is granted.
                    BaseHandler.sendMsg(10037);
                }else{
                    /*拒绝了第一次弹框的位置权限也不再弹框*/
                    CacheManager.addCache(new String[]{"hasRejLocPermission"}, new Boolean[]{true});
                    Util.showToast(R.string.no_location_permission);
                }
                /*无论是否成功，都继续拿是否可以获得读取手机状态权限*/
                if(PermissionUtil.checkPermission(this, Manifest.permission.READ_PHONE_STATE) == false){
                    PermissionUtil.requestPermission(this, Manifest.permission.READ_PHONE_STATE);
                    break;
                }
                /*至此，所有权限申请完毕*/
                initAfterPermissions();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void initAfterPermissions() {
        RegionLocator.start(this);
    }

    private void initImmersionBar() {
        immersionBar = ImmersionBar.with(this);
        immersionBar.statusBarDarkFont(true)
                .statusBarColor(R.color.status_bar_color)
                .keyboardEnable(true, 51)
                .init();
    }

    private void installApk(boolean checkPermission){
        // Example: on API 28 without the permission, message 1043 calls this with true, so the
        // settings screen opens and the path is kept; message 1044 or the onResume retry calls it
        // with false, so a still-missing permission clears the path.
        if (Build.VERSION.SDK_INT >= 26) {
            //获取未知应用权限
            boolean hasInstallPermission = Global.context.getPackageManager().canRequestPackageInstalls();
            Log.d(TAG, "onDownloadAPKSuccess hasInstallPermission:" + hasInstallPermission);
            if (!hasInstallPermission && checkPermission) {
                requestInstallPermission();
                return;
            }else if(!hasInstallPermission){
                upgradeApkPath = null;
                return;
            }
        }
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        //判断是否是AndroidN以及更高的版本
        if (Build.VERSION.SDK_INT >= 24) {
            Uri downloadFileUri = FileProvider.getUriForFile(Global.context, getPackageName() + ".fileProvider", new File(upgradeApkPath));
            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            Uri downloadFileUri = Uri.fromFile(new File(upgradeApkPath));
            install.setDataAndType(downloadFileUri, "application/vnd.android.package-archive");
        }
        Log.d(TAG, "onDownloadAPKSuccess startActivity");
        // A failure to start the installer is only logged; the path is cleared in either case.
        try {
            startActivity(install);
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        upgradeApkPath = null;
    }
    @RequiresApi(api = Build.VERSION_CODES.O)
    private void requestInstallPermission(){
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
        startActivity(intent);
        // Read by onResume, which retries the install once while appReady is false.
        Global.sNeedInstallNewVersion = true;
    }
}
