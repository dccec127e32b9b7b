/*
 * Holds the attributes of one XML-described widget and applies them to an Android View. Attributes
 * arrive through setAttribute, which uses reflection to call a setter method or fill a String
 * field. Each setter depends on xmlContainer, so setXmlContainer must come first. show() runs
 * layout() once. layout() turns centre coordinates into corner coordinates, scales them by the
 * container's stretch factor and adds a back listener when flag asks for one. show() then sets
 * position, size, state, background and layout params, and binds the listeners. The static
 * idCounter is shared by all instances and is reset by destory. Group setters reach other views
 * through the groups registered in xmlContainer.
 */
package com.garrevan.lib.widget;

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

import com.garrevan.lib.action.BackAction;
import com.garrevan.lib.action.BaseAction;
import com.garrevan.lib.action.Condition;
import com.garrevan.lib.action.Listener;
import com.garrevan.lib.service.I18nManager;
import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.FileUtil;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.ParserUtil;
import com.garrevan.lib.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 基础视图类，所有widget对象在这里引用，以layout来组织container.
 */
public abstract class BaseView {
	private static final String TAG = BaseView.class.getSimpleName();

	/**
	 * 保存widget的状态.
	 */
	protected int status;

	/**
	 * 所有UI对象都会顺序拥有一个ID.
	 */
	protected static int idCounter = 0;

	protected Context context;
	protected String name = null;
	/**
	 * -100000 is the "unset" marker for each of these numbers. layout and show compare against it
	 * before they use or scale a value.
	 */
	protected float x = -100000, y = -100000, w = -100000, h = -100000, size = -100000, stroke = -100000;

	/**
	 * 有效状态：有效状态为true，无效状态为false
	 */
	protected String enable = "true";

	/**
	 * 可见状态：
	 * <li> 显示：状态为true
	 * <li> 隐藏：状态为false，隐藏时，该控件仍占有空间位置。
	 * <li> 消失：状态为gone，消失时，该控件占有的空间位置会移除。
	 */
	protected String visiable = "true",gravity = null,weight ="0";
	/**
	 * bkImg holds one colour or image, or a comma list. When isGradient is "true", the list is
	 * read as gradient colours whose direction comes from gOrientation; otherwise it is read as a
	 * normal/pressed pair.
	 */
	protected String bkImg = null, isGradient = "false", gOrientation = "up",text = null;
	/**
	 * value is the raw attribute and operaValue is its resolved form, which getValue returns. show
	 * recomputes operaValue from value each time.
	 */
	protected String min = null, max = null, step = "1", color = null, style = null, img = null, value = null, operaValue = null;
	/**
	 * hasLayout makes layout() run its scaling only once. destory clears it.
	 */
	protected boolean hasLayout = false,isShowing = false;
	/**
	 * flag "back" makes attachEvent add a back action on click. upImg and downImg are the normal
	 * and pressed backgrounds.
	 */
	protected String flag = null,group = null, groupBkImg = null,groupColor = null, downImg = null ,upImg = null ;

	protected View view = null;
	protected List<Listener> listeners = null;
	protected List<BaseView> children;
	protected XmlContainer xmlContainer = null;
	/**
	 * Set by the long-click handler so that the click Android delivers after a long press is
	 * swallowed.
	 */
	protected boolean longClick = false;
	/**
	 * hasFit records that the horizontal shift and scale were applied, so x is not fitted twice.
	 * BlockView passes its own value to its children.
	 */
	protected boolean hasFit = false;
	/**
	 * Cleared when x or w is given as an @-reference. This skips the horizontal fit of x and the
	 * scaling of w.
	 */
	protected boolean needFit = true;

	/**
	 * Each new instance increments the shared counter. Subclasses use the new value as the Android
	 * view id, so ids follow creation order.
	 */
	public BaseView(Context context) {
		this.context = context;
		idCounter++;
	}

