/*
 * Builds a floating menu on the current page from this view's children and places it at an
 * optional start position and orientation. show() creates the menu view on first use, adds each
 * child's view as a menu item and shows the menu. close() closes the children and removes the
 * menu.
 */
package com.garrevan.view.widget;

import android.content.Context;

import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.custom.FloatingMenuView;

public class FloatMenuView extends BaseView {
	private String initX;
	private String initY;
	private String orientation;

	public FloatMenuView(Context context) {
		super(context);
	}
	
	public void show() {
		if (view == null) {
			// Created with ViewGlobal.currentPage rather than the constructor's context.
			view = new FloatingMenuView(ViewGlobal.currentPage);
		}
		FloatingMenuView menuView = (FloatingMenuView) view;
		// The start position is applied only when both coordinates are set; each is parsed as an
		// integer.
		if ((initX != null) && (initY != null)) {
			int xx = Integer.parseInt(initX);
			int yy = Integer.parseInt(initY);
			menuView.setInitPos(xx, yy);
		}
		if(orientation!=null){
			menuView.setOrientation(Integer.parseInt(orientation));
		}
		if (children != null) {
			for (BaseView baseView : children) {
				menuView.addMenuItem(baseView.view);
				baseView.show();
			}
			// The menu is shown only when there are children.
			menuView.showMenu();
		}
	}

	public String getInitX() {
		return initX;
	}

	public void setInitX(String initX) {
		this.initX = initX;
	}

	public String getInitY() {
		return initY;
	}

	public void setInitY(String initY) {
		this.initY = initY;
	}

	@Override
	public void close() {
		// Unlike show(), this loop does not check children for null, and super.close() is not
		// called.
		for(BaseView baseView:children){
			baseView.close();
		}
		FloatingMenuView menuView = (FloatingMenuView) view;
		menuView.removeMenu();
	}
}
