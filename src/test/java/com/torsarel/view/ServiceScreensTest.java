package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.StubCloud;

/** Feedback, help, about and the after-sales pages, with an after-sales contact submitted. */
@RunWith(RobolectricTestRunner.class)
public class ServiceScreensTest {
    private static final String PHONE = "13900000121";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;
    private StubCloud.User account;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
        account = app.cloud.addUser(PHONE, Util.md5("secret1", 32));
        app.logIn(PHONE, "secret1");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String next(Activity from) {
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void feedbackIsSent() throws Exception {
        Feedback page = open(Feedback.class, null);
        ((TextView) page.findViewById(R.id.feedback_edit)).setText("The timer stops early");
        ((TextView) page.findViewById(R.id.contact_edit)).setText(PHONE);
        page.findViewById(R.id.submit_btn).performClick();
        AppCloud.await(page::isFinishing);
        assertEquals(page.getString(R.string.toast_feedback_sended), ShadowToast.getTextOfLatestToast());
        assertEquals("The timer stops early", account.feedback.get(0).get("content").getAsString());
    }

    @Test
    public void helpAboutAndTheAfterSalesPagesOpen() throws Exception {
        open(HelpActivity.class, null).findViewById(R.id.back_img).performClick();
        AboutActivity about = open(AboutActivity.class, null);
        assertTrue(((TextView) about.findViewById(R.id.about_version_txt)).getText().toString()
                .startsWith(about.getString(R.string.me_version)));
        assertNotNull(((TextView) about.findViewById(R.id.about_code_img)).getCompoundDrawables()[1]); // QR code

        MeSailedServiceActivity service = open(MeSailedServiceActivity.class, null);
        service.findViewById(R.id.common_problem_layout).performClick();
        assertEquals(WebViewActivity.class.getName(), next(service));
        service.findViewById(R.id.online_repair_layout).performClick();
        Intent repair = shadowOf(service).getNextStartedActivity();
        assertTrue(repair.getStringExtra("sailed_service_url").endsWith(account.uid));
        open(SailedServiceActivity.class, repair);
        service.findViewById(R.id.sailed_info_layout).performClick();
        assertEquals(SailedServiceInfoActivity.class.getName(), next(service));
    }

    @Test
    public void anAfterSalesContactIsSubmitted() throws Exception {
        SailedServiceInfoActivity page = open(SailedServiceInfoActivity.class, null);
        ((TextView) page.findViewById(R.id.contact_edit)).setText("Lin");
        ((TextView) page.findViewById(R.id.phone_edit)).setText(PHONE);
        page.findViewById(R.id.tv_in_area).performClick();
        AppCloud.await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog regions = ShadowDialog.getLatestDialog();
        regions.findViewById(R.id.confirm).performClick();
        assertEquals("ProvinceCityDistrict", ((TextView) page.findViewById(R.id.tv_in_area)).getText().toString());

        page.findViewById(R.id.bt_submit).performClick();
        AppCloud.await(page::isFinishing);
        assertEquals("Lin", account.contact.get("realName").getAsString());
        assertEquals(1, account.contact.get("districtId").getAsInt());
    }
}
