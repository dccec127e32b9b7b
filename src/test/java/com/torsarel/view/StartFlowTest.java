package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.garrevan.base.manager.CacheManager;
import com.torsarel.AppHost;
import com.torsarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The app's start: terms and guide on the first start, the main screen later. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartFlowTest {
    private AppHost host;

    @Before
    public void setUp() throws Exception {
        host = new AppHost();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    private Activity launch() throws Exception {
        return AppHost.open(host.app.getPackageManager().getLaunchIntentForPackage(host.app.getPackageName()));
    }

    private static String next(Activity from) throws Exception {
        AppHost.idle(3500);
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void firstStartShowsTheTermsThenTheGuide() throws Exception {
        Activity splash = launch();
        Dialog terms = ShadowDialog.getLatestDialog();
        assertTrue(terms.isShowing());
        assertEquals(null, next(splash)); // nothing until the terms are agreed
        terms.findViewById(R.id.confirm).performClick();
        assertEquals(GuideActivity.class.getName(), next(splash));
        assertTrue(CacheManager.getBoolean("read_and_agree_protocol", false));

        Activity guide = AppHost.open(new Intent(host.app, GuideActivity.class));
        guide.findViewById(R.id.btn_enter).performClick();
        assertEquals(MainActivity.class.getName(), next(guide));

        Activity main = AppHost.open(new Intent(host.app, MainActivity.class));
        main.findViewById(R.id.indicator_me).performClick();
        assertEquals(2, ((ViewPager) main.findViewById(R.id.id_viewpager)).getCurrentItem());
    }

    @Test
    public void laterStartSkipsTheGuide() throws Exception {
        CacheManager.addCache(new String[]{"read_and_agree_protocol", "firstUse"}, new Boolean[]{true, false});
        assertEquals(MainActivity.class.getName(), next(launch()));
    }
}
