/*
 * Runs a phone-number plus verification-code screen that serves three flows, chosen by the
 * oper_type extra: registration, forgotten password and changing the phone number. Tapping send
 * calls requestPresetFile, and the reply messages handled in handleOtherMsg decide whether
 * requestValCodeSend goes out. A send result then starts or resets a 60-second resend countdown.
 * Tapping done validates the fields and calls requestValCodeVerify, and the accepted reply carries
 * a token into goNext, which either opens the next screen or submits the phone change. The paused
 * flag, set in onPause and cleared in onResume, stops send results from updating the UI while the
 * screen is in the background.
 */
package com.torsarel.view;

import android.Manifest;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.login.UrlConstants;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.PermissionUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.core.WebViewActivity;
import com.garrevan.lib.request.tools.ValCodeSendRequest.ValCodeType;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;

/**
 * Acts as its own click listener and as the text watcher for both input fields, so onClick and
 * onTextChanged each receive events from several views.
 */
public class RegisterActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private EditText phoneEdit;
    private EditText valCodeEdit;
    private View backImg;
    private TextView doneButton;
    private View dataPrivacyProtocol;
    private View protocolContainer;
    private View userServiceProtocol;
    /**
     * Flow selector read in processLogic; any value other than 2 or 3 follows the registration
     * path.
     */
    private int operType;
    private View topView;

    /**
     * Number read from the device; it is filled into the phone field only in registration mode and
     * only when it passes Util.isMobileNO.
     */
    private String phoneNumber = null;
    private TextView titleView;
    private TextView confirmTitle;
    private TextView sendValCodeButton;
    /**
     * Kind of code to request and verify, fixed in processLogic from operType and passed to both
     * requestValCodeSend and requestValCodeVerify.
     */
    private ValCodeType valCodeType;
    private ResendTimer timer;
    /**
     * True between onPause and onResume; while it is set, the send-result cases skip their UI
     * updates, so the countdown is not started.
     */
    private boolean paused;
    private ImageView protocolSelIcon;
    /**
     * Starts false, so in registration mode the done button stays disabled until the agreement
     * icon is tapped.
     */
    private boolean protocolChecked;

    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            // Any of these four codes closes the screen outright.
            case 1005:
            case 1015:
            case 1019:
            case 9023:
                finish();
                break;

            // The wait dialog is dismissed and, outside forgotten-password mode, resendValCode
            // sends the code; in forgotten-password mode a user-not-found toast is shown instead.
            case 1013:
                closeDialog();
                if (operType != 2) {
                    resendValCode();
                } else {
                    Util.showToast(R.string.tip_user_not_exists);
                }
                break;

            case 1014:
                String errorMsg = null;
                if (msg.obj instanceof String) {
                    errorMsg = (String) msg.obj;
                }
                // In forgotten-password mode a String payload leads to sending the code, and the
                // early return leaves the wait dialog open until the send result arrives.
                if (operType == 2 && errorMsg != null) {
                    resendValCode();
                    return;
                }
                closeDialog();
                // Otherwise the payload may be a String message or an Integer string resource id,
                // and a toast appears only when one of them yields text.
                if (errorMsg == null && (msg.obj instanceof Integer)) {
                    errorMsg = Util.getString((Integer) msg.obj);
                }
                if (errorMsg != null) {
                    Util.showToast(errorMsg);
                }
                break;

            // verification code accepted, obj is the token
            case 1029:
                goNext((String) msg.obj);
                break;

            case 1030:
                showErrorMsg(msg.obj);
                break;

            // verification code sent
            case 1028:
                closeDialog();
                // While paused, the dialog is still closed but no text changes and no countdown
                // starts.
                if (!paused) {
                    confirmTitle.setText(String.format(getString(R.string.check_code_has_send), Util.getText(phoneEdit)));
                    confirmTitle.setVisibility(View.VISIBLE);

                    // The send button stays disabled until ResendTimer.onFinish or a send failure
                    // re-enables it.
                    if (timer != null) {
                        sendValCodeButton.setEnabled(false);
                        timer.start();
                    }
                }
                break;

            // sending the verification code failed
            case 1027:
                closeDialog();
                if (!paused) {
                    String errMsg = (String) msg.obj;
                    if (errMsg != null) {
                        Util.showToast(errMsg);
                    }
                    // Cancelling stops a running countdown, so its onFinish will not fire, and the
                    // button is therefore reset here directly.
                    if (timer != null) {
                        timer.cancel();
                    }
                    sendValCodeButton.setText(R.string.resend);
                    sendValCodeButton.setEnabled(true);
                    confirmTitle.setVisibility(View.INVISIBLE);
                }
                break;


        }

    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_register);
    }

    @Override
    protected void findViewById() {
        backImg = findViewById(R.id.back_img);
        phoneEdit = (EditText) findViewById(R.id.reg_phone_edit);
        valCodeEdit = (EditText) findViewById(R.id.valcode_edit);
        doneButton = (TextView) findViewById(R.id.done_btn);
        userServiceProtocol = findViewById(R.id.tv_user_service_protocol);
        dataPrivacyProtocol = findViewById(R.id.tv_data_private_protocol);
        titleView = (TextView) findViewById(R.id.title);
        protocolContainer = findViewById(R.id.protocol_container);
        confirmTitle = (TextView) findViewById(R.id.reg_confirmtitle_txt);
        sendValCodeButton = (TextView) findViewById(R.id.tv_send_valcode);
        protocolSelIcon = (ImageView) findViewById(R.id.img_protocol_sel);
        topView = findViewById(R.id.top);
    }

    @Override
    protected void setListener() {
        backImg.setOnClickListener(this);
        doneButton.setOnClickListener(this);
        userServiceProtocol.setOnClickListener(this);
        dataPrivacyProtocol.setOnClickListener(this);
        phoneEdit.addTextChangedListener(this);
        valCodeEdit.addTextChangedListener(this);
        sendValCodeButton.setOnClickListener(this);
        protocolSelIcon.setOnClickListener(this);
    }

    @Override
    protected void processLogic() throws Exception {
        ImmersionBar.setTitleBar(RegisterActivity.this, topView);

        // 1: register, 2: forgotten password, 3: change phone
        operType = getIntent().getIntExtra("oper_type", 1);

        if (2 == operType) {
            phoneEdit.setHint(R.string.tip_input_reg_phone);
            titleView.setText(R.string.forget_pwd);
            protocolContainer.setVisibility(View.GONE);
            doneButton.setText(R.string.next_step);
            valCodeType = ValCodeType.VALCODE_RESET_PASSWORD;
        } else if (3 == operType) {
            phoneEdit.setHint(R.string.tip_input_change_phone);
            titleView.setText(R.string.change_phone);
            doneButton.setText(R.string.change);
            protocolContainer.setVisibility(View.GONE);
            valCodeType = ValCodeType.VALCODE_CHANGE_PHONE;
        } else {
            titleView.setText(R.string.user_reg);
            // The device number is read only when READ_PHONE_STATE is granted; otherwise
            // phoneNumber stays null and the field is left empty.
            if (PermissionUtil.checkPermission(this, Manifest.permission.READ_PHONE_STATE)) {
                phoneNumber = Util.getTelephoneNumber(this);
            }
            // A valid number with a country prefix keeps only its last 11 characters, so a
            // 14-character value starting with +86 loses its 3 leading characters.
            if (phoneNumber != null && Util.isMobileNO(phoneNumber)
                    && (phoneNumber.startsWith("+86") || phoneNumber.startsWith("86"))) {
                phoneNumber = phoneNumber.substring(phoneNumber.length() - 11);
            }
            if (!TextUtils.isEmpty(phoneNumber) && Util.isMobileNO(phoneNumber)) {
                phoneEdit.setText(phoneNumber);
            }
            valCodeType = ValCodeType.VALCODE_REGIST;
        }

        // Runs 60,000 ms in total at the default 1,000 ms interval; it is created once here and
        // started only when a send succeeds.
        timer = new ResendTimer(60 * 1000);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img: {
                finish();
                break;
            }

            case R.id.tv_send_valcode: {
                requestValCode();
                break;
            }

            // Toggles the agreement tick and recomputes the done button with the same rule as
            // onTextChanged, which otherwise runs only on text edits.
            case R.id.img_protocol_sel:
                if (protocolChecked) {
                    protocolSelIcon.setImageResource(R.drawable.icon_register_unsel);
                } else {
                    protocolSelIcon.setImageResource(R.drawable.icon_register_sel);
                }
                protocolChecked = !protocolChecked;
                doneButton.setEnabled(protocolChecked && !TextUtils.isEmpty(Util.getText(phoneEdit))
                        && !TextUtils.isEmpty(Util.getText(valCodeEdit)));
                break;

            case R.id.tv_user_service_protocol: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", UrlConstants.REGISTRATION_AGREEMENT_URL);
                intent.putExtra("title", getString(R.string.user_service_protocol));
                startActivity(intent);
                break;
            }

            case R.id.tv_data_private_protocol: {
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("url", "http://static.vendor.example/protocol/8/privacy/user-privacy.html");
                intent.putExtra("title", getString(R.string.data_private_protocol));
                startActivity(intent);
                break;
            }

            case R.id.done_btn: {
                // Dismisses any leftover wait dialog before validating; the checks run in order,
                // and the first failure shows a toast and stops.
                closeDialog();
                if (!NetworkUtil.isNetworkAvailable(this)) {
                    Util.showToast(context, R.string.tip_network_unavailable, Toast.LENGTH_SHORT);
                    return;
                }

                // Changing the phone number requires the background login to be active.
                if (3 == operType && !CloudWindowApp.cloudService.isBackgroundLogin()) {
                    Util.showToast(R.string.tip_server_unconnect);
                    return;
                }

                String phone = Util.getText(phoneEdit);
                if (phone == null) {
                    Util.showToast(this, R.string.tip_input_phone);
                    return;
                }

                if (!Util.isMobileNO(phone)) {
                    Util.showToast(this, R.string.tip_phone_error);
                    return;
                }
                // A new number equal to the logged-in user's current number is rejected.
                if (3 == operType &&
                    phone.equals(UserSession.currentUser.getTelephone())){
                    Util.showToast(this, R.string.register_change_phone);
                    return;
                }

                String valCode = Util.getText(valCodeEdit);
                if (valCode == null) {
                    valCodeEdit.requestFocus();
                    Util.showToast(R.string.tip_input_valcode);
                    return;
                }

                // The result arrives in handleOtherMsg, where the accepted case passes its token
                // to goNext.
                ServiceRequests.requestValCodeVerify(phone, valCode, valCodeType);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        paused = false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Done is enabled only when both fields have text and, if the agreement row is on screen
        // (registration mode only), the agreement is ticked.
        if (TextUtils.isEmpty(Util.getText(phoneEdit)) || TextUtils.isEmpty(Util.getText(valCodeEdit))) {
            doneButton.setEnabled(false);
        } else {
            if (protocolContainer.isShown()) {
                doneButton.setEnabled(protocolChecked);
            } else {
                doneButton.setEnabled(true);
            }
        }

        // The send button follows the phone field only while that field has focus, so typing the
        // code leaves the countdown state of the button untouched.
        if (phoneEdit.hasFocus()) {
            sendValCodeButton.setEnabled(!TextUtils.isEmpty(Util.getText(phoneEdit)));
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    /**
     * Checks the network and the phone number before showing the wait dialog, so a failed check
     * leaves no dialog open; the code itself is sent later from handleOtherMsg.
     */
    private void requestValCode() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Util.showToast(R.string.tip_network_unavailable);
            return;
        }

        String phone = Util.getText(phoneEdit);
        if (TextUtils.isEmpty(phone)) {
            Util.showToast(R.string.tip_input_phone);
            return;
        }

        if (!Util.isMobileNO(phone)) {
            Util.showToast(R.string.tip_input_correct_phone);
            return;
        }

        confirmTitle.setVisibility(View.INVISIBLE);
        showDialog(getString(R.string.tip_wait));
        ServiceRequests.requestPresetFile(phone);
    }

    /**
     * Called with the token from an accepted verification; the phone is read again from the field
     * rather than taken from the message.
     */
    private void goNext(String token) {
        Intent intent = null;
        String phone = Util.getText(phoneEdit);

        if (2 == operType) {
            intent = new Intent(this, FindPwdActivity.class);
        } else if (3 == operType) {
            // A phone change is submitted directly, and the screen stays open behind a saving
            // dialog; the return skips the intent extras below.
            ServiceRequests.requestUpdateTelephone(phone, token);
            showDialog(getString(R.string.saving));
            return;
        } else {
            intent = new Intent(this, RegFinishActivity.class);
        }
        intent.putExtra("mobilePhone", phone);
        intent.putExtra("valCodeToken", token);
        // The next screen receives both the phone and the token, and this screen finishes so that
        // back does not return to it.
        startActivity(intent);
        finish();
    }

    /**
     * Closes the dialog only on a network failure; otherwise the dialog stays until the
     * send-result message closes it. An empty phone field sends nothing.
     */
    private void resendValCode() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Util.showToast(R.string.tip_network_unavailable);
            closeDialog();
            return;
        }
        String phone = Util.getText(phoneEdit);
        if (!TextUtils.isEmpty(phone)) {
            ServiceRequests.requestValCodeSend(phone, valCodeType);
        }
    }

    /**
     * Countdown for the resend button that updates the activity's views directly.
     */
    private class ResendTimer extends CountDownTimer {
        public ResendTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public ResendTimer(long millisInFuture) {
            this(millisInFuture, 1000);
        }

        @Override
        public void onFinish() {
            // Restores the resend label and re-enables the button once the full period has
            // elapsed.
            sendValCodeButton.setText(R.string.resend);
            sendValCodeButton.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            String title = getString(R.string.after_second_reget_valcode);
            // Integer division truncates the seconds, so 59,500 ms remaining shows as 59.
            sendValCodeButton.setText(String.format(title, millisUntilFinished / 1000));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown so its callbacks no longer update views after the activity is
        // destroyed.
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    protected void initImmersionBar() {
        // Sets dark status-bar icons on the app's status-bar colour, and keyboardEnable lets the
        // bar library adjust the layout when the soft keyboard opens.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true).statusBarColor(R.color.status_bar_color).keyboardEnable(true, 51).init();
    }
}
