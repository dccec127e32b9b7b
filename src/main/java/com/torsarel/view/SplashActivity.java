/*
 * Runs the startup screen. It prepares crash reporting and global flags, then either goes straight
 * to proceedToMain when the agreement flag is cached or shows a non-cancelable agreement dialog
 * with two tappable links. Agreeing initializes the SDKs, caches the flag and proceeds; declining
 * turns off the location privacy flag and closes after 200 ms. proceedToMain requests firmware
 * info, restarts the connection if it is unhealthy and loads the catalog and local devices on a
 * worker thread. It then opens MainActivity at once when sdkReady is already true, or after 3 s
 * opens GuideActivity on first use and MainActivity otherwise.
 */
package com.torsarel.view;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.login.UrlConstants;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.core.CrashHandler;
import com.garrevan.base.domain.MailSenderInfo;
import com.garrevan.base.manager.CacheManager;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.HookMacAddressUtils;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.core.WebViewActivity;
import com.garrevan.lib.request.catalog.CatalogZipRequest;
import com.garrevan.lib.service.ProductCatalog;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.service.ThreadManagerHolder;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.UserSession;
import com.garrevan.lib.util.UserKickHelper;
import com.garrevan.process.ConnectionManager;
import com.garrevan.view.core.DeviceViewManager;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity {
    private final static String TAG13 = "SplashActivity";
    /**
     * Set from the firstUse cache in proceedToMain. It decides whether the firmware request goes
     * out immediately or after a delay together with the ad image.
     */
    private boolean isFirstUse = false;
    private ImageView adImage;
    /**
     * Public and static, so other code can read it. Each onCreate clears it, and here it is set
     * only when initialization fails.
     */
    public static boolean splashFinished;
    private boolean isStarted = false;

    @Override
    protected void handleOtherMsg(Message msg) {
        // Message 9005 carries the ad file name, 9006 an error object and 1009 a failure text.
        // Other codes are ignored and are not passed on to the base class.
        switch (msg.what) {
            case 9005:
                handleAdResult(msg, true);
                break;
            case 9006:
                handleAdResult(msg, false);
                break;
            case 1009:
                onInitFailed(msg);
                break;
        }
    }

    private void handleAdResult(Message msg, boolean ok) {
        if (ok) {
            String adImgName = (String) msg.obj;
            // adImage is null when the activity finished in loadViewLayout, because findViewById
            // then returns before assigning it.
            if (adImage != null) {
                adImage.setImageDrawable(FileUtil.loadImg("AdPic", adImgName));
            }
            Log.i(TAG13, "启动页广告获取成功！");
        } else {
            Log.e(TAG13, "启动页广告获取失败  - " + msg.obj);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.e(TAG13, "onCreate");
        Global.notSupportMultiLan = true;// 此处不支持多语言
        CatalogZipRequest.setDownloading(false);
        // The crash mail settings are installed before super.onCreate runs. The auto-login and
        // splash flags are set after it.
        setupCrashReport();
        super.onCreate(savedInstanceState);
        UserKickHelper.autoLoginDisabled = true;
        splashFinished = false;
    }

    /**
     * Runs on message 1009. msg.obj must be a String or the cast throws. It closes any dialog,
     * shows the failure text, marks the splash finished in both flags and stores an empty password
     * in UserSession.
     */
    private void onInitFailed(Message msg) {
        closeDialog();
        Util.showToast(this, (String) msg.obj);
        Global.SplashActivityIsFinished = true;
        splashFinished = true;
        UserSession.updatePassword("");
    }

    @Override
    protected void loadViewLayout() {
        // A splash brought to the front of an existing task finishes at once without loading a
        // layout. findViewById and processLogic then see isFinishing and skip their work.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            Log.e(TAG13, "Splash error, exit.");
            finish();
            return;
        }

        setContentView(R.layout.activity_splash);
    }

    @Override
    protected void findViewById() {
        if (isFinishing())
            return;
        adImage = (ImageView) findViewById(R.id.ad_img);
    }

    @Override
    protected void processLogic() throws Exception {
        Log.e(TAG13, "processLogic");
        if (isFinishing())
            return;
        // The agreement flag defaults to false, so a fresh install always sees the dialog.
        if (CacheManager.getBoolean("read_and_agree_protocol", false)) {
            proceedToMain();
        } else {
            // The MAC address hook is switched on only while the agreement is pending.
            // proceedToMain and onDestroy close it again.
            HookMacAddressUtils.hookMacAddress(TAG13, this);

            // exitOnBackground is cleared while the dialog waits and set back to true in
            // proceedToMain.
            exitOnBackground = false;
            dialog = DialogUtil.createDialog(this, 1);
            dialog.setCanceledOnTouchOutside(false);
            // With cancel and outside touch disabled, the dialog can only be left through its two
            // buttons.
            dialog.setCancelable(false);
            dialog.setTitle("");

            String protocolString1 = getResources().getString(R.string.splash_protocol_1, getResources().getString(R.string.app_name));
            String userProtocolString = getResources().getString(R.string.user_service_protocol);
            String andString = getResources().getString(R.string.and);
            String dataPrivacyProtocol = getResources().getString(R.string.data_private_protocol);
            String protocolString2 = getResources().getString(R.string.splash_protocol_2);
            String content = protocolString1 + userProtocolString + andString + dataPrivacyProtocol + protocolString2;
            // start1 equals protocolString1.length(). With lengths 10, 6, 1 and 8 for the first
            // sentence, the user protocol, the joining word and the privacy protocol, the two
            // links cover characters 10 to 16 and 17 to 25 of content.
            int start1 = getResources().getString(R.string.splash_protocol_1, getResources().getString(R.string.app_name)).length();
            int end1 = start1 + userProtocolString.length();
            int start2 = end1 + andString.length();
            int end2 = start2 + dataPrivacyProtocol.length();
            SpannableString spannable = new SpannableString(content);
            ClickableSpan clickableSpan0 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                    intent.putExtra("url", UrlConstants.REGISTRATION_AGREEMENT_URL);
                    intent.putExtra("title", getString(R.string.title_user_service_protocol));
                    startActivity(intent);
                }
            };
            ClickableSpan clickableSpan1 = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    Intent intent = new Intent(SplashActivity.this, WebViewActivity.class);
                    intent.putExtra("url", "http://static.iot-platform.example/protocol/8/privacy/user-privacy.html");
                    intent.putExtra("title", getString(R.string.title_data_private_protocol));
                    startActivity(intent);
                }
            };
            // EXCLUSIVE_EXCLUSIVE keeps any text inserted at a span edge outside the link.
            spannable.setSpan(clickableSpan0, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(clickableSpan1, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // These spans cover the same ranges as the links, to recolour them and turn off the
            // underline that a ClickableSpan draws.
            UnderlineSpan noUnderline = new UnderlineSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint paint) {//取消文字下划线
                    paint.setColor(getResources().getColor(R.color.skip));//设置文字颜色
                    paint.setUnderlineText(false);
                }
            };
            UnderlineSpan noUnderline2 = new UnderlineSpan() {
                @Override
                public void updateDrawState(@NonNull TextPaint paint) {//取消文字下划线
                    paint.setColor(getResources().getColor(R.color.skip));//设置文字颜色
                    paint.setUnderlineText(false);
                }
            };
            spannable.setSpan(noUnderline, start1, end1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(noUnderline2, start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            TextView contentView = dialog.getContent();
            contentView.setText(spannable);
            // LinkMovementMethod is what delivers taps to the ClickableSpans; without it the links
            // do not respond.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());


            dialog.setNegativeButton(getString(R.string.think_about_it), new CloudDialog.DialogCallback() {
                @Override
                public void perform() {
                    // After 200 ms, tells the location client that privacy was not agreed and
                    // closes the splash.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            com.baidu.location.LocationClient.setAgreePrivacy(false);
                            finish();
                        }
                    }, 200);
                }
            });
            dialog.setPositiveButton(getString(R.string.read_and_agree), new CloudDialog.DialogCallback() {
                @Override
                public void perform() {
                    // The SDKs are initialized only after consent, and the flag is cached before
                    // proceeding so that later launches skip the dialog. Any exception is only
                    // printed.
                    try {
                        if (Global.sMyApplication != null) {
                            ((CloudWindowApp) Global.sMyApplication).initSdks();
                        }
                        CacheManager.addCache(new String[]{"read_and_agree_protocol"}, new Boolean[]{true});
                        proceedToMain();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            dialog.setButtonTextSize(14);
            dialog.show();
        }
    }

    /**
     * Called from processLogic or from the agree button. It returns at once if the activity is
     * finishing.
     */
    private void proceedToMain() throws Exception {
        if (isFinishing())
            return;

        HookMacAddressUtils.closeHockMacAddress();
        exitOnBackground = true;
        // firstUse defaults to true and is written as false only when the guide opens below, so it
        // stays true across launches until then.
        if (CacheManager.getBoolean("firstUse", true)) {
            isFirstUse = true;
        }
        if (isFirstUse) {// 第一次使用本软件，请求固件版本信息
            ServiceRequests.requestFirmInfo("8");
        } else {
            // On later launches the firmware request waits 1000 ms and is then followed by the
            // cached ad image, if an ad file name is stored.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // 获取固件版本信息
                    ServiceRequests.requestFirmInfo("8");

                    String adFileName = CacheManager.getString("adFileName", null);
                    if (adFileName != null) {// 显示广告
                        if (adImage != null) {
                            adImage.setVisibility(View.VISIBLE);
                            adImage.setImageDrawable(FileUtil.loadImg(
                                    "AdPic", adFileName));
                        }
                    }
                }
            }, 1000);
        }
        DeviceViewManager.initScreenParams(this);
        Log.onlySaveSevenDayLog();

        // An unhealthy connection manager is reset and a new one is started.
        if (!ConnectionManager.getInstance().isHealthy()) {
            ConnectionManager.reset();
            ConnectionManager.getInstance().start();
            Log.e(TAG13, "MessageManager recreate.");
        }

        CacheManager.initCache();

        // The credentials are read once into finals, so the worker thread sees the values as they
        // stand at this point.
        final String uid = UserSession.currentUser.getUid();
        final String password = UserSession.currentUser.getPassword();

        ThreadManagerHolder.getThreadManager().execute(new Runnable() {
            @Override
            public void run() {
                ProductCatalog.getInstance().refresh();

                if (!TextUtils.isEmpty(uid)
                        && !TextUtils.isEmpty(password)) {
                    // Local devices load only when both uid and password are non-empty and the
                    // device list is still empty, so a list that is already loaded is not
                    // replaced.
                    if (DeviceManager.getInstance().isDeviceListEmpty())
                        DeviceManager.getInstance().loadLocalDevices();
                }
            }
        });

        // Polling starts only while appReady is false.
        if (!CloudWindowApp.appReady) {
            CloudWindowApp.cloudService.startPolling();
        }

        // When sdkReady is already true, MainActivity opens at once. The device list is requested
        // first when logged in in the background.
        if (CloudWindowApp.sdkReady) {
            if (CloudWindowApp.cloudService.isBackgroundLogin()) {// 连接服务器
                ServiceRequests.startDeviceListRequest(); // 请求设备列表
            }

            startActivity(new Intent(context, MainActivity.class));
            finish();
        } else {
            // sdkReady is set before the delay starts. After 3000 ms, a first use opens
            // GuideActivity and records firstUse as false; otherwise MainActivity opens, and the
            // splash finishes in both cases.
            CloudWindowApp.sdkReady = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    Intent intent;

                    if (CacheManager.getBoolean("firstUse",
                            true)) {
                        intent = new Intent(SplashActivity.this,
                                GuideActivity.class);
                        CacheManager.addCache(new String[]{"firstUse"},
                                new Boolean[]{false});
                    } else {
                        intent = new Intent(context, MainActivity.class);
                    }
                    startActivity(intent);
                    finish();
                }
            }, 3000);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Request code 1 expects two permission results. If there are fewer than two, or either
        // one is denied, a toast is shown, and processLogic runs in every case.
        if (requestCode == 1) {
            if (grantResults.length < 2
                    || grantResults[0] != PackageManager.PERMISSION_GRANTED
                    || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                Util.showToast(getString(R.string.not_get_store_permission));
            }
            try {
                processLogic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions,
                    grantResults);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows the back key press, so the splash cannot be dismissed with back.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Fills a MailSenderInfo with the server, port, authentication, sender, recipient and a
     * localized subject, and hands it to the CrashHandler singleton.
     */
    private void setupCrashReport() {
        MailSenderInfo mailInfo = new MailSenderInfo();
        // 这个类主要用来设置邮件
        mailInfo.setMailServerHost("smtp.163.com");
        mailInfo.setMailServerPort("25");
        mailInfo.setValidate(true);
        mailInfo.setUserName("crash-reports@mail.example"); // 你的邮箱地址
        mailInfo.setPassword("YOUR_MAIL_PASSWORD");// 您的邮箱密码
        mailInfo.setFromAddress("crash-reports@mail.example"); // 发送的邮箱
        mailInfo.setToAddress("crash-reports@mail.example"); // 发到哪个邮件去
        mailInfo.setSubject(getResources().getString(R.string.app_crash_email_subject)); // 邮件主题
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.setMailInfo(mailInfo);
    }

    @Override
    protected void onDestroy() {
        // Closes the MAC address hook in case the activity is destroyed before the agreement was
        // accepted.
        HookMacAddressUtils.closeHockMacAddress();
        super.onDestroy();
    }

    @Override
    protected void initImmersionBar() {
        // Applies a dark status bar font and keyboard handling. A failure is only logged, so it
        // does not stop startup.
        try {
            mImmersionBar = ImmersionBar.with(this);
            mImmersionBar.statusBarDarkFont(true).keyboardEnable(true, 51)
                    .init();
        } catch (Exception e) {
            Log.e(TAG13, "initImmersionBar error: " + e.getMessage());
        }
    }
}
