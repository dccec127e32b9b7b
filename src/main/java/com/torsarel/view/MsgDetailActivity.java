/*
 * Shows one message passed in the intent under "msgInfo", choosing between a scrolling text view
 * and a WebView by the message's type and level. processLogic cancels the matching notification,
 * fills title, time and body, then marks the message read in storage and sends 9018 with its id.
 * For the normal official level it posts a category request instead of filling the body;
 * handleOtherMsg renders an ActionParams received under 9030 as a title and HTML body through
 * showMsgDetail, and passes 9031 payloads to showErrorMsg. The WebView is resumed, paused and
 * destroyed along with the activity.
 */
package com.torsarel.view;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.base.util.WebViewUtil;
import com.garrevan.lib.category.ActionParams;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;

public class MsgDetailActivity extends BaseActivity implements View.OnClickListener {


    public static final String TAG = MsgDetailActivity.class.getSimpleName();
    private View backButton;
    private WebView contentWeb;
    private TextView contentText;
    private TextView titleText;
    private TextView timeText;
    private TextView toolbarTitle;
    private View topBar;

    @Override
    protected void handleOtherMsg(Message msg) {
        switch (msg.what) {
            case 9030:
                // The payload is cast to ActionParams, so a 9030 message must carry one; a null
                // obj is ignored.
                if (msg.obj != null) {
                    ActionParams actionParams = (ActionParams) msg.obj;
                    showMsgDetail(actionParams);
                }
                break;
            case 9031:
                showErrorMsg(msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.layout_msg_detail);
    }

    @Override
    protected void findViewById() {
        contentText = (TextView) findViewById(R.id.content_txt);
        contentText.setMovementMethod(new ScrollingMovementMethod());
        titleText = (TextView) findViewById(R.id.title_txt);
        timeText = (TextView) findViewById(R.id.time_txt);
        contentWeb = (WebView) findViewById(R.id.content_web);
        backButton = findViewById(R.id.back_img);
        toolbarTitle = (TextView) findViewById(R.id.title);
        topBar = findViewById(R.id.top);
    }

    @Override
    protected void setListener() {
        backButton.setOnClickListener(this);
        // Pages that declare no charset are decoded as UTF-8.
        contentWeb.getSettings().setDefaultTextEncodingName("UTF-8");
        contentWeb.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true)
                .statusBarColor(R.color.status_bar_color)
                .keyboardEnable(true, 51).init();
    }

