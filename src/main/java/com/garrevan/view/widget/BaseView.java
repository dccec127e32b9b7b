/*
 * Base for widgets built from XML attributes: each attribute arrives as a string through
 * setAttribute, which either calls a same-named setter such as x, w, size or group, or writes a
 * same-named field. show() calls layout() once to turn centre coordinates into top-left ones and
 * apply the container's scaling, then pushes position, enabled state, visibility, background,
 * size, weight and the evaluated value onto the Android View, and finally binds listeners. The
 * xmlContainer must be set before attributes are applied or show runs, because the coordinate
 * setters and layout call it. Subclasses create the concrete View in their constructors and extend
 * show and close.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.action.BackAction;
import com.garrevan.view.action.BaseAction;
import com.garrevan.view.core.ResourceResolver;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseView {
	
	private static final String TAG = "BaseView";

	/**
	 * Shared by all instances: each constructor increments it and subclasses use the new value as
	 * the view id, while destory resets it to 0 for every view.
	 */
	protected static int viewIdCounter = 0; //用于自动生成id
	
	protected int status;
	
	protected String name = null;
	/**
	 * -100000.0F marks an unset value; layout, show and the subclasses compare against it exactly.
	 */
	protected float x = -100000.0F;
	protected float y = -100000.0F;
	protected float w = -100000.0F;
	protected float h = -100000.0F;
	protected float size = -100000.0F;
	protected float stroke = -100000.0F;
	/**
	 * Kept as strings because setAttribute copies raw attribute text into fields by reflection.
	 */
	protected String enable = "true";
	protected String visiable = "true";
	protected String gravity = null;
	protected String weight = "0";

	protected String bkImg = null;
	protected String isGradient = "false"; //是否渐进色
	protected String gOrientation = "bottom_top"; //颜色渐变方向，top_bottom,right_left,left_right,bottom_top,tr_bl,br_tl,bl_tr,tl_br
	protected String text = null;
	protected String min = null;
	protected String max = null;
	protected String step = "1";
	
	protected String color = null;
	protected String style = null;
	protected String img = null;
	protected String value = null;
	protected String operaValue = null;

	protected List<BaseView> children; //子组件
	protected boolean hasLayout= false; //是否已经进行位置适配
	protected boolean isShowing = false; //是否正在显示
	protected Context context; //上下文对象
	protected String flag = null;
	
	protected String group = null;
	protected String groupBkImg = null; //背景色
	protected String groupColor = null; //文字背景颜色
	
	protected String downImg = null; //按下图片
	protected String upImg = null; //抬起图片

	protected View view = null;

	protected List<Listener> listeners = null;
	
	protected XmlContainer xmlContainer = null;
	
	/**
	 * Set by the long-click handler and cleared by the next click, so the click that follows a
	 * long press runs no action.
	 */
	protected boolean longClick = false; //控件是否长点击状态，用于区分长点击与点击事件

	protected boolean hasFit = false; //是否已经适配
	/**
	 * Cleared when x or w is given with the "@" prefix, which turns off the horizontal offset and
	 * expand scaling in layout.
	 */
	protected boolean needFit = true; //是否需要适配
	
	/**
	 * The counter is incremented before the subclass constructor assigns the id, so the first view
	 * created gets id 1.
	 */
	public BaseView(Context context){
		this.context = context;
		viewIdCounter++;
	}
	
	/**
	 * Binds listeners by type. Because setOnClickListener and setOnLongClickListener replace any
	 * earlier handler, only the last click and the last long-click listener in the list stay
	 * bound. Other types go to the overridable hook below.
	 */
	public void setEventListener(){
		
		if(listeners != null){
			
			for(final Listener listener : listeners){
				
				if(listener.getType().equals("click")){
					
					view.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							
							// Returning false from onLongClick leaves the event unconsumed, so
							// Android also sends a click; this branch absorbs that click.
							if(longClick){
								longClick = false;
							}else{
								ActionUtil.performAction(xmlContainer, listener.getCondition(), listener.getBind());
							}
							
						}
					});

				}else if(listener.getType().equals("longClick")){
					
					view.setOnLongClickListener(new View.OnLongClickListener(){
						@Override
						public boolean onLongClick(View v) {
							longClick = true;
							ActionUtil.performAction(xmlContainer, listener.getCondition(), listener.getBind());
							return false;
						}
					});
					
				}else{
					setEventListener(listener);
				}
				
			}
		}		
	}

	/**
	 * Hook for listener types other than click and longClick; it does nothing here.
	 */
	protected void setEventListener(Listener listener) {
		
	}
	
	/**
	 * 清理并关闭
	 * 关闭操作的嵌套调用
	 */
	public void clear(){
		close();
	}

	/**
	 * 关闭该控件相关的内容
	 */
	public void close(){}
	
	/**
	 * 更新渲染的view
	 */
	public View updateView(View view){
		// Reruns show on the new view; hasLayout is already true, so the coordinates are not
		// converted a second time.
		this.view = view;
		show();
		return this.view;
	}
	
	/**
	 * 彻底清理相关信息
	 */
	public void destory(){
		// Clearing hasLayout lets the next show run layout and attachEvent again.
		viewIdCounter = 0;
		hasLayout = false;
		this.close();
		if(children != null)
			children.clear();
	}
	
	public boolean hasLayout(){
		return hasLayout;
	}
	
	public void setHasFit(boolean hasFit) {
		this.hasFit = hasFit;
	}

	/**
	 * Runs once per hasLayout cycle. In free mode x and y are centres. Example: x=200, w=100,
	 * offsetX=10, expandScale=0.5, expandOffset=20 gives 200-50=150, then 160, then 240, then 220.
	 * With y=100, h=40: y becomes 80 then 120, and h becomes 60. y is shifted only when x is also
	 * set, but it is scaled whenever y is set.
	 */
	public void layout(){
		if(!hasLayout){
			hasLayout = true;
			if(!xmlContainer.isPageMode() && !xmlContainer.isScrollMode()){
				if(x != -100000.0F && y != -100000.0F){
					if(w != -100000.0F){
						x = x - w / 2f;
						// hasFit stops the offset and scale from being applied twice, for example
						// to a child whose parent already passed its hasFit down.
						if(!hasFit && needFit){
							x = x + xmlContainer.getOffsetX();
							x = x * (1 + xmlContainer.getExpandScale()) - xmlContainer.getExpandOffset();
							hasFit = true;
						}
					}
					if(h != -100000.0F) y = y - h / 2f;
				}
				if(y != -100000.0F) y = y * (1 + xmlContainer.getExpandScale());
				if(h != -100000.0F) h = h * (1 + xmlContainer.getExpandScale());
				if(w != -100000.0F && needFit) w = w * (1 + xmlContainer.getExpandScale());
			} else {
				// Page and scroll modes only recentre the view, on each axis whose position and size are set.
				if(x != -100000.0F && w != -100000.0F) x = x - w / 2f;
				if(y != -100000.0F && h != -100000.0F) y = y - h / 2f;
			}
			// Inside the once-only block, so the back action is attached only once even if show
			// runs again.
			attachEvent();
		}
	}

	/**
	 * layout comes first so the coordinates are final before they are copied onto the view.
	 */
	public void show() {
		layout();
		
		if(view == null) view = new View(context);
		// Negative positions are clamped to 0, but the unset marker is left alone.
		if(x < 0 && x != -100000.0F) x = 0;
		
		if(x != -100000.0F && y != -100000.0F){
			view.setX(x);
			view.setY(y);
		}
		
		//大小
		if(w > 0 && w <= 1) w = 2;
		// Together with the line above, any size in (0, 1] becomes 2, for example 0.6 becomes 2;
		// zero and negative sizes are not changed.
		if(h > 0 && h <= 1) h = 2;
		
		//状态
		if(enable != null){
			// Any value other than "true" disables the view; a null value leaves its state
			// unchanged.
			if(enable.equals("true")){
				view.setEnabled(true);
			}else{
				view.setEnabled(false);
			}
		}
		
		//可见/不可见
		if(visiable != null){
			// Expanded again on each show, so a variable can change visibility between shows; a
			// result that is not true, false or gone leaves visibility as it was.
			String res = ParserUtil.explainVariable(xmlContainer, visiable);
			if(res.equals("true")){
				view.setVisibility(View.VISIBLE);
			}else if(res.equals("false")){
				view.setVisibility(View.INVISIBLE);
			}else if(res.equals("gone")){
				view.setVisibility(View.GONE);
			}
		}
		
		// Passing isTemp true keeps the unexpanded bkImg string stored, so its variables are
		// expanded again on the next show.
		if(bkImg != null) setBkImg(ParserUtil.explainVariable(xmlContainer, bkImg), true);
		
		// An up/down pair is used only when there is no bkImg, which would otherwise set the
		// background itself.
		if(upImg != null && downImg != null && bkImg == null){			
			Drawable drawable = buildDrawable(upImg, downImg);
			Util.setBackgroundCompatible(view, drawable);
		}
		
		//位置
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		// Layout params exist only after the view has been added to a parent; an unset width or
		// height becomes MATCH_PARENT.
		if(layoutParams != null){
			if(w != -100000.0F){
				layoutParams.width = Util.getRound(w);
			}else{
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			
			if(h != -100000.0F){
				layoutParams.height = Util.getRound(h);
			}else{
				layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			
			// This is an exact class match, so subclasses of LinearLayout.LayoutParams do not get
			// a weight. Weight is parsed as a float, so a value like "0.5" is accepted.
			if(layoutParams.getClass() == LinearLayout.LayoutParams.class){
				((LinearLayout.LayoutParams) layoutParams).weight = Float.parseFloat(weight);
			}
		}
		if(value != null){//变量计算
			// Recomputed from the stored expression on each show; getValue returns this result.
			operaValue = ParserUtil.explainVariable(xmlContainer, value);
		}
		// Bound last, so the click listener that attachEvent may have added during layout is
		// included.
		setEventListener();
	}
	
	/**
	 * A value starting with "#" is parsed as a colour, anything else is loaded as an image. The
	 * pressed state is added first because StateListDrawable uses the first matching entry, and
	 * the empty state set matches every state.
	 */
	protected Drawable buildDrawable(String upImgSource, String downImgSource) {
		StateListDrawable stateDrawable = new StateListDrawable();

		Drawable upDrawable = upImgSource.startsWith("#") ? 
				new ColorDrawable(Color.parseColor(upImgSource)) : loadImg(upImgSource);
		Drawable downDrawable = downImgSource.startsWith("#") ? 
				new ColorDrawable(Color.parseColor(downImgSource)) : loadImg(downImgSource);
		
		stateDrawable.addState(new int[] { android.R.attr.state_pressed }, downDrawable);
		stateDrawable.addState(new int[] {}, upDrawable);

		return stateDrawable;
	}

	/** 添加后退事件 */
	private void attachEvent() {
		// For flag "back", a Condition holding one BackAction is nested into the first click
		// listener's conditions, or a new click listener is created to carry it.
		if (flag != null) {
			if (flag.equals("back")) {
				Condition condition = new Condition();
				List<BaseAction> actions = new ArrayList<BaseAction>();
				BackAction backAction = new BackAction();
				actions.add(backAction);
				condition.setActions(actions);
				if (listeners != null) {
					boolean hasClickListener = false;
					for (Listener listener : listeners) {
						if (listener.getType().equals("click")) {
							hasClickListener = true;
							if (listener.getCondition().getConditions() != null){ // 添加已有后退点击事件
								listener.getCondition().getConditions().add(condition);
							}else{
								List<Condition> conditions = new ArrayList<Condition>();
								conditions.add(condition);
								listener.getCondition().setConditions(conditions);
							}
							// Only the first click listener receives the back condition.
							break;
						}
					}

					if (!hasClickListener) { // 新增点击事件
						Listener listener = new Listener();
						listener.setType("click");
						listener.setCondition(condition);
						listeners.add(listener);
					}

				} else { // 添加新listener.给当前添加后退事件
					listeners = new ArrayList<Listener>();
					Listener listener = new Listener();
					listener.setType("click");
					listener.setCondition(condition);
					listeners.add(listener);
				}
			}
		}
	}

	public List<BaseView> getChildren() {
		return children;
	}

	public void addChild(BaseView child){
		if(children == null) children = new ArrayList<BaseView>();
		children.add(child);
	}
	
	public void setListeners(List<Listener> listeners) {
		this.listeners = listeners;
	}
	
	public void addListener(Listener listener){
		if(listener == null) return;
		if(listeners == null) listeners = new ArrayList<Listener>();
		listeners.add(listener);
	}

	/**
	 * Runs only the first listener whose type matches. Unlike the click handlers, it calls
	 * performAction without the listener's bind.
	 */
	public void trigger(String triggerType){
		
		if(listeners == null) return;
		for(Listener listener:listeners){
			if(listener.getType().equals(triggerType)){
				ActionUtil.performAction(xmlContainer, listener.getCondition());
				break;
			}
		}
		
	}
	/**
	 * 设置参数
	 * @param key 键
	 * @param value 值
	 */
	public void setAttribute(String key, String value){
		// designWidth and designHeight are skipped here, so they never reach the view.
		if("designWidth".equals(key) || "designHeight".equals(key)){
			return;
		}
		try{
			//必须设置对应的字段
			if(key.length() == 1 || key.equals("size") || key.equals("stroke") || key.equals("group")){ //x,y,w,h
				Method method = getClass().getSuperclass().getDeclaredMethod(key, String.class);
				method.invoke(this, value);
			}else if(key.equals("text")){
				Method method = getClass().getSuperclass().getDeclaredMethod(key, String.class);
				method.invoke(this, value);
			}else{
				Field field = getClass().getSuperclass().getDeclaredField(key);
				field.setAccessible(true);
				field.set(this, value);
			}
		}catch(NoSuchFieldException e){
			try{
				Field field = getClass().getDeclaredField(key);
				field.setAccessible(true);
				field.set(this, value);
			}catch(Exception ne){
				Log.e(TAG, name + "   " + key + "没有找到对应的字段信息。" );
			}
		}catch(NoSuchMethodException e){
			try{
				Method method = getClass().getDeclaredMethod(key, String.class);
				method.invoke(this, value);
			}catch(Exception ne){
				Log.e(TAG, name + "   " + key + "没有找到对应的方法。" );
			}
		}catch(Exception e){
			Log.e(TAG, name + "   " + key + "反射的字段无法访问。" + e.getMessage());
		}
	}

	/** 设置x */
	public void x(String x) {
		// "@300" is scaled with scaleWidth on "300" and turns off fitting; a plain number goes
		// through scaleSize.
		if (x.startsWith("@")) {
			needFit = false;
			this.x = xmlContainer.scaleWidth(x.substring(1));
		} else {
			this.x = xmlContainer.scaleSize(x);
		}
	}

	/**
	 * Sets the live view at once and skips layout's centring; the view must already exist.
	 */
	public void setX(String x) {
		this.x = xmlContainer.scaleSize(x);
		view.setX(this.x);
	}
	
	public void setY(String y) {
		this.y = xmlContainer.scaleSize(y);
		view.setY(this.y);
	}
	
	/** 设置y */
	public void y(String y) {
		// Also uses scaleWidth for "@" values, and unlike x it leaves needFit unchanged.
		if (y.startsWith("@")) {
			this.y = xmlContainer.scaleWidth(y.substring(1));
		} else {
			this.y = xmlContainer.scaleSize(y);
		}
	}

	public void w(String w) {
		if (w.startsWith("@")) {
			needFit = false;
			this.w = xmlContainer.scaleWidth(w.substring(1));
		} else {
			this.w = xmlContainer.scaleSize(w);
		}
	}

	public void h(String h) {
		if (h.startsWith("@")) {
			// For "@" values, h uses scaleHeight where x, y and w use scaleWidth.
			this.h = xmlContainer.scaleHeight(h.substring(1));
		} else {
			this.h = xmlContainer.scaleSize(h);
		}
	}

	public int getY() {
		return Util.getRound(y);
	}

	public int getW() {
		return Util.getRound(w);
	}

	public int getH() {
		return Util.getRound(h);
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setMin(String minString, boolean isTemp) {
		// With isTemp true the stored value stays the same and nothing else happens here.
		if(!isTemp) this.min = minString;
	}

	public void setMax(String maxString, boolean isTemp) {
		if(!isTemp) this.max = maxString;
	}

	public void setStep(String step, boolean isTemp) {
		if(!isTemp) this.step = step;
	}

	public void size(String size) {
		this.size = xmlContainer.scaleSize(size);
	}
	
	public int getSize(){
		return Util.getRound(size);
	}

	public void group(String group) {
		// Registering with the container lets setGroupColor and setGroupBkImg find the other
		// members of the group.
		this.group = group;
		xmlContainer.addViewToGroup(group, this);
	}
	
	public String getColor() {
		return color;
	}
	
	public String getStyle(){
		return style;
	}

	public void stroke(String stroke) {
		this.stroke = xmlContainer.scaleSize(stroke);
	}

	public void setSize(String sizeString, boolean isTemp) {
		if(!isTemp) this.size = xmlContainer.scaleSize(sizeString);
	}

	public void setColor(String colorString, boolean isTemp) {
		if(!isTemp)
			this.color = colorString;
	}
	
	public void setStyle(String styleString, boolean isTemp){
		if(!isTemp)
			this.style = styleString;
	}

	/** 设置文字 */
	public void text(String text) {
		String realText = Util.getParserString(text);

		// An "@" reference is looked up for the container's device, and the raw text is kept if
		// the lookup returns null.
		if (realText.startsWith("@")) {
			String realValue = ResourceResolver.resolveString(xmlContainer.getDevice(), realText);
			if(realValue == null){
				this.text = realText;
			}else{
				this.text = realValue;
			}
		} else {
			this.text = realText;
			// The placeholder text also registers this view with the container.
			if("{_DNAME_}".equals(realText)){
				xmlContainer.addTextView(this);
			}
		}
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}

	public String getFlag() {
		return flag;
	}

	public boolean isShowing(){
		return isShowing;
	}

	public String getVisiable() {
		return visiable;
	}
	
	public void setVisiable(String value, boolean isTemp){
		// A temporary change affects only the live view, so the next show goes back to the stored
		// visiable. Unlike show, the value is used as given, without variable expansion.
		if(!isTemp){ //数据覆盖
			this.visiable = value;
		}
		
		if(value.equals("true")){
			view.setVisibility(View.VISIBLE);
		}else if(value.equals("false")){
			view.setVisibility(View.INVISIBLE);
		}else if(value.equals("gone")){
			view.setVisibility(View.GONE);
		}
		
	}
	
	public void setEnable(String value, boolean isTemp){
		if(!isTemp){
			this.enable = value;
		}
		// Like setVisiable: isTemp true changes only the view, and any value other than "true"
		// disables it.
		if(value.equals("true")){
			view.setEnabled(true);
		}else{
			view.setEnabled(false);
		}
		
	}
	
	public boolean getEnable(){
		return enable.equals("true");
	}

	/** 设置图片 */
	public void img(String img) {
		this.img = img;
	}
	
	public void setImg(String img, boolean isTemp){
		if(!isTemp){
			this.img = img;
		}
	}
	
	public boolean inGroup(){
		return group != null;
	}
	
	public String getGroupColor(){
		return groupColor;
	}

	public String getGroupBkImg() {
		return groupBkImg;
	}
	

	/** 设置文字颜色 */
	public void setGroupColor(String color, boolean isTemp) {
		// Applies the colour to this view, then sets every other member of the group back to its
		// own groupColor. Example: with p and q in one group, p.setGroupColor("#f00") gives p red
		// and gives q its groupColor.
		if(color != null){
			setColor(color, isTemp);
			if(group != null){
				List<BaseView> baseViews = xmlContainer.getViewGroup(group);
				if(baseViews != null && baseViews.size() != 0){
					for(BaseView baseView:baseViews){
						if(baseView == this){ //自己的环境不做改变
						}else{
							baseView.setColor(baseView.getGroupColor(), isTemp);
						}
					}
				}
			}
		}
	}
	
	public void setGroupBkImg(boolean isTemp) {
		if(groupBkImg != null) setBkImg(groupBkImg, isTemp);
	}

	public void setGroupBkImg(String bkImge, boolean isTemp){
		if(bkImge != null){
			setBkImg(bkImge, isTemp);
			if(group != null){
				List<BaseView> baseViews = xmlContainer.getViewGroup(group);//获取同组件下的其他组件
				if(baseViews != null && baseViews.size() != 0){
					for(BaseView baseView:baseViews){
						if(baseView == this){ //自己的环境不做改变
						}else{
							// Each other member reapplies its own groupBkImg, and only if it has
							// one.
							baseView.setGroupBkImg(isTemp);
						}
					}
				}
			}
		}
	}
	
	/** 加载图片 */
	protected Drawable loadImg(String path) {
		Drawable drawable = null;
		// A null or empty path gives a null drawable, which leaves the view with no background.
		if(!TextUtils.isEmpty(path)) 
			drawable = FileUtil.loadImgFromCache(xmlContainer.getDevice(), path);
		return drawable;
	}
	
	public void setBkImg(String bkImge, boolean isTemp) {
		if(!isTemp) this.bkImg = bkImge;
		// The index must be above 0, so a value starting with a comma is not treated as a list.
		if(bkImge.indexOf(",") > 0){ //多张图片混合：渐变色，或者抬起/按下两张图片
			String[] bkImges = bkImge.split(",");
			// parseBoolean is true only for "true", ignoring case.
			if(Boolean.parseBoolean(isGradient)){//是颜色渐变模式
				int[] colors = new int[bkImges.length];
				for(int i = 0; i < bkImges.length; i++){
					if(bkImges[i].startsWith("#")){
						colors[i] = Color.parseColor(bkImges[i]);
					}else{
						Log.e(TAG, bkImges[i] + " can not parse, should set color string when isGradient is true for bkImg");
						// The loop stops at the first entry that is not a colour, and the rest of
						// the array stays 0, which is a fully transparent colour.
						break;
					}
				}
				
				// An unknown gOrientation falls back to BOTTOM_TOP.
				GradientDrawable.Orientation tempOrientation = GradientDrawable.Orientation.BOTTOM_TOP;
				
				if("top_bottom".equals(gOrientation)){
					tempOrientation = GradientDrawable.Orientation.TOP_BOTTOM;
				}else if("right_left".equals(gOrientation)){
					tempOrientation = GradientDrawable.Orientation.RIGHT_LEFT;

				}else if("left_right".equals(gOrientation)){
					tempOrientation = GradientDrawable.Orientation.LEFT_RIGHT;
				}else if("bottom_top".equals(gOrientation)){
					tempOrientation = GradientDrawable.Orientation.BOTTOM_TOP;

				}else if("tr_bl".equals(gOrientation)){
					tempOrientation = GradientDrawable.Orientation.TR_BL;

				}else if("br_tl".equals(gOrientation)){
					tempOrientation = GradientDrawable.Orientation.BR_TL;

				}else if("bl_tr".equals(gOrientation)){
					tempOrientation = GradientDrawable.Orientation.BL_TR;

				}else if("tl_br".equals(gOrientation)){
					tempOrientation = GradientDrawable.Orientation.TL_BR;
				}
				GradientDrawable gradientDrawable = new GradientDrawable(tempOrientation, colors);
				Util.setBackgroundCompatible(view, gradientDrawable);
			}else{
				// "a.png,b.png" gives up a.png and down b.png, and entries after the second are
				// ignored. upImg and downImg are stored even when isTemp is true.
				this.upImg = bkImges[0];
				this.downImg = bkImges[1];
				
				Drawable drawable = buildDrawable(upImg, downImg);

				Util.setBackgroundCompatible(view, drawable);
			}

		}else if(bkImge.startsWith("#")){//背景颜色
			try{
				view.setBackgroundColor(Color.parseColor(bkImge));
			}catch(InvalidParameterException e){
				Log.e(TAG, "无效的颜色值" + bkImge);
			}
			
		}else if(bkImge.equals("null")){
			// The literal text "null" removes the background.
			Util.setBackgroundCompatible(view, null);
		}else{
			Drawable drawable = loadImg(bkImge);
			Util.setBackgroundCompatible(view, drawable);
		}
	}
	
	/**
	 * 设置背景颜色
	 * 
	 * @param r
	 *            红0-255
	 * @param g
	 *            绿0-255
	 * @param b
	 *            蓝0-255
	 */
	public void setBkRGBColor(int r, int g, int b) {
		view.setBackgroundColor(Color.rgb(r, g, b));
	}
	
	public String getImg(){
		return this.img;
	}
	public String getBkImg() {
		return bkImg;
	}
	
	public View getView(){
		return view;
	}
	
	public String getValue(){
		return operaValue;
	}
	
	public void setValue(String value, boolean isTemp){
		if(!isTemp) this.value = value;
		// operaValue is set without variable expansion; the next show recomputes it from the
		// stored value, so a temporary value lasts only until then.
		this.operaValue = value;
	}
	
	/**
	 * 设置文字
	 * @param text
	 * @param isTemp 是否临时覆盖，isTemp为true则被覆盖，否则会造成永久覆盖
	 */
	public void setText(String text, boolean isTemp){
		// Only stores the text and does not touch the view; ButtonView also updates its Button.
		if(!isTemp) this.text = text;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setXmlContainer(XmlContainer xmlContainer) {
		this.xmlContainer = xmlContainer;
	}

	public XmlContainer getXmlContainer() {
		return xmlContainer;
	}

	public String getGravity() {
		return gravity;
	}

	public void setGravity(String gravity) {
		this.gravity = gravity;
	}

}