	/**
	 * 处理绑定的事件.
	 */
	public void setEventListener() {
		// Needs view to be set. Because Android keeps one click handler per view, a later click
		// listener replaces an earlier one. Types other than click and longClick go to the
		// per-type hook.
		if(listeners!=null){
		for(final Listener listener:listeners){
			if (listener.getType().equals("click")) { 
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (longClick) {
							longClick = false;
							return;
						}
						
						ActionUtil.performAction(xmlContainer,listener.getCondition(),listener.getBind());
					}
			    });	
		    }
			else if(listener.getType().equals("longClick")){
				view.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						
							longClick = true;
							ActionUtil.performAction(xmlContainer,listener.getCondition(),listener.getBind());
							// Returning false lets Android also fire the click on release. The
							// longClick flag makes that click return early.
							return false;
						}
						 
					});	
			}
			else{this.setEventListener(listener);}
		}
		}
	}
	
	/**
	 * 进行特定一种事件的绑定，应由各子类实现。
	 * @param listener
	 */
	protected void setEventListener(Listener listener){
		
	}
	
	/**
	 * A no-op hook that containers override to release their children. clear() just forwards to
	 * it.
	 */
	public void close() {
	}

	public void clear() {
		close();
	}

	/**
	 * 更新视图view,如果view为空，自动实例化
	 * 
	 * @param viewUpdate
	 * @return view
	 */
	public View updateView(View viewUpdate) {
		// Replaces the view and calls show(). Scaling is skipped if layout already ran, but
		// position, state and listeners are reapplied to the new view.
		view = viewUpdate;
		show();
		return view;
	}

	/**
	 * Resets the id counter for all instances and clears hasLayout, so the next show() runs
	 * layout() again.
	 */
	public void destory() {
		idCounter = 0;
		hasLayout = false;
		close();
		if (children != null) {
			children.clear();
		}
	}

	public boolean hasLayout() {
		return hasLayout;
	}

	public void setHasFit(boolean hasFit) {
		this.hasFit = hasFit;
	}

	/**
	 * 屏幕适配，原则是显示设计时控制位置和屏幕较为匹配，缩放时刚好占满空间大小。
	 */
	public void layout() {
		if (!hasLayout) {
			hasLayout = true;
			// XML positions are centre points; they become top-left corners by subtracting half
			// the size. In preview or past the stretch limit only that shift happens, with no
			// scaling, on each axis whose position and size are set.
			if(xmlContainer.isPreview()||xmlContainer.isExpendTooMuch()){//保持预览效果或者拉伸超过阀值，均不进行拉伸算法
				if(x!=-100000&&w!=-100000)x-=w/2;
				if(y!=-100000&&h!=-100000)y-=h/2;
				
			}else {
				// Normal branch, example: x=100, w=40, extend=10, scale=0.5, leftMove=5 gives
				// 100-20=80, then 90, then 90*1.5=135, then 135-5=130. The y shift needs both x
				// and y to be set.
				if (x != -100000 && y != -100000) {
					if (w != -100000) {
						x -= w / 2;
						if (!hasFit && needFit) {
							x += xmlContainer.getExtend();
							x = x * (xmlContainer.getExpendScacle() + 1) - xmlContainer.getLeftMove();
							hasFit = true;
						}
					}
					if (h != -100000) {
						y -= h / 2;
					}
				}
				if (y != -100000) {
					// y and h are scaled whenever they are set, whatever needFit says. w is scaled
					// only when needFit is true. With y=170 and scale 0.5, y becomes 255.
					y *= (xmlContainer.getExpendScacle() + 1);
				}
				if (h != -100000) {
					h *= (xmlContainer.getExpendScacle() + 1);
				}
				if (w != -100000 && needFit) {
					w *= (xmlContainer.getExpendScacle() + 1);
				}
			}

			// Runs after scaling and before show's setEventListener, so the back listener it may
			// add is bound in the same pass.
			attachEvent();
		}
	}

	public void show() {
		layout();

		if (view == null) {
			view = new View(context);
		}
		// 设置位置及长宽
		if (x < 0 && x != -100000) {
			x = 0;
		}
		// Position is applied only when both coordinates are set.
		if (x != -100000 && y != -100000) {
			view.setX(x);
			view.setY(y);
		}

		// 当小于1时，长度
		if (w > 0 && w <= 1) {
			w = 2;
		}
		if (h > 0 && h <= 1) {
			h = 2;
		}

		// 设置有效状态
		if (enable != null) {
			// Any value other than "true" disables the view.
			if (enable.equals("true")) {
				view.setEnabled(true);
			} else {
				view.setEnabled(false);
			}
		}

		if (visiable != null) {
			String tmp = ParserUtil.explainVariable(xmlContainer,
					visiable);
			// The value is resolved through ParserUtil first. A result other than true, false or
			// gone leaves visibility unchanged.
			if (tmp.equals("true")) {
				view.setVisibility(View.VISIBLE);
			} else if (tmp.equals("false")) {
				view.setVisibility(View.INVISIBLE);
			} else if (tmp.equals("gone")) {
				view.setVisibility(View.GONE);
			}
		}

		// 优先初始化背景图片
		if (bkImg != null) {
			String tmp = ParserUtil.explainVariable(xmlContainer,
					bkImg);
			setBkImg(tmp, true);
		}
		// The up/down pair is built here only when there is no bkImg. setBkImg handles pairs given
		// inside bkImg.
		if(upImg!=null&&downImg!=null&&bkImg==null){
			Drawable d = buildDrawable(upImg, downImg);
			Util.setBackgroundCompatible(view, d);
		}

		ViewGroup.LayoutParams params = view.getLayoutParams();

		// Null when the view has no layout params yet. In that case width, height and weight are
		// not applied.
		if (params != null) {
			// 设置长宽
			if (w != -100000) {
				// An unset dimension becomes MATCH_PARENT.
				params.width = Util.getRound(w);
			}else {
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			if (h != -100000) {
				params.height = Util.getRound(h);
			}else {
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			}
			
			// Exact class match: a subclass of LinearLayout.LayoutParams gets no weight.
			if (params.getClass() == LinearLayout.LayoutParams.class) {
				LinearLayout.LayoutParams lParams = (LinearLayout.LayoutParams)params;
					// weight is parsed as a float, so a value like "0.5" is accepted.
					lParams.weight = Float.parseFloat(weight);
			} 
		}
		// Recomputed on every show, so an operaValue set by a dynamic setValue is replaced by the
		// stored value.
		if (value != null) {
			operaValue = ParserUtil.explainVariable(xmlContainer,	value);
		}
		setEventListener();
	}
	
	/**
	 * An entry starting with "#" is parsed as a colour. Any other entry is loaded from the device
	 * image cache, and an empty name gives null.
	 */
	protected Drawable buildDrawable(String upResId,String downResId){
		
		Drawable up,down,d;
		StateListDrawable stateListDrawable = new StateListDrawable();  
		 
		// Create color based StateListDrawable  
        if(upResId.startsWith("#")){up = new ColorDrawable(Color.parseColor(upResId));}
        else {
			up = loadImg(upResId);
		}
        if(downResId.startsWith("#")){down  = new ColorDrawable(Color.parseColor(downResId));}
        else {
			down = loadImg(downResId);
        	}
        // The pressed state must be added first. StateListDrawable uses the first matching entry,
        // and the empty state set that follows matches every state.
        stateListDrawable.addState(new int[] { android.R.attr.state_pressed }, down);  
        stateListDrawable.addState(new int[] {}, up);  
        
        d=stateListDrawable;
		return d;
	}
	
	/**
	 * 如果flag设置为返回，则自动绑定动作为back.
	 */
	private void attachEvent() {
		if (flag != null && flag.equals("back")) {
			// A condition holding only a BackAction. It is nested into the first click listener's
			// condition, or, when there is none, wrapped in a new click listener.
			Condition condition = new Condition();
			List<BaseAction> actions = new ArrayList<BaseAction>();
			actions.add(new BackAction());
			condition.setActions(actions);
           if(listeners!=null){
        	   boolean bindClick = false;
        	   for(Listener listener:listeners){
        		   if(listener.getType().equals("click")){
        			   bindClick = true;
        			   if(listener.getCondition().getConditions()!=null){
        				   listener.getCondition().getConditions().add(condition);
        			   }else{
        				   ArrayList<Condition> conditions = new ArrayList<Condition>();
        				   conditions.add(condition);
        				   listener.getCondition().setConditions(conditions);
        			   }
        			   // Only the first click listener receives the back condition.
        			   break;
        		   }
        	   }
        	   if(!bindClick){
        		   Listener listener = new Listener();
        		   listener.setType("click");
        		   listener.setCondition(condition);
        		   listeners.add(listener);
        	   }
           }
           else{
        	    listeners = new ArrayList<Listener>();
      		  Listener listener = new Listener();
      		  listener.setType("click");
      		  listener.setCondition(condition);
      		  listeners.add(listener);
           }
		}
	}

	
	public List<BaseView>  getChildren() {
		return children;
	}

	
	/**
	 * The child list is created on the first add.
	 */
	public void addChild(BaseView view) {
		if (children == null) {
			children = new ArrayList<BaseView>();
		}
		children.add(view);
	}

	public void setListeners(List<Listener> listeners) {
		this.listeners = listeners;
	}
	
	
	public void addListener(Listener listener) {
		// Null listeners are ignored.
		if (listener != null) {
			if (listeners == null) {
				listeners = new ArrayList<Listener>();
			}
			listeners.add(listener);
		}
	}
	
	
	public List<Listener> getListeners() {
		return listeners;
	}

	/**
	 * 反射机制，配置对象属性.<br>
	 * 
	 * @param name
	 *            属性名称
	 * @param value
	 *            属性值
	 */
	public void setAttribute(String name, String value) {
		// Design size attributes are ignored.
		if("designWidth".equals(name)||"designHeight".equals(name))return;
		try {
			// x, y, w, h, size, stroke, group and text are set through String methods declared on
			// the superclass of the runtime class, which is BaseView for a direct subclass. Other
			// names are written as fields. If the superclass lacks the member, the runtime class's
			// own declared field or method is tried. A field of a non-String type fails and ends
			// in the last, logged catch.
			if (name.length()==1||name.equals("size")||name.equals("stroke")||name.equals("group")) {
					Method method = this.getClass().getSuperclass()	.getDeclaredMethod(name, String.class);
				method.invoke(this, value);
			} else if(name.equals("text")){
				Method method = this.getClass().getSuperclass()	.getDeclaredMethod(name, String.class);
			    method.invoke(this, value);
			} else {
				Field filed = this.getClass().getSuperclass().getDeclaredField(name);
				filed.setAccessible(true);
				filed.set(this, value);
			}
		} catch (NoSuchFieldException e) {
			try {
				Field filed = this.getClass().getDeclaredField(name);
				filed.setAccessible(true);
				filed.set(this, value);
			} catch (Exception e1) {
				Log.e(TAG, this.name + "   " + name + "没有找到对应的字段信息。");
			}
		} catch (NoSuchMethodException e) {
			try {
				Method method = this.getClass().getDeclaredMethod(name,String.class);
				method.invoke(this, value);
			} catch (Exception e1) {
				Log.e(TAG, this.name + "   " + name + "没有找到对应的方法。");
			}
		} catch (Exception e) {
			Log.e(TAG, this.name + "   " + name
					+ "反射的字段无法访问。" + e.getMessage());
		}
	}

	/**
	 * An "@" prefix resolves the rest through xmlContainer.getWidth and turns off horizontal
	 * fitting. Any other value goes through getValue.
	 */
	public void x(String x) {
		if(x.startsWith("@")){
			needFit = false;
			this.x = xmlContainer.getWidth(x.substring(1));
		}
		else{
			this.x = xmlContainer.getValue(x);}
	}
	/**
	 * Moves the view at once, bypassing layout scaling. Needs view to be set.
	 */
	public void setX(String x){
		this.x = xmlContainer.getValue(x);
		view.setX(this.x);
	}
	public void setY(String y){
		this.y = xmlContainer.getValue(y);
		view.setY(this.y);
	}
	/**
	 * The "@" form also uses getWidth here. Unlike x, it leaves needFit unchanged.
	 */
	public void y(String y) {
		if(y.startsWith("@")){this.y = xmlContainer.getWidth(y.substring(1));}
		else{ this.y = xmlContainer.getValue(y);}
	}

	public void w(String w) {
		if(w.startsWith("@")){
			needFit =false;
			this.w = xmlContainer.getWidth(w.substring(1));
		}
		else{
			this.w = xmlContainer.getValue(w);
			}
	}

	/**
	 * The "@" form resolves through getHeight. needFit is unchanged, so h is still scaled.
	 */
	public void h(String h) {
		if(h.startsWith("@")){
			this.h = xmlContainer.getHeight(h.substring(1));
		}else{
			this.h = xmlContainer.getValue(h);
		}
	}

	public int getY(){
		return Util.getRound(y);
	}
	public int getW(){
		return Util.getRound(w);
	}
	public int getH(){
		return Util.getRound(h);
	}
	
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * In this setter pattern, dynamic=true leaves the stored attribute as it is, so a later show
	 * uses the original value.
	 */
	public void setMin(String min,boolean dynamic) {
		if(!dynamic){this.min = min;}
	}

	public void setMax(String max,boolean dynamic) {
		if(!dynamic){this.max = max;}
	}

	public void setStep(String step,boolean dynamic) {
		if(!dynamic){this.step = step;}
	}

	public void size(String size) {
		this.size = xmlContainer.getValue(size);
	}

	public int getSize() {
		return Util.getRound(size);
	}

	/**
	 * Registers this view in the container's group list. The group colour and background setters
	 * read that list.
	 */
	public void group(String group) {
		this.group = group;
		xmlContainer.addGroup(group, this);
	}

	public String getColor() {
		return color;
	}

	public String getStyle() {
		return style;
	}

	public void stroke(String stroke) {
		this.stroke = xmlContainer.getValue(stroke);
	}

	public void setSize(String size,boolean dynamic){
		if(!dynamic){
		this.size = xmlContainer.getValue(size);}
	}
	
	public void setColor(String color,boolean dynamic){
		if(!dynamic){
			this.color = color;
		}
	}
	
	public void setStyle(String style,boolean dynamic){
		if(!dynamic){
			this.style = style;
		}
	}
	
	public void text(String text) {
		// A result starting with "@" is an i18n key for this device. If the lookup finds nothing,
		// the key itself is shown. The literal "{_DNAME_}" registers this view as the device name
		// view.
		String parserString = Util.getParserString(text);
		if (parserString.startsWith("@")) {
			String tmp = I18nManager.getString(xmlContainer.getDeviceId(),parserString);
			if (tmp == null) {
				this.text = parserString;
			} else {
				this.text = tmp;
			}
		} else {
			this.text = parserString;
			if ("{_DNAME_}".equals(parserString)) {
				xmlContainer.setDeviceNameView(this);
			}
		}
	}
	public String getName(){
		return this.name;
	}
	public String getText(){
		return this.text;
	}
	
	public String getFlag(){
		return this.flag;
	}
	public boolean isShowing(){
		return isShowing;
	}
	public String getVisiable() {
		return visiable;
	}
	
	/**
	 * Applied to the view even when dynamic. In that case the stored attribute is kept, so the
	 * next show restores it.
	 */
	public void setVisiable(String visiable,boolean dynamic){
			if(!dynamic){this.visiable = visiable;}
			if (visiable.equals("true")) {
				view.setVisibility(View.VISIBLE);
			} else if (visiable.equals("false")) {
				view.setVisibility(View.INVISIBLE);
			}else if(visiable.equals("gone")){
				view.setVisibility(View.GONE);
			}
	}
	
	/**
	 * Needs view to be set. Any value other than "true" disables the view.
	 */
	public void setEnable(String enable,boolean dynamic){
		if(!dynamic){this.enable = enable;}
		if (enable.equals("true")) {
			view.setEnabled(true);
		} else {
			view.setEnabled(false);
		}
	}
	public boolean getEnable() {
		return enable.equals("true");
	}

	public void img(String img) {
		this.img = img;
	}
	
	public void setImg(String img,boolean dynamic ) {
		if(!dynamic){this.img = img;}
	}
	
	public boolean inGroup(){
		return group!=null;
	}
	public  String  getGroupColor(){
		return groupColor;
	}
	public  String  getGroupBkImg(){
		return groupBkImg;
	}
	/**
	 * A null colour does nothing. Otherwise this view gets the colour, and every other member of
	 * the group re-applies its own groupColor.
	 */
	public void setGroupColor(String color,boolean dynamic){
		if(color!=null){
			this.setColor(color, dynamic);

			if(group==null) return;
			List<BaseView> lists =xmlContainer.getGroup(group);

			if(lists==null||lists.size()==0) return;

			for(BaseView view:lists){
				if(view!=this)
					view.setColor(view.getGroupColor(),dynamic);}
		}
	}
	/**
	 * Restores this view's own group background, if it has one.
	 */
	public void setGroupBkImg( boolean dynamic){
		if(groupBkImg!=null) this.setBkImg(groupBkImg, dynamic);
	}
	/**
	 * Gives this view the path, then lets every other group member fall back to its own
	 * groupBkImg.
	 */
	public void setGroupBkImg(String path, boolean dynamic){
		if(path!=null){
			this.setBkImg(path,dynamic);
			if(group==null) return;
			List<BaseView> lists =xmlContainer.getGroup(group);
			if(lists==null||lists.size()==0) return;

			for(BaseView view:lists){
				if(view!=this)
					view.setGroupBkImg(dynamic);}
		}
		
	}

	protected Drawable loadImg(String imgName){
		Drawable d = null;
		// A null or empty name gives null. Otherwise the image is read from the cache for the
		// container's device id.
		if (TextUtils.isEmpty(imgName) == false) {
				d = FileUtil.loadImgFromCache(xmlContainer.getDeviceId(),imgName);
		}
		return d;
	}

	public void setBkImg(String bkImg,boolean dynamic) {
		if(!dynamic){this.bkImg = bkImg;}
		// Split only when a comma appears after position 0. A leading comma falls through to the
		// single-value branch.
		if (bkImg.indexOf(",") > 0) {
			String[] imgs = bkImg.split(",");
			if(Boolean.parseBoolean(isGradient)){
				int[] colors = new int[imgs.length];
				for (int i = 0; i < imgs.length; i++) {
					// Entries start at 0, which is fully transparent. A non-colour entry stops
					// filling, so later entries stay transparent.
					if(imgs[i].startsWith("#"))colors[i] = Color.parseColor(imgs[i]);
					else{
						Log.e(TAG, imgs[i]+" can not parse, should set color string when isGradient is true for bkImg");
						break;
					}
				}
			GradientDrawable.Orientation ori ;
				
				// "down" gives top-to-bottom, "left" right-to-left and "right" left-to-right. "up"
				// and any other value give bottom-to-top. For example, "#FF0000,#0000FF" with
				// "down" gives red at the top and blue at the bottom.
				if("down".equals(gOrientation)){
					ori = GradientDrawable.Orientation.TOP_BOTTOM;
				}else if("left".equals(gOrientation)){
					ori = GradientDrawable.Orientation.RIGHT_LEFT;
				}else if("right".equals(gOrientation)){
					ori = GradientDrawable.Orientation.LEFT_RIGHT;
				}else{
					ori = GradientDrawable.Orientation.BOTTOM_TOP;
				}	
				GradientDrawable gd = new GradientDrawable(ori, colors);
				Util.setBackgroundCompatible(view, gd);
				return;
			} else {
				// The first two entries become the normal and pressed images, and any further
				// entries are ignored. They are stored in upImg and downImg.
				upImg = imgs[0];
				downImg = imgs[1];
			}
			
			Drawable d = buildDrawable(upImg,downImg);
			Util.setBackgroundCompatible(view, d);
		} else {
			// A single value can be a "#" colour (an invalid colour is only logged), the word
			// "null" to clear the background, or an image name.
			if(bkImg.startsWith("#")){
				try{
					view.setBackgroundColor(Color.parseColor(bkImg));
				}catch(IllegalArgumentException e){
					Log.e(TAG, "无效的颜色值"+bkImg);
				}	
			}
			else if(bkImg.equals("null"))Util.setBackgroundCompatible(view, null);
			else Util.setBackgroundCompatible(view, loadImg(bkImg));
		}
	}
	
	
	/**
	 * 动态设置背景色
	 * @param r
	 * @param g
	 * @param b
	 */
	public void setBkRGBColor(int r, int g, int b) {
		// Components go to Color.rgb, which gives a fully opaque colour.
		view.setBackgroundColor(Color.rgb(r, g, b));
	}

	public String getImg() {
		return img;
	}

	public String getBkImg() {
		return bkImg;
	}

	public View getView() {
		return view;
	}

	public String getValue() {
		return operaValue;
	}

	public void setValue(String value,boolean dynamic) {
		// operaValue is set in both modes. The stored value changes only when not dynamic.
		if(!dynamic){this.value = value;}
		operaValue = value;
	}

	public void setText(String text,boolean dynamic) {
		// Only stores the text. Subclasses push it to their widget.
		if(!dynamic){this.text = text;}

	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	/**
	 * Must be set before setAttribute, the setters and show, since they all read the container.
	 */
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
