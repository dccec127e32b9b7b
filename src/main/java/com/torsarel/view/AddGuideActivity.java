/*
 * Shows a pageable set of setup steps for one device model before Wi-Fi configuration.
 * processLogic reads the intent extras and fills in a missing add type and model name from
 * ProductCatalog. It then asks the server for the guide, whose reply handleOtherMsg routes as 2019
 * to parseGuideData or 2020 to onGuideLoadFailed. parseGuideData builds one page per step into
 * pageViews, the same list the pager adapter holds, and keys cached pictures by page position in
 * imageFileNames. refreshViewState switches between the pager and a loading or retry panel, and
 * the last page's button leads through onNextStep to ConfigSetWifiActivity.
 */
package com.torsarel.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WifiUtil;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.category.Category;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ProductCatalog;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.util.LoadingAnimator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备添加引导页
 * 
 */
@SuppressLint("UseSparseArrays")
public class AddGuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnClickListener {
	private View backImg;
	private View topBar;
	private TextView titleText;

	private WifiUtil wifiUtil;

	private JSONArray guideData = null;
	private ViewPager viewPager;
	private TextView deviceTypeText;

	private TextView updateWifiTip;
	private TextView updateWifiTip2;

	private GuidePagerAdapter guideAdapter;
	private ArrayList<View> pageViews;
	private ArrayList<String> imageUrls;
	private ImageView descPic;

	private ImageView[] indicators;
	private int currentIndex;
	private View loadFailView;
	private View loadingView;
	private LinearLayout indicatorLayout;
	private String deviceModel;
	private String deviceModelName;
	private String fallbackModelName = null;
	private String deviceAddType;
	private int operType;
	/**
	 * True from the moment a request is sent until a reply or failure is handled. refreshViewState
	 * uses it to choose the spinner over the retry view.
	 */
	private boolean loading = false;
	private boolean showErrors = false;
	private boolean guideReady = false;
	private boolean agreedRead = false;
	private ImageView readCheck;
	private TextView nextStepBtn;
	private TextView guideNextBtn;
	/**
	 * Maps page position to a cached picture's file name. A position without an entry shows the
	 * wait bar instead of the image.
	 */
	private Map<Integer, String> imageFileNames;

	private String deviceId;

	private View exceptionLayout;

	private View pagerLayout;

	@SuppressLint("InflateParams")
	@Override
	protected void handleOtherMsg(Message msg) {

		switch (msg.what) {
			case 2019:
				parseGuideData((JSONObject) msg.obj);
				break;
			case 2020:
				onGuideLoadFailed((String) msg.obj);
				break;
			case 3014:
				finish();
				break;
			case 3022:
				finish();
				break;
			case 9017:
				// 设备被删除
				if (msg.obj instanceof String) {
					// The message id is resolved to a stored Msg. The screen finishes only in
					// operType 5 or 6, and only when that Msg names this deviceId with an official
					// id of unbind or reset.
					Msg msg1 = DataUtil.getMsgWithId((String) msg.obj);
					if (msg1 != null && deviceId != null) {
						if ((operType == 6 || operType == 5) && deviceId.equals(msg1.getDeviceId())
								&& ("unbind".equals(msg1.getOfficialId()) || "reset".equals(msg1.getOfficialId()))) {
							Log.i(TAG, "device has been deleted,finish");
							finish();
						}
					}
				}
				break;
			case 9027:
				finish();
				break;
			case 9007:
				// Picture arrivals are ignored while no pages exist. The payload gives the page
				// position and the cached file name, and the page swaps its wait bar for the
				// picture. A file that fails to decode is deleted and followed by 9008, which
				// drops the whole guide back to the retry view.
				if (!pageViews.isEmpty()) {
					JSONObject data = (JSONObject) msg.obj;
					try {
						int position = data.getInt("position");
						Log.i(TAG, "图片" + position + "加载完成.");
						imageFileNames.put(position, data.getString("fileName"));

						View pageView = pageViews.get(position);
						descPic = (ImageView) pageView.findViewById(R.id.desc_pic);
						descPic.setVisibility(View.VISIBLE);
						View waitBar = pageView.findViewById(R.id.wait_bar);
						waitBar.setVisibility(View.GONE);
						// 加载图片
						Drawable drawable = FileUtil.loadImg("AddPic", imageFileNames.get(position));
						descPic.setImageDrawable(drawable);
						// 如有加载错误的情况，进行删除文件操作
						if (drawable == null) {
							BaseHandler.sendMsg(9008);
							FileUtil.deleteSdcardFile("AddPic", imageFileNames.get(position));
						}
					} catch (JSONException e) {
						Log.e(TAG, "服务器返回信息格式不正确，解析设备引导信息失败");
						e.printStackTrace();
					}
				}

				break;

			case 9008:
				// Clearing guideData while loading is false makes refreshViewState show the retry
				// view and the next button.
				loading = false;
				guideData = null;
				closeDialog();
				refreshViewState();
				break;
			default:
				break;
		}
	}

