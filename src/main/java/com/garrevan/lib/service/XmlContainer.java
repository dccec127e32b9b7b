/*
 * Builds and owns the widget tree for one device page described by an XML DOM node. The business
 * constructor records screen size minus the status bar, derives a scale factor from the root's
 * design size, then walks the nodes recursively, creating widgets by node name through reflection.
 * Along the way it registers named views, groups, dvids from a relation node, and actions read
 * from listener and condition nodes. Widgets get a back-reference through setXmlContainer and
 * later resolve views, actions and dvids by name here. For main containers reCalcView("root") then
 * derives a stretch factor and horizontal offset, and clear releases everything when the page is
 * discarded.
 */
package com.garrevan.lib.service;

import android.content.Context;
import android.webkit.WebView;

import com.garrevan.lib.action.BaseAction;
import com.garrevan.lib.action.DvidInfo;
import com.garrevan.lib.action.TimerAction;
import com.garrevan.lib.action.VarAction;
import com.garrevan.lib.core.DataSource;
import com.garrevan.lib.domain.Device;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.XmlParserUtil;
import com.garrevan.lib.widget.BaseView;
import com.garrevan.lib.widget.BlockView;
import com.garrevan.lib.widget.ChartView;
import com.garrevan.lib.widget.LinearView;
import com.garrevan.lib.widget.ListView;
import com.garrevan.lib.widget.ViewView;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XmlContainer是对xml文件的描述，持有xml解析后的view,action,dvid,group对应的容器。
 *
 */
public class XmlContainer {
	
	public final static String TAG = XmlContainer.class.getSimpleName();
	
	/**
	 * 存放持有的view
	 */
	private Map<String, BaseView> views = new HashMap<String, BaseView>();
	
	/**
	 * 存放持有的dvid
	 */
	private Map<String, DvidInfo> dvids = null;
	
	/**
	 * 存放持有的group
	 */
	private Map<String, List<BaseView>> groups = null;
	
	/**
	 * 存放持有的action
	 */
	private List<BaseAction> actions = null;
	
	/**
	 * Set only by the three-argument constructor, as are the screen sizes and the actions list.
	 */
	private Context context;
	
	/**
	 * Defaults used when the root element has no designWidth or designHeight attribute.
	 */
	private float designWidth = 720f;
	
	private float designHeight = 1234f;
	
	private float screenWidth = 0;
	
	private float screenHeight = 0;
	
	/**
	 * Height available for layout; equals screenHeight unless the scrolling mode enlarges it to
	 * the scaled design height.
	 */
	private float realHeight = 0;
	
	private boolean allowZoom = false;
	
	private boolean expendTooMuch = false;
	
	/**
	 * Design-to-screen factor used by getValue and getExtend.
	 */
	private float percent = 0;
	
	/**
	 * Set by reCalcView only, so it stays 0 for preview containers.
	 */
	private float expendScacle = 0;
	
	private float leftMove = 0;
	
	private String deviceId = null;
	
	private boolean isMain = false;
	
	/**
	 * Only non-null after setDeviceNameView; updateDeviceName does nothing until then.
	 */
	private BaseView deviceNameView = null;
	
	/**
	 * Builds an empty container: no parsing, no context, and actions, dvids and groups stay null.
	 */
	public XmlContainer(String deviceId){
		this.deviceId = deviceId;
	}
	
	/**
	 * xml容器业务构造方法
	 * @param deviceId  设备id
	 * @param root  xml存放的根节点对象
	 * @param isMainContainer  是否是main容器
	 */
	public XmlContainer(String deviceId,Node root,boolean isMainContainer){
		context = Global.instance().getContext();
		screenWidth = ViewManager.getScreenWidth();
		// Reading screen size through ViewManager may trigger its lazy init; the status bar is
		// excluded from the usable height.
		screenHeight = ViewManager.getScreenHeight()  - ViewManager.getStatusHeight();
		realHeight  = screenHeight;
		actions = new ArrayList<BaseAction>();
		Log.i(TAG, "ScreenWidth = " + screenWidth + "  ScreenHeight = " + screenHeight + "  Status height = " + ViewManager.getStatusHeight());
		this.deviceId = deviceId;
		isMain = isMainContainer;
		// Must run last, since parsing reads the screen sizes and adds to the actions list created
		// above.
		loadViewFromXml(root);
		
	}
	
