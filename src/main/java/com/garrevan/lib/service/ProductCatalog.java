/*
 * Keeps one shared, parsed copy of a product catalog as two Category trees: productTree with every
 * node and publishedTree with only nodes whose publishFlag is nonzero. The catalog comes as
 * <catalogId>.zip, which is requested from the server when absent; unzipAndLoad or ensureUnzipped
 * extracts it into the products folder, and loadConfig reads <catalogId>.json from there, rebuilds
 * both trees, sorts them and sends handler message 2110. The lookup getters load the JSON on first
 * use when the full tree is empty. Tree rebuilds and guarded reads share loadLock, while
 * unzipAndLoad holds unzipLock around extraction and the reload, taking it before loadLock.
 */
package com.garrevan.lib.service;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.define.Constant;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.ZipUtil;
import com.garrevan.lib.category.Category;
import com.garrevan.lib.request.catalog.CatalogZipRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品型号文件管理类
 *
 * @ClassName ProductCatalog
 */
public class ProductCatalog {
    private static final String logTag = "e";

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same trees.
     */
    private static ProductCatalog instance = new ProductCatalog();

    public static ProductCatalog getInstance() {
        return instance;
    }

    /**
     * Public and mutable; loadConfig and findNode fill it from Constant.CURRENT_CATALOG_ID when
     * null, and isProductCacheValid from AppConfig.CATALOG_ID when empty, so the zip and JSON
     * names depend on which of these ran first.
     */
    public String catalogId;

    /**
     * Raw text of the last JSON file read; each load that finds the file overwrites it.
     */
    private String catalogJson;

    private Category productTree = new Category();
    private Category publishedTree = new Category();

    /**
     * Leaves of publishedTree, filled lazily by getFlatProducts.
     */
    private List<Category> flatProducts = new ArrayList<Category>();

    /**
     * Example: catalogId "A1" gives "A1.zip"; a null id gives "null.zip" by string concatenation.
     */
    private String zipFileName() {
        return catalogId + ".zip";
    }

    /**
     * Zero-length arrays used only as monitors: unzipLock serializes extraction in unzipAndLoad,
     * loadLock guards rebuilding and reading the trees.
     */
    private final byte[] unzipLock = new byte[0];

    private final byte[] loadLock = new byte[0];

    /**
     * Loads whatever JSON is already extracted first, so the trees can show the previous catalog
     * until a reload. If the zip is missing a download is requested, which is a no-op while one is
     * flagged; if it exists and reload is true it is extracted again and loaded a second time;
     * otherwise the first load stands.
     */
    public void initCatalog(String catalogId, boolean reload) {
        this.catalogId = catalogId;
        Log.d(logTag, "initCatalog");
        loadConfig();
        if (!FileUtil.sdcardFileExist("", zipFileName())) {
            Log.d(logTag, "initCatalog 1");
            ServiceRequests.requestCategoryZip(this.catalogId);
        } else if (reload) {
            Log.d(logTag, "initCatalog 2");
            unzipAndLoad();
        }
    }

    /**
     * Rebuilds both trees under loadLock; Java monitors are reentrant, so the getters may call
     * this while already holding loadLock. On a missing file or null content the trees stay empty;
     * a JSON error is logged, keeps whatever was parsed before it, and skips sorting and message
     * 2110.
     */
    public void loadConfig() {
        Log.d(logTag, "loadConfig 1");
        synchronized (loadLock) {
            Log.d(logTag, "loadConfig 2");
            if (productTree.hasChildren()) {
                productTree.setChildren(null);
            }
            if (publishedTree.hasChildren()) {
                publishedTree.setChildren(null);
            }
            flatProducts = new ArrayList<Category>();
            publishedTree.setType(1);

            if (catalogId == null) {
                catalogId = Constant.CURRENT_CATALOG_ID;
            }
            Log.i(logTag, "tid= " + catalogId + " , current = " + Constant.CURRENT_CATALOG_ID);
            if (FileUtil.sdcardFileExist("products",
                    catalogId + ".json")) {
                catalogJson = FileUtil.readSdcardFileContent("products",
                        catalogId + ".json");

                if (catalogJson != null) {
                    try {
                        Log.d(logTag, "loadConfig 3");

                        // Expects {"data":[{"children":[...]}]}: only the first element of "data"
                        // is read and its own fields are ignored. A missing key or an empty "data"
                        // array throws JSONException, which is caught below.
                        JSONArray jsonLevel = new JSONObject(catalogJson).getJSONArray("data")
                                .getJSONObject(0).getJSONArray("children");
                        // Both parses walk the same array, so the published tree is a filtered
                        // copy made of separate Category objects, not shared nodes.
                        parseAllNodes(jsonLevel, productTree);
                        parsePublishedNodes(jsonLevel, publishedTree);

                        sortChildren(productTree);
                        Log.d(logTag, "loadConfig 4");
                        sortChildren(publishedTree);

                        Log.d(logTag, "loadConfig 5");
                        // Sent only after both trees are built and sorted.
                        BaseHandler.sendMsg(2110);
                    } catch (JSONException e) {
                        Log.e(logTag, e.getMessage());
                    }
                }
            } else {
                Log.e(logTag, "Product catalog file not exist.");
            }
            Log.d(logTag, "loadConfig 6");
        }
    }

