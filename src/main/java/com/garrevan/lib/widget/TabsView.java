/*
 * Shows child views as the pages of a ViewPager. show() feeds each child's view to a new
 * ViewPagerAdapter. changTab moves to a page by index. Page selection stores the index in
 * operaValue and runs "slide" listeners.
 */
package com.garrevan.lib.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garrevan.lib.action.Listener;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.ViewPagerAdapter;

import java.util.ArrayList;

/**
 * @see 选项卡
 */
public class TabsView extends BaseView {
	private ViewPager viewPager;
	private ArrayList<View> itemViews;

	public TabsView(Context context) {
		super(context);
		viewPager = new CustomViewPager(context);
		((CustomViewPager) viewPager).setScroll(true);
		view = viewPager;
		itemViews = new ArrayList<View>();
	}

	@Override
	public void show() {
		super.show();
		// itemViews is cleared and refilled with the child views on every call.
		if (children != null) {
			itemViews.clear();
			for (BaseView baseView : children) {

				// hasFit is passed on before each child's show().
				baseView.setHasFit(hasFit);
				itemViews.add(baseView.view);
				baseView.show();
			}
			// A new adapter is set on every show, built over the refilled list.
			ViewPagerAdapter adapter = new ViewPagerAdapter(itemViews);
			viewPager.setAdapter(adapter);
		}
	}

	/**
	 * 切换Tab
	 * 
	 * @param position
	 */
	public void changTab(int position) {
		// itemViews is filled only in show(), so before it runs every position is out of range and
		// is only logged.
		if (position >= 0 && position < itemViews.size()) {
			viewPager.setCurrentItem(position);
		} else {
			Log.e("TabView", "Tab位置超出范围");
		}
	}

	@Override
	public void setEventListener(final Listener listener) {
		// A ViewPager keeps one page-change listener here, so each call replaces the previous one.
		// operaValue is updated for any listener type, but an action runs only for "slide".
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				operaValue = String.valueOf(position);
				if ("slide".equals(listener.getType())) {
					ActionUtil.performAction(xmlContainer,listener.getCondition());
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	public void close() {
		// layout and viewPager refer to the same object, assigned to view in the constructor.
		ViewPager layout = (ViewPager) view;
		if (children != null) {
			for (BaseView baseView : children) {
				baseView.close();
			}
		}
		super.close();
		viewPager.removeAllViews();
		layout.removeAllViews();
	}
}
