package com.garrevan.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import com.garrevan.base.define.AppConfig;
import com.garrevan.base.util.Global;
import com.iflytek.cloud.SpeechUtility;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** CloudWindowApp as the application: it reads the manifest's meta-data and sets up the client. */
@RunWith(RobolectricTestRunner.class)
@Config(application = CloudWindowApp.class)
public class CloudWindowAppTest {

    @BeforeClass
    public static void asBeforeAnyStart() { // other tests in this JVM have set them
        AppConfig.APP_ID = "";
        AppConfig.CATALOG_ID = "";
        AppConfig.PERMISSION_SEND_MSG = null;
    }

    @Test
    public void startsFromTheManifestsMetaData() {
        assertSame(RuntimeEnvironment.getApplication(), Global.sMyApplication);
        assertEquals("8", AppConfig.APP_ID);
        assertEquals("1", AppConfig.CATALOG_ID);
        assertEquals("com.torsarel.permission.MSG", AppConfig.PERMISSION_SEND_MSG);
        assertEquals("torsarel-voice", SpeechUtility.getUtility().getParameter("appid"));
        assertNotNull(CloudWindowApp.cloudService);
    }
}
