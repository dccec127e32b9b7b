/*
 * Shows a device-reset guide for one device, whose model, model name and id arrive as intent
 * extras. The next button forwards those three extras to AddGuideActivity with oper_type 6 and
 * closes this screen, while back simply closes it. A 9017 message whose JSON type is reset or
 * unbind, and whose did equals this device's id, also closes the screen.
 */
package com.torsarel.view;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.garrevan.lib.core.BaseActivity;

import org.json.JSONObject;

public class ResetGuide extends BaseActivity implements View.OnClickListener {
    private View backImg;
    private View nextButton;

    private TextView titleView;
    private String deviceModel;
    /**
     * Used both as an extra to pass on and to match incoming 9017 messages; if the extra is absent
     * it stays null, and then no message closes the screen.
     */
    private String deviceId;
    private String deviceModelName;
    private View topView;

    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            case 9017:
                JSONObject json = (JSONObject) msg.obj;
                if ("reset".equals(json.optString("type"))
                        || "unbind".equals(json.optString("type"))) {
                    if (json != null && deviceId != null && deviceId.equals(json.optString("did"))) {
                        //设备被重置或解绑,结束当前界面
                        finish();
                    }
                }
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.reset_guide);
    }

    @Override
    protected void findViewById() {
        backImg = findViewById(R.id.back_img);
        nextButton = findViewById(R.id.next_btn);
        titleView = (TextView) findViewById(R.id.title);
        topView = findViewById(R.id.top);
    }

    @Override
    protected void setListener() {
        backImg.setOnClickListener(this);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        ImmersionBar.setTitleBar(ResetGuide.this, topView);
        titleView.setText(R.string.device_reset);
        // Any missing extra stays null and is forwarded as null when next is tapped.
        deviceModel = getIntent().getStringExtra("deviceModel");
        deviceModelName = getIntent().getStringExtra("device_model_name");
        deviceId = getIntent().getStringExtra("deviceId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img: {
                finish();
                break;
            }
            case R.id.next_btn: {
                Intent intent = new Intent(this, AddGuideActivity.class);
                intent.putExtra("deviceModel", deviceModel);
                intent.putExtra("device_model_name", deviceModelName);
                intent.putExtra("deviceId", deviceId);
                intent.putExtra("oper_type", 6);
                startActivity(intent);
                // Finishing after startActivity removes this guide from the back stack, so back
                // from the next screen skips it.
                finish();
                break;
            }
        }
    }

    @Override
    protected void initImmersionBar() {
        // Uses the same status-bar setup as the other screens: dark icons on the app's status-bar
        // colour, with keyboard adjustment enabled.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true).statusBarColor(R.color.status_bar_color).keyboardEnable(true, 51).init();
    }
}
