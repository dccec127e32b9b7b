package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garrevan.base.util.Global;
import com.garrevan.base.util.Util;
import com.garrevan.lib.AppCloud;
import com.garrevan.lib.core.WebViewActivity;
import com.torsarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The me, mall and find tabs, each shown in its host as the main page shows a tab. */
@RunWith(RobolectricTestRunner.class)
public class MeTabsTest {
    private static final String PHONE = "13900000131";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;
    private FragmentActivity host;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
        app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        app.logIn(PHONE, "secret1");
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private View show(Fragment tab) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.setUserVisibleHint(true);
        return tab.getView();
    }

    @Test
    public void theMallFindAndOnlineServicePagesLoad() throws Exception {
        WebView mall = show(new MallFragment()).findViewById(R.id.mall_web);
        assertEquals(host.getString(R.string.url_mall), shadowOf(mall).getLastLoadedUrl());

        show(new FindFragment()).findViewById(R.id.video_txt).performClick();
        assertEquals(QcloudVideoListActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        show(new MeFragment()).findViewById(R.id.online_service_layout).performClick();
        Intent chat = shadowOf(host).getNextStartedActivity();
        WebViewActivity page = (WebViewActivity) Robolectric.buildActivity(WebViewActivity.class, chat).setup().get();
        WebView web = page.findViewById(R.id.progressWebView);
        assertEquals(chat.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("&partnerid=" + Global.user.getUid())); // logged in
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());

        // A link on the service's own site stays in the page; one to another site opens in the browser.
        WebViewClient client = shadowOf(web).getWebViewClient();
        String sameSite = Uri.parse(chat.getStringExtra("url")).buildUpon().path("/help").build().toString();
        client.shouldOverrideUrlLoading(web, sameSite);
        assertEquals(sameSite, shadowOf(web).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(web, "https://elsewhere.example/");
        assertEquals(sameSite, shadowOf(web).getLastLoadedUrl());
        assertEquals(Intent.ACTION_VIEW, shadowOf(page).getNextStartedActivity().getAction());
    }

    @Test
    public void theUpdateCheckRunsFromTheVersionRow() throws Exception {
        File builds = new File(app.cloud.dataDir, "files/app");
        builds.mkdirs();
        Files.write(new File(builds, "8-99.apk").toPath(), new byte[] {1, 2, 3});
        View me = show(new MeFragment());
        me.findViewById(R.id.version_layout).performClick();
        AppCloud.await(() -> Global.appVersion != null && Global.appVersion.findNewVersion());
        assertEquals(99, Global.appVersion.getVersionCode());
        assertEquals(View.VISIBLE, me.findViewById(R.id.me_version_img).getVisibility());
    }
}
