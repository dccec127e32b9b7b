/*
 * Asks for a new group name, filtering the text as it is typed and enabling the add button only
 * while the field is non-empty. selectDevices sends the name through ServiceRequests when the
 * network and service login are available. On the 2041 reply it opens SelectDeviceActivity with
 * the returned group id and closes; on 2042 it shows the error text.
 */
package com.torsarel.view;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.torsarel.R;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;

import org.json.JSONArray;

/**
 * 编辑组名
 */
public class EditGroupNameActivity extends BaseActivity implements TextWatcher {
    private EditText nameInput;

    private Button addButton;

    @Override
    public void handleOtherMsg(Message msg) {
        switch (msg.what) {
            case 2041:
                closeDialog();
                Intent intent = new Intent(context, SelectDeviceActivity.class);
                intent.putExtra("isAddGroup", true);
                // msg.obj must be an Integer here, or the cast throws. finish takes this screen
                // off the back stack.
                intent.putExtra("groupId", (Integer) msg.obj);
                startActivity(intent);
                finish();
                break;
            case 2042:
                closeDialog();
                Util.showToast((String) msg.obj);
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.edit_group_name);
    }

    @Override
    protected void findViewById() {
        nameInput = (EditText) findViewById(R.id.group_name);
        addButton = (Button) findViewById(R.id.add_group_btn);
    }

    @Override
    protected void setListener() {
        nameInput.addTextChangedListener(this);
    }

    @Override
    public void back(View view) {
        onBackPressed();
    }

    public void selectDevices(View view) {
        // When the checks fail, the else branch tests each condition again, so only the first
        // unmet one is reported.
        if (NetworkUtil.isNetworkAvailable(this) && CloudWindowApp.cloudService.isBackgroundLogin()) {
            showDialog(getString(R.string.operating), 30, false);
            ServiceRequests.requestJsonArray(nameInput.getText().toString(), (JSONArray) null);
        } else {
            if (!NetworkUtil.isNetworkAvailable(this)) {
                Util.showToast(R.string.tip_network_unavailable);
            } else if (!CloudWindowApp.cloudService.isBackgroundLogin()) {
                Util.showToast(R.string.tip_server_unconnect);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // 过滤输入内容
        if (nameInput.hasFocus() && !TextUtils.isEmpty(s.toString())) {
            String filterStr = Util.stringFilter(s.toString(), 0);
            if (!s.toString().equals(filterStr)) {
                nameInput.setText(filterStr);
                // Moves the cursor to the end of the filtered text.
                nameInput.setSelection(filterStr.length());
            }
        }
        // Button state follows the field's text after any filtering.
        if (!TextUtils.isEmpty(Util.getText(nameInput))) {
            addButton.setEnabled(true);
        } else {
            addButton.setEnabled(false);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
