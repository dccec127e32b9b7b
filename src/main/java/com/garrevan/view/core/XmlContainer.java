/*
 * Builds a tree of widget views from a parsed XML layout and keeps the lookup tables, action list
 * and scaling factors that those views read back through setXmlContainer. The constructor measures
 * the screen. Then parseRootNode reads the design size and zoom flag from the root element and
 * picks a scale. createView then walks the element tree recursively: it instantiates views,
 * registers named ones, and hands listener, logic and relation elements to XmlParserUtil together
 * with the shared actions list. Afterwards callers look things up by name, convert design units to
 * pixels and fire events, and finally call release to clear actions and drop the tree.
 */
package com.garrevan.view.core;

import android.content.Context;
import android.webkit.WebView;

import com.garrevan.base.domain.Device;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.Log;
import com.garrevan.view.action.BaseAction;
import com.garrevan.view.action.TimerAction;
import com.garrevan.view.action.VarAction;
import com.garrevan.view.binding.DataProvider;
import com.garrevan.view.domain.DvidInfo;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.util.XmlParserUtil;
import com.garrevan.view.widget.BaseView;
import com.garrevan.view.widget.BlockView;
import com.garrevan.view.widget.ChartView;
import com.garrevan.view.widget.LinearView;
import com.garrevan.view.widget.ListView;
import com.garrevan.view.widget.ViewView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class XmlContainer {
    public static final String TAG = "f";
    /**
     * Named views keyed by getName; the root element's view is stored under "root", which getRoot,
     * release and triggerEvent rely on.
     */
    private Map<String, BaseView> views = new HashMap<String, BaseView>();
    private Map<String, DvidInfo> dvidInfos = null;//Dvid信息
    /**
     * Views grouped by a reference id, created lazily by addViewToGroup; each list keeps insertion
     * order and accepts the same view twice.
     */
    private Map<String, List<BaseView>> viewGroups = null;
    /**
     * Shared list handed to every XmlParserUtil reader during parsing; release and clearActions
     * iterate over it.
     */
    private List<BaseAction> actions = null;
    /**
     * Default design canvas in layout units; the root attributes designWidth and designHeight
     * replace these before any scale is computed.
     */
    private float designWidth = 720, designHeight = 1234;
    private float screenWidth = 0;
    private float screenHeight = 0;
    /**
     * Height the layout may occupy: it equals screenHeight unless scroll mode stretches it to the
     * design height at width scale.
     */
    private float viewportHeight = 0;
    private boolean allowZoom = false;
    private boolean scrollMode = false;//当前屏幕尺寸因比例失衡采用滚动模式显示
    /**
     * Design-to-pixel factor used by scaleSize and getOffsetX, fixed once in parseRootNode.
     */
    private float scale = 0;
    private float expandScale = 0;//展开放大比例
    private float expandOffset = 0;//展开时左偏移量
    private Device device = null;
    private boolean dialogMode = false;
    private List<BaseView> textViews = new ArrayList<BaseView>();

    public XmlContainer(Device device, Node root, boolean isDialog) {
        screenWidth = DeviceViewManager.getScreenWidth();
        // The status bar height is subtracted so every height ratio below works on the usable area
        // only.
        screenHeight = DeviceViewManager.getScreenHeight() - DeviceViewManager.getStatusBarHeight();
        viewportHeight = screenHeight;
        actions = new ArrayList<BaseAction>();
        this.device = device;
        dialogMode = isDialog;
        // Runs last, so the screen size, device and dialog flag are already set when scaling and
        // view construction read them.
        parseRootNode(root);
    }

    /**
     * Field initializers run before the constructor body wherever they appear, so context is
     * already set when parseRootNode creates views.
     */
    private Context context = Global.context;

    private void registerView(BaseView view) {
        if (views == null) {
            views = new HashMap<String, BaseView>();
        }
        if (view == null) {
            Log.e(TAG, "Add viewAction is null");
            return;
        }
        String name = view.getName();
        // Unnamed views are not registered, and when a name is repeated the first registered view
        // stays.
        if (name != null && !views.containsKey(name)) {
            views.put(name, view);
        }

    }

    /**
     * Clears each action's state but keeps the actions in the list, unlike release.
     */
    public void clearActions() {
        if (actions != null) {
            for (BaseAction a : actions) {
                a.clear();
            }
        }
    }

    public void release() {
        if (device != null) {
            // Vars are cleared first, while the actions list is still populated.
            ViewGlobal.instance().clearVars(getActions(), device.getId(), dialogMode);
        }
        if (actions != null) {
            for (BaseAction a : actions) {
                // In page mode, a timer still running at release marks the device as needing a
                // re-query before the timer is cleared.
                if (isPageMode() && a instanceof TimerAction) {
                    if (((TimerAction) a).isRunning() && device != null) {
                        device.setNeedReQuery(true);
                    }
                }
                a.clear();
            }
            actions.clear();
        }

        if (viewGroups != null) {
            viewGroups.clear();
        }

        if (views != null) {
            // Only the root is destroyed explicitly; the other views are just dropped from the
            // map.
            if (views.get("root") != null) views.get("root").destory();
            views.clear();
        }

        if (dvidInfos != null) {
            dvidInfos.clear();
        }

    }

    public BaseView getRoot() {

        return views.get("root");
    }

    public boolean hasRunningTimer() {
        if (actions == null) return false;
        for (BaseAction a : actions) {
            if (a instanceof TimerAction && ((TimerAction) a).isRunning()) return true;
        }
        return false;
    }

    public BaseAction findAction(String name) {
        if (actions == null || name == null) return null;
        for (BaseAction a : actions) {
            // VarAction entries are skipped, so only non-variable actions are found by name; the
            // first match wins.
            if (!(a instanceof VarAction) && name.equals(a.getName())) {
                return a;
            }

        }
        return null;
    }

    public DataProvider findControl(String name) {
        // A view with this name takes precedence over an action with the same name.
        if (findView(name) != null) {
            return (DataProvider) findView(name);

        } else if (findAction(name) != null) {
            return (DataProvider) findAction(name);
        }
        return null;
    }

    public BaseView findView(String key) {
        if (key == null) return null;
        return views.get(key);
    }

    public WebView getWebView() {
        // Returns the Android WebView inside the first widget WebView found; with several, HashMap
        // iteration order decides which one.
        for (String key : views.keySet()) {
            BaseView view = findView(key);
            if (view instanceof com.garrevan.view.widget.WebView) {
                return ((WebView) view.getView());
            }
        }
        return null;
    }

    public DvidInfo getDvidInfo(String key) {
        if (key == null) return null;
        if (dvidInfos == null) return null;

        return dvidInfos.get(key);
    }

    public void addViewToGroup(String refid, BaseView value) {
        if (viewGroups == null) viewGroups = new HashMap<String, List<BaseView>>();
        if (viewGroups.containsKey(refid)) {
            List<BaseView> vs = viewGroups.get(refid);
            vs.add(value);
        } else {
            List<BaseView> list = new ArrayList<BaseView>();
            list.add(value);
            viewGroups.put(refid, list);
        }

    }

    public void setAllText(String text) {
        for (BaseView view : textViews) {
            view.setText(text, false);
        }
    }

    public void addTextView(BaseView view) {
        textViews.add(view);
    }

    public List<BaseView> getViewGroup(String groupId) {
        return viewGroups.get(groupId);
    }

    /**
     * Parses a design-unit string and multiplies it by the uniform scale; a non-numeric value
     * throws NumberFormatException.
     */
    public float scaleSize(String value) {
        float v = Float.parseFloat(value);
        return v * scale;
    }

    /**
     * Scales by width alone: "360" with a 720 design width on a 1080 px screen gives 540.
     */
    public float scaleWidth(String value) {
        float v = Float.parseFloat(value);
        return v * screenWidth / designWidth;
    }

    public float scaleHeight(String value) {
        float v = Float.parseFloat(value);
        // Uses screenHeight, not viewportHeight, so the scroll-mode stretch is not applied.
        return v * screenHeight / designHeight;
    }

    public float getExpandOffset() {
        return expandOffset;
    }

    public Device getDevice() {
        return device;
    }

    public int getOffsetX() {
        // Horizontal margin that centres the scaled design. It is zero whenever scale is
        // screenWidth / designWidth. With the dialog height scale, for example a 1080x1800 screen
        // and a 720x1234 design (scale 1.4587), it gives (1080 - 1050.3) / 2, truncated to 14.
        return (int) ((screenWidth - (designWidth) * scale) / 2);
    }

    public float getExpandScale() {
        return expandScale;
    }

    public boolean isPageMode() {
        return !dialogMode;
    }

    public boolean isScrollMode() {
        return scrollMode;
    }

    public float getViewportHeight() {
        return viewportHeight;
    }

    public List<BaseAction> getActions() {
        return actions;
    }

    public boolean isAllowZoom() {
        return allowZoom;
    }

    private void parseRootNode(Node rootNode) {
        NamedNodeMap attrs = rootNode.getAttributes();
        // Only these three attributes matter here; the others are ignored at this stage but still
        // reach the root view in createView.
        for (int i = 0; i < attrs.getLength(); i++) {
            Node attr = attrs.item(i);
            if (attr.getNodeName().equals("designWidth")) {
                designWidth = Float.parseFloat(attr.getNodeValue());
            } else if (attr.getNodeName().equals("designHeight")) {
                designHeight = Float.parseFloat(attr.getNodeValue());
            } else if (attr.getNodeName().equals("allowZoom")) {
                allowZoom = Boolean.parseBoolean(attr.getNodeValue());
            }
        }
        // True when the screen is relatively wider than the design, e.g. design 720/1234 ≈ 0.583
        // against screen 1080/1800 = 0.6.
        if (designWidth / designHeight < (screenWidth / screenHeight)) {
            // Dialogs fit by height so the whole design stays on screen; pages fit by width.
            if (dialogMode) scale = screenHeight / designHeight;
            else
                scale = screenWidth / designWidth;
            // Extra height the design needs beyond the screen, measured in widths: 1234/720 -
            // 1800/1080 ≈ 0.047 in the example above.
            float needExpend = (designHeight / designWidth) - (screenHeight / screenWidth);
            // Above 0.18, unless zoom is allowed, the page scrolls instead. For a 1080x1440 screen
            // the gap is ≈ 0.381, so scale becomes 1.5 and viewportHeight becomes 1234 × 1.5 =
            // 1851, taller than the screen. This also overrides the dialog height scale.
            if (needExpend > 0.18f && !allowZoom) {
                Log.i(TAG, "由于比例失衡过于严重采用滚动方式显示");
                scrollMode = true;
                viewportHeight = screenWidth / designWidth * designHeight;
                scale = screenWidth / designWidth;
            }
        } else {
            // The screen is relatively taller or equal, so fitting the width leaves height to
            // spare.
            scale = screenWidth / designWidth;
        }
        createView(rootNode);
        // Needs the built tree, so it runs only after createView has registered root and its
        // children.
        if (dialogMode) calcExpandScale("root");
    }

    private boolean isContainerTag(String nodeName) {
        return nodeName.equals("linear") || nodeName.equals("list")
                || nodeName.equals("chart") || nodeName.equals("frame") || nodeName.equals("block") || nodeName.equals("scroll") || nodeName.equals("tabs") || nodeName.equals("tab");
    }

    private BaseView createView(Node node) {

        BaseView view = null;
        // root, page and tab elements all become LinearView; only root gets a fixed name.
        if (node.getNodeName().equals("root")) {
            view = new LinearView(context);
            view.setName("root");
        } else if (node.getNodeName().equals("page")) {
            view = new LinearView(context);
        } else if (node.getNodeName().equals("tab")) {
            view = new LinearView(context);
        } else {
            // Other tags are resolved by reflection from the widget package, the tag name and a
            // View suffix. The class needs a public constructor taking a Context, and any failure
            // leaves view null.
            Class<?> clz = XmlParserUtil.loadClassByName("com.garrevan.view.widget", node.getNodeName(), "View");
            if (clz != null)
                try {
                    view = (BaseView)clz.getConstructor(Context.class).newInstance(context);
                } catch (Exception e) {
                    Log.e(TAG, e.getMessage() + node.getNodeName());
                }
        }
        NamedNodeMap attrs = node.getAttributes();

        if (view != null) {
            view.setXmlContainer(this);
            // All attributes are applied before registering, so registerView reads the name after
            // setAttribute has run.
            for (int i = 0; i < attrs.getLength(); i++) {
                Node attr = attrs.item(i);
                view.setAttribute(attr.getNodeName(), attr.getNodeValue());
            }
            registerView(view);
            NodeList children = node.getChildNodes();
            for (int i = 0; i < children.getLength(); i++) {
                Node child = children.item(i);
                // Text and comment nodes are skipped.
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    String nodeName = child.getNodeName();
                    if (nodeName.equals("relation")) {
                        // Each relation element replaces dvidInfos, so only the last one is kept.
                        dvidInfos = XmlParserUtil.readRelation(child, this, actions);
                        continue;
                    } else if (nodeName.equals("dialog") || nodeName.equals("commonDialog") || nodeName.equals("drop") || nodeName.equals("spinner") || nodeName.equals("floatMenu") || nodeName.equals("page")) {
                        createView(child);
                        continue;
                    } else if (isContainerTag(nodeName)) {
                        BaseView cView = createView(child);
                        if (cView != null) {
                            view.addChild(cView);
                        }
                    } else {

                        BaseView baseView = null;
                        NamedNodeMap attributes = child
                                .getAttributes();
                        // These three configure the current view itself: logic casts it to
                        // ListView and callback casts it to ChartView. baseView stays null for
                        // them, so nothing is added.
                        if (child.getNodeName().equals("listener")) {
                            // 监听
                            view.addListener(XmlParserUtil
                                    .readListener(child, actions));
                        } else if (child.getNodeName().equals("logic")) {
                            ((ListView) view).setLogic(XmlParserUtil
                                    .readConditions(child, actions));
                        } else if (child.getNodeName().equals("callback")) {
                            ((ChartView) view).setCallback(XmlParserUtil
                                    .readConditions(child, actions));
                        } else {
                            // Any other element is a leaf widget; its child elements are only
                            // scanned for listeners and are never built as views.
                            Class<?> clz = XmlParserUtil.loadClassByName("com.garrevan.view.widget", child.getNodeName(), "View");
                            if (clz != null)
                                try {
                                    baseView = (BaseView)clz.getConstructor(Context.class).newInstance(context);
                                } catch (Exception e) {
                                    Log.e(TAG, e.getMessage() + child.getNodeName());
                                }

                        }
                        if (baseView != null) {

                            baseView.setXmlContainer(this);
                            for (int a = 0; a < attributes.getLength(); a++) {
                                Node attr = attributes.item(a);
                                baseView.setAttribute(attr.getNodeName(),
                                        attr.getNodeValue());
                            }
                            // Leaf widgets are attached and then registered here, while containers
                            // register themselves inside the recursive call.
                            view.addChild(baseView);
                            registerView(baseView);
                            baseView.setListeners(XmlParserUtil.readListeners(child, actions));

                        }

                    }


                }
            }
            return view;
        } else {
            Log.e(TAG, "未能解析View.");
            return null;
        }

    }

    public void calcExpandScale(String key) {
        // Sums the heights of direct children whose class is exactly BlockView or ViewView,
        // skipping gone ones; subclasses and other widgets do not count.
        List<BaseView> children = views.get(key).getChildren();
        if (children == null) return;
        int childH = 0;
        for (BaseView v : children) {
            if (v.getClass() == BlockView.class || v.getClass() == ViewView.class) {
                if (v.getVisiable().equals("gone")) continue;
                childH += v.getH();
            }
        }
        float needExpend = (designHeight / designWidth) - (screenHeight / screenWidth);
        // Free viewport height as a fraction of the content height: a viewport of 1800 with
        // children totalling 1500 gives 0.2.
        float calcExpend = (viewportHeight - childH) / (float) childH;
        expandScale = needExpend > calcExpend ? calcExpend : needExpend;
        Log.i(TAG, "NeedExpend=" + needExpend + "  calcExpend=" + calcExpend + "  expendScacle=" + expandScale);
        // The smaller of the two expansions is halved, and the offset is half of the resulting
        // width growth. With needExpend 0.047 against 0.2, expandScale becomes about 0.0236 and
        // expandOffset 1080 × 0.0236 / 2 ≈ 12.7.
        expandScale = expandScale / 2;
        expandOffset = screenWidth * expandScale / 2;
    }

    public void triggerEvent(String event, String ref) {
        BaseView view = null;
        // A null or "root" ref targets the root view; an unknown name finds nothing and the event
        // is dropped.
        if (ref == null) {
            view = getRoot();
        } else if (!"root".equals(ref)) {
            view = findView(ref);
        } else {
            view = getRoot();
        }
        if (view != null) view.trigger(event);
    }


}
