/*
 * Runs the smart scene list screen: it finds the list, pull-to-refresh, empty, failure and loading
 * views, and wires their taps. Pull-to-refresh and a tap on the failure view both post message
 * 2029 through BaseHandler. The add entries open SmartSceneAddActivity when logged in in the
 * background, show a connecting toast while online login is in progress, and open the login screen
 * otherwise.
 */
package com.torsarel.view;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.torsarel.R;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.util.LoadingAnimator;

public class SmartSceneListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener {
    private View backBtn;
    private ListView sceneList;
    private SwipeRefreshLayout refreshLayout;
    private View noSceneView;    // “没有智能场景”布局
    private View loadingFailView;    // 加载失败布局
    private View exceptionLayout;
    private View loadingProgress;   // 加载中布局
    private View smartAddView;// 添加场景入口
    private View btnSmartAdd;//"+“按钮

    /**
     * Set when the user taps the failure view to retry; nothing in this class clears it again.
     */
    private boolean retryRequested = false;


    @Override
    protected void handleOtherMsg(Message msg) {
        int what = msg.what;
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_smart_scene_list);
    }

    @Override
    protected void findViewById() {
        backBtn = findViewById(R.id.back);
        sceneList = (ListView) findViewById(R.id.smart_scene_list);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.pull_refresh);
        noSceneView = findViewById(R.id.no_smart_scene);
        loadingFailView = findViewById(R.id.loading_fail);
        loadingProgress = findViewById(R.id.loading_progress);
        exceptionLayout = findViewById(R.id.exception_layout);
        smartAddView = findViewById(R.id.smart_add);
        btnSmartAdd = findViewById(R.id.btn_smart_add);
    }

    @Override
    protected void setListener() {
        backBtn.setOnClickListener(this);
        smartAddView.setOnClickListener(this);
        btnSmartAdd.setOnClickListener(this);
        loadingFailView.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);
        // Returning true consumes the long press, so the ListView does not also deliver an item
        // click for the same touch.
        sceneList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return true;
            }
        });
        sceneList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });
    }

    @Override
    protected void processLogic() throws Exception {
        // Sets the colour of the pull-to-refresh spinner.
        refreshLayout.setColorSchemeResources(R.color.relation_icon);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.smart_add:
            case R.id.btn_smart_add:
                // This is the same three-way login gate that the add screen uses before opening
                // its setting screens.
                if (CloudWindowApp.cloudService.isBackgroundLogin()) {
                    startActivity(new Intent(this, SmartSceneAddActivity.class));
                } else if (CloudWindowApp.cloudService.isOnlineLogin()) {
                    Util.showToast(R.string.tip_connectting_server);
                } else {
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
            case R.id.loading_fail:
                // Retry and pull-to-refresh post the same message code, so both are handled
                // identically wherever 2029 is received.
                retryRequested = true;
                BaseHandler.sendMsg(2029);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        BaseHandler.sendMsg(2029);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the loading animation on the progress view when the screen is destroyed.
        LoadingAnimator.hideLoading(loadingProgress);
    }

}
