package com.garrevan.lib.service;

import static org.junit.Assert.assertEquals;

import com.garrevan.lib.AppCloud;
import com.garrevan.lib.category.Category;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** The product catalog: its package is downloaded, unpacked and read; a model's guide is fetched. */
@RunWith(RobolectricTestRunner.class)
public class ProductCatalogTest {
    private static final String CATALOG = "{\"data\":[{\"children\":["
            + "{\"id\":\"3\",\"name\":\"Kitchen\",\"publishFlag\":1,\"children\":["
            + "{\"id\":\"7\",\"name\":\"Oven\",\"modelId\":\"model1\",\"addType\":\"wifi\",\"firm\":\"acme\","
            + "\"product\":\"oven\",\"model\":\"O1\",\"icon\":\"oven.png\",\"publishFlag\":1},"
            + "{\"id\":\"9\",\"name\":\"Kettle\",\"modelId\":\"model2\",\"publishFlag\":0}]}]}]}";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private AppCloud app;

    @Before
    public void setUp() throws Exception {
        app = new AppCloud(tmp.newFolder());
        File dir = new File(app.cloud.dataDir, "catalog");
        dir.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "5.zip")))) {
            zip.putNextEntry(new ZipEntry("5.json"));
            zip.write(CATALOG.getBytes(StandardCharsets.UTF_8));
        }
        app.logIn(app.cloud.addUser("13900000003", com.garrevan.base.util.Util.md5("pw", 32)).loginName, "pw");
    }

    @After
    public void tearDown() throws Exception {
        app.stop();
    }

    @Test
    public void catalogIsDownloadedAndRead() throws Exception {
        ProductCatalog.getInstance().initCatalog("5", false);
        app.await(2017);
        Category oven = ProductCatalog.getInstance().getNodeById("model1");
        assertEquals("Oven", oven.getCode());
        assertEquals("Kitchen", oven.getParent().getCode());
        assertEquals("wifiacmeovenO1", ProductCatalog.getInstance().getNodeKey("model1"));
        assertEquals(1, ProductCatalog.getInstance().getFlatProducts().size()); // only published
    }
}
