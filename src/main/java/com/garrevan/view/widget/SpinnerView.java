/*
 * Builds a dropdown list in a PopupWindow from child ItemViews. Each visible child becomes a
 * clickable TextView with its own text, color, size and gravity, and optional dividers go between
 * entries, all inside a vertical LinearLayout wrapped in a ScrollView. showDrop is the entry
 * point: it lays out, rebuilds the rows, creates the popup on first use, attaches the dismiss
 * listener and anchors the popup under the view found by id. Clicking a row runs that item's
 * actions and then closes the popup.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewUtil;

/***
 * SpinnerView 下拉组件布局
 * 
 */
public class SpinnerView extends BaseView {
	private PopupWindow popupWindow = null;
	private String offX = "0";
	private String offY = "0";
	/**
	 * The scrolling container that becomes the popup content. The LinearLayout in view sits inside
	 * it.
	 */
	private android.widget.ScrollView layout = null;
	private String divider;
	private String itemBkImg = null;
	/**
	 * Divider thickness in pixels, parsed with Integer.parseInt.
	 */
	private String dividerHeight = "1";

	public SpinnerView(Context context) {
		super(context);
		layout = new android.widget.ScrollView(context);
		view = new LinearLayout(context);
		layout.addView(view);
		view.setId(viewIdCounter);
	}

	private void initDrop(){
		LinearLayout linearLayout = (LinearLayout) view;
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.FILL_PARENT ;
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// The rows are rebuilt from scratch on every call, so changes to the children show up the
		// next time the dropdown opens.
		if (children != null) {
			linearLayout.removeAllViews();
			// count excludes "gone" children so that no divider follows the last row. For example,
			// with three visible items, dividers go after the first and second only.
			int count = children.size();
			for(BaseView temp : children){
				if("gone".equals(temp.getVisiable())){
					count --;
				}
			}
			
			int index = 0;
			for (final BaseView item : children) {
				// Each child is cast to ItemView, and only children whose visiable is exactly
				// "true" get a row.
				if(!"true".equals(((ItemView)item).getVisiable())){
					continue;
				}
				android.widget.TextView text = new android.widget.TextView(context);
				Drawable imgDrawable=getItemBkImg();
				if(imgDrawable!=null){
					ViewUtil.setBackgroundCompatible(text, imgDrawable);	
				}
				linearLayout.addView(text);
				index++;
				// Each divider is added right after its row, so the rows and dividers alternate
				// inside the LinearLayout.
				if(index != count && divider != null){
					View temp = new View(context);
					linearLayout.addView(temp);
					ViewGroup.LayoutParams params = temp.getLayoutParams();
					params.width = ViewGroup.LayoutParams.FILL_PARENT;
					params.height = Integer.parseInt(dividerHeight);
					// A value starting with "#" is a color. Anything else is loaded as an image.
					if(divider.startsWith("#")){
						temp.setBackgroundColor(Color.parseColor(divider));
					}else {
						Util.setBackgroundCompatible(temp, loadImg(divider));
					}
				}
				String viewText = item.getText();
				int size = item.getSize();
				String color = item.getColor();
				if (viewText != null) {
					text.setText(viewText);
				}
				if (color != null) {
					text.setTextColor(Color.parseColor(color));
				}
				if (size != -100000) {
					text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
				}
				text.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 添加点击之后的操作
						if (item.listeners != null) {
							for (Listener listener : item.listeners) {
								ActionUtil.performAction(xmlContainer, listener.getCondition());
							}
						}
						// Every listener on the item runs, whatever its type, before the popup
						// closes.
						popupWindow.dismiss();
					}
				});
				// addView has already given the text view LinearLayout.LayoutParams, which makes
				// this cast and the later width and height edits possible.
				LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) text.getLayoutParams();

				if (item.getW() != -100000) {
					layout.width = item.getW();
				}

				if (item.getH() != -100000) {
					layout.height = item.getH();
				}

				String gravity = item.getGravity();
				if (gravity != null) {
					int gravityValue = 0;
					// gravity 属性就是组件的位置
					if (gravity.replace("hcenter", "").replace("vcenter", "").contains("center")) {
						gravityValue |= Gravity.CENTER;
					}
					if (gravity.contains("hcenter")) {
						gravityValue |= Gravity.CENTER_HORIZONTAL;
					}
					if (gravity.contains("vcenter")) {
						gravityValue |= Gravity.CENTER_VERTICAL;
					}
					if (gravity.contains("bottom")) {
						gravityValue |= Gravity.BOTTOM;
					}
					if (gravity.contains("top")) {
						gravityValue |= Gravity.TOP;
					}
					if (gravity.contains("left")) {
						gravityValue |= Gravity.LEFT;
					}
					if (gravity.contains("right")) {
						gravityValue |= Gravity.RIGHT;
					}
					text.setGravity(gravityValue);
				}

			}
		}
		// The popup is created only once, with its width rounded from w. Focusable plus
		// outside-touchable lets a tap outside dismiss it. Without bkImg it falls back to the
		// bundled dialog drawable.
		if(popupWindow == null){
			// 实例化一个PopupWindow
			int width = Util.getRound(w);
			popupWindow = new PopupWindow(layout, width, ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
			if(bkImg != null){
				if(bkImg.startsWith("#")){
					popupWindow.setBackgroundDrawable(new ColorDrawable(Color.parseColor(bkImg)));
				}else {
					popupWindow.setBackgroundDrawable(loadImg(bkImg));
				}	
			}else{
				popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.dialog_drawable));				
			}
		}
	}
	
	public void showDrop(XmlContainer container,String id){
		// initDrop must run before setEventListener, because the dismiss listener is attached only
		// once popupWindow exists.
		layout();
		initDrop();
		setEventListener();
		// The offsets are integer pixel shifts from the anchor's bottom-left corner. A non-integer
		// string throws here.
		int x = Integer.parseInt(offX);
		int y = Integer.parseInt(offY);
		popupWindow.showAsDropDown(container.findView(id).getView(), x, y);
	}
	

	@Override
	protected void setEventListener(final Listener listener) {
		// Before the first initDrop there is no popup, so the listener is ignored. Only "dismiss"
		// listeners are wired.
		if(popupWindow == null){
			return;
		}
		if ("dismiss".equals(listener.getType())) {
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					ActionUtil.performAction(xmlContainer, listener.getCondition());
				}
			});
		} 
	}
	
	public void close() {
		// With no children this returns before super.close().
		if(children == null){
			return;
		}
		for(BaseView temp : children){
			temp.close();
		}
		super.close();
	}
	
	private Drawable getItemBkImg(){
		Drawable imgDrawable = null;
		if(itemBkImg !=null){
			// A comma after the first character splits the value, and its first two parts go to
			// buildDrawable. Otherwise the same "#" color-or-image rule as the divider applies.
			if(itemBkImg.indexOf(",") >0){
				String[] temp = itemBkImg.split(",");
				imgDrawable = buildDrawable(temp[0],temp[1]);
			}else{
				if(itemBkImg.startsWith("#")){
					imgDrawable = new ColorDrawable(Color.parseColor(itemBkImg));
				}else {
					imgDrawable = loadImg(itemBkImg);
				}
			}
		}
		return imgDrawable;
	}
}