    /**
     * 遍历所有节点，这样ProductTree便可以作为全部节点树使用
     */
    private void parseAllNodes(JSONArray jsonLevel, Category parent) throws JSONException {
        // Depth-first copy of every JSON node into a new Category under parent, in array order.
        // Each key feeds the setter on its line, so "desc" lands in icon, "icon" in name and "id"
        // in tag; getIcon and the sorter rely on those fields. A key missing from a node becomes
        // an empty string through optString, or 0 through optInt.
        if (jsonLevel == null) {
            return;
        }
        JSONObject leaf;
        for (int i = 0; i < jsonLevel.length(); i++) {
            leaf = jsonLevel.getJSONObject(i);
            Category current = new Category();
            current.setModelId(leaf.optString("modelId"));
            current.setLabel(leaf.optString("addType"));
            current.setSubtitle(leaf.optString("firm"));
            current.setRemark(leaf.optString("product"));
            current.setUrl(leaf.optString("model"));
            current.setIcon(leaf.optString("desc"));
            current.setName(leaf.optString("icon"));
            current.setCode(leaf.optString("name"));
            current.setTag(leaf.optString("id"));
            current.setType(leaf.optInt("publishFlag"));
            current.setParent(parent);
            // Children are attached only when a child is parsed; sortChildren and collectLeaves
            // treat a node whose child list is null as a leaf.
            if (!parent.hasChildren()) {
                parent.setChildren(new ArrayList<Category>());
            }
            parent.addChild(current);

            if (leaf.has("children")) {
                parseAllNodes(leaf.getJSONArray("children"), current);
            }
        }
    }

    /**
     * 遍历正式种类的节点，这样publishedTree便可以作为正式节点树
     */
    private void parsePublishedNodes(JSONArray jsonLevel, Category parent) throws JSONException {
        // Same field mapping as parseAllNodes, but a node with publishFlag 0 or no publishFlag is
        // dropped with its whole subtree, and nothing is added under a parent whose isFolder() is
        // false. Example: a folder flagged 1 holding children flagged 0 and 2 yields a published
        // folder with only the second child.
        if (jsonLevel == null) {
            return;
        }
        if (!parent.isFolder()) {
            return;
        }
        JSONObject leaf;
        for (int i = 0; i < jsonLevel.length(); i++) {
            leaf = jsonLevel.getJSONObject(i);
            if (leaf.optInt("publishFlag") == 0) {
                continue;
            }
            Category current = new Category();
            current.setModelId(leaf.optString("modelId"));
            current.setLabel(leaf.optString("addType"));
            current.setSubtitle(leaf.optString("firm"));
            current.setRemark(leaf.optString("product"));
            current.setUrl(leaf.optString("model"));
            current.setIcon(leaf.optString("desc"));
            current.setName(leaf.optString("icon"));
            current.setCode(leaf.optString("name"));
            current.setTag(leaf.optString("id"));
            current.setType(leaf.optInt("publishFlag"));
            current.setParent(parent);
            if (!parent.hasChildren()) {
                parent.setChildren(new ArrayList<Category>());
            }
            parent.addChild(current);

            if (leaf.has("children")) {
                parsePublishedNodes(leaf.getJSONArray("children"), current);
            }
        }
    }

    /**
     * Sorts a child list only if it holds a leaf. The loop descends into each child in order until
     * it meets the first one with a null child list, then sorts that whole level and returns, so
     * children after that leaf are not descended into. Returning right after the sort also keeps
     * the for-each iterator from moving over the list it just reordered.
     */
    private void sortChildren(Category parent) {
        if (parent != null) {
            List<Category> plist = parent.getChildren();
            if (plist != null) {
                for (Category child : plist) {
                    if (child.getChildren() == null) {
                        Collections.sort(plist, sortComparator);
                        return;
                    }
                    sortChildren(child);
                }
            }
        }
    }

