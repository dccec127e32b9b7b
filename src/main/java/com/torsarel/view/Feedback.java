/*
 * Lets the user write feedback and send it either about the app or about one of their bound
 * devices, then waits for the server's reply in handleOtherMsg. The device list comes from
 * DeviceManager when the screen opens, and only for a logged-in user. The picker and the send step
 * share three values: appTarget, selectedModelId and the parallel id and name lists. sendFeedback
 * reads appTarget to choose between requestTriple and requestQuad.
 */
package com.torsarel.view;

import android.app.Dialog;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.view.NumberPickerView;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.TextWatcherHelp;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;

import java.util.ArrayList;
import java.util.List;

public class Feedback extends BaseActivity implements View.OnClickListener {
	private View backImg;
	private TextView titleText;
	private View titleBar;

	private View submitBtn;
	private EditText contactEdit;
	private EditText feedbackEdit;
	private EditText modelEdit;

	/**
	 * Device name and id passed in through the intent extras "deviceModel" and "deviceId"; both
	 * stay null when the user is not logged in.
	 */
	private String deviceModel;
	private String deviceId;
	private String selectedModelId;
	/**
	 * modelIds, modelNames and deviceIds are parallel lists: index i of each describes the same
	 * device, because loadDevices adds to all three together or to none.
	 */
	private List<String> modelIds;
	private List<String> modelNames;
	private List<String> deviceIds;
	private List<Device> devices;

	/**
	 * Starts true. It turns false when the intent names a model other than "APP", or when a device
	 * row is picked in the picker.
	 */
	private boolean appTarget = true;

	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {
		// A success reply closes the progress dialog and leaves the screen. A failure reply keeps
		// the screen open so the user can retry.
		case 1023:
			Log.i(TAG, "Feedback send success!");
			closeDialog();
			Util.showToast(R.string.toast_feedback_sended);
			this.finish();
			break;
		case 1024:
			Log.i(TAG, "Feedback send fail!");
			closeDialog();
			showErrorMsg(msg.obj);
			break;
		case 2018:
			String text = (String) msg.obj;
			if (!TextUtils.isEmpty(text)) {
				Util.showToast(text);
			}
			break;
		// The payload is a message id. The screen closes only when that message refers to the
		// device being reported on and its official id is "unbind" or "reset", so nobody can
		// submit feedback for a device that no longer exists.
		case 9017:
			if (msg.obj instanceof String) {
				String sid = (String) msg.obj;
				Msg sysMsg = DataUtil.getMsgWithId(sid);
				if (deviceId != null && sysMsg != null
						&& deviceId.equals(sysMsg.getDeviceId())
						&& ("unbind".equals(sysMsg.getOfficialId())
								|| "reset".equals(sysMsg
										.getOfficialId()))) {
					Log.i(TAG, "device has been deleted,finish");
					this.finish();
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.feedback);
	}

	@Override
	protected void findViewById() {
		backImg = findViewById(R.id.back_img);
		titleText = (TextView) findViewById(R.id.title);
		titleBar = findViewById(R.id.top);

		submitBtn = findViewById(R.id.submit_btn);
		contactEdit = (EditText) findViewById(R.id.contact_edit);
		feedbackEdit = (EditText) findViewById(R.id.feedback_edit);
		modelEdit = (EditText) findViewById(R.id.model_edit);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
		modelEdit.setOnClickListener(this);
		feedbackEdit.addTextChangedListener(new TextWatcherHelp() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The submit button is enabled only while the feedback box has text. sendFeedback
				// still checks for empty text itself.
				if (!TextUtils.isEmpty(feedbackEdit.getText())) {
					submitBtn.setEnabled(true);
				} else {
					submitBtn.setEnabled(false);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			this.finish();
			break;
		case R.id.submit_btn:
			sendFeedback();
			break;
		case R.id.model_edit:
			showModelPicker();
			break;
		}
	}

	@Override
	protected void processLogic() throws Exception {
		ImmersionBar.setTitleBar(this, titleBar);
		titleText.setText(R.string.feedback);
		// Reads modelEdit, so the views must already be bound when this runs.
		readIntentExtras();
	}

	/**
	 * 发送反馈信息
	 */
	private void sendFeedback() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			String contact = contactEdit.getText().toString();
			String feedback = feedbackEdit.getText().toString();
			// The progress dialog opens only once a request is actually sent. Each outcome closes
			// it through handleOtherMsg.
			if (!TextUtils.isEmpty(feedback)) {
				showDialog(getString(R.string.operating),
						50, false);
				if (appTarget) {
					ServiceRequests.requestTriple("8",
							feedback, contact);
				} else {
					// The device form sends selectedModelId ahead of the text, and that id comes
					// from either loadDevices or the picker.
					ServiceRequests.requestQuad("8",
							selectedModelId, feedback, contact);
				}
			} else {
				Util.showToast(R.string.toast_feedback_null);
			}
		} else {
			Util.showToast(R.string.tip_network_unavailable);
		}
	}

