/*
 * Base Activity that runs a fixed set-up sequence for subclasses and routes HTTP results into
 * their message handling. onCreate stores the saved state, points Global at this activity, calls
 * the hooks loadViewLayout, findViewById, setListener and processLogic in that order, then
 * registers the handler. Subclasses override these empty hooks and handleMsg. sendHttp records a
 * success and a failure message id; the ICallback methods read those ids and post through
 * Global.sendMsg. The foreground flag in CloudWindowApp is set on resume and cleared on stop.
 */
package com.garrevan.lib.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;

import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.R;
import com.garrevan.lib.core.BaseHandler;
import com.garrevan.lib.core.CloudDialog;
import com.garrevan.lib.core.ICallback;
import com.garrevan.lib.domain.HttpParam;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.HttpManager;
import com.garrevan.lib.util.DialogUtil;
import com.garrevan.lib.util.Errors;
import com.garrevan.lib.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.lib.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有Activity的基类, 是所有Activity的父类
 */
public class BaseActivity extends Activity implements ICallback<String> {
    protected static String TAG = BaseActivity.class.getSimpleName();
    /**
     * Holds only the most recent dialog from showDialog, and closeDialog dismisses only that one.
     */
    protected CloudDialog dialog = null;
    protected Context context = null;
    /**
     * Set by sendHttp and read by onSuccess and onFailure, so a later sendHttp call redirects
     * every response that has not yet arrived to the newer ids.
     */
    protected int succMsgId;
    protected int failMsgId;
    public LayoutInflater inflater;
    /**
     * Kept in a field because the set-up hooks take no parameters and run inside onCreate.
     */
    protected Bundle savedInstanceState;
    
    // 1001 和 1021 关闭当前界面, 其余消息交给 handleMsg
    protected BaseHandler handler = new BaseHandler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            if(msg.what == 1001 || msg.what == 1021) {
                closeDialog();
                exit();
                // The early return means handleMsg never receives these two ids, so subclasses
                // cannot intercept them.
                return;
            }
            handleMsg(msg);
        }
    };
    
    public CloudDialog getDialog() {
        return this.dialog;
    }

    /**
     * Each call builds a new dialog and overwrites the field.
     */
    public void showDialog(String tip) {
        this.dialog = DialogUtil.getpProcessDialog(this);
        this.dialog.setTitle(tip);
        this.dialog.show();
    }
    
    public void showDialog(String tip, int time, boolean cancleable) {
        this.dialog = DialogUtil.getpProcessDialog(this);
        this.dialog.setTitle(tip);
        // time goes to setShowTime and cancleable decides whether the user can dismiss the dialog.
        this.dialog.setShowTime(time);
        this.dialog.setCancelable(cancleable);
        this.dialog.show();
    }

    public void closeDialog() {
        if (this.dialog != null) {
            this.dialog.dismiss();
        }
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before initView so the hooks can already read it.
        this.savedInstanceState = savedInstanceState;
        context = this;
        // Global's context is set here and again in onResume, so it follows the activity most
        // recently created or resumed.
        Global.instance().setContext(context);
        inflater = LayoutInflater.from(this);
        initView();
        // The handler is registered only after every set-up hook has returned.
        addSelf();
    }

	@Override
	protected void onResume() {
		super.onResume();
		Global.instance().setContext(this);
		// 设置app当前已经是在前台
		if (!CloudWindowApp.isForeground) {
			CloudWindowApp.isForeground = true;
		}
		// While this flag is set, every resume queries the status of all devices again.
		if (CloudWindowApp.queryDevStatusWhenLaunch) {
			// 回到了前台,需要显示设备状态可能需要刷新
			DeviceManager.instance().queryAllDevStatus();
		}
	}

    private void initView() {
        loadViewLayout();
        findViewById();
        setListener();
        // Only processLogic is guarded: an exception there is logged and onCreate still reaches
        // addSelf, while exceptions from the first three hooks propagate.
        try {
            processLogic();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "processLogic()出现了异常 " + e.getMessage());
        }
    }

    /**
     * Empty defaults, so a subclass overrides only the steps it needs.
     */
    protected void handleMsg(Message msg) { };
    protected void loadViewLayout() { };
    protected void findViewById() { };
    protected void setListener() { };
    protected void processLogic() throws Exception { };

    protected void addSelf() {
        handler.addSelf(handler);
    }
    
    protected void removeSelf() {
        handler.removeSelf(handler);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	// The flag is cleared only when Util.isRunningForeground reports false.
    	if (!Util.isRunningForeground(this)) {
    		CloudWindowApp.isForeground = false;  // 程序进入了后台
    	}
    }
    
    @Override
    protected void onDestroy() {
        // The dialog is dismissed before super.onDestroy, and the handler is unregistered after
        // it.
        closeDialog();
        super.onDestroy();
        removeSelf();
    }

    public void exit() {
        finish();
    }

    protected void sendHttp(HttpParam param, int succMsgId, int failMsgId) {
        this.succMsgId = succMsgId;
        this.failMsgId = failMsgId;
        // When offline, the failure id is posted at once with no payload, and the toast appears
        // only if the param asks for it.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Global.instance().sendMsg(failMsgId);
            if (param.isShowNetworkError()) {
            	Util.showToast(R.string.tip_network_unavailable);
            }
        } else {
            HttpManager.load(param);
        }
    }

    @Override
    public void onSuccess(String result, int callCode) {
        try {
            JSONObject json = new JSONObject(result);
            // Example: {"success":1} posts succMsgId with the JSON; {"success":0,"errorcode":"e"}
            // posts failMsgId with Errors' value for "e"; a missing key or unparsable text falls
            // through to failMsgId with no payload.
            if (json != null && json.has("success")) {
                if (json.getInt("success") == 1) {
                    Global.instance().sendMsg(succMsgId, json);
                } else {
                    Global.instance().sendMsg(failMsgId, Errors.instance().getError(json.optString("errorcode")));
                }
                return;
            }
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        Global.instance().sendMsg(failMsgId);
    }

    @Override
    public void onFailure(String result, int callCode) {
        Log.e(TAG, "请求Http消息失败.");
        Global.instance().sendMsg(failMsgId);
        // The toast goes through runOnUiThread, so this callback may be called from any thread.
        runOnUiThread(new Runnable() {
        	@Override
        	public void run() {
        		Util.showToast(R.string.tip_server_unconnect);
        	}
        });
    }

    @Override
    public void onProgress(String result, int callCode) {}

    /**
     * A non-null obj must be a String, or the cast throws ClassCastException.
     */
    protected void showErrorMsg(Object obj) {
        if (obj != null) {
        	Util.showToast((String)obj);
        }
    }
}
