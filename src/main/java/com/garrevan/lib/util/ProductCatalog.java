/*
 * Keeps a tree of product categories for one device type, read from products/<tid>.json on
 * external storage, and keeps the icon zip behind it current. initCatalog records the type in the
 * static tid, builds the tree from any local JSON, then either asks the server for the zip's md5
 * (when <tid>.zip is already on disk) or downloads the zip. Replies arrive in onSuccess, tagged
 * 10014 for the md5 check and 10015 for the download. A changed md5 leads to a download, and a
 * finished download is extracted into products and the tree is rebuilt.
 */
package com.garrevan.lib.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.google.gson.Gson;
import com.garrevan.lib.core.ICallback;
import com.garrevan.lib.domain.Category;
import com.garrevan.lib.domain.HttpParam;
import com.garrevan.lib.message.ResponseMessage;
import com.garrevan.lib.service.HttpManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductCatalog implements ICallback<String> {
    private static final String TAG = ProductCatalog.class.getSimpleName();
    private static ProductCatalog productIcon = new ProductCatalog();
    /**
     * Static and set only by initCatalog; every file name and URL here is built from it, so
     * initCatalog must run before the other methods.
     */
    private static String tid;
    /**
     * Root node with no data of its own; its children are the entries of data[0].children.
     */
    private Category categorys = new Category();

    public static ProductCatalog instance() {
        return productIcon;
    }

    private String getIconZipName() {
        return tid + ".zip";
    }

    /**
     * tid is set first because loadConfig, getIconZipName and both requests read it. The local
     * JSON is parsed at once, so icons can be found before any network reply.
     */
    public void initCatalog(String deviceType) {
        tid = deviceType;
        loadConfig();
        if (FileUtil.sdcardFileExist("", getIconZipName())) {
            loadMd5();
        } else {
            load();
        }
    }

    private void loadConfig() {
        // Drops the previous children so a reload after a download does not append a second copy
        // of every category.
        if (categorys.hasChildren()) {
            categorys.setChildren(null);
        }
        if (FileUtil.sdcardFileExist("products", tid + ".json")) {
            String result = FileUtil.readSdcardFileContent("products", tid + ".json");
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);
                    if (json != null) {
                        // Expects {"data":[{"children":[...]}]}; a missing key throws
                        // JSONException, which is logged and leaves the tree empty or as far as
                        // readJson got.
                        JSONArray arr = json.getJSONArray("data").getJSONObject(0).getJSONArray("children");
                        readJson(arr, categorys);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.getMessage());
                }
            }
        } else {
            Log.e(TAG, "Product catalog file not exist.");
        }

    }

    /**
     * Depth-first: each JSON object becomes a Category under pr, with "model" as its type, and its
     * own "children" array is read into it before the next sibling. optString gives an empty
     * string for absent keys.
     */
    private void readJson(JSONArray arr, Category pr) throws JSONException {
        if (arr != null) {
            for (int i = 0; i < arr.length(); i++) {
                JSONObject tmpJson = arr.getJSONObject(i);
                Category tmpCategory = new Category();
                tmpCategory.setDesc(tmpJson.optString("desc"));
                tmpCategory.setType(tmpJson.optString("model"));
                tmpCategory.setIcon(tmpJson.optString("icon"));
                tmpCategory.setName(tmpJson.optString("name"));
                tmpCategory.setParent(pr);
                if (!pr.hasChildren()) {
                    pr.setChildren(new ArrayList<Category>());
                }
                pr.addChild(tmpCategory);
                if (tmpJson.has("children")) {
                    readJson(tmpJson.getJSONArray("children"), tmpCategory);
                }
            }
        }
    }

    /**
     * Returns c when its type matches, else the node Category.getChild finds for deviceType, or
     * null; with isTop a found node is replaced by its parent. A root without children means no
     * catalog is loaded, so a download is started and null is returned.
     */
    private Category getTarget(String deviceType, Category c, boolean isTop) {
        if (deviceType == null || c == null) {
            return null;
        }
        if (!deviceType.equals(c.getType())) {
            if (!c.hasChildren()) {
                load();
                return null;
            }
            Category child = c.getChild(deviceType, c);
            if (child != null && child.getParent() != null && isTop) {
                child = child.getParent();
            }
            return child;
        }
        return c;
    }

    public Category getTypeByModel(String model) {
        return categorys.getChild(model, categorys);
    }

    /**
     * Null when the type is unknown or no catalog is loaded; otherwise FileUtil reads the file
     * named by the node's icon.
     */
    public Drawable getIcon(String deviceType, boolean isTop) {
        Category tmpC = getTarget(deviceType, categorys, isTop);
        return tmpC == null ? null : FileUtil.loadProductDrawable(tmpC.getIcon());
    }

    public Bitmap getIconBitmap(String deviceType, boolean isTop) {
        Category tmpC = getTarget(deviceType, categorys, isTop);
        return tmpC == null ? null : FileUtil.loadProductBitmap(tmpC.getIcon());
    }

    private void load() {
        // Fetches the whole zip from <BASE_DEVICE_TYPES_URL>/<tid>/zip; the reply reaches
        // onSuccess with code 10015, while loadMd5 uses 10014.
        String url = Constant.BASE_DEVICE_TYPES_URL + File.separator + tid + "/zip";
        HttpManager.load(new HttpParam(url, 10015, this));
    }

    private void loadMd5() {
        String url = Constant.BASE_DEVICE_TYPES_URL + File.separator + tid + "/zip/md5";
        HttpManager.load(new HttpParam(url, 10014, this));
    }

    @Override
    public void onSuccess(String result, int requestCode) {
        ResponseMessage rs = new Gson().fromJson(result, ResponseMessage.class);
        switch (requestCode) {
            case 10014:
                if (rs.getSuccess() == 1) {
                    // Compare the local <tid>.zip with the server md5 to see whether it changed
                    String md5 = Util.md5(FileUtil.getSdcardFile("", getIconZipName()));
                    // Equal digests mean the local zip is current, so nothing is downloaded; it is
                    // only extracted again when checkProduct finds the products folder incomplete.
                    if (rs.getMd5().equals(md5)) {
                        Log.i(TAG, "\u4ea7\u54c1\u56fe\u6807\u6ca1\u6709\u66f4\u65b0\uff0c\u4e0d\u7528\u4e0b\u8f7d.");
                        try {
                            if (!checkProduct()) {
                                ZipUtil.unZipFolder(Constant.SOFT_PATH + File.separator + getIconZipName(),
                                        Constant.SOFT_PATH + File.separator + "products");
                            }
                        } catch (IOException e) {
                            Log.e(TAG, "\u89e3\u538b\u4ea7\u54c1\u56fe\u6807\u5931\u8d25.");
                            e.printStackTrace();
                        }
                    } else {
                        Log.i(TAG, "\u4ea7\u54c1\u56fe\u6807\u6709\u66f4\u65b0\uff0c\u4e0b\u8f7d...");
                        // A different digest means the server holds a newer zip, so it is fetched
                        // through the 10015 path.
                        load();
                    }
                } else {
                    Log.e(TAG, "\u4ea7\u54c1\u56fe\u6807\u4e0b\u8f7d\u5931\u8d25.");
                }
                break;
            case 10015:
                if (rs.getSuccess() == 1) {
                    Log.i(TAG, "\u4ea7\u54c1\u56fe\u6807\u4e0b\u8f7d\u6210\u529f.");
                    try {
                        // The path uses the server's file name, so it is checked to stay inside
                        // SOFT_PATH before extraction.
                        String zipPath = Constant.SOFT_PATH + File.separator + rs.getFileName();
                        checkInSoftPath(zipPath);
                        ZipUtil.unZipFolder(zipPath, Constant.SOFT_PATH +
                                File.separator
                                + "products");
                        loadConfig();
                    } catch (IOException e) {
                        Log.e(TAG, "\u89e3\u538b\u4ea7\u54c1\u56fe\u6807\u5931\u8d25.");
                        e.printStackTrace();
                    }
                } else {
                    Log.e(TAG, "\u4ea7\u54c1\u56fe\u6807\u4e0b\u8f7d\u5931\u8d25.");
                }
                break;
        }
    }

    @Override
    public void onFailure(String result, int requestCode) {
        switch (requestCode) {
            case 10014:
                Log.e(TAG, "\u4ea7\u54c1\u56fe\u6807zip md5\u8bf7\u6c42\u5931\u8d25.");
                break;
            case 10015:
                Log.e(TAG, "\u4ea7\u54c1\u56fe\u6807\u4e0b\u8f7d\u5931\u8d25.");
                break;
        }
    }

    @Override
    public void onProgress(String result, int requestCode) {
    }

    /**
     * Compares canonical paths, which resolve "..": a file name of "../x.zip" lands outside
     * SOFT_PATH and throws. The trailing separator keeps a sibling such as SOFT_PATH + "2" from
     * passing the prefix test.
     */
    private static void checkInSoftPath(String path) throws IOException {
        String base = new File(Constant.SOFT_PATH + File.separator).getCanonicalPath();
        if (!base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        String target = new File(path).getCanonicalPath();
        if (!target.startsWith(base)) {
            throw new IOException("Zip file outside of " + base + ": " + path);
        }
    }

    /**
     * True only when <tid>.zip opens as a zip, has no more entries than FileUtil.getFileCount
     * counts in products, and products/<tid>.json exists. For example 12 entries against 10 files
     * gives false, and the caller extracts again.
     */
    private boolean checkProduct() {
        String productDir = "products";
        String productZip = getIconZipName();
        String productLists = tid + ".json";
        File tmp = new File(Constant.SOFT_PATH + File.separator + productZip);
        if (!tmp.exists()) {
            return false;
        }
        boolean isSuc = false;
        ZipFile zipFile = null;
        try {
            // Opening fails if the file is damaged or not a zip file
            zipFile = new ZipFile(tmp);
            long zipFileNumber = zipFile.size();
            long fileNumber = FileUtil.getFileCount(new File(Constant.SOFT_PATH + File.separator + productDir), true);
            File productConfig = new File(Constant.SOFT_PATH + File.separator + productDir + File.separator + productLists);
            if (zipFileNumber <= fileNumber) {
                if (productConfig.exists()) {
                    isSuc = true;
                }
            }
        } catch (ZipException e) {
            Log.e(TAG, "zip\u6587\u4ef6\u5df2\u635f\u574f\uff0c\u6216\u4e0d\u662fzip\u6587\u4ef6");
        } catch (IOException e) {
            Log.e(TAG, "\u8bfb\u53d6zip\u6587\u4ef6\u51fa\u9519");
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (!isSuc) {
            Log.e(TAG, "\u6587\u4ef6\u5939\u4e2d\u7684\u6587\u4ef6\u4e2a\u6570\u4e0e\u538b\u7f29\u5305\u4e2d\u7684\u6587\u4ef6\u6570\u4e0d\u540c\uff0c\u9700\u8981\u91cd\u65b0\u89e3\u538b");
        }

        return isSuc;
    }
}
