/*
 * Base activity that fixes a start-up sequence for its subclasses and routes shared messages to
 * them. onCreate optionally hides the navigation bar and goes fullscreen, records itself as the
 * current context, and registers its handler. It then calls the layout, immersion-bar, ButterKnife
 * binding, view lookup, listener and logic hooks in that order. The handler finishes the activity
 * for codes 1001 and 1021, and for 9009 when the message comes from the current device. It shows a
 * one-time toast for 2078 and passes every other message to handleRootMsg.
 */
package com.garrevan.base.core;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import butterknife.ButterKnife;

import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.R;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.tools.Errors;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.IRDeviceGlobal;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;

import org.json.JSONObject;

/**
 * 自定义根Activity
 */
public class RootActivity extends Activity {
    protected static String TAG = RootActivity.class.getSimpleName();
    /**
     * Static and reassigned by every instance's onCreate, so it holds the most recently created
     * activity, not necessarily this one.
     */
    protected static Context context;
    /**
     * Replaced on each showDialog call, so closeDialog only dismisses the latest dialog.
     */
    protected CloudDialog dialog = null;
    protected CloudDialog infoDialog = null;
    protected Bundle savedInstanceState = null;
    /**
     * Registered through addSelf in onCreate and unregistered in onDestroy; returning true marks
     * every message as consumed, including those passed to handleRootMsg.
     */
    protected BaseHandler handler = new BaseHandler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The dialog is dismissed before finishing so its window does not outlive the
            // activity.
            if (msg.what == 1001 || msg.what == 1021) {
                closeDialog();
                exit();
                return true;
            }
            if (msg.what == 9009) {
                com.garrevan.base.message.Message message = (com.garrevan.base.message.Message) msg.obj;
                // Only a message whose sender equals Global.curDid finishes the activity; any
                // other 9009 message falls through to handleRootMsg.
                if (message != null && Global.curDid != null && Global.curDid.equals(message.getFrom())) {
                    closeDialog();
                    exit();
                    return true;
                }
            } else if (msg.what == 2078) {
                // The static flag is set before the type check, so even a non-String payload uses
                // up the tip until something resets the flag.
                if (!IRDeviceGlobal.sIsRemoveTimerTaskTipShown) {
                    IRDeviceGlobal.sIsRemoveTimerTaskTipShown = true;
                    if (msg.obj instanceof String) {
                        String timerName = (String) msg.obj;
                        if (timerName != null) {
                            Util.showToast(Util.getString(R.string.ir_tip_remove_timer_tasks, timerName));
                        }
                    }
                }
                return true;
            }
            handleRootMsg(msg);
            return true;
        }
    });
    public LayoutInflater inflater;
    /** 沉浸栏 */
    protected ImmersionBar mImmersionBar;

    public CloudDialog getDialog() {
        return dialog;
    }

    /**
     * 显示dialog
     */
    public void showDialog(String text) {
        // The previous dialog reference is overwritten without being dismissed.
        dialog = DialogUtil.getpProcessDialog(this);
        dialog.setTitle(text);
        dialog.show();
    }

    /**
     * 显示dialog
     */
    public void showDialog(String text, int delay, boolean cancelAble) {
        dialog = DialogUtil.getpProcessDialog(this);
        dialog.setTitle(text);
        dialog.setShowTime(delay);
        dialog.setCancelable(cancelAble);
        dialog.show();
    }

    /**
     * 关闭dialog
     */
    public void closeDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must run before any content view is set, which is why this block
        // comes before initView loads the layout.
        if (Global.needHideNav) {
            //隐藏底部虚拟导航栏
            WindowManager.LayoutParams params = getWindow().getAttributes();
            /**
             * SYSTEM_UI_FLAG_HIDE_NAVIGATION 隐藏虚拟导航键
             * 鼠标或者手势点击之后自动显示，过一会自动隐藏
             */
            params.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            getWindow().setAttributes(params);
            //去标题栏
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            //4.4 以上状态栏透明
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }

        // The context fields are set and the handler registered before initView, so the subclass
        // hooks can already use them.
        this.savedInstanceState = savedInstanceState;
        context = this;
        Global.context = this;
        inflater = LayoutInflater.from(this);
        addSelf();
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the global context back at this activity when it returns to the foreground after
        // another one ran.
        Global.context = this;
    }

    private void initView() {
        // The layout has to be loaded first, because ButterKnife.bind and findViewById look views
        // up in it.
        loadViewLayout();
        if(isSupportImmersion()) {
            initImmersionBar();
        }
        ButterKnife.bind(this);
        findViewById();
        setListener();
        // Exceptions from processLogic are logged and swallowed, so the activity still appears
        // when subclass logic fails.
        try {
            processLogic();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "processLogic()出现了异常 " + e.getMessage());

        }

    }

    /**
     * 初始化沉浸栏
     */
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.init();
    }

    protected void addSelf() {
        handler.addSelf(handler);
    }

    protected void removeSelf() {
        // Drops every pending callback and message before unregistering, so none is delivered to a
        // destroyed activity.
        handler.removeCallbacksAndMessages(null);
        handler.removeSelf(handler);
    }

    @Override
    protected void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    protected void onDestroy() {
        closeDialog();
        super.onDestroy();
        removeSelf();
        if (mImmersionBar != null) {
            mImmersionBar.destroy();
        }
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow needs a window token, so it only runs when a focused view exists
        // and has one attached.
        if (imm.isActive() && getCurrentFocus() != null) {
            if (getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    protected void loadViewLayout() {
    }

    /**
     * 是否支持沉浸式
     */
    protected boolean isSupportImmersion() {
        // Subclasses override this to opt in or out; initView only builds mImmersionBar when it
        // returns true.
        return AppConfig.sSupportImmersion;
    }

    protected void findViewById() {
    }

    protected void setListener() {
    }

    protected void processLogic() throws Exception {
    }

    protected void handleRootMsg(Message msg) {

    }

    /**
     * Called by the handler for the closing message codes; subclasses can override it to change
     * how the screen leaves.
     */
    public void exit() {
        finish();
    }

    protected void showErrorMsg(Object message) {
        if (message == null) {
            return;
        }

        try {
            String errorMsg = null;
            // A String is shown as is, while a JSONObject's "code" field is looked up through
            // Errors. Other types, or a null lookup result, show nothing.
            if (message instanceof String) {


                errorMsg = (String) message;
            } else if (message instanceof JSONObject) {


                JSONObject errorObject = (JSONObject) message;
                String code = errorObject.optString("code", null);
                errorMsg = Errors.instance().getError(code);
            }

            if (errorMsg != null) {
                Log.i(TAG, "showErrorMsg");
                Util.showToast(errorMsg);
            }


        }catch(Exception e) {
            e.printStackTrace();
        }
    }
}