    /**
     * Orders siblings by their tag, the JSON "id", as integers, largest first: compare(7, 3) gives
     * 3 - 7 = -4, so 7 sorts before 3. A tag that does not parse as an int makes the pair compare
     * equal.
     */
    private Comparator<Category> sortComparator = new Comparator<Category>() {
        @Override
        public int compare(Category lhs, Category rhs) {
            return compareCategories(lhs, rhs);
        }

        public int compareCategories(Category lhs, Category rhs) {
            try {
                return (Integer.valueOf(rhs.getTag()) - Integer.valueOf(lhs.getTag()));
            } catch (Exception e) {
            }
            return 0;
        }
    };

    /**
     * Returns c itself when its modelId matches, otherwise the match found by findChildByModelId
     * below c. With parent true the match's parent is returned instead, unless there is no parent
     * or the parent's code is null, in which case the match itself is. A null modelId or node, or
     * a non-matching node without children, gives null.
     */
    private Category findNode(String modelId, Category c, boolean parent) {
        if (modelId == null || c == null) {
            return null;
        }
        if (modelId.equals(c.getModelId())) {
            return c;
        }
        if (!c.hasChildren()) {
            // Side effect on the no-children path only: a null catalogId is filled from
            // Constant.CURRENT_CATALOG_ID; the result is still null.
            if (catalogId == null) {
                catalogId = Constant.CURRENT_CATALOG_ID;
            }
            return null;
        }
        Category result = null;
        if ((result = c.findChildByModelId(modelId, c)) != null) {
            if (result.getParent() != null && parent) {
                if (result.getParent().getCode() == null) {
                    return result;
                } else {
                    return result.getParent();
                }
            } else {
                return result;
            }
        }
        return null;
    }

    public Drawable getIcon(String modelId, boolean parent) {
        // Gives null while the catalog zip download is flagged; otherwise searches productTree
        // without loadLock and without the lazy load, and loads the drawable named by the node's
        // name field, which holds the JSON "icon" value.
        if (CatalogZipRequest.isDownloading()) {
            Log.d(logTag, "getIcon file downloading");
            return null;
        }
        Category result = findNode(modelId, productTree, parent);
        if (result == null) {
            return null;
        } else {
            return FileUtil.loadProductDrawable(result.getName());
        }
    }

    public Category getNodeById(String modelId) {
        // Searches the full tree, not the published one, and returns the match from
        // findChildByModelId or null.
        Category soleCategory = null;
        // The lookup getters lazily load the JSON when the tree is empty. They lock on loadLock,
        // the same lock loadConfig uses.
        synchronized (loadLock) {
            if (!productTree.hasChildren()) {
                loadConfig();
            }
            soleCategory = productTree.findChildByModelId(modelId, productTree);
        }
        return soleCategory;
    }

    public Category getNodeByKey(String modelId) {
        // Same locking and lazy load as getNodeById, but the search uses findNodeByKey.
        Category soleCategory = null;
        synchronized (loadLock) {
            if (!productTree.hasChildren()) {
                loadConfig();
            }
            soleCategory = productTree.findNodeByKey(modelId, productTree);
        }
        return soleCategory;
    }

    public Category getNodeByTag(String tag) {
        // Same locking and lazy load as getNodeById, but the search uses findLeafBySuffix with the
        // tag.
        Category soleCategory = null;
        synchronized (loadLock) {
            if (!productTree.hasChildren()) {
                loadConfig();
            }
            soleCategory = productTree.findLeafBySuffix(tag, productTree);
        }
        return soleCategory;
    }

    /**
     * 根据modelId搜索key
     */
    public String getNodeKey(String modelId) {
        // Reads productTree without loadLock and without the lazy load, so it gives null before
        // the first load. The key joins label, subtitle, remark and url, which hold the JSON
        // addType, firm, product and model values; an absent field adds an empty string.
        Category categoryPath = productTree.findChildByModelId(modelId, productTree);
        if (categoryPath != null) {
            return categoryPath.getLabel() + categoryPath.getSubtitle()
                    + categoryPath.getRemark() + categoryPath.getUrl();
        }
        return null;
    }

