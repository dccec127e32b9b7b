/*
 * Shows an about screen for one device, found by the deviceId extra, with its icon, catalog code,
 * id and firmware version, plus rows for help, common problems, feedback, upgrade and reset. A
 * JSON string in the attr extra decides whether the upgrade and reset rows are shown, and which
 * web pages the help and problem rows open. Views must be looked up in findViewById before
 * setListener and processLogic use them. Setup fills device, deviceVersion and the URL fields, and
 * the click handler reads them. Handler messages in handleOtherMsg later redraw the version row or
 * close the screen.
 */
package com.torsarel.view;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.DeviceVersion;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.manager.VersionManager;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.WebViewActivity;
import com.garrevan.lib.category.Category;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.message.channel.OtaStatusMessage;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ProductCatalog;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.util.DeviceHelper;

import org.json.JSONObject;

@SuppressLint("NewApi")
public class DeviceAboutActivity extends BaseActivity implements View.OnClickListener{

	private View backBtn;
	private View helpLayout;
	private View problemLayout;
	private View feedbackLayout;
	private View resetLayout;
	private View topView;
	private ImageView labelImg;
	private TextView labelTxt;
	private TextView titleTxt;
	private TextView versionTxt;
	private ImageView versionImg;
	private TextView deviceIdTxt;
	private View versionLayout;
	
	private Device device;
	private DeviceVersion deviceVersion;
	/**
	 * Set only by refreshVersion, from whether deviceVersion offers a non-empty new version. The
	 * version row's click reads it to choose between the upgrade screen and a toast.
	 */
	private boolean hasNewVersion = false;
	
	/**
	 * Stays null when the attr extra is absent. The four strings below then stay null, so the help
	 * and problem rows only toast, and the upgrade and reset rows keep their layout visibility.
	 */
	private JSONObject attrs = null;
	