	/**
	 * 添加view到xml容器中
	 * @param view
	 */
	private void addView(BaseView view){
		if(views == null)
			views = new HashMap<String, BaseView>();
		if(view == null){
			Log.e(TAG, "Add view is null");
		}else{
			String name = view.getName();
			// Nameless views are not registered, and for a duplicate name the first view added
			// keeps the slot.
			if(name != null && !views.containsKey(name))
				views.put(name, view);
		}
	}
	
	
	/**
	 * 清理所有持有的action
	 */
	public void clearAction(){
		if(actions != null){
			for(BaseAction action : actions){
				action.clear();
			}
		}
	}
	
	/**
	 * 清理所有持有的action,dvid,view
	 */
	public void clear(){
		if(actions != null){
			for(BaseAction action : actions){
				// A running timer in a preview is cleared here, so the device is flagged for
				// re-query before the timer stops.
				if(isPreview() && action instanceof TimerAction){
					if(((TimerAction) action).isRunning()){
						Device device = DeviceManager.instance().getDevice(deviceId);
						if(device != null){
							device.setNeedReQuery(true);
						}
					}
				}
				action.clear();
			}
			actions.clear();
		}
		if(groups != null)
			groups.clear();
		if(views != null){
			// The root is destroyed before the map is emptied so it can still be found by name.
			if(views.get("root") != null)
				views.get("root").destory();
			views.clear();
		}
		if(dvids != null)
			dvids.clear();
	}
	
	/**
	 * 获取根view对象
	 * @return root view
	 */
	public BaseView getRootView(){
		return views.get("root");
	}
	
	public BaseView getMsgCountView() {
		return views != null ? views.get("CW_MSG_COUNT") : null;
	}
	
