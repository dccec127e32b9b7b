/*
 * Builds or edits one smart scene made of a condition part (fromData) and an action part (toData).
 * When the intent carries a scene_item JSON, processLogic fills both parts and shows them;
 * otherwise the screen starts empty. Tapping either part opens SmartConSettingActivity for a
 * result, and onActivityResult stores the returned JSON string and array and refreshes that card.
 * The finish button asks for a name in a dialog and sends either an edit or a create request
 * through ServiceRequests. handleOtherMsg then closes the screen or shows the error when a reply
 * message arrives.
 */
package com.torsarel.view;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.domain.Device;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ServiceRequests;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartSceneAddActivity extends BaseActivity implements View.OnClickListener {
    public static final String TAG12 = "SmartSceneAddActivity";
    private View conditionBtn;// 条件设置
    private View actionBtn;// 执行设置

    private View backImgView;
    private View finishText;
    private TextView conDevName;// 右侧条件设备名称
    private TextView conDevDesc;// 右侧条件设备描述
    private TextView actionDevName;// 右侧执行设备名称
    private TextView actionDevDesc;// 右侧执行设备描述
    private TextView titleText;
    private View conditionBtnContainer, actionBtnContainer, actionDescContainer;
    /**
     * Condition entries that go into the save request, set from the edited scene or from the
     * condition result. The finish check tests this array and toData, not the JSON strings.
     */
    private JSONArray fromData;// 联动对象数组
    private JSONArray toData;// 执行对象数组

    /**
     * Full JSON behind the condition card, shaped as fromData plus dname and did. It is passed
     * back as the result extra when the condition screen is reopened. Once it is non-null the
     * action button is enabled, and together with actionJson it enables the finish button.
     */
    private String conditionJson;
    private String actionJson;
    /**
     * True only when the intent carried scene_item. It selects the edit request instead of create
     * and pre-fills the name dialog.
     */
    private boolean editMode = false;
    private String sceneId;
    private String sceneName;
    /**
     * Enable flag and list position of the edited scene, passed unchanged into the edit request.
     */
    private int sceneEnable, scenePos;
    private JSONObject sceneData;

    @Override
    protected void handleOtherMsg(Message msg) {
        // Codes 2021 and 2027 close the screen, and 2022 and 2028 show the message object as an
        // error. Every message, handled or not, still reaches the base handler afterwards.
        switch (msg.what) {
            case 2021:
            case 2027:
                this.finish();
                break;
            case 2022:
            case 2028:
                showErrorMsg(msg.obj);
                break;
            default:
                break;
        }
        super.handleOtherMsg(msg);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_smart_scene_add);
    }

    @Override
    protected void findViewById() {
        conditionBtn = findViewById(R.id.conditon_btn);
        actionBtn = findViewById(R.id.action_btn);
        backImgView = findViewById(R.id.back_img);
        finishText = findViewById(R.id.finish_txt);
        conDevName = (TextView) findViewById(R.id.con_dev_name);
        conDevDesc = (TextView) findViewById(R.id.con_dev_desc);
        actionDevName = (TextView) findViewById(R.id.action_dev_name);
        actionDevDesc = (TextView) findViewById(R.id.action_dev_desc);
        titleText = (TextView) findViewById(R.id.title);
        conditionBtnContainer = findViewById(R.id.condition_btn_container);
        actionBtnContainer = findViewById(R.id.action_btn_container);
        actionDescContainer = findViewById(R.id.action_desc_container);
    }

    @Override
    protected void setListener() {
        conditionBtn.setOnClickListener(this);
        actionBtn.setOnClickListener(this);
        backImgView.setOnClickListener(this);
        finishText.setOnClickListener(this);
        conDevDesc.setOnClickListener(this);
        actionDevDesc.setOnClickListener(this);
        // Lets a long multi-line action description scroll inside its TextView instead of being
        // cut off.
        actionDevDesc.setMovementMethod(new ScrollingMovementMethod());
    }

    @Override
    protected void processLogic() throws Exception {
        String editJson = getIntent().getStringExtra("scene_item");
        // The position defaults to 0 when the caller sends none, as in create mode.
        scenePos = getIntent().getIntExtra("scene_item_pos", 0);
        Log.i(TAG12, "editJson=" + editJson);
        if (editJson != null) {// 编辑联动
            editMode = true;
            finishText.setEnabled(true);
            titleText.setText(R.string.edit_smart_scene);
            // A parse error or a missing key throws JSONException out of processLogic. An empty
            // fromData or toData array also throws at getJSONObject(0).
            JSONObject resultJO = new JSONObject(editJson);
            sceneId = resultJO.getString("id");
            sceneName = resultJO.getString("name");
            sceneEnable = resultJO.getInt("enable");

            JSONObject frJson = new JSONObject();
            fromData = resultJO.getJSONArray("fromData");
            // Only the first entry's did picks the device whose name is shown on the card.
            String conDid = fromData.getJSONObject(0).getString("did");
            Device device = DeviceManager.getInstance().getDevice2(conDid);
            // If DeviceManager does not know the device, the card and conditionJson stay unset,
            // but fromData is kept and can still be saved.
            if (device != null) {
                frJson.put("fromData", fromData);
                frJson.put("dname", device.getName());
                frJson.put("did", conDid);
                conditionJson = frJson.toString();
                showConditionInfo(frJson);
            }

            JSONObject todJo = new JSONObject();
            // The action side follows the same steps, building the same JSON shape that the
            // setting screen returns, so it can be handed back on the next edit.
            toData = resultJO.getJSONArray("toData");
            String actionDid = toData.getJSONObject(0).getString("did");
            Device edToDev = DeviceManager.getInstance().getDevice2(actionDid);
            if (edToDev != null) {
                todJo.put("toData", toData);
                todJo.put("dname", edToDev.getName());
                todJo.put("did", actionDid);
                actionJson = todJo.toString();
                showActionInfo(todJo);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.finish_txt:
                // Saving needs both arrays. In edit mode they come from the stored scene;
                // otherwise they come from the two setting screens.
                if (fromData == null || toData == null) {
                    Util.showToast(R.string.tip_not_set_condition);
                    return;
                }
                dialog = DialogUtil.createDialog(SmartSceneAddActivity.this, 6);
                dialog.setTitle(R.string.add_smart_scene_name);
                if (editMode) {// 修改场景，要显示原场景名称
                    dialog.setContent(sceneName);
                }
                ((CloudDialog.NormalDialog) dialog).setEditMaxLength(10);// 设置输入名称长度
                ((CloudDialog.NormalDialog) dialog).getEdit().setSingleLine(true);// 取消多行显示，即
                // 取消换行
                Util.checkEditText(((CloudDialog.NormalDialog) dialog).getEdit(), 0);
                // The callback reads the edit text into a local that shadows the sceneName field.
                // The field therefore only pre-fills the dialog and is never updated here.
                dialog.setPositiveButton(null, new CloudDialog.DialogCallback() {

                    @Override
                    public void perform() {
                        String sceneName = ((CloudDialog.NormalDialog) dialog).getEdit()
                                .getText().toString();
                        // An empty name shows a toast and returns without sending any request.
                        if (TextUtils.isEmpty(sceneName)) {
                            Util.showToast(R.string.scene_name_not_null);
                            return;
                        }
                        sceneData = new JSONObject();
                        try {
                            sceneData.put("fromData", fromData);
                            sceneData.put("toData", toData);
                            sceneData.put("name", sceneName);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Edit also passes the id, the list position and the enable flag, while
                        // create passes only the name and the two arrays. The result comes back as
                        // a message to handleOtherMsg.
                        if (editMode) {
                            ServiceRequests.requestTwoArraysWithCodes(sceneId, scenePos, sceneName, fromData, toData, sceneEnable);
                        } else {
                            ServiceRequests.requestTwoArrays(sceneName, fromData, toData);
                        }

                    }
                });
                dialog.show();
                break;
            case R.id.conditon_btn:
            case R.id.con_dev_desc:
                // The setting screen opens only when isBackgroundLogin is true. While
                // isOnlineLogin is true a connecting toast is shown instead, and otherwise the
                // login screen opens. The from extra 1 and request code 1000 mark the condition
                // side.
                if (CloudWindowApp.cloudService.isBackgroundLogin()) {
                    Intent intent = new Intent(this, SmartConSettingActivity.class);
                    intent.putExtra("result", conditionJson);
                    intent.putExtra("from", 1);
                    startActivityForResult(intent, 1000);
                } else if (CloudWindowApp.cloudService.isOnlineLogin()) {
                    Util.showToast(R.string.tip_connectting_server);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.action_btn:
            case R.id.action_dev_desc:
                // The action side uses the same gate, with from extra 2 and request code 1001.
                if (CloudWindowApp.cloudService.isBackgroundLogin()) {
                    Intent intent1 = new Intent(this, SmartConSettingActivity.class);
                    intent1.putExtra("result", actionJson);
                    intent1.putExtra("from", 2);
                    startActivityForResult(intent1, 1001);
                } else if (CloudWindowApp.cloudService.isOnlineLogin()) {
                    Util.showToast(R.string.tip_connectting_server);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    // 接收联动设置/执行设置页面返回的联动设备数据
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent returns here, skipping even the base class call.
        if (data == null) {
            return;
        }
        // Android reports a cancel as 0, so any other code is treated as a returned scene part.
        if (resultCode != 0) {// 结果码0为取消操作
            Bundle bundle = data.getExtras();
            String result = bundle.getString("data");
            Log.i(TAG12, "联动数据：" + result);
            JSONObject resultJO = null;
            try {
                resultJO = new JSONObject(result);

                switch (requestCode) {
                    case 1000:
                        // The card is shown first, so if fromData is missing the exception is
                        // thrown before the field and the string are replaced, and both keep their
                        // old values.
                        showConditionInfo(resultJO);
                        fromData = resultJO.getJSONArray("fromData");
                        conditionJson = result;
                        break;
                    case 1001:
                        showActionInfo(resultJO);
                        toData = resultJO.getJSONArray("toData");
                        actionJson = result;
                        break;
                    default:
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The action button is enabled once a condition exists and is never disabled here.
            if (conditionJson != null) {// 已经设置了联动，激活设置执行按钮
                actionBtn.setEnabled(true);
            }
            // Finish is enabled only when both JSON strings are set. For example, an edit load
            // whose action device was not found leaves actionJson null, so a later condition
            // result disables finish.
            if (conditionJson != null && actionJson != null) {// 已经设置了联动和执行
                finishText.setEnabled(true);
            } else {
                finishText.setEnabled(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showConditionInfo(JSONObject resultJO) throws JSONException {
        // Replaces the empty condition button with the device name and the joined info lines.
        conditionBtnContainer.setVisibility(View.GONE);
        conDevName.setText(resultJO.getString("dname"));
        conDevDesc.setText(buildDescription(resultJO, 1));
    }

    private void showActionInfo(JSONObject resultJO) throws JSONException {
        // Unlike the condition card, the action name and description containers are made visible
        // explicitly.
        actionBtnContainer.setVisibility(View.GONE);
        actionDescContainer.setVisibility(View.VISIBLE);
        actionDevName.setVisibility(View.VISIBLE);
        actionDevName.setText(resultJO.getString("dname"));
        actionDevDesc.setText(buildDescription(resultJO, 2));
    }

    /**
     * Joins the info string of every entry in fromData (type 1) or toData (any other type), one
     * per line, then deletes the trailing newline. Entries with info "on" and "off" give the two
     * words on two lines, and an array with no entries gives no text.
     */
    private String buildDescription(JSONObject resultJO, int type) throws JSONException {
        StringBuffer sb = new StringBuffer();
        JSONArray fromData;
        if (type == 1) {
            fromData = resultJO.getJSONArray("fromData");
        } else {
            fromData = resultJO.getJSONArray("toData");
        }
        for (int i = 0; i < fromData.length(); i++) {
            // Every entry must have an info key, or getString throws JSONException to the caller.
            JSONObject FromO = fromData.getJSONObject(i);
            String info = FromO.getString("info");
            sb.append(info);
            sb.append("\n");
        }
        if (sb.length() > 0) {
            sb.delete(sb.length() - 1, sb.length());
        }
        return sb.toString();
    }

}
