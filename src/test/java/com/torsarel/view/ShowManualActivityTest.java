package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.garrevan.lib.AppCloud;
import com.torsarel.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manual, opened as FindFragment opens it, from the cloud's manual page. */
@RunWith(RobolectricTestRunner.class)
public class ShowManualActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void theManualPageOfTheCloudOpens() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowManualActivity.class)
                .putExtra("manual_type", "1").putExtra("title", "Manual");
        ShowManualActivity activity = Robolectric.buildActivity(ShowManualActivity.class, intent).setup().get();

        WebView web = activity.findViewById(R.id.progressWebView);
        assertEquals(app.cloud.httpRoot() + "/v2.0/intro/8/1", shadowOf(web).getLastLoadedUrl());
        assertEquals("Manual", ((TextView) activity.findViewById(R.id.title)).getText().toString());
    }
}