    /**
     * 返回所有关键字和节点信息
     */
    public Category getProductTree() {
        // Returns the live shared root, not a copy; loadConfig refills this same object, so
        // callers see later reloads.
        return productTree;
    }

    /**
     * 返回正式产品种类树
     */
    public Category getPublishedTree() {
        return publishedTree;
    }

    /**
     * 判断解压文件夹是否有效，无效便执行解压操作
     */
    public boolean ensureUnzipped() {
        // Extracts only when the cache check fails, and returns false only when that extraction
        // throws IOException.
        if (!isProductCacheValid()) {
            String zipFilePath = Constant.SOFT_PATH + File.separator + zipFileName();
            try {
                ZipUtil.unZipFolder(zipFilePath, Constant.SOFT_PATH + File.separator
                        + "products");
            } catch (IOException e1) {
                e1.printStackTrace();
                return false;
            }
        }
        return true;
    }

    /**
     * 解压文件目录，并且加载catalog数据
     */
    public void unzipAndLoad() {
        // Unlike ensureUnzipped, re-extracts whenever the zip exists, with no cache check, and
        // then reloads. An extraction error is only printed, so loadConfig still runs on whatever
        // files are present.
        Log.d(logTag, "unzipAndLoad 1");
        synchronized (unzipLock) {
            Log.d(logTag, "unzipAndLoad 2");
            String zipFilePath = Constant.SOFT_PATH + File.separator + zipFileName();
            File zipFile = new File(zipFilePath);
            if (zipFile.exists()) {
                try {
                    ZipUtil.unZipFolder(zipFilePath, Constant.SOFT_PATH + File.separator
                            + "products");
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                Log.d(logTag, "unzipAndLoad 3");
                loadConfig();
            }
        }
    }

    /**
     * 检测产品类型zip包、解压目录及description文件的有效性
     */
    private boolean isProductCacheValid() {
        // Valid when the zip opens, has no more entries than the products folder has files, and
        // <catalogId>.json exists there. Example: a 12-entry zip and 15 files pass; 12 entries and
        // 10 files fail and lead to re-extraction. A missing, corrupt or unreadable zip counts as
        // invalid, and an empty id first falls back to AppConfig.CATALOG_ID.
        if (TextUtils.isEmpty(catalogId)) {
            catalogId = AppConfig.CATALOG_ID;
        }
        String zipFileName = zipFileName();
        String catelogFileName = catalogId + ".json";

        File file = new File(Constant.SOFT_PATH + File.separator + zipFileName);
        if (file.exists()) {
            ZipFile zip = null;
            try {
                zip = new ZipFile(file);
                long zipFileCount = zip.size();
                long unzipFileCount = FileUtil.getFileCount(new File(
                        Constant.SOFT_PATH + File.separator + "products"),
                        false);
                File catalog = new File(Constant.SOFT_PATH + File.separator
                        + "products" + File.separator + catelogFileName);
                if (zipFileCount <= unzipFileCount && catalog.exists()) {
                    Log.d(logTag, "checkProduct true");
                    return true;
                }
            } catch (ZipException e) {
                Log.e(logTag, "zip文件已损坏，或不是zip文件");
            } catch (IOException e) {
                Log.e(logTag, "读取zip文件出错");
            } finally {
                // Closed in finally so the zip handle is released on the valid, invalid and
                // exception paths alike.
                if (zip != null) {
                    try {
                        zip.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.e(logTag, "文件夹中的文件个数与压缩包中的文件数不同，需要重新解压");
            return false;
        } else {
            return false;
        }
    }

    public String getCatalogId() {
        return this.catalogId;
    }

    public List<Category> getFlatProducts() {
        // Built from publishedTree once it has children; loadConfig starts a new list so it is
        // rebuilt after each load, and a list handed out before stays as it was.
        synchronized (loadLock) {
            if (flatProducts.isEmpty() && publishedTree.hasChildren()) {
                collectLeaves(publishedTree);
            }
            return flatProducts;
        }
    }

    /**
     * Appends every node with a null child list, in depth-first tree order.
     */
    private void collectLeaves(Category node) {
        if (node.getChildren() != null) {
            for (Category child : node.getChildren()) {
                collectLeaves(child);
            }
        } else {
            flatProducts.add(node);
        }
    }

    public void refresh() {
        // Loads only when productTree is still empty, so an already loaded tree is kept even when
        // a newer zip was just extracted.
        if (ensureUnzipped()) {
            if (productTree != null && !productTree.hasChildren()) {
                loadConfig();
            }
        }
    }
}
