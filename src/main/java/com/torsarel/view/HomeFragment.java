/*
 * Shows the home screen's device list: one card per device from DeviceManager's shared list,
 * narrowed to the current group's device ids when a group is set, plus banners for login, network
 * and connection state. refreshPreview builds or updates the cards; nearly every other path ends
 * by calling it: clicks, pull-to-refresh, the long-press menu and the numeric message codes that
 * mHandler passes to handleMsg. The views map (device id to card holder) and animatorList (loading
 * layout to its running animation) are the shared state that refreshPreview, reloadPreview,
 * setLoadingPercent and onDestroy keep in step. onCreate must register mHandler before messages
 * arrive, and onDestroy cancels animations and unregisters it. Deleting a device takes two steps:
 * the menu stores selectDevice and clickDelete and asks for the device's users, and the reply,
 * handled as code 2056, picks a plain delete or a host transfer.
 */
package com.torsarel.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.R;
import com.torsarel.adapter.App;
import com.garrevan.lib.core.BaseHandler;
import com.garrevan.lib.core.CloudDialog;
import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.domain.DeviceType;
import com.garrevan.lib.domain.Group;
import com.garrevan.lib.domain.MTalkResultVersion;
import com.garrevan.lib.message.GetDeviceUsersMessage;
import com.garrevan.lib.message.ModuleProgressMessage;
import com.garrevan.lib.message.QueryDeviceMessage;
import com.garrevan.lib.message.ReorderDeviceMessage;
import com.garrevan.lib.message.SaveGroupMessage;
import com.garrevan.lib.message.UnbindMessage;
import com.garrevan.lib.service.CacheManager;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.DeviceTypeManager;
import com.garrevan.lib.service.GroupManager;
import com.garrevan.lib.service.MessageManager;
import com.garrevan.lib.service.UpdateVersionService;
import com.garrevan.lib.util.DeviceLoadUtil;
import com.garrevan.lib.util.DialogUtil;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.NetworkUtil;
import com.garrevan.lib.util.Util;
import com.garrevan.view.util.XmlParserUtil;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.custom.RoundProgressBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the header and empty-state buttons and as the pull-to-refresh
 * listener; per-device card listeners are anonymous classes built in refreshPreview.
 */
