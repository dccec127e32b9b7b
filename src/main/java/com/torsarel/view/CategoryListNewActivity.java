/*
 * Shows a product catalog with a vertical tab list on the left and a sectioned three-column grid
 * on the right, a search box over the catalog, and a strip of nearby devices found by a Bluetooth
 * config scan. onCreate sets up views and listeners, then processLogic2 wires the adapters, loads
 * the flat product list on a background thread, and starts the permission, location and Bluetooth
 * checks that end in startBleScan. Scan results come back through bleCallback, are matched against
 * the catalog by SSID, and go into the one bleDevices list that both device adapters share.
 * Tapping a catalog item, a search hit or a found device routes through openDeviceConfig. The
 * search overlay and the full-screen rescan overlay are shown by toggling visibility and are
 * closed by closeOverlay.
 */
package com.torsarel.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.hfy.nested_scrolling_layout2.NestedScrollingParent2LayoutImpl2;
import com.ralvitra.bleconfig.Constant;
import com.ralvitra.bleconfig.BleConfigFacade;
import com.ralvitra.bleconfig.BleConfigManager;
import com.ralvitra.bleconfig.ConfigCallback;
import com.ralvitra.bleconfig.DeviceInfo;
import com.ralvitra.bleconfig.NetworkInfo2;
import com.torsarel.R;
import com.torsarel.login.UrlConstants;
import com.torsarel.model.ProductInfo;
import com.torsarel.view.adapter.CategoryRightListAdapter;
import com.torsarel.view.adapter.CategoryScanBleDeviceAdapter;
import com.torsarel.view.adapter.CategorySearchResultAdapter;
import com.torsarel.view.adapter.LeftSpacingItemDecoration;
import com.torsarel.view.catalogrecyclerview.CategorySection;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.TextWatcherHelp;
import com.garrevan.base.util.Util;
import com.garrevan.lib.category.Category;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.core.WebViewActivity;
import com.garrevan.lib.service.ProductCatalog;
import com.garrevan.view.custom.ClearEditText;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.verticaltablayout.VerticalTabLayout;
import q.rorbin.verticaltablayout.widget.TabView;

/**
 * Handles all clicks itself; onClick dispatches on the view id.
 */
