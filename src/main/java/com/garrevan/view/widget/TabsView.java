/*
 * Presents child views as swipeable pages in a scroll-enabled ViewPager. show() rebuilds the page
 * list from the children, shows each one and installs a fresh adapter. changTab jumps to a page
 * after a bounds check, and a page-change listener records the selected index in operaValue.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.garrevan.base.util.Log;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.view.ViewPageAdapter;

import java.util.ArrayList;

/***
 * TabsView 标签页组件布局
 * 
 */
public class TabsView extends BaseView {
	private ArrayList<View> itemViews;
	private ViewPager viewPager;
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public TabsView(Context context) {
		super(context);
		viewPager = new CustomViewPager(context);
		((CustomViewPager)viewPager).setScroll(true);
		view = viewPager;
		itemViews = new ArrayList<View>();
	}

	/**
	 * 显示方法
	 */
	public void show() {
		super.show();
		if(children == null){
			return;
		}
		// Clearing first keeps a repeated show() from adding pages twice. The page order follows
		// the children list.
		itemViews.clear();
		for(BaseView tab: children){
			tab.setHasFit(hasFit);
			itemViews.add(tab.view);
			tab.show();
		}
		ViewPageAdapter adapter = new ViewPageAdapter(itemViews);
		viewPager.setAdapter(adapter);
	}
	
	/**
	 * 切换到指定位置的标签页
	 * 
	 * @param index
	 *            标签页位置
	 */
	public void changTab(int index){
		// itemViews is filled only by show(), so before that any index is out of range and is just
		// logged.
		if(index < 0 || index >= itemViews.size()){
			Log.e("TabView", "Tab位置超出范围");
			return;
		}
		viewPager.setCurrentItem(index);
	}
	
	@Override
	public void setEventListener(final Listener listener) {
		// setOnPageChangeListener holds a single listener, so each call replaces the previous one.
		// operaValue is updated on every selection, but only a "slide" listener runs its action.
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				operaValue = String.valueOf(index);
				if ("slide".equals(listener.getType())) {
					ActionUtil.performAction(xmlContainer, listener.getCondition());
				}
			}
		});
	}
	
	/**
	 * The children are closed and the page list cleared before the base close, and the pager's
	 * child views are removed last.
	 */
	public void close() {
		ViewPager viewPage = (ViewPager) view;
		if(children != null){
			for(BaseView child: children){
				child.close();
			}
		}
		if(itemViews != null){
			itemViews.clear();
		}
		super.close();
		viewPager.removeAllViews();
		viewPage.removeAllViews();
	}
	
}
