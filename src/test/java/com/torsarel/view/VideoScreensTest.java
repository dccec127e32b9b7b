package com.torsarel.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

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

import java.io.File;
import java.nio.file.Files;

/** The video list (the find tab's video entry) shows the cloud's videos, and one plays. */
@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("qcloud.vod.dir");
        app.stop();
    }

    @Test
    public void theCloudsVideosAreListedAndOnePlays() throws Exception {
        File videos = tmp.newFolder();
        File video = new File(videos, "Cleaning the filter.mp4");
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24});
        System.setProperty("qcloud.vod.dir", videos.getPath());

        QcloudVideoListActivity page = Robolectric.buildActivity(QcloudVideoListActivity.class).setup().get();
        ListView list = page.findViewById(R.id.video_list);
        AppCloud.await(() -> list.getVisibility() == View.VISIBLE);
        shadowOf(list).populateItems();
        View play = list.getChildAt(0).findViewById(R.id.btn_play);
        AppCloud.await(() -> play.getVisibility() == View.VISIBLE);
        play.performClick();

        Intent next = shadowOf(page).getNextStartedActivity();
        assertEquals(video.toURI().toString(), next.getStringExtra("videoUrl"));
        QcloudVideoPlayActivity player = Robolectric.buildActivity(QcloudVideoPlayActivity.class, next).setup().get();
        AppCloud.await(() -> player.findViewById(R.id.player).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, player.findViewById(R.id.img_loading).getVisibility());
    }
}