    @Override
    protected void processLogic() throws Exception {
        ImmersionBar.setTitleBar(this, topBar);
        String time;
        toolbarTitle.setText(R.string.title_msg_list_detail);
        final Msg msg = (Msg) getIntent().getSerializableExtra("msgInfo");
        // A missing message, or one without a type, shows a fixed not-found text in the text view
        // and no title or time.
        if (msg == null || msg.getType() == null) {
            contentWeb.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            contentText.setText("消息不存在");
        } else {
            // The message id doubles as the notification id and must parse as an int: "42" cancels
            // notification 42, while a non-numeric id throws NumberFormatException.
            String notificationId = msg.getId();
            if (!TextUtils.isEmpty(notificationId)) {
                NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(Integer.valueOf(notificationId));
            }
            // Device messages need a level; with a null level neither branch runs and the views
            // keep their layout defaults.
            if ("typeDevice".equals(msg.getType()) && msg.getLevel() != null) {
                time = "";
                if (msg.getRecvTime() != null) {
                    // A time with a "T" separator is shown with a space instead, so "12T08:30"
                    // becomes "12 08:30"; any other value must be epoch milliseconds, shown as
                    // hour and minute only, and non-numeric text throws.
                    if (msg.getRecvTime().contains("T")) {
                        time = msg.getRecvTime().replace("T", " ");
                    } else {
                        time = Util.formatTime(Long.parseLong(msg.getRecvTime()), "HH:mm");
                    }
                }
                // Levels "levelNotify", "5" and "6" take the title, "levelFault" takes the
                // description, and any other level leaves the title unset.
                if ("levelNotify".equals(msg.getLevel()) || "5".equals(msg.getLevel()) || "6".equals(msg.getLevel())) {
                    titleText.setText(msg.getTitle());
                } else if ("levelFault".equals(msg.getLevel())) {
                    titleText.setText(msg.getDescription());
                }

                timeText.setText(time);
                contentWeb.setVisibility(View.GONE);
                contentText.setVisibility(View.VISIBLE);
                contentText.setText(msg.getContent());
            } else if ("typeOfficial".equals(msg.getType()) &&
                    msg.getLevel() != null) {
                titleText.setText(msg.getTitle());
                time = "";
                if (msg.getRecvTime() != null) {
                    if (msg.getRecvTime().contains("T")) {
                        time = msg.getRecvTime().replace("T", " ");
                    } else {
                        time = Util.formatTime(Long.parseLong(msg.getRecvTime()), "HH:mm");
                    }
                }
                timeText.setText(time);
                // Normal official messages show the text view but leave it empty here; the
                // category request is posted to this thread's looper, so it runs after
                // processLogic returns.
                if ("levelOfficialNormal".equals(msg.getLevel())) {
                    Log.i(TAG, "----LEVEL_NORMAL----:" + msg.getOfficialId());
                    contentWeb.setVisibility(View.GONE);
                    contentText.setVisibility(View.VISIBLE);
                    android.os.Handler h = new android.os.Handler();
                    h.post(new Runnable() {
                        @Override
                        public void run() {
                            ServiceRequests.requestCategoryInfo(msg.getOfficialId());
                        }
                    });
                } else if ("levelOfficialUrl".equals(msg.getLevel())) {
                    Log.i(TAG, "----LEVEL_URL----" + msg.getContent());
                    contentText.setVisibility(View.GONE);
                    contentWeb.setVisibility(View.VISIBLE);
                    // For URL-level messages the content field holds the address to load.
                    contentWeb.loadUrl(msg.getContent());
                } else if ("levelOfficialReply".equals(msg.getLevel())) {
                    Log.i(TAG, "----LEVEL_REPLY----" + msg.getContent());
                    contentText.setVisibility(View.VISIBLE);
                    contentWeb.setVisibility(View.GONE);
                    contentText.setText(msg.getContent());
                } else if (!TextUtils.isEmpty(msg.getContent())) {
                    contentWeb.setVisibility(View.GONE);
                    contentText.setVisibility(View.VISIBLE);
                    contentText.setText(msg.getContent());
                }
            }
        }
        // Only a null message stops here; a message without a type still gets marked read below.
        if (msg == null) {
            return;
        }
        // Storage is updated for this id with column ISREAD set to "1".
        DataUtil.updateMsg(msg.getId(), new String[]{"ISREAD"}, new String[]{"1"});
        // Both branches send the same 9018 code with the message id; MsgListActivity handles 9018
        // by reloading its list from page 0. Device messages need a device id, official ones a
        // non-null id.
        if ("typeDevice".equals(msg.getType()) && msg.getDeviceId() != null) {
            BaseHandler.sendMsg(9018, msg.getId());
        }
        if ("typeOfficial".equals(msg.getType()) && msg.getId() != null) {
            BaseHandler.sendMsg(9018, msg.getId());
        }
    }

    @Override
    public void back(View v) {
        finish();
    }

    private void showMsgDetail(ActionParams actionParams) {
        // Key and value are trimmed, so a null key or value throws NullPointerException.
        String msgTitle = actionParams.getKey().trim();

        titleText.setText(msgTitle);
        String msgContent = actionParams.getValue().trim();

        // Entities are rewritten in this order before Html.fromHtml. "&amp;" is removed outright,
        // and the bare suffixes "quot;", "lt;" and "gt;" are replaced, so "&lt;b&gt;" becomes
        // "&<b&>".
        String content = msgContent.replaceAll("&nbsp;", " ").trim();
        content = content.replaceAll("&amp;", "");
        content = content.replaceAll("quot;", "\"");
        content = content.replaceAll("lt;", "<");
        content = content.replaceAll("gt;", ">");
        // The styled result replaces whatever processLogic put in the text view.
        contentText.setText(Html.fromHtml(content));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        WebViewUtil.resumeBrowser(contentWeb);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Focus is cleared before pausing so the WebView holds no input focus while paused.
        contentWeb.clearFocus();
        WebViewUtil.pauseBrowser(contentWeb);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed after the base teardown and must not be used after this.
        contentWeb.destroy();
    }
}
