/*
 * Shows the user's current phone number and offers two actions: change the number, or cancel the
 * account. The overridden hooks set the layout, look up the views, fill the texts from the
 * "mobilePhone" intent extra and attach this activity as the click listener. Changing the number
 * opens RegisterActivity. Cancelling the account first checks the network, then asks for
 * confirmation in a dialog whose positive button sends a status request. handleOtherMsg reacts to
 * later message codes by logging out, showing an error or closing the screen.
 */
package com.torsarel.view;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.view.tools.MTextView;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.util.UserKickHelper;

/**
 * 更改手机号页面
 */
public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {
    private View backButton;
    private View changeButton;
    private TextView titleText;
    private TextView currentPhoneText;
    private View topView;
    private View cancelAccountButton;
    private MTextView hintText;


    @Override
    protected void handleOtherMsg(Message msg) {
        // Dispatches on msg.what: code 1039 logs the user out, 1040 shows the error carried in
        // msg.obj, and 9023 closes the screen. Any other code is ignored.
        switch (msg.what) {
            case 1039:
                handleLogoffResult(msg, true);
                break;
            case 1040:
                handleLogoffResult(msg, false);
                break;
            case 9023:
                finish();
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_change_phone1);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.back_img);
        changeButton = findViewById(R.id.change_btn);
        titleText = (TextView) findViewById(R.id.title);
        topView = findViewById(R.id.top);
        currentPhoneText = (TextView) findViewById(R.id.tv_current_phone);
        hintText = (MTextView) findViewById(R.id.mtv_change_tip);
        cancelAccountButton = findViewById(R.id.cancel_account_btn);
    }

    @Override
    protected void processLogic() throws Exception {
        ImmersionBar.setTitleBar(this, topView);
        titleText.setText(R.string.change_phone);
        // The number is taken only from the launching intent and is not looked up here, so the
        // caller must put it in the "mobilePhone" extra.
        String mobilePhone = getIntent().getStringExtra("mobilePhone");
        currentPhoneText.setText(getString(R.string.current_phone_num, mobilePhone));
        hintText.setMText(getString(R.string.chang_phone_hint));
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        changeButton.setOnClickListener(this);
        cancelAccountButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.change_btn:
                // This activity is not finished, so it stays underneath the registration screen
                // and back returns here; the extra oper_type 3 is the only data passed along.
                Intent intent = new Intent(ChangePhoneActivity.this, RegisterActivity.class);
                intent.putExtra("oper_type", 3);
                startActivity(intent);
                break;
            case R.id.cancel_account_btn:
                // The network is checked before the dialog is built, so an offline user gets only
                // a toast and never sees the confirmation.
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Util.showToast(this, R.string.tip_network_unavailable);
                    return;
                }
                showLogoffDialog();
                break;
        }
    }

    private void handleLogoffResult(Message msg, boolean result) {
        // On success, UserKickHelper.logout is called with a null String. On failure, msg.obj is
        // passed unchanged to showErrorMsg, whatever type it has.
        if (result) {
            UserKickHelper.logout((String) null);
        } else {
            showErrorMsg(msg.obj);
        }
    }

    private void showLogoffDialog() {
        // The dialog is kept in the inherited dialog field. The request is sent only from the
        // positive callback, so closing the dialog any other way sends nothing.
        dialog = DialogUtil.createDialog(this, 1);
        dialog.setTitle(getResources().getString(R.string.me_logoff_notify));
        dialog.setContent(getResources().getString(R.string.me_logoff_content));
        dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {
            @Override
            public void perform() {
                ServiceRequests.requestStatus();
            }
        });
        dialog.show();
    }

    @Override
    protected void initImmersionBar() {
        // Dark status bar icons over status_bar_color, with ImmersionBar's keyboard handling
        // turned on.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar
                .statusBarDarkFont(true)
                .statusBarColor(R.color.status_bar_color)
                .keyboardEnable(true, 51).init();
    }
}
