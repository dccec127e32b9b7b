/*
 * Drives the home screen: a grid of the user's devices under a header with a status tip, an image
 * banner and an add-device panel. Results of requests sent through ServiceRequests come back as
 * numbered messages to handleMessage2, and most of them end in refreshDeviceList, which redraws
 * the grid and header from DeviceManager, the network state and the login state. Long-pressing a
 * device opens a menu for sharing, moving it to the top, renaming, unbinding and add guides;
 * unbinding a device that is not a sub-device first waits for a query reply. The flags connecting,
 * waitingHostQuery, serviceConnectRequested and fillingServiceContact carry state between a
 * request and the message that answers it.
 */
package com.torsarel.view;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.device.ShowDeviceHelper;
import com.torsarel.login.UrlConstants;
import com.torsarel.util.AppUpdateUtil;
import com.torsarel.view.adapter.HomeDeviceListAdapter;
import com.torsarel.view.adapter.GridSpacingItemDecoration;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.domain.ServiceContactBean;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.WebViewActivity;
import com.garrevan.lib.category.Category;
import com.garrevan.lib.category.PageInfo;
import com.garrevan.lib.category.Size;
import com.garrevan.lib.category.StatusInfo;
import com.garrevan.lib.message.channel.OtaStatusMessage;
import com.garrevan.lib.request.device.UnbindRequest;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ProductCatalog;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;
import com.garrevan.lib.util.DeviceHelper;
import com.garrevan.lib.util.SessionCache;
import com.garrevan.view.domain.DeviceType;
import com.garrevan.view.core.DeviceTypeManager;
import com.garrevan.view.util.DeviceLoadUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFragmentNew extends BaseFragment implements
		SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

	private static final String TAG = HomeFragmentNew.class.getSimpleName();
	/**
	 * Set true in onViewReady and cleared by checkAppVersion after its first full run, so the
	 * update prompt shows at most once per view setup.
	 */
	private boolean needCheckVersion = false;
	private SwipeRefreshLayout refreshLayout;
	private CloudDialog deviceDialog, menuDialog, empowerDialog;
	/**
	 * Device chosen for unbinding from the menu; it is held until the reply to the pre-unbind
	 * query arrives under message 2056.
	 */
	private Device pendingDeleteDevice;
	/**
	 * True while the pre-unbind query is outstanding; the 2056 and 2057 handlers act only while it
	 * is set, and each clears it.
	 */
	private boolean waitingHostQuery = false;
	/**
	 * Device whose menu was opened last; message 9017 uses it to close that device's dialogs if
	 * the device is removed elsewhere.
	 */
	private String menuDeviceId;
	private CloudDialog progressDialog;
	private boolean refreshPending = false;
	private View topView;
	private RecyclerView recyclerView;
	private HomeDeviceListAdapter adapter;
	private GridLayoutManager gridLayoutManager;
	private View headerView, topTipLayout, addDeviceLayout, topLayout;
	private TextView tvAddDevice, tvTopTip;
	private ImageView officialMsgImg, btnAdd, imgTopTipClose, imgTopBg;
	/**
	 * True between message 9004 and a later reset; refreshDeviceList then shows a logging-in title
	 * instead of the cannot-connect tip.
	 */
	private boolean connecting = false;
	/**
	 * Set when the user closes the not-logged-in tip, so refreshDeviceList stops showing it again;
	 * dispatchLazyLoad resets it.
	 */
	private boolean topTipClosed;
	/**
	 * Scroll distance in pixels at which the title bar turns opaque; it stays 0 until the banner's
	 * first layout, and updateTitleBarAlpha does nothing while it is 0 or less.
	 */
	private int macroImgHeight;
	private TextView titleView;
	private Banner banner;
	/**
	 * Makes the service-connect request go out once; checkServiceContact consumes the flag, so the
	 * contact check runs once per request.
	 */
	private boolean serviceConnectRequested;
	private long lastBannerClickTime = 0;
	private List<Integer> bannerImages = null;
	/**
	 * Set while the province, city and district names of the first service contact are being
	 * filled in through the chain of list requests.
	 */
	private boolean fillingServiceContact;
	/**
	 * Id of a device whose resources were not ready when tapped; onDeviceRefreshed hands it to the
	 * adapter once and then clears it.
	 */
	private String pendingDeviceId = null;

	private Handler delayHandler = new Handler();

	/**
	 * Runs five seconds after onViewReady. Without a network it does nothing; if version info is
	 * already cached it is checked now, otherwise it is requested and the reply comes back as
	 * message 9000.
	 */
	private Runnable versionCheckRunnable = new Runnable() {
		@Override
		public void run() {
			if (NetworkUtil.isNetworkAvailable(activity)) { // 判断网络是否连接
				if (Global.appVersion != null) {
					checkAppVersion();
				} else {
					ServiceRequests.getLatestVersion("8");
				}
			}
		}
	};

	/**
	 * Tracks whether the fragment is attached, so late messages do not touch views or the activity
	 * once it is gone.
	 */
	private boolean attached = false;

	/**
	 * Every message this handler receives goes to handleMessage2; onDestroy unregisters the
	 * handler through removeSelf.
	 */
	private BaseHandler baseHandler = new BaseHandler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			HomeFragmentNew.this.handleMessage2(message);
			return true;
		}
	});

	private List<String> deviceIds = new ArrayList<>();

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		attached = true;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		attached = false;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (null != banner) {
			if (isVisibleToUser) {
				banner.startAutoPlay(true);
			} else {
				banner.stopAutoPlay();
			}
		}
	}

	@Override
	public void handleMessage2(Message msg) {
		// Messages may arrive after onDetach; dropping them here keeps later cases from using a
		// null activity.
		if (!attached) {
			return;
		}
		switch (msg.what) {
		case 1001:
		case 1008:
		case 1009:
		case 1010:
		case 1021:
			// These cases all end a connection attempt: the logging-in title goes away and
			// pull-to-refresh stays off until a connection is reported again.
			connecting = false;
			UrlConstants.debugEnabled = false;
			refreshDeviceList();
			break;
		case 1007:
			dispatchLazyLoad();
			break;
		case 1011:
		case 2005:
		case 2006:
		case 2011:
		case 9001:
		case 9010:
		case 9011:
		case 10002:
			refreshDeviceList();
			break;
		case 1033:
			// Only a forced update shows the dialog from this message; an optional update is left
			// to checkAppVersion.
			if (Global.appVersion.getForce() == 1) {
				AppUpdateUtil.showUpdateDialog(Global.context);
			}
			break;
		case 2003:
			refreshDeviceList();
			break;
		case 2008:
		case 2040:
			// The error toast shows only when the user started a pull-to-refresh, so background
			// list failures stay quiet.
			if (refreshLayout.isRefreshing()) {
				String error = (String) msg.obj;
				if (error != null) {
					Util.showToast(error);
				}
			}
			refreshDeviceList();
			break;
		case 2012: {
			dismissProgress();
			String error = (String) msg.obj;
			if (error != null)
				Util.showToast(error);
			break;
		}
		case 2017:
			notifyAdapterChanged();
			break;
		case 2030:
		case 2111:
			onReloadDeviceRes((String) msg.obj);
			break;
		case 2056:// 解绑前查询设备
			// The reply lists the device's users. If the current user is host and is the only
			// entry, a plain delete dialog shows; with more entries, the host must first pass
			// ownership. A non-host user always gets the plain delete dialog.
			if (msg.obj != null && pendingDeleteDevice != null && waitingHostQuery) {
				dismissProgress();
				this.waitingHostQuery = false;
				JSONArray jsonArray = (JSONArray) msg.obj;
				if (DeviceHelper.isCurrentUserHost(jsonArray)) {
					if (jsonArray.length() == 1) {
						showDeleteDialog(pendingDeleteDevice);
					} else if (jsonArray.length() > 1) {
						showTransferHostDialog(pendingDeleteDevice, jsonArray);
					}
				} else {
					showDeleteDialog(pendingDeleteDevice);
				}
			}
			break;
		case 2057:
			// A failed query is shown only if the fragment is still waiting for it, so an old
			// failure cannot close a newer progress dialog.
			if (msg.obj != null && waitingHostQuery) {
				waitingHostQuery = false;
				dismissProgress();
				Util.showToast((String) msg.obj);
			}
			break;
		case 2112:
			onDeviceRefreshed((String) msg.obj);
			break;
		// 解绑成功
		case 3003:
			dismissProgress();
			Util.showToast(activity,
					R.string.tip_unbind_device_success);
			refreshDeviceList();
			break;
		case 3004:
			dismissProgress();
			Util.showToast((String) msg.obj);
			break;
		// A reorder or rename reply: the list is fetched again, and its reply redraws the grid.
		case 3028:
			dismissProgress();
			ServiceRequests.startDeviceListRequest();
			break;
		case 3029:
			dismissProgress();
			Util.showToast((String) msg.obj);
			break;
		case 9000:
			checkAppVersion();
			break;
		case 9004:
			// The title changes to the logging-in text through refreshDeviceList, which reads this
			// flag.
			connecting = true;
			refreshDeviceList(); // 显示"登录中..."
			break;
		case 9009:
			handleUpgradeMessage((OtaStatusMessage) msg.obj);
			break;
		case 9012:
			connecting = false;
			refreshDeviceList();
			break;
		// 删除设备或恢复出厂的消息
		case 9017:
			// The message id looks up a stored message. Only messages whose official id is unbind
			// or reset cause a new list request, and the menu id is cleared whenever one was set,
			// even if it names another device.
			if (msg.obj instanceof String) {
				Msg deletedMsg = DataUtil
						.getMsgWithId((String) msg.obj);
				if (null != deletedMsg) {
					if ("unbind".equals(deletedMsg
							.getOfficialId())
							|| "reset"
									.equals(deletedMsg.getOfficialId())) {
						Log.i(TAG,
								"device has been deleted by host, request device list again");
						ServiceRequests.startDeviceListRequest(); // 请求设备列表
						if (menuDeviceId != null) {
							if (menuDeviceId.equals(deletedMsg.getDeviceId())) {// 设备被删除时取消该设备的管理对话框
								if (menuDialog != null && menuDialog.isShowing()) {
									menuDialog.dismiss();
								}
								if (deviceDialog != null && deviceDialog.isShowing()) {
									deviceDialog.dismiss();
								}
							}
							menuDeviceId = null;
						}
					}
				}
			}

			// Runs for every 9017 message, valid or not, because a new message may change the
			// unread count.
			updateMsgIcon();
			break;
		case 9027:
			Log.i(TAG, "设备恢复出厂设置成功，发送设备列表查询命令");
			ServiceRequests.startDeviceListRequest();
			break;
		case 9035:
			refreshDeviceList();
			break;
		case 9039:// 地址三级 省
			// Each of these three replies moves the service contact address fill on by one step;
			// see fillProvince.
			fillProvince((List<Size>) msg.obj, null);
			break;
		case 9041:// 地址三级 市
			fillCity((List<PageInfo>) msg.obj, null);
			break;
		case 9043:// 地址三级 区
			fillDistrict((List<StatusInfo>) msg.obj, null);
			break;
		case 9046:
		// Both messages run the contact check, but it only acts after a service-connect request
		// has been made.
		case 9047:
			checkServiceContact();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Unread counts can change while other screens are open, so the icon is rechecked each
		// time the fragment resumes.
		updateMsgIcon();

		if (null != banner) {
			banner.startAutoPlay(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();

		if (null != banner) {
			banner.stopAutoPlay();
		}
	}

	@Override
	protected View createView(LayoutInflater inflater) {
		// Inflated without a parent; the base class is expected to attach the returned view.
		return inflater.inflate(R.layout.fragment_home_new, null);
	}

	@Override
	protected void initView(View view) {
		topView = view.findViewById(R.id.top);
		refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.device_refresh);
		recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
		officialMsgImg = (ImageView) view.findViewById(R.id.official_msg_img);
		btnAdd = (ImageView) view.findViewById(R.id.btn_add);
		titleView = (TextView) view.findViewById(R.id.title);

	}

	@Override
	public void initData() {
		officialMsgImg.setOnClickListener(this);
		btnAdd.setOnClickListener(this);

		refreshLayout.setOnRefreshListener(this);
		refreshLayout.setColorSchemeResources(R.color.relation_icon);

		// Pull-to-refresh is on only while connected and scrolled to the very top;
		// canScrollVertically(-1) is false at the top. Without a connection it stays off whatever
		// the scroll position.
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

			@Override//滚动
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				if (UrlConstants.debugEnabled) {//判断是否连接服务器
					if (!recyclerView.canScrollVertically(-1)) {//滚动到顶部时下拉刷新生效
						refreshLayout.setEnabled(true);
					} else {
						refreshLayout.setEnabled(false);
					}
					updateTitleBarAlpha(recyclerView);//滚动时背景变化
				} else {//不连接服务器不能刷新
					refreshLayout.setEnabled(false);
				}
			}
		});

	}

	@Override
	public void onViewReady() {
		// Pads the title bar by the status bar height so it sits below a transparent status bar.
		ImmersionBar.setTitleBar(activity, topView);

		needCheckVersion = true;
		//recyclerView
		gridLayoutManager = new GridLayoutManager(activity, 2);
		recyclerView.setLayoutManager(gridLayoutManager);
		headerView = LayoutInflater.from(activity).inflate(
				R.layout.layout_home_header, recyclerView, false);
		topTipLayout = headerView.findViewById(R.id.top_tip_layout);
		tvTopTip = (TextView) headerView.findViewById(R.id.tv_top_tip);//顶部提示
		banner = (Banner) headerView.findViewById(R.id.top_banner);//顶部轮播图
		imgTopTipClose = (ImageView) headerView.findViewById(R.id.img_top_tip_close);//顶部提示关闭
		addDeviceLayout = headerView.findViewById(R.id.add_device_layout);//添加设备抽屉
		tvAddDevice = (TextView) headerView.findViewById(R.id.tv_add_device);
		topLayout = headerView.findViewById(R.id.top_layout);
		imgTopBg = (ImageView) headerView.findViewById(R.id.img_top_bg);
		//头部高于屏幕高度的45%时裁掉背景图顶部
		topLayout.getViewTreeObserver().addOnGlobalLayoutListener(

				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						// Removed at once so the crop happens on the first layout only; a second
						// pass would crop the already cropped bitmap.
						topLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);


						Point point = getScreenSize();

						int topViewHeight = topLayout.getHeight();

						if (point.y * 0.45 < topViewHeight) {
							int cutLeftHeight = topViewHeight - (int) (point.y * 0.45);
							int rightBottomHeightDP = 42;
							int rightBottomHeight = Util.dp2px(Global.context, rightBottomHeightDP);
							int cutHeight = cutLeftHeight > rightBottomHeight ?
									rightBottomHeight : cutLeftHeight;

							// Assumes the background is a BitmapDrawable; the new bitmap keeps the
							// full width and drops cutHeight rows from the top.
							Bitmap bitmap = ((BitmapDrawable) imgTopBg.getBackground()).getBitmap();
							Bitmap cutBitmap = Bitmap.createBitmap(bitmap, 0, cutHeight,
									bitmap.getWidth(), bitmap.getHeight() - cutHeight);

							imgTopBg.setBackground(new BitmapDrawable(Global.context.getResources(),
									cutBitmap));
						}
					}
				});
		//没有登录 顶部提示为“未登录”
		tvTopTip.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tip is clickable only when it shows the not-logged-in text; then a tap opens
				// the login screen.
				if (Global.context.getString(R.string.not_in_login)
						.equals(tvTopTip.getText())) {
					startActivity(new Intent(activity, LoginActivity.class));
				}
			}
		});
		//顶部提示的关闭
		imgTopTipClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				topTipClosed = true;
				topTipLayout.setVisibility(View.INVISIBLE);
			}
		});
		//添加设备抽屉的添加
		tvAddDevice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (UserSession.isLoggedIn()) {
					startActivity(new Intent(activity, CategoryListNewActivity.class));
				} else {
					startActivity(new Intent(activity, LoginActivity.class));
				}
			}
		});

		banner.setDelayTime(3000);//轮播图参数设定

		RelativeLayout.LayoutParams linearParams =(RelativeLayout.LayoutParams) banner.getLayoutParams();
		Point point = getScreenSize();
		// Sets the banner height from the screen width less 16 dp, at a ratio of 1.675. Example:
		// 1080 px wide at density 3 gives 1080 − 48 = 1032, and 1032 / 1.675 ≈ 616 px.
		if (linearParams.height != (int)((point.x - Util.dp2px(Global.context, 16)) / 1.675)) {
			linearParams.height = (int)((point.x - Util.dp2px(Global.context, 16)) / 1.675);
			banner.setLayoutParams(linearParams);
		}

		// Built once per fragment instance; the list holds drawable resource ids, which
		// GlideImageLoader sets directly.
		if (null == bannerImages) {
			bannerImages = new ArrayList<>();
			bannerImages.add(R.drawable.icon_home_top_banner1);
			bannerImages.add(R.drawable.icon_home_top_banner2);
			bannerImages.add(R.drawable.icon_home_top_banner3);
		}

		banner.setOffscreenPageLimit(5);


		banner.setImages(bannerImages).setImageLoader(new GlideImageLoader()).start();


		// Once laid out, the banner's window y offset minus 22 dp, the status bar and the title
		// bar height gives macroImgHeight. Example: y 700, 66, 72 and 144 px give 418 px of scroll
		// before the title bar turns opaque.
		banner.getViewTreeObserver().addOnGlobalLayoutListener(

				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						banner.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						int[] location = new int[2];
						banner.getLocationInWindow(location);

						macroImgHeight = location[1] -
								Util.dp2px(Global.context, 22) -
								Util.getStatusBarHeight(activity) -
								getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
						Log.d(TAG, "mMacroImgHeight : " + macroImgHeight);

					}
				});
		banner.setOnBannerListener(new OnBannerListener() {//轮播图的点击
			@Override
			public void OnBannerClick(int position) {
				// Taps within one second of the last accepted tap are ignored: a tap at 5000 ms
				// opens the shop page, one at 5600 ms does nothing, one at 6100 ms opens it again.
				if ((System.currentTimeMillis() - lastBannerClickTime > 1000)) {
					Intent intent = new Intent(Global.context, WebViewActivity.class);
					intent.putExtra("url", getString(R.string.url_web_shop));
					intent.putExtra("compareUrl", getString(R.string.url_web_shop));
					intent.putExtra("title", getString(R.string.tab_mall));
					startActivity(intent);
					lastBannerClickTime = System.currentTimeMillis();
				}
			}
		});
		adapter = new HomeDeviceListAdapter(null);
		adapter.addHeaderView(headerView);//为RecyclerView装载HeadView
		recyclerView.setAdapter(adapter);
		recyclerView.addItemDecoration(new GridSpacingItemDecoration());
		adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {//列表item的点击事件
			@Override
			public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
				// The checks run in order: null or upgrading devices are ignored, unknown model
				// types are registered and their package download starts, and types still loading
				// are ignored. A type with no status is checked locally first. The device screen
				// opens only once its resource folder exists.
				Device device = (Device) adapter.getItem(position);
				if (null == device) {
					return;
				}
				if (device.isUpgrading()) {
					Log.d(TAG, "固件升级中");
					return;
				}
				DeviceType deviceType = DeviceTypeManager.getInstance().getDevice(device.getModelId());
				if (null == deviceType) {
					Log.d(TAG, "type 为空 添加");
					if (DeviceTypeManager.getInstance().addDeviceType(device)) {
						DeviceLoadUtil.getDeviceZip(DeviceTypeManager.getInstance().getDevice(device.getModelId()));
					}
					return;
				}

				if (deviceType.getStatus() == DeviceType.Status.Loading) {
					Log.d(TAG, "设备资源加载中");
					return;
				}

				if (deviceType.getStatus() == DeviceType.Status.None) {
					Log.d(TAG, "type getStatus None");
					boolean isNewAndExist = DeviceLoadUtil.localCheck(device.getZipFileName(),
							device.getFolderName(), device.getModelId());
					if (!isNewAndExist) {
						// The id is saved so that, when the download ends, onDeviceRefreshed can
						// tell the adapter which tapped device was waiting.
						pendingDeviceId = device.getId();
						DeviceLoadUtil.getDeviceZip(deviceType);
						return;
					}
					Log.d(TAG, "localCheck done");
					deviceType.localCheck();
				}

				if (!DeviceLoadUtil.isResourceExist(device.getFolderName(), deviceType)) {
					Log.d(TAG, "设备资源不存在，下载");
					pendingDeviceId = device.getId();
					return;
				}

				Intent intent;
				// The helper decides between the two device screens; both receive the device id
				// only.
				if (ShowDeviceHelper.getInstance().isShowDevice(device)) {
					intent = new Intent(activity, ShowDevice.class);
				} else {
					intent = new Intent(activity, DeviceActivity.class);
				}
				intent.putExtra("deviceId", device.getId());
				startActivity(intent);
			}
		});
		adapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {//列表itemLong点击事件
			@Override
			public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
				// The adapter position goes to the menu, whose move-to-top action treats index 0
				// as already at the top.
				showDeviceMenu((Device) adapter.getItem(position), position);
				return true;
			}
		});

		recyclerView.setHasFixedSize(true);

		// With no item animator, the frequent notifyDataSetChanged calls from status and upgrade
		// messages redraw items without flashing.
		recyclerView.setItemAnimator(null);

		// Overrides the colour scheme set in initData, so this theme colour is the one used.
		refreshLayout.setColorSchemeResources(R.color.theme_color_red);

		delayHandler.postDelayed(versionCheckRunnable, 5000);

		// If the service already logged in on its own, the device list is asked for at once
		// instead of waiting for a connect message.
		if (CloudWindowApp.cloudService.isBackgroundLogin()) {
			ServiceRequests.startDeviceListRequest();
		}
		// The connection flag is copied before the redraw, because the scroll listener and the
		// early return below both read it.
		UrlConstants.debugEnabled = Global.isConnected;
		refreshDeviceList();

		if (!UrlConstants.debugEnabled) {
			return;
		}

		if(!serviceConnectRequested){
			serviceConnectRequested = true;
			ServiceRequests.requestServiceConnect();
		}

	}

	private void checkAppVersion() {
		// Runs only with version info present and while needCheckVersion is set. A remote code of
		// 12 against a local 11 marks a new version and shows the update dialog; an equal or lower
		// code just clears the mark.
		if (Global.appVersion == null || !needCheckVersion) {
			return;
		}
		int currentVersionCode = AppUpdateUtil.getCurrentVersionCode(activity);
		int remoteVersionCode = Global.appVersion.getVersionCode();
		Log.i(TAG, "APP最新版本码：" + remoteVersionCode + "\t当前版本码："
				+ currentVersionCode);
		if (remoteVersionCode > currentVersionCode) {
			Global.appVersion.setFindNewVersion(true);
			AppUpdateUtil.showUpdateDialog(activity);
		} else {
			Global.appVersion.setFindNewVersion(false);
		}
		this.needCheckVersion = false; // 只自动提醒一次
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Unregisters the handler so that messages arriving after destruction are not delivered to
		// this fragment.
		baseHandler.removeSelf(baseHandler);

		adapter.stopAnimation();

		if (null != empowerDialog && empowerDialog.isShowing()) {
			empowerDialog.dismiss();
		}
	}

	/**
	 * Banner loader for local images: each path is a drawable resource id, and the cast unboxes
	 * it, so any other object type fails.
	 */
	public class GlideImageLoader extends ImageLoader {

		@Override
		public void displayImage(Context context, Object path, ImageView imageView) {
			imageView.setImageResource((int) path);

		}
	}

	/***
	 * 重命名
	 * @param device
	 */
	private void showRenameDialog(final Device device) {

		// Opens an edit dialog prefilled with the current name, limited to one line of at most 40
		// characters.
		deviceDialog = DialogUtil.createDialog(activity, 6);
		deviceDialog.setTitle(getString(R.string.menu_edit));
		deviceDialog.setContent(device.getName());
		((CloudDialog.NormalDialog) deviceDialog).setEditMaxLength(40);
		((CloudDialog.NormalDialog) deviceDialog).getEdit().setSingleLine(true);
		Util.checkEditText(((CloudDialog.NormalDialog) deviceDialog).getEdit(), 0);
		deviceDialog.show();

		deviceDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				String name = ((CloudDialog.NormalDialog) deviceDialog).getEdit()
						.getText().toString();
				// When the helper reports true for the entered name and it differs from the
				// current name, a same-name toast shows and the dialog is asked to stay open;
				// otherwise the rename request goes out and the reply message closes the progress
				// dialog.
				if (DeviceHelper.isDeviceOnline(name)
						&& !name.equals(device.getName())) {
					Util.showToast(R.string.same_name_tip);
					deviceDialog.setClickPositiveButtonDismiss(false);
				} else {
					showProgress(activity.getString(R.string.operating));
					ServiceRequests.modifyDevice(
							device.getId(), name);
					deviceDialog.setClickPositiveButtonDismiss(true);
				}

			}
		});
	}

	private void showDeleteDialog(final Device device) {
		deviceDialog = DialogUtil.createDialog(activity, 1);
		deviceDialog.setTitle(R.string.menu_del);
		deviceDialog.setContent(getString(R.string.tip_del, device.getName()));
		deviceDialog.show();

		deviceDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				// The network is checked when the user confirms, not when the dialog opens, since
				// it may drop in between.
				if (!NetworkUtil.isNetworkAvailable(Global.context)) {
					Util.showToast(R.string.tip_network_unavailable);
				} else {
					showProgress(activity.getString(R.string.operating));
					ServiceRequests.unbindDevice(device);
				}

			}
		});
	}

	private void showTransferHostDialog(final Device device,
			final JSONArray jsonArray) {
		deviceDialog = DialogUtil.createDialog(activity, 1);
		deviceDialog.setTitle(R.string.menu_del);
		deviceDialog.setContent(getString(R.string.host_delete_warn));
		deviceDialog.show();

		deviceDialog.setPositiveButton(R.string.go_tranfer,
				new CloudDialog.DialogCallback() {
					@Override
					public void perform() {
						// Arrays are sized for every entry but one, one being the current host;
						// only entries whose host field is 0 are listed, and an empty nickname
						// shows as "unknown". An entry that fails to parse is logged and skipped.
						int len = jsonArray.length();
						final String names[] = new String[len - 1];
						final String uids[] = new String[len - 1];
						int i = 0;
						for (int idx = 0; idx < len; idx++) {
							try {
								JSONObject jObject = jsonArray.getJSONObject(idx);
								// 只列出非主人的用户
								if (jObject.getInt("host") == 0) {
									names[i] = TextUtils.isEmpty(jObject
											.optString("nickname")) ? "unknown"
											: jObject.optString("nickname");
									uids[i++] = jObject.getString("uid");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						final CloudDialog dialog = DialogUtil.createDialog(
								activity, 3);
						dialog.setTitle(R.string.title_transfer_host_to);
						dialog.setListviewAdapter(names);
						dialog.show();
						dialog.getListView().setOnItemClickListener(
								new AdapterView.OnItemClickListener() {
									@Override
									public void onItemClick(
											AdapterView<?> parent, View view,
											final int position, long id) {
										// Choosing a user opens a second confirm dialog;
										// confirming sends a host-type unbind that names the
										// chosen user's uid, which passes ownership on.
										dialog.dismiss();
										final CloudDialog dialog2 = DialogUtil
												.createDialog(
														activity, 1);
										dialog2.setContent(getString(
												R.string.tip_tranfer_warn,
												names[position]));
										dialog2.hideTitle();
										dialog2.show();
										dialog2.setPositiveButton(
												null,
												new CloudDialog.DialogCallback() {
													@Override
													public void perform() {
														if (!NetworkUtil
																.isNetworkAvailable(Global.context)) {
															Util.showToast(R.string.tip_network_unavailable);
														} else {
															showProgress(activity
																	.getString(R.string.operating));
															ServiceRequests
																	.unbindDeviceByType(
																			device.getId(),
																			UnbindRequest.UnbindType.HOST_UNBIND,
																			uids[position]);
														}
													}
												});
									}
								});
					}
				});
	}

	/**
	 * Opens the add guide only for models found in the product catalog; an unknown model is logged
	 * and nothing opens.
	 */
	public void showAddGuide(Device device) {
		Category category = ProductCatalog.getInstance().getNodeById(device.getModelId());
		if (category != null) {
			Intent intent = new Intent(getActivity(), AddGuideActivity.class);
			intent.putExtra("oper_type", 5);
			intent.putExtra("deviceModel", device.getModelId());
			intent.putExtra("deviceAddType", category.getLabel());
			startActivity(intent);
		} else {
			Log.d(TAG,
					"updateWifi category null : " + device.getModelId());
		}

	}

	private void shareDevice(String deviceId1) {
		Intent intent = new Intent(activity, ShareDeviceActivity.class);
		intent.putExtra("deviceId", deviceId1);
		startActivity(intent);
	}

	/***
	 * 设备管理
	 */
	private void showDeviceMenu(final Device device, int position) {
		final String operArray[] = getResources().getStringArray(
				R.array.home_device_oper_menu);
		menuDialog = DialogUtil.createDialog(activity, 3);

		final int deviceIndex = position;
        // The id is shown after the name only when the session's show-device-id setting is on.
        String id = SessionCache.showDeviceId ? " - " + device.getId() : "";
        menuDeviceId = device.getId();//设备被删除时据此关闭对话框

		menuDialog.setTitle(device.getName() + id);
		menuDialog.show();
		
		String categoryId = ProductCatalog.getInstance().getNodeKey(device.getModelId());
		// For catalog keys that begin with "200" the last menu entry is left out, so positions 0
		// to 3 keep the same meaning in both menus.
		if (!TextUtils.isEmpty(categoryId)) {
			if (categoryId.startsWith("200")) {
				// 隐藏“添加配网指导”菜单
				String[] operArray1 = new String[operArray.length - 1];
				System.arraycopy(operArray, 0, operArray1, 0, operArray.length - 1);
				menuDialog.setListviewAdapter(operArray1);
			} else {
				menuDialog.setListviewAdapter(operArray);
			}
		} else {
			menuDialog.setListviewAdapter(operArray);
		}

		menuDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long rowId) {

				switch (position) {
				case 0:
					shareDevice(device.getId());
					break;
				case 1: // 置顶
					// Index 0 is already at the top, so only a toast shows; otherwise a reorder
					// payload is built from DeviceManager's list and sent when the helper returns
					// one.
					if (deviceIndex == 0) {
						Util.showToast(R.string.tip_already_in_top);
						break;
					}

					ArrayList<Device> deviceList = DeviceManager.getInstance()
							.getDevices();
					
					Log.i(TAG, "置顶设备的原位置：" + deviceIndex);
					JSONObject msgPayload = DeviceHelper.moveDeviceOrder(
							deviceIndex, deviceIndex, deviceList);
					if (msgPayload != null) {
						showProgress(activity.getString(R.string.operating));
						ServiceRequests.sendDeviceJson(
								msgPayload);
					}
					break;

				case 2: // 重命名
					showRenameDialog(device);
					break;
				case 3:
					// 判断网络状态
					if (!NetworkUtil.isNetworkAvailable(activity)) {
						Util.showToast(R.string.tip_network_unavailable);
						break;
					}
					showProgress(activity.getString(R.string.operating));
					if (device.isSubDevice()) {
						dismissProgress();
						showDeleteDialog(device);
					} else {
						pendingDeleteDevice = device;
						waitingHostQuery = true;
						ServiceRequests.requestDeviceControl(
								device.getId());
					}
					break;
				case 4:
					showAddGuide(device);
					break;
				default:
					break;
				}
				// The menu closes after any choice, including ones that just show a toast or open
				// another dialog.
				menuDialog.dismiss();
			}
		});

	}

	/**
	 * Redraws the header and grid. It always ends any refresh spinner and progress dialog, so it
	 * also serves as the end of most request replies. The stored password decides whether a user
	 * is treated as logged in here; the background login state decides whether pull-to-refresh is
	 * allowed.
	 */
	private void refreshDeviceList() {
		dismissProgress(); //关闭进度框
		refreshLayout.setRefreshing(false); //取消刷新
		titleView.setText(R.string.app_name);
		if (NetworkUtil.isNetworkAvailable(activity)) { // 有网络
			if (!TextUtils.isEmpty(UserSession.currentUser.getPassword())) {//有密码

				List<Device> deviceList = DeviceManager.getInstance()
						.getDevices();

				// An empty list clears the grid and shows the add-device panel in its place.
				if (deviceList.isEmpty()) {
					addDeviceLayout.setVisibility(View.VISIBLE);
					adapter.setNewData(null);
				} else {
					addDeviceLayout.setVisibility(View.GONE);
					adapter.setNewData(deviceList);
				}
				if (!CloudWindowApp.cloudService.isBackgroundLogin()) { // 服务未连接
					refreshLayout.setEnabled(false); //不允许下拉刷新
					if (!connecting) {
						topTipLayout.setVisibility(View.VISIBLE);
						tvTopTip.setClickable(false);
						tvTopTip.setText(R.string.can_not_conn_server);
					} else {
						topTipLayout.setVisibility(View.INVISIBLE);
						titleView.setText(R.string.tip_title_logining);
					}
				} else {
					refreshLayout.setEnabled(true);
					topTipLayout.setVisibility(View.INVISIBLE);
				}
			} else {//无密码
				refreshLayout.setEnabled(false);
				addDeviceLayout.setVisibility(View.VISIBLE);
				adapter.setNewData(null);
				if (!topTipClosed) {
					topTipLayout.setVisibility(View.VISIBLE);
					tvTopTip.setClickable(true);
					tvTopTip.setText(R.string.not_in_login);
					imgTopTipClose.setVisibility(View.VISIBLE);
				}
			}
		} else { // 无网络
			// Offline, the cached devices still show for a logged-in user, but the tip always
			// shows no network, even if the user closed it before.
			if (!TextUtils.isEmpty(UserSession.currentUser.getPassword())) {
				List<Device> deviceList = DeviceManager.getInstance()
						.getDevices();
				if (deviceList.isEmpty()) {
					addDeviceLayout.setVisibility(View.VISIBLE);
					adapter.setNewData(null);
				} else {
					addDeviceLayout.setVisibility(View.GONE);
					adapter.setNewData(deviceList);
				}
			}
			refreshLayout.setEnabled(false);
			topTipLayout.setVisibility(View.VISIBLE);
			tvTopTip.setClickable(false);
			tvTopTip.setText(R.string.network_unavailable);
		}
	}
	
	@Override
	public void onRefresh() {
		// Only a logged-in user with a network sends the request; the spinner stops when the
		// reply's message calls refreshDeviceList. Every other case stops the spinner at once.
		if (UserSession.isLoggedIn()) { // 判断是否登录了用户
			if (!NetworkUtil.isNetworkAvailable(Global.context)) { // 判断网络是否连接
				Util.showToast(R.string.tip_network_unavailable);
				refreshLayout.setRefreshing(false); //关闭下拉刷新
			} else { //网络已连接
				ServiceRequests.startDeviceListRequest();//刷新设备列表
			}
		} else {
			refreshLayout.setRefreshing(false);
		}
	}

	private void showProgress(String text) {
		// Each call creates a new dialog and replaces the field, so dismissProgress reaches only
		// the latest one.
		progressDialog = DialogUtil.getpProcessDialog(activity);
		progressDialog.setTitle(text);
		progressDialog.show();
	}

	private void dismissProgress() {
		// Nulling the field makes a second dismiss do nothing, since many message cases call this
		// whether or not a dialog is open.
		if (null != progressDialog) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	private void updateTitleBarAlpha(RecyclerView recyclerView) {
		if (macroImgHeight <= 0) {
			return;
		}

		// GridLayoutManager extends LinearLayoutManager, so the cast holds for the grid set in
		// onViewReady.
		LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView
				.getLayoutManager();
		if (null == layoutManager) {
			return;
		}

		int deviceFirstItemPosition = layoutManager
				.findFirstVisibleItemPosition();

		// Only the header at position 0 is measured; once it scrolls out of view the last colour
		// set stays.
		if (deviceFirstItemPosition > 0) {
			return;
		}

		View deviceFirstView = layoutManager.findViewByPosition(
				deviceFirstItemPosition);
		if (null == deviceFirstView) {
			return;
		}
		// The header's negative top is how far it has scrolled. Up to macroImgHeight the status
		// and title bars stay transparent, and past it they take the solid home colours.
		int top = -deviceFirstView.getTop();
		if (null != immersionBar) {
			if (top <= macroImgHeight) {
				immersionBar.statusBarColor(R.color.transparent);
				topView.setBackgroundColor(ContextCompat.getColor(Global.context,
						R.color.transparent));
			} else {
				immersionBar.statusBarColor(R.color.home_status_bar_color);
				topView.setBackgroundColor(ContextCompat.getColor(Global.context,
						R.color.home_title_color));//设置颜色
			}
		}
	}

	private void handleUpgradeMessage(OtaStatusMessage otaMessage) {
		if (null == otaMessage) {
			Log.e(TAG, "设备升级进度为空");
			return;
		}
		// Messages for devices the user does not have are logged and ignored, and the grid is not
		// redrawn for them.
		Device device = DeviceManager.getInstance().getDevice2(
				otaMessage.getFrom());
		if (null == device) {
			Log.e(TAG, "用户没有该设备，无法固件升级：id=" + otaMessage.getFrom());
			return;
		}
		switch (otaMessage.getStatus()) {
		case 7: // 设备升级成功
			Util.showToast(getString(R.string.module_upgrade_success,
					device.getName()));
			// Notification ids are stored as strings in the session status map, keyed by sender id
			// and also by device id, so both entries are looked up and cancelled.
			String notifyIdStr = (String) SessionCache.getInstance().getStatusMap()
					.get(otaMessage.getFrom());
			NotificationManager notificationManager = (NotificationManager)activity.getSystemService(Context.NOTIFICATION_SERVICE);
			if (!TextUtils.isEmpty(notifyIdStr))
				notificationManager.cancel(Integer.valueOf(notifyIdStr));
			String notifyIdStr3 = (String) SessionCache.getInstance().getStatusMap().get(
					device.getId());
			if (notifyIdStr3 != null) {
				try {
					int notifyId = Integer.parseInt(notifyIdStr3);
					NotificationManager notificationManager3 = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager3.cancel(notifyId);
				} catch (NumberFormatException e) {
					Log.e(TAG, "notifyId NumberFormatException");
				} finally {
					// The device-id entry is removed even when its value is not a number, so a bad
					// id is not looked up again.
					SessionCache.getInstance().getStatusMap().remove(device.getId());
				}

			}
			ServiceRequests.requestDeviceDetail(device.getId()); // 重新请求设备详情
			break;
		case 4:
		case 8:
			Util.showToast(getString(R.string.module_upgrade_fail,
					device.getName()));
			String notifyIdStr1 = (String) SessionCache.getInstance().getStatusMap().get(
					otaMessage.getFrom());
			NotificationManager notificationManager2 = (NotificationManager) activity
					.getSystemService(Context.NOTIFICATION_SERVICE);
			if (!TextUtils.isEmpty(notifyIdStr1))
				notificationManager2.cancel(Integer.valueOf(notifyIdStr1));
			break;
		default:
			break;
		}

		// Every known device's status message redraws the grid, since the adapter shows upgrade
		// progress from the device objects.
		if (adapter != null) {
			Log.i(TAG, "setUpgradingPercent");
			adapter.notifyDataSetChanged();
		}
	}

	private void updateMsgIcon() {
		if (UserSession.isLoggedIn()) {
			// Only unread messages of the official type change the icon; a logged-out user always
			// sees the normal icon.
			if (DataUtil.getUnReadMsgCount("typeOfficial") > 0) {
				officialMsgImg.setImageResource(R.drawable.icon_home_top_msg_unread);//泡泡
			} else {
				officialMsgImg.setImageResource(R.drawable.icon_home_top_msg_nor);
			}
		} else {
			officialMsgImg.setImageResource(R.drawable.icon_home_top_msg_nor);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.official_msg_img: // 系统消息
			if (UserSession.isLoggedIn()) {
				Intent intent = new Intent(activity,
						MsgListActivity.class);
				intent.putExtra("msgType", "typeOfficial");
				startActivity(intent);
			} else {
				startActivity(new Intent(activity, LoginActivity.class));
			}
			break;
		case R.id.btn_add:
			if (UserSession.isLoggedIn()) {
				startActivity(new Intent(activity, CategoryListNewActivity.class));
			} else {
				startActivity(new Intent(activity, LoginActivity.class));
			}

			break;
		default:
			break;
		}

	}

	@Override
	protected void initImmersionBar() {
		try {
			// If setup throws, the error is logged and the bar stays as it was;
			// updateTitleBarAlpha then colours the bar only while immersionBar is non-null.
			immersionBar = ImmersionBar.with(this);
			immersionBar.statusBarDarkFont(true)
					.keyboardEnable(true, 51)
					.init();
		} catch (Exception e) {
			Log.e(TAG, "initImmersionBar error: " + e.getMessage());
		}
	}

	private Point getScreenSize() {
		Display display = ((WindowManager) Global.context.
				getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		Point point = new Point();
		// From KitKat on, the real size includes system bars; before that the usable size is used,
		// so the 45% crop and banner height use different bases by API level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			display.getRealSize(point);
		} else {
			display.getSize(point);
		}
		return point;
	}

	/**
	 * Called for message 1007: marks the fragment connected and asks for the device list.
	 * Resetting topTipClosed lets the not-logged-in tip show again later, and the service connect
	 * is sent at most once per flag cycle.
	 */
	public void dispatchLazyLoad() {
		connecting = false;
		UrlConstants.debugEnabled = true;
		ServiceRequests.startDeviceListRequest();
		topTipClosed = false;
        if(!serviceConnectRequested){
            serviceConnectRequested = true;
            ServiceRequests.requestServiceConnect();
        }
	}

	private void checkServiceContact() {
		// The flag is consumed here, so a second contact message without a new connect request
		// does nothing.
		if (!serviceConnectRequested) {
			return;
		}
		serviceConnectRequested = false;
		// The empower prompt is checked once: the cached flag defaults to true and is written
		// false before the prompt, so later runs skip it even if the list was non-empty.
		if (CacheManager.getBoolean("needEmpower", true)) {
			CacheManager.addCache(new String[] { "needEmpower" }, new Boolean[] { false });

			if (Global.sServiceContactList.isEmpty()) {
				showEmpowerDialog();
			}
		}

		// With contacts present, the address names of the first one are filled: a cached province
		// list is used directly, otherwise it is requested and comes back as message 9039.
		if (!Global.sServiceContactList.isEmpty()) {
			fillingServiceContact = true;
			if (SessionCache.groupList != null) {
				fillProvince(SessionCache.groupList,null);
			} else {
				ServiceRequests.requestProvinceList();
			}
		}
	}

	private void showEmpowerDialog() {
		// Any prompt still showing is closed first, so at most one is tracked and onDestroy can
		// close it.
		if (null != empowerDialog && empowerDialog.isShowing()) {
			empowerDialog.dismiss();
		}

		empowerDialog = DialogUtil.createDialog(activity, 1);
		empowerDialog.setTitle(getString(R.string.empower_tip));
		empowerDialog.setContent(getString(R.string.service_empower_content));
		empowerDialog.show();

		empowerDialog.setPositiveButton(getString(R.string.need), new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				startActivity(new Intent(activity, SailedServiceInfoActivity.class));
			}
		});
	}

	private void fillProvince(List<Size> sizes, String error) {
		// Matches the first contact's province id against the list, stores the name and asks for
		// that province's cities, which come back as message 9041. Without a match the chain stops
		// here, but the filling flag stays set.
		if (fillingServiceContact && sizes != null && !Global.sServiceContactList.isEmpty()) {
			ServiceContactBean serviceContactBean = Global.sServiceContactList.get(0);
			for (Size size : sizes) {
				if (serviceContactBean.getProvinceId() == size.getProvinceId()) {
					serviceContactBean.setProvinceName(size.getProvinceName());
					ServiceRequests.requestCityList(serviceContactBean.getProvinceId());
					return;
				}
			}
		}
	}

	private void fillCity(List<PageInfo> pageInfos, String error) {
		// Second step: stores the matching city name and asks for its districts, which come back
		// as message 9043.
		if (fillingServiceContact && pageInfos != null && !Global.sServiceContactList.isEmpty()) {
			ServiceContactBean serviceContactBean = Global.sServiceContactList.get(0);
			for (PageInfo pageInfo : pageInfos) {
				if (serviceContactBean.getCityId() == pageInfo.getCityId()) {
					serviceContactBean.setCityName(pageInfo.getCityName());
					ServiceRequests.requestDistrictList(pageInfo.getProvinceId(), pageInfo.getCityId());
					return;
				}
			}
		}
	}

	private void fillDistrict(List<StatusInfo> statusInfos, String error) {
		// Last step: a match stores the district name and returns at once, so the flag stays set;
		// when nothing matches or an input is missing, the flag is cleared.
		if (fillingServiceContact && statusInfos != null && !Global.sServiceContactList.isEmpty()) {
			ServiceContactBean serviceContactBean = Global.sServiceContactList.get(0);
			for (StatusInfo statusInfo : statusInfos) {
				if (serviceContactBean.getDistrictId() == statusInfo.getDistrictId()) {
					serviceContactBean.setDistrictName(statusInfo.getDistrictName());
					return;
				}
			}
		}
		fillingServiceContact = false;
	}

	private void notifyAdapterChanged() {
		if (null != adapter) {
			adapter.notifyDataSetChanged();
		}
	}

	private void onReloadDeviceRes(String id) {
		Log.d(TAG, "onReloadDeviceRes : " + id);
		// Marks items of this model for reload; no pending device id is passed, unlike
		// onDeviceRefreshed.
		if (null != adapter)
			adapter.updateItemByModel(id, 5,null);
	}

	protected void onDeviceRefreshed(String deviceId) {
		if (null != adapter) {
			// Passes the id of the device waiting since its tap, so the adapter can act on it; it
			// is cleared right after, so only one refresh receives it.
			adapter.updateItemByModel(deviceId, 5, pendingDeviceId);

			pendingDeviceId = null;
		}
	}
    
}