public class HomeFragment extends Fragment implements View.OnClickListener,SwipeRefreshLayout.OnRefreshListener {
	/**新版本标志的键*/
	public static final String EXTRA_KEY_NEW_VERSION="new_version";
	private static final String TAG = HomeFragment.class.getSimpleName();
	/**
	 * Taken from getActivity() in onCreate and used as the context for intents, dialogs and
	 * resources; refreshPreview returns early while it is still null.
	 */
	private Activity mActivity;
	private ImageView addDeviceBtn;
	/**菜单项共享*/
	private static final int MENU_SHARE = 0;
	/**菜单项置顶*/
	private static final int MENU_TO_TOP = 1;
	/**菜单项编辑*/
	private static final int MENU_EDIT = 2;
	/**菜单项删除*/
	private static final int MENU_DEL = 3;
	/**菜单项重新设置WiFi*/
	private static final int MENU_UPDATE = 4;
	/**普通对话框*/
	private CloudDialog normalDialog;
	/**
	 * Dialog for the long-press action menu; it is replaced on every showLongDialog call.
	 */
	private CloudDialog listDialog;
	/**是否查询了更新包标志*/
	private boolean hasQueryUpdate = false;
	/**
	 * Card holders keyed by device id. refreshPreview adds an entry only when it also adds that
	 * card to listLayout, and clearView empties both, so each shown device has exactly one card.
	 */
	private Map<String, ViewHolder> views = new HashMap<String, ViewHolder>();
	/**是否有新的版本*/
	public static boolean newVersionFlag = false;
	/**是否提示版本检查结果*/
	private boolean showVerChgFlag = false;
	/**跟新版本的业务逻辑*/
	private UpdateVersionService updateVersion;
	/**记录组信息*/
	private Group group;
	/**加载动画当前图片序号*/
	private int flag = 1;
	/**保存各加载布局的动画*/
	private Map<RelativeLayout,AnimatorSet> animatorList=new HashMap<RelativeLayout,AnimatorSet>();
	/**分组时设备列表的DID集合，用于过滤显示*/
	private HashSet<String> groupDeviceDids;
	/**根视图*/
	private View view;
	/**正常模式设备列表*/
	private LinearLayout listLayout;
	private TextView tipTitle;
	private TextView title;
	/**
	 * Kept so setTitleStr can be called before the view exists; findViewById copies it into the
	 * title view.
	 */
	private String titleStr;
	/**官方消息图标*/
	private ImageView officialMsgImg;
	private View top;
	private SwipeRefreshLayout pullRefresh;
	/**首页设备预览大小为0时的布局*/
	private View addLayout;
	private View smartSceneImg;
	private View sceneButton;
	/** 无网络连接状态提示*/
	private View netTipText;
	/**menu列表顶的“添加设备”*/
	private View topAddBtn;
	private View virtualLayout;
	private View virtualBtn;
	private View loadDevListProgress;
	/**点击删除按钮时的选中设备**/
	private Device selectDevice;
	/**是否点击了删除菜单*/
	private boolean clickDelete = false;
	private View unloginLayout;
	private View unloginTxt;
	private View unloginImg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The activity is captured here because findViewById, processLogic and the delayed
		// runnables all use mActivity later.
		mActivity = getActivity();
		// Allows exactly one version-check result (code 9002) to be reported; handleMsg clears it
		// after the first report.
		showVerChgFlag = true;
		// Registers the handler so this fragment receives messages; removeSelf in onDestroy undoes
		// this.
		mHandler.addSelf(mHandler);
		super.onCreate(savedInstanceState);
		
	}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root view is kept across view recreation. On later calls it is only detached from
		// its old parent, because a view with a parent cannot be returned for a new container.
		// This means inflation, listener setup and processLogic run once per fragment instance.
		if (null != view) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (null != parent) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_home, null);
			findViewById(view);
			setListener();
			// With no devices, the add and virtual-device prompts replace the refreshable list and
			// the header add button is hidden; refreshPreview applies the same rule.
			if(DeviceManager.instance().getDeviceList().size() == 0){
				virtualLayout.setVisibility(View.VISIBLE);
				addLayout.setVisibility(View.VISIBLE);
				topAddBtn.setVisibility(View.GONE);
				pullRefresh.setVisibility(View.INVISIBLE);
				
			}else{
				virtualLayout.setVisibility(View.GONE);
				addLayout.setVisibility(View.GONE);
				topAddBtn.setVisibility(View.VISIBLE);
				pullRefresh.setVisibility(View.VISIBLE);
			}
			// The spinner appears only when there are devices to lay out. The posted runnable
			// hides it once refreshPreview has built the cards.
			if( DeviceManager.instance().getDeviceList().size() > 0){
				loadDevListProgress.setVisibility(View.VISIBLE);
			}
			// The first build is posted with a 10 ms delay, so it runs after onCreateView has
			// returned the view.
			new Handler().postDelayed(new Runnable(){
				public void run() {
					refreshPreview(false);
					loadDevListProgress.setVisibility(View.GONE);
				}
			}, 10);
			processLogic();
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// While a device-list query is still running and the list is hidden, the spinner is shown
		// in place of the empty-state prompts. Code 2003 in handleMsg clears the querying flag and
		// hides the spinner.
		if(MessageManager.instance().isQueryingDevList() && pullRefresh.getVisibility() != View.VISIBLE){
			virtualLayout.setVisibility(View.GONE);
			addLayout.setVisibility(View.GONE);
			loadDevListProgress.setVisibility(View.VISIBLE);
		}
		// Global is told which page is current on every resume.
		Global.instance().setCurrentPage(mActivity);
		// The unread icon is refreshed on each resume, because messages may have been read on
		// another screen.
		updateMsgCount();
	}

	protected void findViewById(View v) {
		top = v.findViewById(R.id.top);
		pullRefresh = (SwipeRefreshLayout) v.findViewById(R.id.device_refresh);
		listLayout = (LinearLayout) v.findViewById(R.id.list_layout);
		smartSceneImg = v.findViewById(R.id.smart_scene_img);
		sceneButton = v.findViewById(R.id.scene_button);
		tipTitle = (TextView) v.findViewById(R.id.txt_tip_title);
		title = (TextView) v.findViewById(R.id.title);
		title.setText(titleStr);
		officialMsgImg = (ImageView) v.findViewById(R.id.official_msg_img);
		topAddBtn = v.findViewById(R.id.btn_add);
		addDeviceBtn = (ImageView) v.findViewById(R.id.add_device_btn);
		netTipText = v.findViewById(R.id.net_error_txt);
		virtualLayout = v.findViewById(R.id.visual_layout);
		virtualBtn = v.findViewById(R.id.btn_virtual_use_now);
		addLayout =  v.findViewById(R.id.add_layout);
		loadDevListProgress = v.findViewById(R.id.wait_dev_list_progress);
		unloginLayout = v.findViewById(R.id.unlogin_layout);
		unloginTxt = v.findViewById(R.id.unlogin_txt);
		unloginImg = v.findViewById(R.id.unlogin_img);
		
		// The banners start in the state the network and login status already have. Later changes
		// come through handleMsg.
		if (!NetworkUtil.isNetworkAvailable(Global.instance().getContext())) {
			setNetTipTextVisible(true);
		}
		if (Global.instance().isConnecting()) {
			tipTitle.setVisibility(View.VISIBLE);
	    	title.setVisibility(View.GONE);
			tipTitle.setText(Util.getString(R.string.tip_title_logining));
		}
	}
	
	/**
	 * The call has no effect until the view exists, because title is still null; before that point
	 * setTitleStr should be used.
	 */
	protected void setTitle(String titleStr) {
		if( title != null ){
			title.setText(titleStr);
		}
	}
	
	protected void setTitleStr(String title){
		this.titleStr = title;
	}

	
	protected void setListener() {
		topAddBtn.setOnClickListener(this);
		addDeviceBtn.setOnClickListener(this);
		officialMsgImg.setOnClickListener(this);
		smartSceneImg.setOnClickListener(this);
		sceneButton.setOnClickListener(this);
		virtualBtn.setOnClickListener(this);
		unloginTxt.setOnClickListener(this);
		unloginImg.setOnClickListener(this);
		virtualLayout.setOnClickListener(this);
		pullRefresh.setOnRefreshListener(this);
		// The refresh spinner color comes from the relation_icon color resource.
		pullRefresh.setColorSchemeResources(R.color.relation_icon);
	}

	/**
	 * 业务逻辑
	 */
	protected void processLogic() {
		// The not-logged-in banner appears only when the network is up but no password is stored
		// for the user.
		if (NetworkUtil.isNetworkAvailable(Global.instance().getContext()) && TextUtils.isEmpty(Global.instance().getUser().getPassword())) {
			setUnloginTipVisible(true);
		}
		updateVersion = new UpdateVersionService(mActivity, App.UPDATE_VERSION);
		// Pull-to-refresh stays disabled until code 1007 re-enables it.
		if (!MessageManager.instance().isConnected()) {
			pullRefresh.setEnabled(false);
		}
		// After 5000 ms the runnable checks for an app update and queries module firmware.
		// hasQueryUpdate is shared with code 2003, so the module query runs at most once until
		// code 1001 or 1021 resets the flag.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				if (NetworkUtil.isNetworkAvailable(mActivity)) {
					updateVersion.checkUpdate();
				}
				if (MessageManager.instance().isConnected()) {
					if (!hasQueryUpdate) {
						hasQueryUpdate = true;
						checkModule();
					}
				}
			}
		}, 5000);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Running loading animations are cancelled because each one restarts itself in
		// onAnimationEnd. The cancelled flag in that listener stops the loop.
		Iterator<Map.Entry<RelativeLayout,AnimatorSet>> entrySet=animatorList.entrySet().iterator();
		while(entrySet.hasNext()){
			AnimatorSet animator=entrySet.next().getValue();
			if(animator!=null && animator.isRunning()){
				animator.cancel();
			}
		}
		// DeviceManager is asked to release its memory and the handler is unregistered, so no
		// message reaches this fragment after it is destroyed.
		DeviceManager.instance().releaseMemory();
		mHandler.removeSelf(mHandler);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The two header images open the left and right drawers of the hosting MainActivity; the
		// cast requires that activity type.
		case R.id.smart_scene_img:
			((MainActivity) mActivity).openDrawerLayout();
			break;
			/**打开右侧*/
		case R.id.scene_button:
			((MainActivity) mActivity).openRightDrawerLayout();
			break;
		case R.id.official_msg_img:
			// The official-message list needs a saved login; without one the login screen opens
			// instead. The extra "1" matches the TYPE value that updateMsgCount counts.
			if (Global.instance().isSaveLogin()) {
				Intent intent = new Intent(mActivity, MsgListActivity.class);
				intent.putExtra("msgType", "1");//官方消息
				startActivity(intent);
			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		// Both add buttons need a saved login, an available network and a server connection. The
		// network is checked before the connection, so with both missing only the network toast is
		// shown.
		case R.id.add_device_btn:
		case R.id.btn_add:
			if (Global.instance().isSaveLogin()) {
				if (NetworkUtil.isNetworkAvailable(mActivity) && MessageManager.instance().isConnected()) {
					startActivity(new Intent(mActivity, CategoryListActivity.class));
				} else if (!NetworkUtil.isNetworkAvailable(mActivity)) {
					Util.showToast(R.string.tip_network_unavailable);
				} else if (!MessageManager.instance().isConnected()) {
					Util.showToast(R.string.tip_server_unconnect);
				}
			} else {
				startActivity(new Intent(mActivity, LoginActivity.class));
			}
			break;
		case R.id.unlogin_txt:
			startActivity(new Intent(mActivity, LoginActivity.class));
			break;
		// The close icon only hides the banner; the login state is unchanged.
		case R.id.unlogin_img:
			setUnloginTipVisible(false);
			break;
		case R.id.btn_virtual_use_now:
		case R.id.visual_layout:
			startActivity(new Intent(mActivity, VirtualActivity.class));
			break;
		default:
			break;
		}

	}
	

	/**
	 * Counts unread stored messages whose TYPE is "1". The early return keeps the unread icon;
	 * every other case, including no saved login, falls through to the read icon.
	 */
	private void updateMsgCount() {
		if (Global.instance().isSaveLogin()) {
			int count = DBUtil.getInstance().getUnReadMsgCount(" and TYPE = ?", new String[] { "1" });
			if (count > 0) {
				officialMsgImg.setImageResource(R.drawable.official_msg_unread);
				return;
			}
		}
		officialMsgImg.setImageResource(R.drawable.official_msg_read);
	}

	/**
	 * 清空布局
	 */
	private void clearView() {
		// Preview views belong to Device objects and are reused across refreshes. Removing them
		// from their cards here lets refreshPreview attach them to new cards.
		for (String key : views.keySet()) {
			ViewHolder viewHolder = views.get(key);
			viewHolder.previewLayout.removeAllViews();
			viewHolder.layout.removeAllViews();
		}
		if (listLayout != null) {
			listLayout.removeAllViews();
		}
		// The map and listLayout are emptied together, so the next refreshPreview recreates every
		// card in list order.
		views.clear();
	}

	public void setGroup(Group group, boolean isRefreshView) {
		// When isRefreshView is false, the new group only takes effect at the next refreshPreview
		// call.
		this.group = group;
		if (isRefreshView) {
			refreshPreview(true);
		}
	}
	
	/**
	 * 刷新设备布局
	 * 
	 * @param flush
	 *            是否要清空布局
	 */
	private void refreshPreview(boolean flush) {
		Log.i(TAG, "refreshPreview...");
		// Without an activity there is no context to inflate cards or convert dp, so nothing is
		// drawn.
		if (mActivity == null) {
			Log.e(TAG, "MainActivity exception!!!");
			return;
		}
		if (flush) {
			clearView();
		}
		List<Device> list = DeviceManager.instance().getDeviceList();
		// The group's device ids are read again on every call. When the group has been cleared,
		// the filter is dropped and every device is shown.
		if (group != null) {
			groupDeviceDids = group.getDids();
		} else if (groupDeviceDids != null) {
			groupDeviceDids = null;
		}
		// When the view has not been built yet, only the group filter state is updated.
		if (virtualLayout == null || topAddBtn == null) {
			return;
		}
		loadDevListProgress.setVisibility(View.GONE);
		Log.i(TAG, "refreshPreview...list.size=" + list.size());
		// The same empty-state rule as in onCreateView. When there are no devices, existing cards
		// are not removed here unless flush is true.
		if ( list.size() <= 0 ) {
			addLayout.setVisibility(View.VISIBLE);
			virtualLayout.setVisibility(View.VISIBLE);
			topAddBtn.setVisibility(View.GONE);
			pullRefresh.setVisibility(View.INVISIBLE);
		}else{
			virtualLayout.setVisibility(View.GONE);
			addLayout.setVisibility(View.GONE);
			topAddBtn.setVisibility(View.VISIBLE);
			pullRefresh.setVisibility(View.VISIBLE);
			// Each card gets a top margin of 7 dp, converted to pixels for this screen.
			int marginTop = Util.dp2px(mActivity, 7);
			// The device list is shared; reorder, reloadPreview and setLoadingPercent lock the
			// same list, so the loop sees no concurrent changes from those paths.
			synchronized (list) {
				for (int i = 0; i < list.size(); i++) {
					// index is the device's position in the full device list, not among the shown
					// cards. The move-to-top menu treats 0 as already first.
					final int index=i;
					final Device device = list.get(i);
					// For devices of this one type shown for the first time, the name is replaced
					// by a string resource and sent through modDeviceBackground.
					if("100WJL001A03".equals(device.getType()) && device != null){
						if(device.isFirstShow()){
							device.setName(getResources().getString(R.string.special_device_type));
							MessageManager.instance().modDeviceBackground(device);
						}
					}
					// With a group set, only devices whose id is in its dids are shown; a group
					// whose dids are null shows none. Without a group, any leftover id set still
					// filters.
					if (group != null) {
						if (groupDeviceDids == null) {
							continue;
						} else if (!groupDeviceDids.contains(device.getId())) {
							continue;
						}
					} else {
						if (groupDeviceDids != null &&!groupDeviceDids.contains(device.getId())) {
							continue;
						}
					}
					// A holder, and its card, is created only the first time a device id is seen.
					// Later passes only update its contents.
					ViewHolder holder = views.get(device.getId());
					if(holder == null){
						holder = new ViewHolder();
						holder.layout = (FrameLayout) View.inflate(mActivity, R.layout.device_list_item, null);
						holder.previewLayout = (RelativeLayout) holder.layout.findViewById(R.id.preview_layout);
						holder.deviceLoading = (RelativeLayout) holder.layout.findViewById(R.id.device_loading);
						holder.deviceLoadLayout = (RelativeLayout) holder.layout.findViewById(R.id.device_load_layout);
						holder.titleTxt = (TextView) holder.layout.findViewById(R.id.title_txt);
						holder.device = (ImageView) holder.layout.findViewById(R.id.device);
						holder.roundProgressBar = (RoundProgressBar) holder.layout.findViewById(R.id.roundProgressBar);
						holder.loadFailView = holder.layout.findViewById(R.id.fail_layout);
						holder.offlineView = holder.layout.findViewById(R.id.device_status);
						holder.upgradeView = holder.layout.findViewById(R.id.upgrade_view);
						// A tap on a card whose device type has not finished loading shows a toast
						// and starts loading that type if it is not already loading.
						// refreshPreview then switches the card to its loading state. Once loaded,
						// a tap opens DeviceActivity for that device id.
						holder.previewLayout.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (!DeviceTypeManager.instance().isLoadFinished(device)) {
									Util.showLongToast(mActivity, R.string.tip_device_loading);
									if (!DeviceTypeManager.instance().isLoading(device)) {
										DeviceTypeManager.instance().setLoading(device.getType(), true);
										new DeviceLoadUtil(DeviceTypeManager.instance().get(device.getType())).load();
										refreshPreview(false);
									}
								} else {
									Intent intent = new Intent(mActivity, DeviceActivity.class);
									intent.putExtra("deviceId", device.getId());
									Log.i(TAG, "Current device " + device.getId());
									startActivity(intent);
								}
							}

						});
						// Returning true consumes the long press, so the normal click does not
						// also fire.
						holder.previewLayout.setOnLongClickListener(new View.OnLongClickListener() {	
							@Override
							public boolean onLongClick(View v) {
								showLongDialog(device,index);		
								return true;
							}

						});
						// The upgrade badge opens the module update screen for this device.
						holder.upgradeView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								Intent it = new Intent(HomeFragment.this.getActivity(),ModuleUpdateActivity.class);
								it.putExtra("deviceId", device.getId());
								HomeFragment.this.startActivity(it);
								
							}
						});
						// Cards are appended only when created, so an existing card keeps its
						// place in listLayout. Only a flushed refresh rebuilds the order from the
						// device list.
						listLayout.addView(holder.layout);
						views.put(device.getId(), holder);
					}
					// The layout params are edited in place, and the new margin and height take
					// effect on the card's next layout.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.layout.getLayoutParams();
					
					// The preview area is emptied on every pass, because the device's preview view
					// is added again below.
					holder.previewLayout.removeAllViews();
					
					((ViewGroup.MarginLayoutParams) params).topMargin = marginTop;
					holder.titleTxt.setCompoundDrawables(getTitleIcon(device), null, null, null);
					holder.titleTxt.setText(device.getName());
					
					// A card is in one of three states, decided by its device type: loaded,
					// loading, or failed.
					if (DeviceTypeManager.instance().isLoadFinished(device)) {
						holder.deviceLoadLayout.setVisibility(View.GONE);
						holder.previewLayout.setEnabled(true);
						// The loading animation is cancelled and removed from the map, so
						// startLoadingAnimator can create a fresh one if this type loads again.
						if(animatorList.containsKey(holder.deviceLoading)){
							AnimatorSet loadingAnim = animatorList.remove(holder.deviceLoading);
							if (loadingAnim != null) {
								loadingAnim.cancel();
							}
						}
						
						// Previews are parsed once per device. A device that has no preview is
						// marked, so the parse is not retried on every refresh; reloadPreview
						// clears that mark.
						if (device.getPreviewContainer() == null&&!device.isNoPreview()) {
							Log.i(TAG, "加载预览视图." + device.getId());
							XmlParserUtil.loadPreview(device);
							if(device.getPreviewContainer()==null){
								device.setNoPreview(true);
							}
						}
					
						holder.loadFailView.setVisibility(View.GONE);
						holder.deviceLoadLayout.setVisibility(View.GONE);
						if (device.getPreviewContainer() != null) {
							BaseView baseView = device.getPreviewContainer().getRootView();
							
							
							// A view can have only one parent, and addView throws when the view
							// still has one. The preview is therefore detached from any earlier
							// card first.
							ViewGroup parent = (ViewGroup) baseView.getView().getParent();
							if (parent != null) {
								parent.removeView(baseView.getView());
							}
							holder.previewLayout.addView(baseView.getView());
							// On the preview's first layout it is shown and the device's cached
							// status is replayed into it. A fresh status query is sent only when
							// the device is flagged for one.
							if (!baseView.hasLayout()) {
								baseView.show();
								new QueryDeviceMessage(device.getId()).handle(device.getStatus());
								if (device.isNeedReQuery()) {
									Log.i(TAG, "由于关闭前定时器可能变化，需要重新查询");
									device.setNeedReQuery(false);
									MessageManager.instance().queryDeviceStatus(device.getId());
								}
							}
							// A height of -100000 leaves the card's existing height unchanged.
							int height = baseView.getH();
							// -100000 表示没有高度数据
							if (height != -100000) {
								params.height = height;
							}
						} else {
							holder.previewLayout.setBackgroundResource(R.drawable.device_item_bg);
						}
						// A nonzero OTA status shows the upgrade badge. An offline device shows
						// the offline badge and hides the upgrade badge, whatever its OTA status.
						if (device.getOtaStatus() != 0) {
							holder.upgradeView.setVisibility(View.VISIBLE);
						} else {
							holder.upgradeView.setVisibility(View.GONE);
						}
						if (!device.isOnline() && !device.isLanOnline()) {
							holder.offlineView.setVisibility(View.VISIBLE);
							holder.upgradeView.setVisibility(View.GONE);
						} else {
							holder.offlineView.setVisibility(View.GONE);
						}
					} else if (DeviceTypeManager.instance().isLoading(device)) {
						holder.deviceLoadLayout.setVisibility(View.VISIBLE);
						holder.previewLayout.setEnabled(false);
						startLoadingAnimator(holder.deviceLoading,holder.device);
						// 加载中
						holder.loadFailView.setVisibility(View.GONE);
					} else {
						holder.deviceLoadLayout.setVisibility(View.GONE);
						// 加载失败
						holder.loadFailView.setVisibility(View.VISIBLE);
						// On the failed card, a tap marks the type as loading and starts the load
						// again. Codes 2031 and 2030 then update the card.
						holder.loadFailView.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								DeviceTypeManager.instance().get(device.getType()).setLoading(true);
								new DeviceLoadUtil(DeviceTypeManager.instance().get(device.getType())).load();
								
							}
							
						});
						holder.loadFailView.setOnLongClickListener(new View.OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								// Returning false leaves the long press unconsumed, unlike the
								// preview card's handler.
								showLongDialog(device,index);
								return false;
							}
							
						});
					}
				}
			}
			Log.i(TAG, "listLayout.child=" + listLayout.getChildCount() + " views.size=" + views.size());
		}
	}

	/**
	 * Holds the views of one device card. All fields are set when refreshPreview inflates
	 * device_list_item.
	 */
	class ViewHolder {

		public FrameLayout layout;
		public ImageView device;
		public RelativeLayout deviceLoadLayout;
		public View loadFailView;
		public View upgradeView;
		public TextView titleTxt;
		public RoundProgressBar roundProgressBar;
		public RelativeLayout deviceLoading;
		public RelativeLayout previewLayout;
		public View offlineView;

	}

	@SuppressLint("NewApi")
	private void startLoadingAnimator(final RelativeLayout deviceLoading, final ImageView device) {
		// Each loading layout gets at most one animation entry. The animation is built on the
		// first global layout, because widths read before layout are 0.
		if(!animatorList.containsKey(deviceLoading)){
			deviceLoading.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				// Guards against layout callbacks that arrive before the listener has been
				// removed.
				private boolean isStartAnimator=false;
				@Override
				public void onGlobalLayout() {
					if(!isStartAnimator){
						isStartAnimator=true;
						deviceLoading.getViewTreeObserver().removeGlobalOnLayoutListener(this);
						// The icon slides from the right edge to the center in 250 ms, pauses 500
						// ms, then slides out past the left edge. For a 300 px layout and a 60 px
						// icon, x goes from 300 to 120, then to -60.
						ObjectAnimator anim1 = ObjectAnimator.ofFloat(device, "x", deviceLoading.getWidth(),deviceLoading.getWidth() / 2 - device.getWidth() / 2);
						anim1.setDuration(250);
						ObjectAnimator anim2 = ObjectAnimator.ofFloat(device, "x", deviceLoading.getWidth() / 2 - device.getWidth() / 2, 0 - device.getWidth());
						anim2.setDuration(250);
						anim2.setStartDelay(500);
						final AnimatorSet animSet = new AnimatorSet();
						animSet.setInterpolator(new LinearInterpolator());
						animSet.playSequentially(anim1, anim2);
						animSet.addListener(new AnimatorListenerAdapter() {
							// Android calls onAnimationEnd after onAnimationCancel as well.
							// Without this flag a cancelled set would pick the next image and
							// start itself again.
							private boolean cancelled = false;

							@Override
							public void onAnimationStart(Animator animation) {
								cancelled = false;
							}

							@Override
							public void onAnimationCancel(Animator animation) {
								cancelled = true;
							}

							@Override
							public void onAnimationEnd(Animator animation) {
								if (cancelled) {
									return;
								}
								flag++;
								if(flag==8)
									flag=1;
								// The next frame is looked up by name (device2 and so on).
								// getIdentifier returns 0 when no such drawable exists, and the
								// current image is then kept.
								int id=mActivity.getResources().getIdentifier("device"+flag, "drawable", mActivity.getPackageName());
								if(id!=0)
									device.setImageResource(id);
								animSet.start();
							}
						});
						animSet.start();
						animatorList.put(deviceLoading,animSet);
					}	
				}
			});
		}
	}

	/**编辑设备*/
	private void edit(final Device device) {
		// The name field is limited to 8 characters.
		normalDialog = DialogUtil.createDialog(mActivity, 6);
		normalDialog.setTitle(getString(R.string.menu_edit));
		normalDialog.setContent(device.getName());
		((CloudDialog.NormalDialog) normalDialog).setEditMaxLength(8);
		normalDialog.show();
		normalDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				CloudDialog.NormalDialog dialog = (CloudDialog.NormalDialog) normalDialog;
				String name = dialog.getEdit().getText().toString();
				// A name is rejected when another device already uses it. Keeping the device's
				// current name is allowed. Only the id and the new name are sent.
				if (!TextUtils.isEmpty(name)) {
					boolean isNameExsit = false;
					List<Device> deviceList = DeviceManager.instance().getDeviceList();
					for (int i = 0; i < deviceList.size(); i++) {
						if (deviceList.get(i).getName().equals(name) && !device.getName().equals(name)) {
							isNameExsit = true;
							break;
						}
					}
					if (!isNameExsit) {
						Device d = new Device();
						d.setId(device.getId());
						d.setName(name);
						MessageManager.instance().modDevice(d);
						// The dialog closes only when the name was accepted. A duplicate keeps it
						// open so the name can be corrected.
						normalDialog.setClickPositiveButtonDismiss(true);
					} else {
						Util.showToast(R.string.same_name_tip);
						normalDialog.setClickPositiveButtonDismiss(false);
					}
				} else {
					Util.showToast(R.string.device_name_not_null);
				}
			}
		});
	}

	/**删除设备*/
	private void delete(final Device device) {
		normalDialog = DialogUtil.createDialog(mActivity, 1);
		normalDialog.setTitle(R.string.menu_del);
		normalDialog.setContent(getString(R.string.tip_del, device.getName()));
		normalDialog.show();
		normalDialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

			@Override
			public void perform() {
				// The unbind is sent only after the user confirms.
				MessageManager.instance().unbindDevice(device);
			}

		});
	}
	

	/**转移主机提示*/
	private void transferDelete(final Device device, final JSONArray userArray) {
		// Reached from code 2056 when the current user is the host and the device has more than
		// one user. The host must pick another user to take over before leaving.
		normalDialog = DialogUtil.createDialog(mActivity, 1);
		normalDialog.setTitle(R.string.menu_del);
		normalDialog.setContent(getString(R.string.host_delete_warn));
		normalDialog.show();
		normalDialog.setPositiveButton(R.string.go_tranfer, new CloudDialog.DialogCallback() {

			@Override
			public void perform() {
				// The arrays are sized for every user but one, the host being left out. Non-host
				// users are copied in order, and a missing nickname is shown as "unknown".
				int j = 0;
				int size = userArray.length();
				final String[] nickNames = new String[size - 1];
				final String[] userNames = new String[size - 1];
				for (int i = 0; i < size; i++) {
					try {
						JSONObject user = userArray.getJSONObject(i);
						if (user.getInt("isHost") == 0) {
							nickNames[j] = TextUtils.isEmpty(user.optString("nickName")) ? "unknown" : user.optString("nickName");
							userNames[j] = user.getString("username");
							j++;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				final CloudDialog dialog = DialogUtil.createDialog(mActivity, 3);
				dialog.setTitle(R.string.title_transfer_host_to);
				dialog.setListviewAdapter(nickNames);
				dialog.show();
				dialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						// Choosing a user closes the list and asks for confirmation. Only then is
						// a host-unbind sent that names that user's username.
						dialog.dismiss();
						CloudDialog dialog1 = DialogUtil.createDialog(mActivity, 1);
						dialog1.setContent(getString(R.string.tip_tranfer_warn,nickNames[position]));
						dialog1.hideTitle();
						dialog1.show();
						dialog1.setPositiveButton(null, new CloudDialog.DialogCallback() {

							@Override
							public void perform() {
								UnbindMessage unbindMsg = new UnbindMessage(device.getId(),
										UnbindMessage.UnbindType.HOST_UNBIND, userNames[position]);
								MessageManager.instance().sendMsg(unbindMsg);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * 重新绑定设备[重新设置WiFi]
	 */
	public void updateWifi(Device d) {
		// Starts the add-device guide in rebind mode with this device's id, type and name, so its
		// Wi-Fi can be set up again.
		Intent bindIntent = new Intent(mActivity, AddGuideActivity.class);
		bindIntent.putExtra("bindDevice", "rebind");
		bindIntent.putExtra("deviceId", d.getId());
		bindIntent.putExtra("device_model", d.getType());
		bindIntent.putExtra("device_model_name", d.getName());
		bindIntent.putExtra("oper_type", 3);
		startActivity(bindIntent);
	}

	/**分享设备*/
	private void share(String did) {
		Intent it = new Intent(mActivity, ShareDeviceActivity.class);
		it.putExtra("deviceId", did);
		startActivity(it);
	}

	/**长按弹出选项菜单*/
	private void showLongDialog(final Device device, final int index) {
		// Positions in the menu array map directly to the MENU_* constants, so the array must list
		// share, to-top, edit, delete and Wi-Fi in that order.
		final String[] nameArray = getResources().getStringArray(R.array.home_device_oper_menu);
		listDialog = DialogUtil.createDialog(mActivity, 3);
		String deviceId = "";
		// In test mode the device id is appended to the dialog title.
		if (Global.instance().isTestMode()) {
			deviceId = " - " + device.getId();
		}
		listDialog.setTitle(device.getName() + deviceId);
		listDialog.show();
		listDialog.setListviewAdapter(nameArray);
		listDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case MENU_SHARE:
					if (MessageManager.instance().isConnected()) {
						share(device.getId());
					} else {
						Util.showToast(R.string.tip_network_unavailable);
					}
					break;
				case MENU_TO_TOP:
					// A device already at index 0 only gets a toast. Otherwise the reorder is
					// computed under the list lock and sent to the server only when Util.move
					// returns an order object.
					if(index == 0){
						Util.showToast(R.string.tip_already_in_top);
					}else{
						List<Device> list = DeviceManager.instance().getDeviceList();
						synchronized (list) {
							Log.i(TAG, "置顶设备的原位置：" + index);
							JSONObject orderObj = Util.move(index, index, list);
							if (orderObj != null) {
								ReorderDeviceMessage msg = new ReorderDeviceMessage(orderObj);
								MessageManager.instance().sendMsg(msg);
							}
						}
					}
					break;
				case MENU_EDIT:
					if (MessageManager.instance().isConnected()) {
						edit(device);
					} else {
						Util.showToast(R.string.tip_network_unavailable);
					}
					break;
				case MENU_DEL:
					if (MessageManager.instance().isConnected()) {
						// The device and a flag are stored before asking the server for the
						// device's users. Code 2056 in handleMsg uses them to choose between
						// delete and transferDelete.
						selectDevice=device;
						clickDelete=true;
						GetDeviceUsersMessage msg=new GetDeviceUsersMessage(device.getId());
						MessageManager.instance().sendMsg(msg);
					} else {
						Util.showToast(R.string.tip_network_unavailable);
					}
					break;
				case MENU_UPDATE:
					// Resetting Wi-Fi requires the phone itself to be on Wi-Fi.
					if (NetworkUtil.isWifiConnected(mActivity)) {
						updateWifi(device);
					} else {
						Util.showToast(R.string.tip_connect_wifi);
					}
					break;
				}
				// The menu closes after any item, including items that only show a toast.
				listDialog.dismiss();
			}
		});
	}
	
	private void checkModule() {
		Log.i(TAG, "查询固件升级消息");
		// Asks the messaging layer for module (firmware) information on all devices.
		MessageManager.instance().queryAllModule();
	}
	
	/**
	 * Every device of this model has its cached preview views cleared and its no-preview mark
	 * reset. The next refreshPreview then parses the preview again.
	 */
	private void reloadPreview(String model){
		ArrayList<Device> list = DeviceManager.instance().getDeviceList();
		synchronized (list) {
			for (Device device : list) {
				if(device.getType().equals(model)){
					device.setPreviewContainer(null);
					device.setNoPreview(false);
					device.setPreviewRoot(null);
					device.setMainRoot(null);
					ViewHolder holder = views.get(device.getId());
					if (holder != null) {
						// A running loading animation for those cards is cancelled here, before
						// the redraw.
						AnimatorSet animator = animatorList.get(holder.deviceLoading);
						if (animator != null && animator.isRunning()) {
							animator.cancel();
						}
					}
				}
			}
		}
		refreshPreview(false);
	}

	/**
	 * Every message delivered to this handler goes to handleMsg.
	 */
	private BaseHandler mHandler = new BaseHandler(mActivity) {
		@Override
		public void dispatchMessage(Message msg) {
			HomeFragment.this.handleMsg(msg);
		}
	};
	
	private void handleMsg(Message msg) {
		// Messages are ignored until the view has been built, because tipTitle is set only in
		// findViewById.
		if( tipTitle != null ){
			switch (msg.what) {
			// Resets hasQueryUpdate so the next code 2003 queries modules again. Then it drops
			// every card, rebuilds the list, disables refresh and shows the login banner.
			case 1001:
				hasQueryUpdate = false;
				if( tipTitle != null ){
					if (NetworkUtil.isNetworkAvailable(Global.instance().getContext())) {
						setUnloginTipVisible(true);
					}
					listLayout.removeAllViews();
					views.clear();
					tipTitle.setVisibility(View.GONE);
					setNetTipTextVisible(false);
					refreshPreview(true);
					pullRefresh.setEnabled(false);
					setUnloginTipVisible(true);
				}
				break;
			// The same rebuild as 1001, but it also opens the login screen.
			case 1021:
				if (NetworkUtil.isNetworkAvailable(Global.instance().getContext())) {
					setUnloginTipVisible(true);
				}
				listLayout.removeAllViews();
				views.clear();
				refreshPreview(true);
				hasQueryUpdate = false;
				Intent intent = new Intent(mActivity, LoginActivity.class);
				startActivity(intent);
				setUnloginTipVisible(true);
				break;
			case 1031:
				if (updateVersion != null) {
					updateVersion.closeDialog();
					updateVersion.showUpdateVersionDialog();
				}
				break;
			case 1007:
				// Hides the login and network banners, restores the normal title and enables
				// pull-to-refresh.
				setUnloginTipVisible(false);
				if (tipTitle != null) {
					setNetTipTextVisible(false);
					tipTitle.setVisibility(View.GONE);
					title.setVisibility(View.VISIBLE);
					pullRefresh.setEnabled(true);
					setUnloginTipVisible(false);
				}
				break;
			case 9022:
				if (tipTitle != null) {
					tipTitle.setVisibility(View.GONE);
					title.setVisibility(View.VISIBLE);
				}
				break;
			case 2003:
				// Ends the refresh spinner and the querying state that onResume checks, and runs
				// the module query once per hasQueryUpdate cycle.
				setUnloginTipVisible(false);
				if (pullRefresh != null) {
					pullRefresh.setRefreshing(false);
					if (!hasQueryUpdate) {
						hasQueryUpdate = true;
						checkModule();
					}
					loadDevListProgress.setVisibility(View.GONE);
					MessageManager.instance().setQueryingDevList(false);
				}
				break;
			case 2005:
			case 2006: {
				// msg.obj carries a device id. Only that card's badges are updated; the list is
				// not rebuilt.
				String did = (String) msg.obj;
				setOnlineStatus(did);
				break;
			}
			case 2007:
				refreshPreview(false);
				break;
			case 2008:
			case 2040:
				if (pullRefresh != null){
					pullRefresh.setRefreshing(false);
					refreshPreview(false);
				}
				break;
			case 2011:
				refreshPreview(false);
				Util.showToast(mActivity, R.string.tip_device_edit_success);
				break;
			case 2012:
				String code = (String) msg.obj;
				if (code != null) {
					Util.showToast(code);
				}
				break;
			case 2031:
				// msg.obj is a device model. That model's cards get the loading animation and the
				// current percent.
				setLoadingPercent((String)msg.obj);
				break;
			case 2030:
				reloadPreview((String)msg.obj);
				break;
			case 2047://对组中的设备进行过滤
				// The group is looked up again, its dids are replaced from the message and stored
				// in the database. A flushed refresh then shows only those devices.
				SaveGroupMessage saveGroupMessage = ((SaveGroupMessage) msg.obj);
				group = GroupManager.instance().getGroupById(saveGroupMessage.getId());
				try {
					JSONArray dids = saveGroupMessage.getDids();
					HashSet<String> didSet = new HashSet<String>();
					for (int i = 0; i < dids.length(); i++) {
						didSet.add(dids.getString(i));
					}
					group.setDids(didSet);
					DBUtil.getInstance().insertMapSetData(saveGroupMessage.getId(), didSet);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				refreshPreview(true);
				break;
			case 3003:
				refreshPreview(true);
				// After the card list is rebuilt, stored messages and cache entries for the id in
				// msg.obj are deleted.
				if (msg.obj != null) {
					String id = (String) msg.obj;
					DBUtil.getInstance().deleteDeviceMsgById(id);
					CacheManager.remove(id);
				}
				break;
			case 3014:
				Log.i(TAG, "设备绑定成功，发送设备列表查询命令");
				MessageManager.instance().queryDeviceList();
				break;
			case 3028:
				refreshPreview(true);
				break;
			case 2056:
				// Handled only after the delete menu set clickDelete. The flag is cleared first,
				// so a later reply does not open another dialog. A host who is the only user gets
				// a plain delete, a host with other users must transfer, and a non-host gets a
				// plain delete.
				if(msg.obj!= null && selectDevice != null && clickDelete){
					clickDelete=false;
					JSONArray userArray=(JSONArray) msg.obj;
					if(Util.checkIsHost(userArray)){
						if (userArray.length() == 1) {
							delete(selectDevice);	
						} else if (userArray.length() > 1) {
							transferDelete(selectDevice, userArray);
						}
					}else{
						delete(selectDevice);
					}
				}
				break;
			case 9013:
				if (tipTitle != null) {
					tipTitle.setVisibility(View.VISIBLE);
					title.setVisibility(View.GONE);
					setNetTipTextVisible(false);
					tipTitle.setText(Util.getString(R.string.tip_title_logining));
				}
				break;

			case 9019:
				handleModuleGrade(msg);
				break;
			
			case 9046:
				if(msg.obj != null){
					String did = (String) msg.obj;
					Device otaDevice = DeviceManager.instance().getDevice(did);
					if (otaDevice != null) {
						// Marks the device as having an OTA update, so the next refresh shows its
						// upgrade badge.
						otaDevice.setOtaStatus(1);
					}
					refreshPreview(false);
				}
				break;
			case 9047:
				if(msg.obj != null){
					String did = (String) msg.obj;
					DeviceManager.instance().getDevice(did).setOtaStatus(0);
					refreshPreview(false);
				}
				break;
			case 9020:
				// Stops the spinner, shows the network text directly, hides the connecting title
				// and the login banner, then redraws.
				pullRefresh.setRefreshing(false);
				netTipText.setVisibility(View.VISIBLE);
				tipTitle.setVisibility(View.GONE);
				refreshPreview(false);
				setUnloginTipVisible(false);
				break;
			case 9003:
				if (pullRefresh != null) {
					pullRefresh.setRefreshing(false);
				}
				refreshPreview(false);
				setNetTipTextVisible(true);
				setUnloginTipVisible(false);
				break;
			case 9028:// 更新消息数目
				updateMsgCount();
				break;
				
			case 9002:
				// Only the first result after onCreate is reported. A null result shows the server
				// toast and leaves the flag set. For example, a server code of 12 against a local
				// 11 sets newVersionFlag and shows the update dialog; 11 against 11 clears the
				// flag.
				if(updateVersion!=null && showVerChgFlag){
					MTalkResultVersion mResultVersion = (MTalkResultVersion) msg.obj;
					if (mResultVersion==null) {
						Util.showToast(R.string.tip_server_unconnect);
						break;
					}
					int versionCode = updateVersion.getVersionCode(mActivity);
					if (mResultVersion != null && mResultVersion.getSuccess() != 0) {
						int serverVersionCode = mResultVersion.getCode();
						Log.i(TAG, "serverVersionCode" + serverVersionCode + " versionCode" + versionCode);
						if (serverVersionCode > versionCode) {
							newVersionFlag = true;
								updateVersion.showUpdateVersionDialog();
						}else{
							newVersionFlag = false;
						}
					} else if (mResultVersion != null && mResultVersion.getErrorcode() != null) {
						// Known error codes are shown as their message; anything else falls back
						// to the generic version-failure toast.
						String error = Errors.instance().getError(mResultVersion.getErrorcode());
						if (!TextUtils.isEmpty(error)) {
							Util.showToast(error);
						}else{
							Util.showToast(R.string.get_version_failed);
						}
					}else{
						Util.showToast(R.string.get_version_failed);
					}
					showVerChgFlag = false;
				}
				break;
			case 9021:
				// The login banner follows the stored password, and the network text is hidden.
				if (TextUtils.isEmpty(Global.instance().getUser().getPassword())) {
					setUnloginTipVisible(true);
				} else {
					setUnloginTipVisible(false);
				}
				setNetTipTextVisible(false);
				break;
			case 9036:/*app收到设备解绑或恢复出厂通知需刷新视图*/
				JSONObject notify = (JSONObject) msg.obj;
				// Unbind and reset are handled the same way: the device is removed locally, the
				// list is rebuilt, and its stored messages are deleted.
				if ("unbind".equals(notify.optString("type")))
				{
					Log.i(TAG, "device has been deleted by host, request device list again");
					DeviceManager.instance().remove(notify.optString("did"));
					refreshPreview(true);
					DBUtil.getInstance().deleteDeviceMsgById(notify.optString("did"));
				}
				else if ("reset".equals(notify.optString("type")))
				{
					Log.i(TAG, "收到恢复出厂设置消息，刷新列表");
					DeviceManager.instance().remove(notify.optString("did"));
					refreshPreview(true);
					DBUtil.getInstance().deleteDeviceMsgById(notify.optString("did"));
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 处理固件升级进度消息
	 * **/
	private void handleModuleGrade(Message msg) {
		// A progress message with a device id and status 7 clears that device's OTA status and
		// redraws the list; other statuses are ignored here.
		ModuleProgressMessage progressMsg=(ModuleProgressMessage) msg.obj;
		if (progressMsg!=null) {
			final String did=progressMsg.getDid();
			if(did!=null&&progressMsg.getStatus()== 7){
				DeviceManager.instance().getDevice(progressMsg.getDid()).setOtaStatus(0);
				refreshPreview(false);
			}
		}
	}

	private void setOnlineStatus(String did) {
		// Updates a single card without a full refresh. Cards not in views are skipped.
		ViewHolder holder = views.get(did);
		if (holder != null) {
			Device device = DeviceManager.instance().getDevice(did);
			if (device != null) {
				if (device.isLanOnline() || device.isOnline()) {	
					holder.offlineView.setVisibility(View.GONE);
				} else {
					holder.offlineView.setVisibility(View.VISIBLE);
					holder.upgradeView.setVisibility(View.GONE);
				}
				// The title icon is redrawn only when the device is LAN-online, because that adds
				// the LAN ring and the larger size.
				if(device.isLanOnline()){
					holder.titleTxt.setCompoundDrawables(getTitleIcon(device), null, null, null);
				}
			}
		}
	}

	private void setLoadingPercent(String model) {
		// Every card of the model gets the type's current percent, and its loading animation is
		// started if it is not running yet.
		DeviceType deviceType = DeviceTypeManager.instance().get(model);
		ArrayList<Device> list = DeviceManager.instance().getDeviceList();
		synchronized (list) {
			for (Device device : list) {
				if(device.getType().equals(model)){
					ViewHolder holder = views.get(device.getId());
					if (holder != null) {
						startLoadingAnimator(holder.deviceLoading,holder.device);
						holder.roundProgressBar.setProgress(deviceType.getPercent());
					}
				}	
			}
		}
	}

	@Override
	public void onRefresh() {
		// A refresh queries the device list only with a saved login and a live connection.
		// Otherwise the spinner is stopped at once; when a query is sent, codes 2003, 2008 and
		// 2040 stop it.
		if (Global.instance().isSaveLogin() && MessageManager.instance().isConnected()) {
			MessageManager.instance().queryDeviceList();
		} else {
			pullRefresh.setRefreshing(false);
		}
	}
	
	private void setNetTipTextVisible(boolean visible) {
		if (visible) {
			// The network text is not shown while the login banner is visible. Hiding the text
			// also restores the normal title background.
			if (!unloginLayout.isShown()) {
				netTipText.setVisibility(View.VISIBLE);
				top.setBackgroundResource(R.drawable.title_bg_shadow_for_error);
			}
		} else {
			netTipText.setVisibility(View.GONE);
			Drawable topDrawable = getResources().getDrawable(R.drawable.title_bg_shadow);
			Util.setBackgroundCompatible(top, topDrawable);
		}
	}

	private void setUnloginTipVisible(boolean visible) {
		if (visible) {
			unloginLayout.setVisibility(View.VISIBLE);
		} else {
			unloginLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 获取设备名称的图标，如果设备已图标缓存直接使用，否则为config的图标
	 */
	@SuppressWarnings("deprecation")
	private Drawable getTitleIcon(Device device) {
		// Uses the device's cached model bitmap, or else its config bitmap, recolored white.
		// Without either, the default device icon is used. A LAN-online device gets the lan_circle
		// ring merged under its icon.
		Bitmap icon = device.getModelBitmap(false);
		if (icon == null) {
			icon = device.getConfigBitmap();
		}
		Drawable iconDrawable;
		if (icon != null) {
			icon = Util.changeImgColor(icon, Color.WHITE);
			if (device.isLanOnline()) {
				icon = Util.mergeImg(BitmapFactory.decodeResource(getResources(), R.drawable.lan_circle), icon, null);
			}
			iconDrawable = new BitmapDrawable(mActivity.getResources(), icon);
		} else {
			if (device.isLanOnline()) {
				icon = Util.mergeImg(BitmapFactory.decodeResource(getResources(), R.drawable.lan_circle), BitmapFactory.decodeResource(getResources(), R.drawable.ic_device_default), null);
				iconDrawable = new BitmapDrawable(mActivity.getResources(), icon);
			} else {
				iconDrawable = getResources().getDrawable(R.drawable.ic_device_default);
			}
		}
		if (iconDrawable != null) {
			// Icons are drawn at 20 dp square, or 32 dp when the LAN ring is added. setBounds is
			// required because setCompoundDrawables draws nothing for an unbounded drawable.
			int bound = Util.dp2px(mActivity, 20);
			if (device.isLanOnline()) {
				bound = Util.dp2px(mActivity, 32);
			}
			iconDrawable.setBounds(0, 0, bound, bound);
		}
		return iconDrawable;
	}

}
