/*
 * Lets the user edit their nickname. The field starts with the session user's nickname, and each
 * edit is filtered and enables or disables the finish button. When a network is available, the
 * finish button sends a User that carries only the trimmed nickname through ServiceRequests. The
 * reply arrives as a handler message. On 1005 the session nickname is updated, message 9013 is
 * sent and the screen closes. On 1006 the string in msg.obj, if present, is shown as a toast.
 */
package com.torsarel.view;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.User;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.UserSession;

/**
 *   昵称修改页面
 */

public class NickActivity extends BaseActivity implements TextWatcher, View.OnClickListener {

    private View backButton;
    private View finishButton;
    private EditText nickEdit;
    private TextView titleView;
    private View topBar;

    @Override
    protected void handleOtherMsg(Message msg) {
        // For 1005 the nickname is read from the field again, trimmed, when the message arrives.
        // It is not a stored copy of the value that was sent.
        switch (msg.what) {
            case 1005:
                UserSession.updateNickname(nickEdit.getText().toString().trim());
                BaseHandler.sendMsg(9013);
                finish();
                break;
            case 1006:
                String str = (String) msg.obj;
                if (str != null) {
                    Util.showToast(str);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_nick);
    }

    @Override
    protected void findViewById() {
        backButton = findViewById(R.id.back_img);
        finishButton = findViewById(R.id.nick_finish_btn);
        nickEdit = (EditText) findViewById(R.id.nick_edit);
        // The field is prefilled only when the session user has a nickname, so a user without one
        // starts with an empty field.
        if (UserSession.currentUser.getNickname() != null){
            nickEdit.setText(UserSession.currentUser.getNickname());
            Util.setCursorPosition(nickEdit);
        }
        titleView = (TextView) findViewById(R.id.title);
        topBar = findViewById(R.id.top);
    }

    @Override
    protected void processLogic() throws Exception {
        ImmersionBar.setTitleBar(this,topBar);
        titleView.setText(R.string.my_nick);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        finishButton.setOnClickListener(this);
        nickEdit.addTextChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.nick_finish_btn:
                // Without a network only a toast is shown and no request is made.
                if (!NetworkUtil.isNetworkAvailable(this)){
                    Util.showToast(getString(R.string.tip_network_unavailable));
                }else {
                    User user = new User();
                    user.setNickname(nickEdit.getText().toString().trim());
                    ServiceRequests.requestUserInfo(user);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Calling setText here fires onTextChanged again. The comparison limits the rewrite to
        // cases where filtering changed the text, and the caret is then moved to the end.
        if (!TextUtils.isEmpty(s.toString())) { //如果不为空排除掉非法字符
            String str = Util.stringFilter(s.toString(), 0);
            if(!s.toString().equals(str)){
                nickEdit.setText(str);
                nickEdit.setSelection(str.length());
            }
        }
        // This check runs on the field's text after filtering, so input that filters down to
        // nothing leaves the finish button disabled.
        if (!TextUtils.isEmpty(Util.getText(nickEdit))) {
            finishButton.setEnabled(true);
        } else {
            finishButton.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true)
                .statusBarColor(R.color.status_bar_color)
                .keyboardEnable(true, 51)
                .init();
    }
}