public class CategoryListNewActivity extends FragmentActivity implements
        View.OnClickListener {
    private static final String LOG_TAG = "CategoryListNewActivity";
    /**
     * Header buttons: back closes an open overlay first, refresh opens the rescan overlay, and
     * scan opens the code scanner.
     */
    private View backImg, refreshImg, scanImg;
    private View categorySearchLayout;
    private View bleRootLayout;
    private RecyclerView bleDeviceRv;
    private RecyclerView searchRv;
    private CategorySearchResultAdapter searchResultAdapter;
    private RecyclerView rightDetailRv;
    private CategoryRightListAdapter rightListAdapter;
    /**
     * Row list owned by rightListAdapter; loadRightList clears and refills this same instance and
     * then notifies the adapter, so it is never replaced.
     */
    private List<CategorySection> rightSections = new ArrayList<CategorySection>();

    private View categoryShowLayout;
    private ClearEditText searchEdit;
    private View bleSearchLayout, bleCannotScanLayout, bleRescanLayout;
    private View bleResearchCannotTv;
    private View reBleSearchTv, bleRescanTipLayout;
    private View topRescanLayout;
    private RecyclerView researchRv;
    private View noDeviceReasonTv;
    private View bleScanTipLayout;
    private ImageView bleSearchImage, bleResearchImage;
    private Animation rotateAnimation;
    /**
     * One list shared by the horizontal strip adapter and the rescan grid adapter; every shown
     * write to it happens on the UI thread.
     */
    private List<ProductInfo> bleDevices = new ArrayList<ProductInfo>();
    private CategoryScanBleDeviceAdapter bleDeviceAdapter;
    private CategoryScanBleDeviceAdapter bleDeviceGridAdapter;

    private View searchRootLayout;
    private View topRootLayout;
    private NestedScrollingParent2LayoutImpl2 rootLayout;
    private VerticalTabLayout leftTabLayout;
    private CategoryTabAdapter tabAdapter;
    private GridLayoutManager rightLayoutManager;

    // 配置网络蓝牙
    private BleConfigFacade bleScanner;
    /**
     * Runs scanTimeoutTask 40 seconds after each scan start; onDestroy removes it.
     */
    private Handler delayHandler = new Handler();
    private ImmersionBar immersionBar;
    /**
     * Flat product list used for SSID matching and search; filled by a background thread in
     * processLogic2 and by message 2110, and may still be null early on, which is why every reader
     * checks for null first.
     */
    private List<Category> categories;

    /**
     * Remembers what the scroll listener last set for the refresh button, so closing the search
     * overlay puts it back to that state and not simply to visible.
     */
    private int searchBarVisibility;
    private GridLayoutManager researchLayoutManager;

    private List<Category> searchResults = new ArrayList<>();
    /**
     * Both callbacks also change the tab strip's bottom padding, either to the BLE area's height
     * or to zero, so the last tabs are not hidden below that area.
     */
    private NestedScrollingParent2LayoutImpl2.a scrollListener = new NestedScrollingParent2LayoutImpl2.a() {

        @Override
        public void b() {
            // Hides the refresh button and records GONE so closeOverlay restores the same state.
            searchBarVisibility = View.GONE;
            refreshImg.setVisibility(View.GONE);
            leftTabLayout.setTabStriBottomPadding(bleRootLayout.getHeight());
        }

        @Override
        public void a() {
            // Shows the refresh button and records VISIBLE for closeOverlay.
            searchBarVisibility = View.VISIBLE;
            refreshImg.setVisibility(View.VISIBLE);
            leftTabLayout.setTabStriBottomPadding(0);
        }
    };

    /**
     * Ends a scan that has run for 40 seconds; the spinner is stopped and the "cannot scan" layout
     * is shown only if nothing was found, so devices that were found stay listed.
     */
    private Runnable scanTimeoutTask = new Runnable() {

        @Override
        public void run() {
            bleScanner.release();
            if (bleDevices.isEmpty()) {
                bleSearchLayout.setVisibility(View.GONE);
                bleCannotScanLayout.setVisibility(View.VISIBLE);
                bleSearchImage.clearAnimation();
            }
        }
    };
    /**
     * Returns true so every message counts as consumed once handleMessage3 has run.
     */
    private Handler.Callback MESSAGE_CALLBACK = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            handleMessage3(msg);
            return true;
        }
    };
    /**
     * Registered by addSelf in processLogic2 and removed in onDestroy; the two calls must stay
     * paired.
     */
    private BaseHandler messageHandler = new BaseHandler(MESSAGE_CALLBACK);

    /**
     * Messages 1001, 1021, 3014 and 3022 close the activity. Message 2110 reloads the flat list
     * and rebuilds the tabs and the right grid through setCategoryData; ids not listed here are
     * ignored.
     */
    private void handleMessage3(Message msg) {
        switch (msg.what) {
            case 1001:
            case 1021:
                finish();
                break;
            case 3014:
                finish();
                break;
            case 3022:
                finish();
                break;
            case 2110:
                categories = ProductCatalog.getInstance().getFlatProducts();
                setCategoryData();
                break;
        }
    }

    private boolean configured = false;
    private ConfigCallback bleCallback = new ConfigCallback() {

        @Override
        public void onWifiMac(String wifiMac) {

        }

            // networkInfo2.getDeviceMac() is used below as the device MAC; a null value drops the device.
        public void onNetworkInfo(final NetworkInfo2 networkInfo2) {
            // networkInfo2.getDeviceMac() is used below as the device MAC, and a null value drops the device.
            Log.d(LOG_TAG, "onFindDevice name,wifiMac : " + networkInfo2.getWifiMac() + "," + networkInfo2.getDeviceId());

            // Work is posted to the UI thread because it touches views and bleDevices, which the
            // adapters read.
            CategoryListNewActivity.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (networkInfo2.getDeviceMac() == null) {
                        Log.d(LOG_TAG, "device  getDeviceMac null");
                        return;
                    }
                    // A device whose MAC matches an already bound device is dropped. mtMac is set
                    // only after a bound MAC starting with "MT-" has been seen, and it stays set
                    // for the rest of the loop.
                    boolean bExit = false;
                    String mtMac = null;
                    List<Device> lstDevice = DeviceManager.getInstance().getDevices();
                    for (Device device : lstDevice) {
                        String strMac = device.getMac();
                        if (strMac != null) {
                            if (strMac.startsWith("MT-")) {
                                mtMac = "MT-" + networkInfo2.getDeviceId();
                            }
                            // Four forms are compared without regard to case: the MT- id, the MAC
                            // as given, the reported MAC with colons removed, and the bound MAC
                            // with colons removed. For example, bound "AA:BB:CC:DD:EE:FF" matches
                            // reported "aabbccddeeff" through the last form.
                            if (strMac.equalsIgnoreCase(mtMac) || strMac.equalsIgnoreCase(networkInfo2.getDeviceMac()) || strMac.equalsIgnoreCase(networkInfo2.getDeviceMac().replaceAll(":", "")) || strMac.replaceAll(":", "").equalsIgnoreCase(networkInfo2.getDeviceMac())) {
                                bExit = true;
                            }
                            if (bExit) {
                                // 此设备已经被绑定
                                return;
                            }
                        }
                    }
                    // Skips a device already in the found list, so repeated reports of the same
                    // MAC add only one entry.
                    for (ProductInfo modelInfo : bleDevices) {
                        if (networkInfo2.getDeviceMac() != null
                                && networkInfo2.getDeviceMac().equalsIgnoreCase(
                                modelInfo.getMac())) {
                            return;
                        }
                    }
                    // 找到相同的设备类型

                    Category matchCategory = null;
                    Category recoveryCategory = null;
                    // The catalog match is the first category whose model id equals the reported
                    // SSID, ignoring case. If categories is still null, or nothing matches, the
                    // device is not shown.
                    if (categories != null) {
                        for (Category category : categories) {
                            if (category.getModelId() != null
                                    && category.getModelId()
                                    .equalsIgnoreCase(
                                            networkInfo2.getSsid())) {
                                matchCategory = category;
                                break;
                            }
                        }

                        if (matchCategory != null) {
                            // For SSID "yhsqgg" the category stored on the entry is the
                            // grandparent if there is one, otherwise the parent. If the match has
                            // no parent, recoveryCategory stays null and the device is dropped at
                            // the check below.
                            if ("yhsqgg".equalsIgnoreCase(networkInfo2.getSsid())) {
                                // yhsqgg 使用上级Category
                                if (null != matchCategory.getParent()) {
                                    if (matchCategory.getParent().getParent() != null) {
                                        recoveryCategory = matchCategory.getParent().getParent();
                                    } else {
                                        recoveryCategory = matchCategory.getParent();
                                    }
                                }
                            } else {
                                recoveryCategory = matchCategory;
                            }
                        }
                    }
                    if (matchCategory != null && recoveryCategory != null) {
                        ProductInfo info = new ProductInfo(matchCategory, networkInfo2.getDeviceMac(), networkInfo2.getDeviceId());
                        // The token becomes the name passed to openDeviceConfig when the entry is
                        // tapped. It is "700" for these two wifiMac values and the category label
                        // for any other.
                        if ("MTLINK".equalsIgnoreCase(networkInfo2.getWifiMac()) || "MTLINK_yhsqgg".equalsIgnoreCase(networkInfo2.getWifiMac())) {
                            info.setToken("700");
                        } else {
                            info.setToken(matchCategory.getLabel());
                        }
                        // The first hit switches the strip back from "cannot scan" to the
                        // searching layout, even after a timeout or a failed check has shown it.
                        bleSearchLayout.setVisibility(View.VISIBLE);
                        bleCannotScanLayout.setVisibility(View.GONE);
                        info.setCategory(recoveryCategory);

                        bleDevices.add(info);
                        // Both adapters get the same list instance, so the strip and the rescan
                        // grid always show the same devices.
                        bleDeviceAdapter.setNewData(bleDevices);
                        bleDeviceGridAdapter.setNewData(bleDevices);
                        // While the rescan overlay is showing, the grid replaces the waiting tip
                        // as soon as one device exists.
                        if (bleRescanLayout.isShown()) {
                            researchRv.setVisibility(View.VISIBLE);
                            bleRescanTipLayout.setVisibility(View.GONE);
                        }

                    }
                }
            });
        }

        @Override
        public void onMessage(final Constant.ConfigMessage msg2, final Object msgData) {
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    // BLE_OFF empties both device lists and shows the "cannot scan" state. BLE_ON
                    // starts a fresh scan, which also clears the list.
                    if (msg2 == Constant.ConfigMessage.BLE_OFF) {
                        bleDevices.clear();
                        bleDeviceAdapter.setNewData(bleDevices);
                        bleDeviceGridAdapter.setNewData(bleDevices);
                        bleSearchLayout.setVisibility(View.GONE);
                        bleCannotScanLayout.setVisibility(View.VISIBLE);
                        bleSearchImage.clearAnimation();

                    } else if (msg2 == Constant.ConfigMessage.BLE_ON) {
                        startBleScan();
                    }
                }
            });

        }

        @Override
        public void onDeviceInfo(DeviceInfo deviceInfo) {
        }

        @Override
        public void onFinish() {
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters here: views must be found before bindListeners, and Global.context must be
        // set before processLogic2, because the scanner and the dialogs are built from it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category_list_new2);
        Global.context = this;

        initImmersionBar();

        initViews();
        bindListeners();

        // Any exception during setup is logged and swallowed, so the activity stays open, possibly
        // only partly wired.
        try {
            processLogic2();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(LOG_TAG, "processLogic()出现了异常 " + e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Global.context is reset on every resume so helpers that read it, such as
        // openLocationSettings, which casts it to Activity, use this activity again after another
        // screen set it.
        Global.context = this;
    }

    /**
     * Only looks up views; no listeners or adapters are attached here, so nothing can fire before
     * bindListeners and processLogic2 run.
     */
    protected void initViews() {
        bleDeviceRv = (RecyclerView) findViewById(R.id.ble_devcie_recyclerview);
        topRootLayout = findViewById(R.id.top_root_layout);
        backImg = findViewById(R.id.back_img);
        refreshImg = findViewById(R.id.img_ble_reflesh);
        scanImg = findViewById(R.id.img_scan);
        searchEdit = (ClearEditText) findViewById(R.id.edit_search);
        searchRootLayout = findViewById(R.id.search_root_layout);
        bleSearchLayout = findViewById(R.id.ble_search_root_layout);
        bleCannotScanLayout = findViewById(R.id.ble_can_not_scan_layout);
        noDeviceReasonTv = findViewById(R.id.tv_scan_no_device_reason);
        bleScanTipLayout = findViewById(R.id.ble_scan_tip_layout);

        rootLayout = (NestedScrollingParent2LayoutImpl2) findViewById(R.id.category_root_layout);
        searchRv = (RecyclerView) findViewById(R.id.rv_search);
        bleSearchImage = (ImageView) findViewById(R.id.img_ble_search);
        reBleSearchTv = findViewById(R.id.tv_re_ble_search);
        rightDetailRv = (RecyclerView) findViewById(R.id.detail_rv);
        leftTabLayout = (VerticalTabLayout) findViewById(R.id.left_category_tablayout);

        bleRootLayout = findViewById(R.id.ble_root_layout);

        categoryShowLayout = findViewById(R.id.cateory_show_root_layout);
        bleRescanLayout = findViewById(R.id.ble_rescan_layout);

        bleRescanTipLayout = findViewById(R.id.ble_rescan_tip_layout);
        bleResearchCannotTv = findViewById(R.id.tv_ble_research_can_not);
        researchRv = (RecyclerView) findViewById(R.id.rv_research);
        bleResearchImage = (ImageView) findViewById(R.id.img_ble_research);

        topRescanLayout = findViewById(R.id.top_rescan_root_layout);
        categorySearchLayout = findViewById(R.id.category_search_layout);
    }

    protected void bindListeners() {
        backImg.setOnClickListener(this);
        noDeviceReasonTv.setOnClickListener(this);
        refreshImg.setOnClickListener(this);
        scanImg.setOnClickListener(this);
        reBleSearchTv.setOnClickListener(this);
        bleResearchCannotTv.setOnClickListener(this);

        // Focusing the search box opens the search overlay and hides the catalog, the rescan
        // overlay and both header buttons; closeOverlay undoes this.
        searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    searchRootLayout.setVisibility(View.VISIBLE);
                    bleRescanLayout.setVisibility(View.GONE);
                    rootLayout.setVisibility(View.GONE);
                    refreshImg.setVisibility(View.GONE);
                    scanImg.setVisibility(View.GONE);
                }
            }
        });

        searchEdit.addTextChangedListener(searchWatcher);
    }

    private TextWatcherHelp searchWatcher = new TextWatcherHelp() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

            // Rebuilds the result list on each edit by checking whether each category code
            // contains the typed text. The match is case sensitive, and an empty text matches
            // every category that has a code. Nothing happens until the background load has filled
            // categories.
            searchResults.clear();

            if (categories != null) {
                for (Category category : categories) {
                    if (category.getCode() != null && category.getCode().contains(s)) {
                        searchResults.add(category);
                    }
                }
                searchResultAdapter.setNewData(searchResults);
            }

        }
    };

    protected void processLogic2() throws Exception {
        // The scroll parent is given the BLE area and the catalog views before the listener is
        // attached.
        ImmersionBar.setTitleBar(this, topRootLayout);

        rootLayout.a(bleRootLayout);
        rootLayout.a(rightDetailRv, categoryShowLayout, leftTabLayout);

        rootLayout.setScrollListener(scrollListener);

        // Matches the starting state to what the collapse callback sets: refresh hidden and GONE
        // recorded.
        searchBarVisibility = View.GONE;
        refreshImg.setVisibility(View.GONE);

        bleDeviceAdapter = new CategoryScanBleDeviceAdapter(R.layout.item_category_scan_ble_device, bleDevices);
        bleDeviceGridAdapter = new CategoryScanBleDeviceAdapter(R.layout.item_category_scan_ble_device2, bleDevices);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        bleDeviceRv.setLayoutManager(layoutManager);

        bleDeviceRv.setAdapter(bleDeviceAdapter);
        bleDeviceRv.addItemDecoration(new LeftSpacingItemDecoration(getResources().getDimensionPixelOffset(R.dimen.category_scan_device_item_space)));

        // Starts with null data; the text watcher later fills it with searchResults.
        searchResultAdapter = new CategorySearchResultAdapter(null);
        searchRv.setLayoutManager(new LinearLayoutManager(this));
        searchRv.setAdapter(searchResultAdapter);
        searchResultAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view,
                                    int position) {
                Log.d(LOG_TAG, "点击搜索到的 ：" + searchResultAdapter.getItem(position).getCode());
                openDeviceConfig(searchResultAdapter.getItem(position), searchResultAdapter.getItem(position).getLabel(), false);
            }
        });

        // The rescan grid uses three columns, with 30 dp of space under each item from
        // BottomSpaceDecoration.
        researchLayoutManager = new GridLayoutManager(this, 3);
        researchRv.setLayoutManager(researchLayoutManager);
        researchRv.addItemDecoration(new BottomSpaceDecoration());
        researchRv.setAdapter(bleDeviceGridAdapter);

        // Loads the flat list off the main thread; until it finishes, search and SSID matching see
        // null and do nothing.
        new Thread(new Runnable() {

            @Override
            public void run() {
                categories = ProductCatalog.getInstance().getFlatProducts();
            }
        }).start();

        messageHandler.addSelf(messageHandler);

        rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_repeat);
        rotateAnimation.setDuration(2000);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        // The scanner reports through bleCallback, so it must be built before any path that
        // reaches startBleScan.
        bleScanner = new BleConfigFacade(Global.context, bleCallback);

        bleScanner.setLogConfig(false, true, 3);
        bleScanner.initLogger(Global.context, com.garrevan.base.define.Constant.LOG_PATH);

        // On API 23 and higher the chain is: location permission, then the location service
        // (checkLocationPermission), then Bluetooth, then the scan. Below 23 only Bluetooth is
        // checked. The same chain is repeated in onClick and startRescan.
        if (Build.VERSION.SDK_INT >= 23) {
            if (!BleConfigManager.getInstance().checkLocationPermission()) {
                PermissionUtil.requestAccessCoarseLocationPermission(this);
            } else {
                checkLocationPermission();
            }
        } else {
            // no need to check location
            boolean isOpenBt = BleConfigManager.getInstance().isBluetoothEnabled();
            if (!isOpenBt) {
                showBleOffDialog();
            } else {
                startBleScan();
            }
        }

        rightLayoutManager = new GridLayoutManager(this, 3);
        Log.e(LOG_TAG, "processLogic mRightDetailRv : " + rightDetailRv);

        rightDetailRv.setLayoutManager(rightLayoutManager);

        rightListAdapter = new CategoryRightListAdapter(rightSections);
        rightDetailRv.setAdapter(rightListAdapter);
        rightDetailRv.addOnScrollListener(new RightScrollListener());
        // Any touch marks the following scrolls as user driven, so RightScrollListener syncs the
        // left tab. Returning false lets the RecyclerView still handle the touch.
        rightDetailRv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userScrolling = true;
                return false;
            }
        });

        rightListAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view,
                                    int position) {
                CategorySection itemSection = rightListAdapter.getItem(position);
                // Header rows are not clickable; only leaf rows open the add guide, with the
                // leaf's label as the name.
                if (!itemSection.isHeader) {

                    Log.d(LOG_TAG, "onItemClick name,modelId:" + itemSection.t.getCode() + ","
                            + itemSection.t.getModelId());
                    openDeviceConfig(itemSection.t, itemSection.t.getLabel(), false);
                }
            }
        });

        // initCategoryList must wait until the BLE area has been laid out, because it pads the tab
        // strip by that area's height, which is 0 before layout. The listener removes itself first
        // so this runs only once.
        bleRootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                bleRootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                initCategoryList();
            }
        });
    }

    private void initCategoryList() {
        // If the cached catalog file is missing, the catalog is only initialised here and no tabs
        // are built. In that case the tabs and right list come from setCategoryData on message
        // 2110.
        if (!FileUtil.sdcardFileExist("products", UrlConstants.APP_TYPE + ".json")) {
            ProductCatalog.getInstance().initCatalog(AppConfig.CATALOG_ID, true);
        } else {
            Category appCategory = ProductCatalog.getInstance().getPublishedTree();
            List<Category> categoryList = appCategory.getChildren();

            // An empty published tree triggers a refresh, but tabs are still built from whatever
            // list is present now.
            if (categoryList == null || categoryList.isEmpty()) {
                ProductCatalog.getInstance().refresh();
            }

            tabAdapter = new CategoryTabAdapter();
            tabAdapter.setCategories(categoryList);

            leftTabLayout.setTabStriBottomPadding(bleRootLayout.getHeight());
            leftTabLayout.setTabAdapter(tabAdapter);
            leftTabLayout.a(new VerticalTabLayout.b() {
                @Override
                public void a(TabView tab, int position, boolean isTabReselect) {
                    if (isTabReselect) {
                        // When the boolean flag is true, the target row is the total number of
                        // right-list rows of all tabs before this one. For example, tabs of 4 and
                        // 7 rows put the third tab's first row at position 11.
                        int itemsBefore = 0;
                        for (int i = 0; i < position; i++) {
                            itemsBefore += countItems(tabAdapter.getCategory2(i));
                        }
                        changeItem(itemsBefore);
                    }

                }

                @Override
                public void a(TabView tab, int position) {

                }
            });

            loadRightList(appCategory);

            // The found list is emptied and the click handlers for both device adapters are set
            // here only. A found device opens the Wi-Fi setup screen with its token as the name.
            bleDevices.clear();
            bleDeviceAdapter.setNewData(bleDevices);
            bleDeviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    openDeviceConfig(bleDeviceAdapter.getItem(position).getOwner(), bleDeviceAdapter.getItem(position).getToken(), true);
                }
            });

            bleDeviceGridAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {

                @Override
                public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                    openDeviceConfig(bleDeviceGridAdapter.getItem(position).getOwner(), bleDeviceGridAdapter.getItem(position).getToken(), true);
                }
            });
        }
    }

    /**
     * Handles message 2110. It creates the tab adapter and the reselect handler only if
     * initCategoryList has not, then always rebinds the tabs and rebuilds the right list.
     */
    private void setCategoryData() {
        Log.d(LOG_TAG, "setCategoryData");
        Category appCategory = ProductCatalog.getInstance().getPublishedTree();
        List<Category> categoryList = appCategory.getChildren();

        if (tabAdapter == null) {
            tabAdapter = new CategoryTabAdapter();

            leftTabLayout.setTabStriBottomPadding(bleRootLayout.getHeight());
            leftTabLayout.a(new VerticalTabLayout.b() {
                @Override
                public void a(TabView tab, int position, boolean isTabReselect) {
                    if (isTabReselect) {
                        // Same position sum as in initCategoryList: the rows of all earlier tabs.
                        int itemsBefore = 0;
                        for (int i = 0; i < position; i++) {
                            itemsBefore += countItems(tabAdapter.getCategory2(i));
                        }
                        changeItem(itemsBefore);
                    }

                }

                @Override
                public void a(TabView tab, int position) {

                }
            });
        }

        tabAdapter.setCategories(categoryList);
        leftTabLayout.setTabAdapter(tabAdapter);
        loadRightList(appCategory);
    }


    /**
     * Highlights the first tab whose tag equals the tag of the category's parent or of the
     * category itself; if none match, the selection is left as it was.
     */
    private void selectTabFor(Category category) {
        if (category != null) {
            // 按上级或自身的 tag 查找左侧 tab
            final int count = tabAdapter.a();
            int pi = -1;
            for (int i = 0; i < count; i++) {
                if (tabAdapter.getCategory2(i).getTag().equals(category.getParent().getTag()) ||
                        tabAdapter.getCategory2(i).getTag().equals(category.getTag())) {
                    pi = i;
                    break;
                }
            }
            if (pi != -1) {
                leftTabLayout.a(pi, false);
            }
        }
    }

    /**
     * Supplies one tab per top-level category; every tab uses the same pair of indicator
     * drawables.
     */
    private class CategoryTabAdapter implements q.rorbin.verticaltablayout.a.a {

        private List<Category> categories;

        public CategoryTabAdapter() {

        }

        public void setCategories(List<Category> categories) {
            this.categories = categories;
        }

        @Override
        public q.rorbin.verticaltablayout.widget.a.b c(int position) {
            // Every tab gets the same two drawables, placed at the start with a 5 dp value.
            return new q.rorbin.verticaltablayout.widget.a.b.a_2().a(R.drawable.icon_catalog_item_title_pre, R.drawable.icon_catalog_item_title_pre_nor)
                    .a(Gravity.START).b(Util.dp2px(Global.context, 5))
                    .a();
        }

        @Override
        public q.rorbin.verticaltablayout.widget.a.c d(int position) {
            // The title is the category code with the R.string.WJL_pre text removed, in colors c3
            // and c6 at size 11.
            return new q.rorbin.verticaltablayout.widget.a.c.a_2()
                    .a(categories.get(position).getCode().replace(getString(R.string.WJL_pre), ""))
                    .a(ContextCompat.getColor(Global.context, R.color.c3), ContextCompat.getColor(Global.context, R.color.c6))
                    .a(11)
                    .a();
        }

        @Override
        public q.rorbin.verticaltablayout.widget.a.a_2 b(int position) {
            return null;
        }

        @Override
        public int e(int position) {
            return -1;
        }

        /**
         * The tab count, which is 0 until setCategories has been given a non-null list.
         */
        @Override
        public int a() {
            if (categories != null) {
                return categories.size();
            }

            return 0;
        }

        /**
         * Returns null for an index past the end instead of throwing.
         */
        public Category getCategory2(int index) {
            if (categories != null && index < categories.size()) {
                return categories.get(index);
            }

            return null;
        }
    }

    /**
     * Counts the rows addSections creates for a subtree, and must stay in step with it. If the
     * first child is a leaf, the header counts 1 plus each leaf; otherwise only the children
     * count. Example: 3 leaves give 4, and subgroups of 2 and 3 leaves give 3 + 4 = 7.
     */
    public int countItems(Category category) {
        int count = 1;
        List<Category> children = category.getChildren();
        if (children != null) {
            if (children.get(0).getChildren() != null) {
                count = 0;
            }
            for (Category child : children) {
                count += countItems(child);
            }
        }
        return count;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                // Back first closes the search or rescan overlay; the activity closes only when
                // neither is showing.
                if (!closeOverlay()) {
                    finish();
                }
                break;

            case R.id.img_ble_reflesh:
                startRescan();
                break;

            // Opening the code scanner also calls bleScanner.release(). If nothing was found, the
            // "cannot scan" layout is shown first so the spinner does not keep running.
            case R.id.img_scan:
                Intent it = new Intent(this, ScanCodeActivity.class);
                startActivity(it);
                overridePendingTransition(0, 0);

                if (bleScanner != null) {
                    if (bleDevices.isEmpty()) {
                        bleSearchLayout.setVisibility(View.GONE);
                        bleCannotScanLayout.setVisibility(View.VISIBLE);
                        bleSearchImage.clearAnimation();
                    }
                    bleScanner.release();
                }
                break;

            case R.id.tv_re_ble_search:
                // Runs the same permission, location and Bluetooth chain as startup, ending in
                // startBleScan when all checks pass.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (!BleConfigManager.getInstance().checkLocationPermission()) {
                        PermissionUtil.requestAccessCoarseLocationPermission(this);
                    } else {
                        checkLocationPermission();
                    }
                } else {
                    // no need to check location
                    boolean isOpenBt = BleConfigManager.getInstance().isBluetoothEnabled();
                    if (!isOpenBt) {
                        showBleOffDialog();
                    } else {
                        startBleScan();
                    }
                }
                break;

            case R.id.tv_scan_no_device_reason:
            case R.id.tv_ble_research_can_not:
                // Both "why no device" links open the same help page in the in-app web view.
                Intent reasonIt = new Intent(this, WebViewActivity.class);
                reasonIt.putExtra("url", "http://static.iot-help.example/protocol/8/8-Bluetooth/index.html");
                reasonIt.putExtra("title", getString(R.string.find_nearby_ble_device));
                startActivity(reasonIt);
                break;
            default:
                break;
        }
    }

    /**
     * Starts each scan from an empty list and releases the scanner before starting it again. It
     * arms the 40 000 ms timeout, starts the spinner and shows the searching layout and tip.
     */
    private void startBleScan() {
        bleDevices.clear();
        bleDeviceAdapter.setNewData(bleDevices);
        bleDeviceGridAdapter.setNewData(bleDevices);
        bleScanner.release();
        bleScanner.startConfig("MTLINK");
        delayHandler.postDelayed(scanTimeoutTask, 40 * 1000);
        bleSearchImage.startAnimation(rotateAnimation);

        bleSearchLayout.setVisibility(View.VISIBLE);
        bleCannotScanLayout.setVisibility(View.GONE);

        bleScanTipLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Same rule as the back image: an open overlay is closed instead of leaving the screen.
        if (!closeOverlay()) {
            super.onBackPressed();
        }
    }

    /**
     * Returns true if it closed an overlay, with search checked before rescan.
     */
    private boolean closeOverlay() {
        if (searchRootLayout.isShown()) {
            // serch layout
            searchRootLayout.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
            // The refresh button goes back to the state the scroll listener last recorded.
            refreshImg.setVisibility(searchBarVisibility);
            scanImg.setVisibility(View.VISIBLE);
            searchEdit.getText().clear();
            hideKeyboard();
            searchEdit.clearFocus();
            // Emptying the results here and clearing the text above leaves the overlay empty when
            // it is next opened.
            searchResults.clear();
            return true;
        } else if (bleRescanLayout.isShown()) {
            topRescanLayout.setVisibility(View.GONE);
            // Puts back the transparent status bar that startRescan replaced with the colored one.
            immersionBar.statusBarColor(R.color.transparent).init();
            bleRescanLayout.setVisibility(View.GONE);
            rootLayout.setVisibility(View.VISIBLE);
            refreshImg.setVisibility(View.VISIBLE);
            scanImg.setVisibility(View.VISIBLE);
            categorySearchLayout.setVisibility(View.VISIBLE);
            // reset
            bleResearchImage.clearAnimation();
            return true;
        }

        return false;
    }

    /**
     * Shows the full-screen rescan overlay, first with the tip and without the grid; the first
     * found device swaps them in onNetworkInfo. The grid's spinner is started here, and
     * closeOverlay clears it.
     */
    private void startRescan() {
        topRescanLayout.setVisibility(View.VISIBLE);
        bleRescanLayout.setVisibility(View.VISIBLE);
        searchRootLayout.setVisibility(View.GONE);
        rootLayout.setVisibility(View.GONE);
        researchRv.setVisibility(View.GONE);
        bleRescanTipLayout.setVisibility(View.VISIBLE);
        categorySearchLayout.setVisibility(View.GONE);

        bleResearchImage.startAnimation(rotateAnimation);

        // status bar begin
        immersionBar.statusBarColor(R.color.status_bar_color).init();
        // status bar end

        if (Build.VERSION.SDK_INT >= 23) {
            if (!BleConfigManager.getInstance().checkLocationPermission()) {
                // request location permission
                PermissionUtil.requestAccessCoarseLocationPermission(this);
            } else {
                checkLocationPermission();
            }
        } else {
            // no need to check location
            boolean isOpenBt = BleConfigManager.getInstance().isBluetoothEnabled();
            if (!isOpenBt) {
                showBleOffDialog();
            } else {
                startBleScan();
            }
        }
    }

    private void initImmersionBar() {
        immersionBar = ImmersionBar.with(this);
        // The keyboard is kept hidden at start and does not resize the layout.
        immersionBar.statusBarDarkFont(true).keyboardEnable(true, WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING).init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each cleanup step undoes a setup step: handler registration, pending timeout, status bar
        // helper, spinner, and the scanner.
        messageHandler.removeSelf(messageHandler);
        delayHandler.removeCallbacks(scanTimeoutTask);

        if (immersionBar != null) {
            immersionBar.destroy();
        }

        if (rotateAnimation != null) {
            rotateAnimation.cancel();
            bleSearchImage.clearAnimation();
        }

        if (bleScanner != null) {
            Log.d(LOG_TAG, "onDestroy stopDeviceScan");
            bleScanner.release();
        }
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Only hides the keyboard when a focused view has a window token; otherwise there is
        // nothing to hide it from.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    /**
     * Despite its name, this checks that the location service is on; permission was already
     * checked by the callers. If location is off, the "cannot scan" state is shown and a dialog
     * offers the settings screen. If it is on, Bluetooth is checked next.
     */
    private void checkLocationPermission() {
        boolean isOpenGPS = BleConfigManager.getInstance().isLocationEnabled(this);
        if (!isOpenGPS) {
            bleSearchLayout.setVisibility(View.GONE);
            bleCannotScanLayout.setVisibility(View.VISIBLE);
            bleSearchImage.clearAnimation();

            CloudDialog cloudDialog = DialogUtil.createDialog(this, 1);
            cloudDialog.setTitle(getString(R.string.notify_title));
            cloudDialog.setContent(getString(R.string.need_open_gps_notify));
            cloudDialog.setCanceledOnTouchOutside(false);
            cloudDialog.setNegativeButton(R.string.cancel, new CloudDialog.DialogCallback() {

                @Override
                public void perform() {
                    bleSearchLayout.setVisibility(View.GONE);
                    bleCannotScanLayout.setVisibility(View.VISIBLE);
                    bleSearchImage.clearAnimation();
                }
            });
            cloudDialog.setPositiveButton(R.string.setting, new CloudDialog.DialogCallback() {

                @Override
                public void perform() {
                    // Request code 100 is what onActivityResult waits for to continue the chain
                    // after the user returns.
                    openLocationSettings(Global.context);
                }
            });
            cloudDialog.show();
        } else {
            boolean isOpenBt = BleConfigManager.getInstance().isBluetoothEnabled();
            if (!isOpenBt) {
                showBleOffDialog();
            } else {
                startBleScan();
            }
        }

    }

    private void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Back from location settings: if location is now on, the chain goes on to the Bluetooth
        // check; if not, the "cannot scan" state stays.
        if (requestCode == 100) {
            // check location setting
            boolean isOpenGPS = BleConfigManager.getInstance().isLocationEnabled(this);
            if (isOpenGPS) {
                boolean isOpenBt = BleConfigManager.getInstance().isBluetoothEnabled();
                if (!isOpenBt) {
                    showBleOffDialog();
                } else {
                    startBleScan();
                }
            } else {
                bleSearchLayout.setVisibility(View.GONE);
                bleCannotScanLayout.setVisibility(View.VISIBLE);
                bleSearchImage.clearAnimation();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A granted request code 4 continues to the location service check. An empty result
            // array, such as a cancelled request, shows the "cannot scan" state, while a denial
            // leaves the layouts as they were.
            case 4: {
                if (grantResults.length > 0) {
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // need to check location source setting
                        checkLocationPermission();
                    }
                } else {
                    bleSearchLayout.setVisibility(View.GONE);
                    bleCannotScanLayout.setVisibility(View.VISIBLE);
                    bleSearchImage.clearAnimation();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void showBleOffDialog() {
        // The "cannot scan" state is shown before the dialog opens. If the callback later reports
        // BLE_ON, onMessage starts the scan.
        bleSearchLayout.setVisibility(View.GONE);
        bleCannotScanLayout.setVisibility(View.VISIBLE);
        bleSearchImage.clearAnimation();

        CloudDialog cloudDialog = DialogUtil.createDialog(this, 1);
        cloudDialog.setTitle("");
        cloudDialog.hideNegativeButtonAndSetCenterH();
        cloudDialog.setCanceledOnTouchOutside(false);
        cloudDialog.setPositiveButton(R.string.open_ble_imm, new CloudDialog.DialogCallback() {

            @Override
            public void perform() {
                BleConfigManager.getInstance().enableBluetooth();
            }
        });

        TextView tv = cloudDialog.getContent();
        // The content text is centered with 40 dp above and 10 dp below, with the Bluetooth icon
        // drawn above it; setBounds is needed because setCompoundDrawables does not size the
        // drawable.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) tv.getLayoutParams();
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lp.setMargins(0, Util.dp2px(Global.context, 40), 0, Util.dp2px(Global.context, 10));
        tv.setLayoutParams(lp);
        Drawable drawable = ContextCompat.getDrawable(this, R.drawable.icon_ble);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv.setCompoundDrawables(null, drawable, null, null);
        tv.setCompoundDrawablePadding(20);
        tv.setText(R.string.open_ble_dialog_tip);
        cloudDialog.show();
    }

    /**
     * Devices found over BLE go to the Wi-Fi setup screen with deviceConfigFrom 2. Catalog and
     * search items go to the add guide with 1. The scanner is released after either one starts.
     */
    private void openDeviceConfig(Category itemCategory, String name, boolean bDeviceHadBle) {
        Intent intent;
        if (bDeviceHadBle) {
            intent = new Intent(this, ConfigSetWifiActivity.class);
        } else {
            intent = new Intent(this, AddGuideActivity.class);
        }

        intent.putExtra("oper_type", 4);
        intent.putExtra("deviceModel", itemCategory.getModelId());
        intent.putExtra("deviceAddType", name);
        intent.putExtra("deviceConfigFrom", bDeviceHadBle ? 2 : 1);
        startActivity(intent);

        bleScanner.release();
    }

    /**
     * Rebuilds the right-grid rows from the whole published tree, passing the root's code down to
     * every leaf row as its prefix name.
     */
    public void loadRightList(Category appCategory) {
        // 清空
        rightSections.clear();

        addSections(appCategory, appCategory.getCode());

        // 更新右侧列表
        rightListAdapter.notifyDataSetChanged();
    }

    /**
     * Depth-first walk: a category whose first child is a leaf gets a header row, then each leaf
     * becomes one item row. Deeper groups add no header of their own. countItems relies on this
     * exact shape.
     */
    public void addSections(Category category, String preName) {
        List<Category> children = category.getChildren();
        if (children != null) {
            // add head
            if (children.get(0).getChildren() == null) {
                rightSections.add(new CategorySection(true, category));
            }
            for (Category child : children) {
                addSections(child, preName);
            }
        } else {
            CategorySection section = new CategorySection(category);
            section.setRootPreName(preName);
            rightSections.add(section);
        }
    }

    /**
     * Holds the row index from the last tab jump; it is written by changeItem and not read in this
     * class.
     */
    private int currentTabIndex = 0;
    // true 表示右侧列表由用户手动滑动
    private boolean userScrolling = false;

    /**
     * Clears userScrolling before the jump, so the programmatic scroll does not send onScrolled
     * back into selectTabFor. The fling in progress is stopped first.
     */
    public void changeItem(int index2) {
        android.util.Log.d(LOG_TAG, "changeItem index : " + index2);
        userScrolling = false;
        currentTabIndex = index2;
        rightDetailRv.stopScroll();
        scrollRightToPosition(index2);
    }

    private void scrollRightToPosition(int index) {
        // An offset of 0 puts the target row at the top of the grid.
        rightLayoutManager.scrollToPositionWithOffset(index, 0);
    }

    private class RightScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView,
                                         int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only a user-driven scroll updates the left tab, using the category of the first
            // visible row: a header's own category or an item's leaf category.
            if (userScrolling) {
                int currentPosition = rightLayoutManager.findFirstVisibleItemPosition();
                android.util.Log.d(LOG_TAG, "onScrolled : " + currentPosition);

                if (currentPosition != RecyclerView.NO_POSITION) {
                    if (rightListAdapter.getItem(currentPosition).isHeader) {
                        selectTabFor(rightListAdapter.getItem(currentPosition).getCategory());
                    } else {
                        selectTabFor(rightListAdapter.getItem(currentPosition).t);
                    }
                }
            }
        }
    }

    private class BottomSpaceDecoration extends RecyclerView.ItemDecoration {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Gives each rescan grid item 30 dp of space below it.
            outRect.bottom = Util.dp2px(Global.context, 30);
        }
    }
}