	/**
	 * 初始化model信息
	 */
	private void readIntentExtras() {
		// Without a login the lists are never built and stay null, so showModelPicker returns at
		// once.
		if (!UserSession.isLoggedIn()) {
			return;
		}
		deviceModel = getIntent().getStringExtra("deviceModel");
		deviceId = getIntent().getStringExtra("deviceId");
		if (!TextUtils.isEmpty(deviceModel)) {
			modelEdit.setText(deviceModel);
			// Any non-empty model other than "APP" makes the device the feedback target.
			if (!deviceModel.equals("APP"))
				appTarget = false;
		}
		initLists();
	}

	private void initLists() {
		modelIds = new ArrayList<String>();
		modelNames = new ArrayList<String>();
		deviceIds = new ArrayList<String>();
		loadDevices();
	}

	private void loadDevices() {
		devices = DeviceManager.getInstance().getDevices();
		if (devices != null) {
			for (int i = 0; i < devices.size(); i++) {
				Device device = devices.get(i);
				String name = device.getName();
				String modelId = device.getModelId();
				String id = device.getId();
				// Devices with an empty name, model id or id are skipped, which keeps the three
				// lists the same length. When several names match deviceModel, the last match sets
				// selectedModelId.
				if (!TextUtils.isEmpty(modelId) && !TextUtils.isEmpty(name)
						&& !TextUtils.isEmpty(id)) {
					modelIds.add(modelId);
					modelNames.add(name);
					deviceIds.add(id);
					if (!appTarget && name.equals(deviceModel)) {
						selectedModelId = modelId;
					}
				}
			}
		}
	}

	private void showModelPicker() {
		modelEdit.getText().toString();
		// The picker needs at least one device and lists of equal length; otherwise tapping the
		// field does nothing.
		if (modelIds == null || modelNames == null
				|| modelIds.size() != modelNames.size() || modelIds.size() == 0) {
			return;
		}
		// Row 0 is always "APP", and device i sits at row i+1. With devices "A" and "B" the rows
		// are ["APP","A","B"] and the maximum value is 2.
		String[] display = new String[modelNames.size() + 1];
		for (int i = 0; i < modelNames.size(); i++) {
			display[i + 1] = modelNames.get(i);
		}
		display[0] = "APP";
		final Dialog dialog = new Dialog(Feedback.this, R.style.all_dialog);
		dialog.setContentView(R.layout.dialog_feedback_target_select);
		TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
		final NumberPickerView picker = (NumberPickerView) dialog
				.findViewById(R.id.number_picker_target);
		picker.setDisplayedValues(display);
		picker.setMinValue(0);
		picker.setMaxValue(display.length - 1);
		picker.setValue(0);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String selected = picker.getContentByCurrValue();
				modelEdit.setText(selected);
				if (picker.getValue() == 0) {
					appTarget = true;
				} else {
					appTarget = false;
					// The row is shifted back by one to reach the device. Picking row 2 ("B")
					// reads modelIds.get(1).
					selectedModelId = modelIds.get(picker.getValue() - 1);
				}
				dialog.dismiss();
			}
		});
		Window win = dialog.getWindow();
		win.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams lp = win.getAttributes();
		// Docks the dialog full-width at the bottom of the screen, like a sheet.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.y = 0;
		win.setAttributes(lp);
		dialog.show();
	}
	
	@Override
	protected void initImmersionBar() {
		mImmersionBar = ImmersionBar.with(this);
		mImmersionBar.statusBarDarkFont(true).statusBarColor(R.color.status_bar_color)
		.keyboardEnable(true, 51).init();
	}

}
