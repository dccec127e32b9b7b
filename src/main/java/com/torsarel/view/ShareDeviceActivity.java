/*
 * Shows a QR code that lets another user add the device named by the "deviceId" intent extra.
 * processLogic fills in the device's name and icon and sends a device query, and the reply comes
 * back through handleOtherMsg: message 2015 carries the code and message 2016 carries a failure
 * text. The loading and codeShown flags hold the page's state, and refreshViews turns them into
 * visibility for the spinner, the retry view and the code image. Tapping the failure view sends
 * the query again, and a matching unbind or reset message closes the screen.
 */
package com.torsarel.view;

import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.bertsir.zbar.utils.QRUtils;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.garrevan.base.domain.Device;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.util.DeviceHelper;
import com.garrevan.lib.util.LoadingAnimator;

import org.json.JSONObject;

public class ShareDeviceActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ShareDeviceActivity";
    private TextView deviceNameView;
    private TextView codeTimeView;
    private ImageView deviceIconView;
    private ImageView codeImageView;
    private View loadFailView;
    private View loadingView;
    private View exceptionLayout;
    private TextView loadFailTitleView;
    private TextView codeTipView;

    /**
     * Looked up from the intent's device id. It stays null if DeviceManager has no such device,
     * and then a retry cannot send a new query.
     */
    private Device device;
    /**
     * True while a query is waiting for a reply. When no code is shown, this flag decides whether
     * refreshViews shows the spinner or the retry view.
     */
    private boolean loading = false;
    private boolean codeShown = false;

    /**
     * False for the first query and true for retries, so a failure toast only appears after the
     * user taps retry.
     */
    private boolean showFailToast = false;
    private TextView titleView;
    private View topBarView;

    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            case 2015:
                // The reply ends loading even when "sk" is empty. In that case the views are not
                // refreshed and the spinner stays on screen.
                loading = false;
                JSONObject json = (JSONObject) msg.obj;
                String code = json.optString("sk");
                if (!TextUtils.isEmpty(code)) {
                    // The bitmap is square at 250dp converted to pixels, so on a 3x screen it is
                    // 750 by 750 pixels.
                    int codeSize = Util.dp2px(this, 250);
                    codeImageView.setImageBitmap(QRUtils.getInstance().createQRCode(code, codeSize, codeSize));
                    codeShown = true;
                    // The time stamp is when the code was drawn on this device, in the form
                    // "yyyy-MM-dd HH:mm", not a time sent by the server.
                    codeTimeView.setText(Util.formatTime(System.currentTimeMillis(), "yyyy-MM-dd HH:mm"));
                    refreshViews();
                }
                break;
            case 2016:
                codeShown = false;
                loading = false;
                if (showFailToast) {
                    Util.showToast((String) msg.obj);
                }
                refreshViews();
                break;
            case 9017:
                // Only a String message id can be looked up, so any other payload is ignored.
                if (!(msg.obj instanceof String)) {
                    return;
                }
                Msg obj = DataUtil.getMsgWithId((String) msg.obj);
                // The screen closes only when the message is about this device and its official id
                // is "unbind" or "reset"; messages about other devices are ignored.
                if (device != null && obj != null && device.getId().equals(obj.getDeviceId())
                        && ("unbind".equals(obj.getOfficialId()) || "reset".equals(obj.getOfficialId()))) {
                    Log.i(TAG, "device has been deleted, finish");
                    finish();
                }
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_share_device);
    }

    @Override
    protected void findViewById() {
        deviceNameView = (TextView) findViewById(R.id.device_name);
        codeTimeView = (TextView) findViewById(R.id.code_time);
        deviceIconView = (ImageView) findViewById(R.id.icon_device);
        codeImageView = (ImageView) findViewById(R.id.code);
        loadFailView = findViewById(R.id.loading_fail);
        loadingView = findViewById(R.id.loading_progress);
        exceptionLayout = findViewById(R.id.exception_layout);
        loadFailTitleView = (TextView) findViewById(R.id.tv_loading_fail_title);
        codeTipView = (TextView) findViewById(R.id.tv_tip_code_use);
        titleView = (TextView) findViewById(R.id.title);
        topBarView = this.findViewById(R.id.top);
    }

    @Override
    protected void setListener() {
        loadFailView.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        ImmersionBar.setTitleBar(this, topBarView);
        titleView.setText(R.string.share_device);
        String deviceId = getIntent().getStringExtra("deviceId");
        // The query is sent even when the lookup returns null, so a code can still arrive for an
        // id this screen cannot name.
        device = DeviceManager.getInstance().getDevice2(deviceId);
        showFailToast = false;
        ServiceRequests.requestDeviceQuery(deviceId);

        if (device != null) {
            deviceNameView.setText(device.getName());
            Drawable drawable = DeviceHelper.getDeviceIcon(device.getModelId(), false);
            if (drawable != null) {
                deviceIconView.setBackground(drawable);
            }
        }

        // The spinner is shown right away, before any reply, and the failure title is set in
        // advance for a later error.
        loading = true;
        loadFailTitleView.setText(R.string.title_get_code_error);
        refreshViews();

        String tip = getString(R.string.tip_code_use);
        SpannableStringBuilder idBuilder = new SpannableStringBuilder(tip);
        // The span starts where the txt_scan string first appears in the tip text.
        int scanStart = tip.indexOf(getString(R.string.txt_scan));
        // The span ends two characters after its start, so it colours a two-character word red.
        int scanEnd = scanStart + "背景".length(); // "扫描"两个字的颜色跟其他不同
        idBuilder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(ShareDeviceActivity.this, R.color.theme_color_red)),
                scanStart, scanEnd, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        codeTipView.setText(idBuilder);
    }

    @Override
    public void back(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.loading_fail:
                // Hiding the old code first lets refreshViews show the spinner or the retry view
                // instead of a stale image.
                codeShown = false;
                if (null != device) {
                    showFailToast = true;
                    ServiceRequests.requestDeviceQuery(device.getId());
                    loading = true;
                }
                refreshViews();
                break;
            default:
                break;
        }
    }

    private void refreshViews() {
        // Any running animation is stopped first, so each refresh begins from the same state
        // before the spinner may start again.
        LoadingAnimator.hideLoading(loadingView);
        // Three states: a code is shown (only the image); loading (the exception layout with the
        // spinner); failed (the exception layout with the tappable retry view).
        if (!codeShown) {
            if (loading) {
                LoadingAnimator.showLoading(loadingView);
                loadingView.setVisibility(View.VISIBLE);
                loadFailView.setVisibility(View.GONE);
            } else {
                loadingView.setVisibility(View.GONE);
                loadFailView.setVisibility(View.VISIBLE);
            }
            exceptionLayout.setVisibility(View.VISIBLE);
            codeImageView.setVisibility(View.GONE);
        } else {
            exceptionLayout.setVisibility(View.GONE);
            codeImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 初始化沉浸式状态栏
     */
    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true).statusBarColor(R.color.status_bar_color).keyboardEnable(true, 51).init();
    }
}