	private String helpUrl;
	private String questionUrl;
	/**
	 * Only the exact string false hides a row. A missing key gives optString's empty string, which
	 * leaves the row shown.
	 */
	private String showUpgrade;
	private String showReset;
	
	
	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {
		case 9009:
			OtaStatusMessage message = (OtaStatusMessage) msg.obj;
			if(device!=null && message!=null && device.getId().equals(message.getFrom())){
				finish();
			}
			break;
		case 9017:
			// The push comes as the id of its stored message. Only a reset or unbind of this
			// device closes the screen; other events, and 9017 without an id, are ignored.
			Msg pushed = msg.obj instanceof String ? DataUtil.getMsgWithId((String) msg.obj) : null;
			if(pushed != null && ("reset".equals(pushed.getOfficialId()) || "unbind".equals(pushed.getOfficialId())) && device.getId().equals(pushed.getDeviceId())){
	    		finish();
			}
			break;
		// Re-reads the version cached for this device and redraws the row, so a version cached
		// after setup replaces the placeholder text.
		case 9032:
			deviceVersion = VersionManager.instance().getVersion(device.getId());
			refreshVersion();
			break;
		// closeDialog dismisses a wait dialog such as the one opened by the reset confirmation. On
		// 9027 the screen also closes; on 9028 the message text is shown as a toast.
		case 9027:
			closeDialog();
			finish();
			break;
		case 9028:
			closeDialog();
			Util.showToast((String) msg.obj);
			break;
		case 9033:
			showErrorMsg(msg.obj);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_device_about);
	}

	@Override
	protected void findViewById() {
		backBtn = findViewById(R.id.back_img);
		labelImg = (ImageView) findViewById(R.id.lable_img);
		labelTxt = (TextView) findViewById(R.id.lable_txt);
		helpLayout = findViewById(R.id.help_layout);
		problemLayout = findViewById(R.id.problem_layout);
		feedbackLayout = findViewById(R.id.feedback_layout);
		versionLayout = findViewById(R.id.version_layout);
		resetLayout = findViewById(R.id.reset_layout);
		versionImg = (ImageView) findViewById(R.id.version_img);
		versionTxt = (TextView) findViewById(R.id.version_txt);
		titleTxt = (TextView) findViewById(R.id.title);
		topView = findViewById(R.id.top);
		deviceIdTxt = (TextView) findViewById(R.id.device_id_txt);
	}

	@Override
	protected void setListener() {
		backBtn.setOnClickListener(this);
		helpLayout.setOnClickListener(this);
		problemLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		resetLayout.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		
		ImmersionBar.setTitleBar(this, topView);
		titleTxt.setText(R.string.title_device_about);
		
		Intent it = getIntent();
		String deviceId = it.getStringExtra("deviceId");
		device = DeviceManager.getInstance().getDevice2(deviceId);
		
		String attrsStr = it.getStringExtra("attr");
		
		// new JSONObject throws on malformed text, and processLogic passes that exception up
		// through its throws clause.
		if(attrsStr!=null){
			attrs = new JSONObject(attrsStr);
			
			showUpgrade = attrs.optString("showUpgrade");
			showReset = attrs.optString("showReset");
			helpUrl = attrs.optString("helpUrl");
			questionUrl = attrs.optString("questionUrl");
			
			if("false".equals(showUpgrade)){
				versionLayout.setVisibility(View.GONE);
			}
			if("false".equals(showReset)){
				resetLayout.setVisibility(View.GONE);
			}
		}
		
		if(device!=null){
			Drawable icon = DeviceHelper.getDeviceIcon(device.getModelId(),false);
			if(icon!=null){
				labelImg.setBackground(icon);
			}
			// The label comes from the catalog node found by modelId. When modelId is empty or
			// unknown, it falls back to a lookup by the model key. If both miss, the label keeps
			// its layout text.
			Category category = null;
			String modelId = device.getModelId();
			if(!TextUtils.isEmpty(modelId))
			{
				category = ProductCatalog.getInstance().getNodeById(modelId);
			}
			if(null==category)
			{
				String model = device.getModel();
				if(!TextUtils.isEmpty(model))
				{
					category = ProductCatalog.getInstance().getNodeByKey(model);
				}
			}
			if(null!=category)
			{
				labelTxt.setText(category.getCode());
			}

			deviceIdTxt.setText(device.getId());
			// Uses the cached version when there is one. Otherwise it requests the device detail
			// and leaves deviceVersion null, so refreshVersion below shows the latest-version text
			// until 9032 re-reads the cache.
			if(VersionManager.instance().getVersion(device.getId())!=null){
				deviceVersion = VersionManager.instance().getVersion(device.getId());
			}else{
				ServiceRequests.requestDeviceDetail(deviceId);
			}
			
			// The problem row is made visible only for catalog keys starting with this prefix. A
			// null key leaves the row as the layout set it.
			String model = ProductCatalog.getInstance().getNodeKey(device.getModelId());
			if(model!=null && model.startsWith("300SCT007P01")){
				problemLayout.setVisibility(View.VISIBLE);
			}
		}
		
		// Also runs when no device was found; deviceVersion is then null, giving the
		// latest-version text and no upgrade marker.
		refreshVersion();
	}
	
	/**
	 * 更新版本号
	 */
	private void refreshVersion(){
		String value;
		if(deviceVersion!=null){
			// The marker and hasNewVersion follow whether a new version is offered, while the text
			// shows the current version. An empty current version falls back to the latest-version
			// string, just like a missing deviceVersion.
			if(!TextUtils.isEmpty(deviceVersion.getNewVersion())){
				hasNewVersion = true;
				versionImg.setVisibility(View.VISIBLE);
			}else{
				hasNewVersion = false;
				versionImg.setVisibility(View.GONE);
			}
			
			if(!TextUtils.isEmpty(deviceVersion.getVersion())){
				value =	deviceVersion.getVersion();
			}else{
				value = getString(R.string.me_latest_version);
			}
		}else{
			hasNewVersion = false;
			versionImg.setVisibility(View.GONE);
			value = getString(R.string.me_latest_version);
		}
		versionTxt.setText(value);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId())
		{
		case R.id.back_img:
			finish();
			break;
		case R.id.help_layout:{
			// The check reads the helpUrl field while the extra reads attrs again. Both come from
			// the same optString key, so they hold the same value.
			if(TextUtils.isEmpty(helpUrl)){
				Util.showToast(R.string.no_develop);
				return;
			}
			intent = new Intent(this, WebViewActivity.class);
			if(attrs!=null){
				intent.putExtra("url", attrs.optString("helpUrl"));
			}
			intent.putExtra("title", getString(R.string.device_help));
			if(device!=null){
				intent.putExtra("deviceId", device.getId());
			}
			startActivity(intent);
			break;
		}
		case R.id.problem_layout:{
			if(TextUtils.isEmpty(questionUrl)){
				Util.showToast(R.string.no_develop);
				return;
			}
			intent = new Intent(this, WebViewActivity.class);
			if(attrs!=null){
				intent.putExtra("url", attrs.optString("questionUrl"));
			}
			intent.putExtra("title", getString(R.string.common_problem));
			if(device!=null){
				intent.putExtra("deviceId", device.getId());
			}
			startActivity(intent);
			break;
		}
		case R.id.feedback_layout:
			// Does nothing when the device was not found. The device name is sent under the
			// deviceModel key.
			if(device!=null){
				intent = new Intent(this, Feedback.class);
				intent.putExtra("deviceModel", device.getName());
				intent.putExtra("deviceId", device.getId());
				startActivity(intent);
			}
			break;
		case R.id.version_layout:
			// The upgrade screen opens only with a network, a background login and a new version.
			// Otherwise a toast names the first of these checks that fails, in that order. The
			// device id is passed as moduleInfo.
			if(NetworkUtil.isNetworkAvailable(this) && CloudWindowApp.cloudService.isBackgroundLogin()){
				if(hasNewVersion){
					intent = new Intent(this,ModuleUpdateActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("moduleInfo", device.getId());
					intent.putExtras(bundle);
					startActivity(intent);
				}else{
					Util.showToast(R.string.module_not_need_upgrade);
				}
			}else{
				if(!NetworkUtil.isNetworkAvailable(this)){
					Util.showToast(R.string.tip_network_unavailable);
				}else if(!CloudWindowApp.cloudService.isBackgroundLogin()){
					Util.showToast(R.string.tip_server_unconnect);
				}
			}
			break;
		case R.id.reset_layout:
			showResetDialog();
			break;
		}
	}

	private void showResetDialog(){
		
		// Asks for confirmation before clearing the device binding. The positive callback does
		// nothing without a device; otherwise it opens a wait dialog and sends the clear request
		// with the device's full LAN pin. The 9027 and 9028 branches of handleOtherMsg call
		// closeDialog.
		CloudDialog dialog = DialogUtil.createDialog(this, 1);
		dialog.setTitle("");
		dialog.setContent(getResources().getString(R.string.device_restore_tip));
		dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				if(device != null){
					showDialog(DeviceAboutActivity.this.getString(R.string.tip_wait));
					ServiceRequests
							.clearDeviceBinding(device.getId(), device.getFullLanPin(), null, null);
				}
			}
		});
		dialog.show();
	}
	
	
	@Override
	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		// Dark status-bar font over the status_bar_color background, with keyboard handling
		// enabled for this screen.
		mImmersionBar.statusBarDarkFont(true).statusBarColor(R.color.status_bar_color).keyboardEnable(true, 51).init();
	}
}