	/**
	 * 判断是否需要重新查询
	 * @return True or False
	 */
	public boolean needReQuery(){
		// True as soon as any timer action is running, in list order.
		if(actions != null){
			for(BaseAction action : actions){
				if(action instanceof TimerAction){
					if(((TimerAction) action).isRunning()){
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 根据Action名称，获取到对应的action
	 * @param name action名称
	 * @return 成功获取到action，则返回BaseAction对象。反之，返回null
	 */
	public BaseAction getAction(String name){
		if(actions != null && name != null){
			for(BaseAction action : actions){
				// Variable actions are skipped; among the rest the first one with a matching name
				// wins.
				if(!(action instanceof VarAction)){
					if(name.equals(action.getName())){
						return action;
					}
				}
			}
		}
		return null;
	}
	
	public DataSource getDataSource(String name) {
		// A view name takes precedence over an action name; whichever is found must implement
		// DataSource or the cast throws.
		if(getView(name) != null) {
			return (DataSource) getView(name);
		} else if(getAction(name) != null) {
			return (DataSource) getAction(name);
		}
		return null;
	}
	
	/**
	 * 根据View名称，获取对应的view
	 * @param name view名称
	 * @return 成功获取到view，则返回BaseView子类对象。反之，返回null
	 */
	public BaseView getView(String name){
		return name == null ? null : views.get(name);
	}

	public WebView getWebView() {
		WebView webView = null;
		Set<String> sets = views.keySet();
		// Returns the first wrapper widget found in HashMap order, so with several web widgets the
		// choice is not fixed.
		for(String name : sets) {
			BaseView view = getView(name);
			if(view instanceof com.garrevan.lib.widget.WebView) {
				webView = (WebView) view.getView();
				break;
			}
		}
		return webView;
	}
	
	/**
	 * 根据id，获取dvid
	 * @param id
	 * @return 成功获取到DvidInfo对象，则返回。反之，返回null
	 */
	public DvidInfo getDvid(String id){
		// dvids stays null until a relation node is read, so lookups return null before then.
		return (id == null || dvids == null) ? null : dvids.get(id);
	}
	
	/**
	 * 添加dvid到容器中
	 * @param id
	 * @param dvidInfo
	 */
	public void addDvid(String id, DvidInfo dvidInfo){
		// Entries added before a relation node has been read are dropped.
		if(dvids != null)
			dvids.put(id, dvidInfo);
	}
	
	/**
	 * 添加group
	 * @param group
	 * @param view
	 */
	public void addGroup(String group, BaseView view){
		// Created on first use; later views with the same group name are appended in call order.
		if(groups == null)
			groups = new HashMap<String, List<BaseView>>();
		if(groups.containsKey(group)){
			groups.get(group).add(view);
		}else{
			List<BaseView> list = new ArrayList<BaseView>();
			list.add(view);
			groups.put(group, list);
		}
	}
	
	/**
	 * 更改device名称
	 * @param value 名称
	 */
	public void updateDeviceName(String value){
		if(deviceNameView != null){
			deviceNameView.setText(value,false);
		}
	}
	
	/**
	 * 设置device名称view
	 * @param deviceNameView 设备名称view
	 */
	public void setDeviceNameView(BaseView deviceNameView){
		this.deviceNameView = deviceNameView;
	}
	
	/**
	 * 获取指定group
	 * @param group
	 * @return
	 */
	public List<BaseView> getGroup(String group){
		// Needs at least one prior addGroup, since groups starts null; an unknown name returns
		// null.
		return groups.get(group);
	}
	
	/**
	 * Uses the uniform factor, e.g. "10" with percent 1.5 gives 15.
	 */
	public float getValue(String v){
		float f = Float.parseFloat(v);
		return f * percent;
	}
	
	/**
	 * Scales by width only, independent of percent: "100" with screen 1080 and design 720 gives
	 * 150.
	 */
	public float getWidth(String v){
		float f = Float.parseFloat(v);
		return f * screenWidth / designWidth;
	}

	public float getHeight(String v){
		float f = Float.parseFloat(v);
		return f * screenHeight / designHeight;
	}
	
	/**
	 * 获取画面回弹到中央的预留空间
	 * @return 画面回弹到中央的预留空间
	 */
	public float getLeftMove(){
		return leftMove;
	}
	
	public String getDeviceId(){
		return deviceId;
	}
	
	/**
	 * 获去真正设备id
	 * @return 设备id
	 */
	public String getRealDeviceId(){
		// Strips one known prefix: "_main_42" and "_virtual_42" both give "42".
		return deviceId.startsWith("_main_") ? deviceId.substring("_main_".length()) : (deviceId.startsWith("_virtual_") ? deviceId.substring("_virtual_".length()) : deviceId);
	}
	
	/**
	 * 获取扩展的宽度
	 * @return
	 */
	public int getExtend(){
		// Side margin when the page is scaled by height, e.g. screen 1080, design 720, percent 1.2
		// gives (1080 - 864) / 2 = 108.
		return (int) ((screenWidth - designWidth * percent)/2);
	}
	
	/**
	 * 获取扩展比例
	 * @return
	 */
	public float getExpendScacle(){
		return expendScacle;
	}
	
	/**
	 * 判断是否预览
	 */
	public boolean isPreview(){
		return !isMain;
	}
	
	/**
	 * 判断是否需要扩展
	 * @return True or False
	 */
	public boolean isExpendTooMuch(){
		return expendTooMuch;
	}
	
	public float getRealHeight(){
		return realHeight;
	}
	
	/**
	 * 加载view到容器中,并对view进行绘制
	 * @param root
	 */
	private void loadViewFromXml(Node root){
		//拿到这个节点的所有属性
		NamedNodeMap layMap = root.getAttributes();
		Node attNode;
		// Only these three root attributes are read here; all of them are also passed to the root
		// view in readNodes.
		for (int j = 0; j < layMap.getLength(); j++) {
			attNode = layMap.item(j);
			if(attNode.getNodeName().equals("designWidth")){
				designWidth = Float.parseFloat(attNode.getNodeValue());
			}else if(attNode.getNodeName().equals("designHeight")){
				designHeight = Float.parseFloat(attNode.getNodeValue());
			}else if(attNode.getNodeName().equals("allowZoom")){
				allowZoom = Boolean.parseBoolean(attNode.getNodeValue());
			}
		}
		
		// Design narrower than the screen: for 720x1234 on 1080x1800, 0.583 < 0.6, so main scales
		// by height (about 1.459) and preview by width (1.5).
		if(designWidth / designHeight < screenWidth / screenHeight){
			if(isMain){
	            Log.i(TAG, "按照高度来处理 , designWidth = " + designWidth + "   designHeight = " + designHeight);
	            percent = screenHeight / designHeight;
			}else{
				Log.i(TAG, "按照宽度来处理 , designWidth = " + designWidth + "   designHeight = " + designHeight);
				percent = screenWidth / designWidth;
			}
            //按照高度和宽度比例计算
            float desginSc = designHeight / designWidth;
            float screenSc = screenHeight / screenWidth;
            //如果比例失衡过于严重，采用滚动方式显示
            if((desginSc - screenSc) > 0.18f && !allowZoom){
                Log.i(TAG, "由于比例失衡过于严重采用滚动方式显示");
                expendTooMuch = true;
                realHeight = screenWidth / designWidth * designHeight;
                percent = screenWidth / designWidth;
            }
		}else{
			//按照宽度来处理
			Log.i(TAG, "按照宽度来处理 , designWidth = " + designWidth + "   designHeight = " + designHeight);
			percent = screenWidth / designWidth;
		}
		//加载子节点(也就是全部节点)
		readNodes(root);
		// Only main containers compute the stretch values; previews keep them at 0.
		if(isMain){
			reCalcView("root");
		}
	}
	
	/**
	 * 判断是否为组件节点
	 * @param name
	 * @return
	 */
	private boolean isLayoutNode(String name){
		return name.equals("linear") || name.equals("list") || name.equals("chart") || name.equals("frame") || name.equals("block") || name.equals("scroll") || name.equals("tabs") || name.equals("tab");
	}
	
	/**
	 * 读取所有节点
	 * @param root 根节点
	 * @return 根view
	 */
	private BaseView readNodes(Node root){
		BaseView view = null;
		// root, page and tab become linear views; other names are resolved to a widget class by
		// reflection and need a constructor taking a Context, otherwise the view stays null.
		if(root.getNodeName().equals("root")){
			view = new LinearView(context);
			view.setName("root");
		}else if(root.getNodeName().equals("page") || root.getNodeName().equals("tab")){
			view = new LinearView(context);
		}else{
			Class<?> tmpClazz = XmlParserUtil.loadClassByName("com.garrevan.lib.widget", root.getNodeName(), "View");
			if(tmpClazz != null){
				try{
					Constructor<?> cons = tmpClazz.getConstructor(new Class[]{Context.class});
					view = (BaseView) cons.newInstance(new Object[]{context});
				}catch(Exception e){
					Log.e(TAG, e.getMessage() + root.getNodeName());
				}
			}
		}
		NamedNodeMap layMap = root.getAttributes();
		if(view != null){
			view.setXmlContainer(this);
			Node attNode;
			for (int j = 0; j < layMap.getLength(); j++) {
				attNode = layMap.item(j);
				view.setAttribute(attNode.getNodeName(), attNode.getNodeValue());
			}
		}
		if(root.getNodeName().equals("page")){
			Log.e(TAG, "Current page is = " + view.getName());
		}
		//添加构造的view
		addView(view);
		//拿到它的节点列表
		NodeList nodes = root.getChildNodes();
		Node node;
		for (int i = 0; i < nodes.getLength(); i++) {
			node = nodes.item(i);
			// Skips text, comment and other non-element children.
			if (node.getNodeType() != 1) {//1:元素节点，2属性节点，3文本内容
				continue;
			}
			String nodeName = node.getNodeName();
			if(nodeName.equals("relation")){
				// The returned map replaces dvids, so a later relation node overrides an earlier
				// one; the shared actions list is filled by the parser.
				dvids = XmlParserUtil.readRelation(node, this, actions);
			}else if(nodeName.equals("dialog") 
					|| nodeName.equals("commonDialog") 
					|| nodeName.equals("drop") 
					|| nodeName.equals("spinner") 
					|| nodeName.equals("floatMenu") 
					|| nodeName.equals("page")){
				// These are recursed into and registered by name but not attached as children of
				// the current view.
				readNodes(node);
			}else if(isLayoutNode(nodeName)){
				// Layout nodes are built recursively and attached under the current view.
				BaseView tmpView = readNodes(node);
				if(tmpView != null)
					view.addChild(tmpView);
			}else{
				NamedNodeMap viewAttrs = node.getAttributes();
				BaseView tmpView = null;
				// listener, logic and callback configure the current view instead of creating a
				// widget; logic expects a ListView and callback a ChartView.
				if(node.getNodeName().equals("listener")){
					view.addListener(XmlParserUtil.readListener(node, actions));
					continue;
				}else if(node.getNodeName().equals("logic")){
					((ListView) view).setLogic(XmlParserUtil.readConditions(node, actions));
					continue;
				}else if(node.getNodeName().equals("callback")){
					((ChartView) view).setCallback(XmlParserUtil.readConditions(node, actions));
					continue;
				}
				// Leaf widgets use the same reflective creation, then get their attributes, are
				// attached and registered.
				Class<?> tmpClazz = XmlParserUtil.loadClassByName("com.garrevan.lib.widget", node.getNodeName(), "View");
				if(tmpClazz != null){
					try{
						Constructor<?> cons = tmpClazz.getConstructor(new Class[]{Context.class});
						tmpView = (BaseView) cons.newInstance(new Object[]{context});
					}catch(Exception e){
						Log.e(TAG, e.getMessage() + node.getNodeName());
					}
				}
				if(tmpView != null){
					tmpView.setXmlContainer(this);
					Node attNode;
					for (int j = 0; j < viewAttrs.getLength(); j++) {
						attNode = viewAttrs.item(j);
						tmpView.setAttribute(attNode.getNodeName(), attNode.getNodeValue());
					}
					view.addChild(tmpView);
					addView(tmpView);
				}
				// A leaf's own listener children are read only when the widget was created.
				if(tmpView != null)
					tmpView.setListeners(XmlParserUtil.readListeners(node, actions));
			}
		}
		return view;
	}
	
	public void reCalcView(String id){
		int blockAllHeight = 0;
		BaseView tmpView = views.get(id);
		List<BaseView> list = tmpView.getChildren();
		if(list == null){
			return;
		}
        for (BaseView v : list) {
            // Only direct children whose class is exactly BlockView or ViewView count; subclasses
            // and gone ones are ignored.
            if ( (v.getClass() == BlockView.class) || (v.getClass() == ViewView.class)) {
                if (v.getVisiable().equals("gone")) {
                   continue;
                }
                blockAllHeight += v.getH();
            }
        }
        float desginSc = designHeight / designWidth;
        float screenSc = screenHeight / screenWidth;
        float needExpend = desginSc - screenSc;
        // With no counted children the float division gives infinity, so needExpend is taken
        // below.
        float calcExpend = (realHeight - blockAllHeight) / blockAllHeight;
        // The smaller of the two is used, e.g. realHeight 1600 and blocks 1280 give 0.25; with
        // needExpend 0.3 that becomes 0.125 after halving, and leftMove 67.5 on a 1080 width.
        expendScacle = needExpend > calcExpend ? calcExpend : needExpend;
        Log.i(TAG, "NeedExpend="+ needExpend + "  calcExpend=" + calcExpend + "  expendScacle=" + expendScacle);
        expendScacle /= 2;
        leftMove = screenWidth * expendScacle / 2;
	}
	
	public List<BaseAction> getActions(){
		// Returns the live list that parsing filled, not a copy.
		return actions;
	}
	
	public boolean isAllowZoom(){
		return allowZoom;
	}
	
}
