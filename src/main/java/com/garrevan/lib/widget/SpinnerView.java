/*
 * Builds a drop-down list shown in a PopupWindow. A ScrollView wraps a vertical LinearLayout, and
 * initDrop rebuilds into it one TextView per child ItemView whose visiable is "true", with
 * optional dividers between rows. showDrop lays out, rebuilds the rows, registers listeners and
 * shows the popup under the view that the given XmlContainer finds by name. Clicking a row runs
 * all of that item's listener actions and dismisses the popup. The popup itself is created on the
 * first build and reused afterwards.
 */
package com.garrevan.lib.widget;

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

import com.garrevan.lib.R;
import com.garrevan.lib.action.Listener;
import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Util;

/**
 * @see 下拉框
 */
public class SpinnerView extends BaseView {

	private PopupWindow popupWindow = null;
	/**
	 * offX and offY are pixel offsets for showAsDropDown and must be integer strings.
	 */
	private String offX = "0";
	private String offY = "0";
	private android.widget.ScrollView layout = null;
	private String itemBkImg = null;
	/**
	 * dividerHeight is parsed as an int pixel height. divider is a color when it starts with "#"
	 * and an image name otherwise.
	 */
	private String dividerHeight = "1";
	private String divider;

	public SpinnerView(Context context) {
		super(context);
		// The ScrollView becomes the popup content; view is the inner LinearLayout that receives
		// the rows.
		layout = new android.widget.ScrollView(context);
		view = new LinearLayout(context);
		layout.addView(view);
		view.setId(id_2);
	}