	/**
	 * Returns a new array ordered by each item's index field. A missing index reads as 0 and sorts
	 * first, and Collections.sort is stable, so items with equal index keep their server order.
	 * Example: indices 3, 1, 2 come back as 1, 2, 3.
	 */
	private JSONArray sortGuideByIndex(JSONArray guideData) {
		List<JSONObject> tmps = new ArrayList<JSONObject>();
		for (int i = 0; i < guideData.length(); i++) {
			tmps.add(guideData.optJSONObject(i));
		}

		Collections.sort(tmps, new Comparator<Object>() {

			@Override
			public int compare(Object o1, Object o2) {
				return compareIndex((JSONObject) o1, (JSONObject) o2);
			}

			public int compareIndex(final JSONObject o1, final JSONObject o2) {
				int index1 = o1.optInt("index");
				int index2 = o2.optInt("index");
				if (index1 < index2) {
					return -1;
				}
				if (index1 > index2) {
					return 1;
				}
				return 0;
			}

		});
		JSONArray result = new JSONArray();
		for (int i = 0; i < tmps.size(); i++) {
			result.put(tmps.get(i));
		}
		return result;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_guide);
		wifiUtil = new WifiUtil(this);
	}

	@Override
	protected void findViewById() {
		TAG = AddGuideActivity.class.getSimpleName();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		backImg = findViewById(R.id.back_img);
		topBar = findViewById(R.id.top);
		titleText = (TextView) findViewById(R.id.title);
		deviceTypeText = (TextView) findViewById(R.id.title_device_type);
		nextStepBtn = (TextView) findViewById(R.id.next_step_btn2);
		indicatorLayout = (LinearLayout) findViewById(R.id.ll);
		loadFailView = findViewById(R.id.loading_fail);
		loadingView = findViewById(R.id.loading_progress);
		exceptionLayout = findViewById(R.id.exception_layout);
		pagerLayout = findViewById(R.id.view_pager_layout);
		updateWifiTip = (TextView) findViewById(R.id.update_wifi_tip_tx);
		updateWifiTip2 = (TextView) findViewById(R.id.update_wifi_tip_tx2);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(this);
		loadFailView.setOnClickListener(this);
		nextStepBtn.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		ImmersionBar.setTitleBar(this, topBar);
		pageViews = new ArrayList<View>();
		imageUrls = new ArrayList<String>();
		imageFileNames = new HashMap<Integer, String>();
		deviceModel = getIntent().getStringExtra("deviceModel");
		operType = getIntent().getIntExtra("oper_type", 4);
		deviceAddType = getIntent().getStringExtra("deviceAddType");
		deviceModelName = getIntent().getStringExtra("device_model_name");
		deviceId = getIntent().getStringExtra("deviceId");
		// The add type is looked up only when the intent lacks it. deviceModel is tried as a
		// catalog id, then as a key, and failing both, the stored device's model id is tried. The
		// found node's label becomes the add type; otherwise it stays empty.
		if (TextUtils.isEmpty(deviceAddType)) {
			Category category = null;

			// deviceModel是key或者id都有可能，需要做兼容

			if (deviceModel != null) {
				category = ProductCatalog.getInstance().getNodeById(deviceModel);
				if (category == null) {
					category = ProductCatalog.getInstance().getNodeByKey(deviceModel);
				}
			}

			if (category == null && deviceId != null) {
				Device device = DeviceManager.getInstance().getDevice2(deviceId);
				if (device != null) {
					category = ProductCatalog.getInstance().getNodeById(device.getModelId());
				}
			}

			if (category != null) {
				deviceAddType = category.getLabel();
			}
		}

		// 设备分类名称，
		if (TextUtils.isEmpty(deviceModelName) && deviceModel != null) {
			Category category = null;
			// Here the form is chosen by length: a six-character deviceModel is looked up as an id
			// and anything else as a key, and the node's code becomes the displayed name.
			if (deviceModel.length() == 6) {
				category = ProductCatalog.getInstance().getNodeById(deviceModel);
			} else {
				// 如果是key的方式
				category = ProductCatalog.getInstance().getNodeByKey(deviceModel);
			}
			if (category != null) {
				// 取得model对应的品类名
				deviceModelName = category.getCode();
			}
		}

		deviceTypeText.setText(deviceModelName);
		titleText.setText(R.string.set_device);

		if (operType == 5) {
			updateWifiTip.setVisibility(View.VISIBLE);
			updateWifiTip2.setVisibility(View.VISIBLE);
		}

		// The request is only sent here. Pages appear when its reply reaches parseGuideData, which
		// notifies the adapter created just below.
		loadGuideData(false);
		guideAdapter = new GuidePagerAdapter(pageViews);
		viewPager.setAdapter(guideAdapter);
		viewPager.setOnPageChangeListener(this);

		// 刷新界面
		refreshViewState();
	}

	/**
	 * 加载引导数据
	 */
	private void loadGuideData(boolean showErrorWhenLoadFail) {
		showErrors = showErrorWhenLoadFail;
		// With no network nothing is requested. A toast is shown only on a user retry, and message
		// 2020 is sent so handleOtherMsg takes the failure path.
		if (!NetworkUtil.isNetworkAvailable(this)) {
			if (showErrorWhenLoadFail) {
				Util.showToast(R.string.tip_network_unavailable);
			}
			BaseHandler.sendMsg(2020);
			return;
		}

		ServiceRequests.requestWithIndex(deviceModel, 1);

		loading = true;
	}

	private void buildIndicators() {
		// One indicator per guide entry, each tagged with its page index so onClick can jump to
		// that page. All but the first get a 10 px left margin, and the first starts focused.
		indicators = new ImageView[guideData.length()];
		for (int i = 0; i < this.guideData.length(); i++) {
			indicators[i] = new ImageView(this);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			if (i != 0) {
				lp.setMargins(10, 0, 0, 0);
			}
			lp.gravity = Gravity.CENTER_VERTICAL;
			indicators[i].setLayoutParams(lp);
			indicators[i].setImageResource(R.drawable.page_indicator);
			indicators[i].setOnClickListener(this);
			indicators[i].setTag(i);
			indicatorLayout.addView(indicators[i]);
		}
		currentIndex = 0;
		indicators[currentIndex].setImageResource(R.drawable.page_indicator_focused);
		indicatorLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Counts scroll callbacks while the last page is showing. The fourth one sets
		// pageEndReached and resets the counter, after which nothing more is counted until
		// onResume clears the flag.
		if (guideData == null || pageEndReached) {
			return;
		}
		if (position == guideData.length() - 1) {
			// 滑动到最后一页
			scrollCount++;
		}
		if (scrollCount >= 4) {
			pageEndReached = true;
			scrollCount = 0;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageSelected(int position) {
		updateIndicator(position);
	}

	@Override
	public void onClick(View v) {
		// Any tagged view is treated as a page indicator whose tag is the page index. The button
		// ids are checked only for untagged views.
		if (v.getTag() != null) {
			int index = (Integer) v.getTag();
			setCurrentPage(index);
			updateIndicator(index);
			return;
		}
		switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.next_step_btn2:
				onNextStep();
				break;
			case R.id.loading_fail:
				// A manual retry shows errors on failure. The refresh right after it shows the
				// spinner if a request was actually sent.
				loadGuideData(true);
				refreshViewState();
				break;
		}
	}

	int scrollCount = 0;
	boolean pageEndReached = false;

	@Override
	protected void onResume() {

		super.onResume();
		pageEndReached = false;
	}

	private void setCurrentPage(int index) {
		if (index < 0 || index >= this.guideData.length()) {
			return;
		}
		viewPager.setCurrentItem(index);
	}

	private void updateIndicator(int index) {
		// Out-of-range or already-focused indices are ignored. Example: with page 0 focused, index
		// 2 focuses indicator 2, unfocuses indicator 0 and sets currentIndex to 2.
		if (index < 0 || index > this.guideData.length() - 1 || currentIndex == index) {
			return;
		}
		indicators[index].setImageResource(R.drawable.page_indicator_focused);
		indicators[currentIndex].setImageResource(R.drawable.page_indicator);
		currentIndex = index;
	}

	private void onNextStep() {
		// 网络不可用
		if (!NetworkUtil.isNetworkAvailable(this)) {
			// 提示“网络未连接”
			Util.showToast(R.string.tip_network_unavailable);
			return;
		}

		if (!CloudWindowApp.cloudService.isBackgroundLogin() && operType != 5) {
			// 提示“服务器未连接”
			Util.showToast(R.string.tip_server_unconnect);
			return;
		}

		if (!wifiUtil.isWifiEnable()) {
			// WIFI未打开，弹出提示“WIFI未开启”
			Util.showToast(this, R.string.tip_wifi_not_open);
			return;
		}

		Intent intent = new Intent(this, ConfigSetWifiActivity.class);
		intent.putExtra("oper_type", operType);
		intent.putExtra("deviceModel", deviceModel);
		intent.putExtra("deviceId", deviceId);
		intent.putExtra("deviceAddType", deviceAddType);
		// deviceConfigFrom is passed on from this screen's own intent, defaulting to 1.
		intent.putExtra("deviceConfigFrom", getIntent().getIntExtra("deviceConfigFrom", 1));
		startActivity(intent);
	}

	private void refreshViewState() {
		LoadingAnimator.hideLoading(loadingView);

		// 未取到型号名称时，显示备用名称
		if (fallbackModelName != null && TextUtils.isEmpty(deviceModelName)) {
			deviceTypeText.setText(fallbackModelName);
		}

		// With no pages, the exception panel shows either the animated spinner while a load is
		// pending or the retry view with the next button. With pages, the pager shows and the
		// bottom next button is hidden.
		if (guideData == null || guideData.length() == 0) {
			if (loading) {
				LoadingAnimator.showLoadingWithImage(loadingView, R.drawable.wjl_loading);
				loadingView.setVisibility(View.VISIBLE);
				loadFailView.setVisibility(View.GONE);
			} else {
				loadingView.setVisibility(View.GONE);
				loadFailView.setVisibility(View.VISIBLE);
				nextStepBtn.setVisibility(View.VISIBLE);
			}

			exceptionLayout.setVisibility(View.VISIBLE);
			pagerLayout.setVisibility(View.GONE);

		} else {
			exceptionLayout.setVisibility(View.GONE);
			pagerLayout.setVisibility(View.VISIBLE);
			nextStepBtn.setVisibility(View.GONE);
		}
	}

	private void parseGuideData(JSONObject jsonObject) {
		loading = false;
		// Earlier pages, images, file names and indicators are cleared first, so a retry rebuilds
		// the guide instead of appending to it.
		pageViews.clear();
		imageUrls.clear();
		imageFileNames.clear();
		indicatorLayout.removeAllViews();
		closeDialog();
		try {
			guideData = jsonObject.getJSONArray("data");
			if (guideData.length() > 1) {
				guideData = sortGuideByIndex(guideData);
			}
			for (int i = 0; i < guideData.length(); ++i) {
				JSONObject o = guideData.getJSONObject(i);
				if (o != null) {
					View item = inflater.inflate(R.layout.add_guide_item, null);
					TextView desc = (TextView) item.findViewById(R.id.desc_txt);
					desc.setText(Html.fromHtml(o.getString("desc")));
					desc.setMovementMethod(new ScrollingMovementMethod());
					String imageUrl = o.getString("image");
					imageUrls.add(imageUrl);

					// The cache file name is the last path segment of the URL; for example,
					// x/y/step1.png gives step1.png. A cached file is used directly; otherwise the
					// picture is requested with its page index.
					String fileName = imageUrl.substring(imageUrl.lastIndexOf("/") + 1);
					// 如果文件已经存在 不再重新加载
					if (FileUtil.sdcardFileExist("AddPic", fileName)) {

						imageFileNames.put(i, fileName);
					} else {
						ServiceRequests.requestWithIndexSwapped(i, imageUrls.get(i));
					}

					// These fields are reassigned for every page, so after the loop they hold the
					// last page's button and check box, the only ones made visible. The check box
					// listener reads the field, toggles agreedRead and enables that button to
					// match.
					guideNextBtn = (TextView) item.findViewById(R.id.next_step_btn);
					readCheck = (ImageView) item.findViewById(R.id.img_has_read);

					readCheck.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (agreedRead) {
								readCheck.setImageResource(R.drawable.icon_device_add_unsel);
							} else {
								readCheck.setImageResource(R.drawable.icon_device_add_sel);
							}
							agreedRead = !agreedRead;
							guideNextBtn.setEnabled(agreedRead);
						}
					});

					if (i < guideData.length() - 1) {
						guideNextBtn.setVisibility(View.GONE);
						readCheck.setVisibility(View.GONE);
					} else {
						guideNextBtn.setVisibility(View.VISIBLE);
						readCheck.setVisibility(View.VISIBLE);
					}
					final int position = i;
					guideNextBtn.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Only the last page's button is visible, so in practice this goes to
							// onNextStep; other positions would advance one page.
							if (position >= guideData.length() - 1) {
								onNextStep();
							} else {
								viewPager.setCurrentItem(position + 1);
							}
						}
					});
					pageViews.add(item);
				}
			}
			guideAdapter.notifyDataSetChanged();
			// Indicators are built only for two or more pages; a single page hides the indicator
			// row.
			if (pageViews.size() > 1) {
				buildIndicators();
			} else {
				indicatorLayout.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			Log.e(TAG, "服务器返回信息格式不正确，解析设备引导信息失败");
			e.printStackTrace();
		}

		refreshViewState();
	}

	private void onGuideLoadFailed(String error) {
		Log.e(TAG, "请求添加引导信息无响应." + error);
		loading = false;
		closeDialog();
		// An error is shown only when the load came from a retry. The first automatic load fails
		// quietly into the retry view.
		if (showErrors) {
			showErrorMsg(error);
		}
		refreshViewState();
	}

	private class GuidePagerAdapter extends PagerAdapter {
		public GuidePagerAdapter(List<View> lists) {
			pages = lists;
		}

		private List<View> pages;

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning POSITION_NONE makes the pager recreate every page after
			// notifyDataSetChanged, so the list rebuilt by parseGuideData is displayed.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			View view = pages.get(position);
			descPic = (ImageView) view.findViewById(R.id.desc_pic);
			View waitBar = view.findViewById(R.id.wait_bar);
			// A cached picture is shown at once; if it fails to decode, the file is deleted and
			// 9008 resets the guide. Without a cached name, the wait bar shows until the 9007
			// handler fills the page.
			if (imageFileNames.containsKey(position)) {
				waitBar.setVisibility(View.GONE);
				descPic.setVisibility(View.VISIBLE);

				Drawable drawable = FileUtil.loadImg("AddPic", imageFileNames.get(position));
				descPic.setImageDrawable(drawable);
				// 如有加载错误的情况，进行删除文件操作
				if (drawable == null) {
					BaseHandler.sendMsg(9008);
					FileUtil.deleteSdcardFile("AddPic", imageFileNames.get(position));
				}
			} else {
				waitBar.setVisibility(View.VISIBLE);
				descPic.setVisibility(View.GONE);
			}
			// Page views are reused rather than inflated per call, so any earlier attachment is
			// removed before adding, since a view can have only one parent.
			container.removeView(pages.get(position));
			container.addView(pages.get(position));
			return pages.get(position);
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Stops any running loading animation as the screen goes away.
		LoadingAnimator.hideLoading(loadingView);
	}

	@Override
	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		// Dark status bar text on the app's status bar colour, with keyboard handling enabled.
		mImmersionBar.statusBarDarkFont(true).statusBarColor(R.color.status_bar_color).keyboardEnable(true,
				51).init();
	}
}