	// 初始化下拉框
	private void initDrop() {
		LinearLayout layout = (LinearLayout) view;
		layout.setOrientation(LinearLayout.VERTICAL);
		// getLayoutParams() must be non-null here; showDrop calls layout() before this method.
		ViewGroup.LayoutParams params = view.getLayoutParams();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		if (children != null) {
			layout.removeAllViews();
			// visiableSize counts children whose visiable is not "gone" and is used to omit the
			// divider after the last row. Example: with 4 children and one "gone" it is 3, so
			// dividers follow rows 1 and 2 only.
			int visiableSize = children.size();
			for (BaseView view : children) {
				if ("gone".equals(view.getVisiable()))
					visiableSize--;
			}
			int i = 0;
			for (final BaseView item : children) {
				if ("true".equals(((ItemView) item).getVisiable())) {

					final android.widget.TextView text = new android.widget.TextView(context);
					Drawable itemBg = getItemBkImg();
					if (itemBg != null) {
						Util.setBackgroundCompatible(text, itemBg);
					}
					// The row is added before its params are read further down, because addView
					// supplies the default LinearLayout.LayoutParams that the later cast relies
					// on; the divider follows the same order.
					layout.addView(text);
					i++;
				
					if (i != visiableSize && divider != null) {
						View d = new View(context);
						layout.addView(d);

						ViewGroup.LayoutParams dP = d.getLayoutParams();
						dP.width = ViewGroup.LayoutParams.MATCH_PARENT;
						dP.height = Integer.parseInt(dividerHeight);
						if(divider.startsWith("#")){
							d.setBackgroundColor(Color.parseColor(divider));
						}else{
							Util.setBackgroundCompatible(d, loadImg(divider));
						}
					}

					String name = item.getText();
					int size = item.getSize();
					String color = item.getColor();
					if (name != null) {
						text.setText(name);
					}
					if (color != null) {
						text.setTextColor(Color.parseColor(color));
					}
					// The item size is applied in raw pixels.
					if (size != -100000) {
						text.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
					}

					text.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (item.listeners != null) {
								for (Listener listener : item.listeners) {
									ActionUtil.performAction(xmlContainer,
											listener.getCondition());
								}
							}
							// popupWindow is non-null at click time, because initDrop creates it
							// at the end of the same pass that adds the row.
							popupWindow.dismiss();
						}
					});
					LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) text.getLayoutParams();
					// Width and height override the default params only when they differ from
					// -100000.
					if (item.getW() != -100000) {
						p.width = item.getW();
					}
					if (item.getH() != -100000) {
						p.height = item.getH();
					}
					String gravity = item.getGravity();
					if (gravity != null) {
						// Example: "hcenter|top" gives CENTER_HORIZONTAL|TOP with no full CENTER,
						// while plain "center" gives Gravity.CENTER; every keyword is a substring
						// test.
						int flag = 0;
						// "hcenter" and "vcenter" are removed before testing for full "center".
						if (gravity.replace("hcenter", "").replace("vcenter", "").contains("center")) {
							flag |= Gravity.CENTER;
						}
						if (gravity.contains("hcenter")) {
							flag |= Gravity.CENTER_HORIZONTAL;
						}
						if (gravity.contains("vcenter")) {
							flag |= Gravity.CENTER_VERTICAL;
						}
						if (gravity.contains("bottom")) {
							flag |= Gravity.BOTTOM;
						}
						if (gravity.contains("top")) {
							flag |= Gravity.TOP;
						}
						if (gravity.contains("left")) {
							flag |= Gravity.LEFT;
						}
						if (gravity.contains("right")) {
							flag |= Gravity.RIGHT;
						}
						text.setGravity(flag);
					}
				}
			}

		}

		// The popup is built once, so changes to w or bkImg after the first drop never reach it.
		if (popupWindow == null) {
			popupWindow = new PopupWindow(this.layout, Util.getRound(w),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			popupWindow.update();
			if (bkImg != null) {
				if (bkImg.startsWith("#")) {
					popupWindow.setBackgroundDrawable(new ColorDrawable(Color
							.parseColor(bkImg)));
				} else {
					popupWindow.setBackgroundDrawable(loadImg(bkImg));
				}
			} else {
				// Without bkImg the popup uses the library's dialog_drawable resource.
				popupWindow.setBackgroundDrawable(context.getResources()
						.getDrawable(R.drawable.dialog_drawable));
			}
		}
	}

	public void showDrop(XmlContainer xml, String from) {
		// Order matters: layout() gives view its params for initDrop, and initDrop creates
		// popupWindow, which the dismiss override below needs. The anchor comes from
		// xml.getView(from).
		layout();
		initDrop();
		setEventListener();
		int off_x = Integer.parseInt(offX);
		int off_y = Integer.parseInt(offY);
		popupWindow.showAsDropDown(xml.getView(from).getView(), off_x, off_y);
	}

	@Override
	protected void setEventListener(final Listener listener) {
		// Only the "dismiss" type is handled. PopupWindow holds one dismiss listener, so the last
		// "dismiss" listener registered replaces earlier ones.
		if (popupWindow != null && "dismiss".equals(listener.getType())) {
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					ActionUtil.performAction(xmlContainer,listener.getCondition());
				}
			});
		}
	}

	@Override
	public void close() {
		// Each child ItemView is closed before the base close.
		if (children != null) {
			for (BaseView baseView : children) {
				baseView.close();
			}
			super.close();
		}
	}

	private Drawable getItemBkImg() {
		Drawable itemBg = null;
		if (itemBkImg != null) {
			// A comma after the first character marks a pair: "a,b" gives buildDrawable("a", "b")
			// as up and down states. Otherwise a "#" prefix gives a ColorDrawable and any other
			// value is loaded as an image.
			if(itemBkImg.indexOf(",")>0){
				String[] imgs = itemBkImg.split(",");
				String up = imgs[0];
				String down=imgs[1];
				itemBg=buildDrawable(up, down);
			}else{
				if (itemBkImg.startsWith("#")) {
					itemBg = new ColorDrawable(Color.parseColor(itemBkImg));
				} else {
					itemBg = loadImg(itemBkImg);
				}
			}
			
		}
		return itemBg;
	}
}
