/*
 * Container widget backed by a RelativeLayout. show renders itself through the base class, passes
 * its hasFit to each child, moves the child's view into its own layout and shows the child. close
 * closes the children before itself and then removes all child views.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 容器基本控件
 *
 */
public class BlockView extends BaseView {
	
	private String focusable; //可聚焦
	
	
	public BlockView(Context context) {
		super(context);
		view = new RelativeLayout(context);
		view.setId(viewIdCounter);
	}

	@Override
	public void show(){
		super.show();
		
		RelativeLayout parentViewLayout = (RelativeLayout) view;
		if("true".equals(focusable)){
			parentViewLayout.setFocusable(true);
			parentViewLayout.setFocusableInTouchMode(true);
		}
		if(children == null) return;
		for (BaseView child:children) {
			child.setHasFit(hasFit); //同样设置适配情况
			// The child's view is detached from any earlier parent first, because addView throws
			// for a view that already has a parent.
			ViewGroup viewParent = (ViewGroup) child.view.getParent();
			if(viewParent != null){
				viewParent.removeView(child.view);
			}
			
			parentViewLayout.addView(child.view);
			child.show(); //显示子控件
		}
	}

	@Override
	public void close() {
		
		RelativeLayout parentViewLayout = (RelativeLayout) view;
		if(children != null){
			for (BaseView child:children) {
				child.close();//结束相关资源 先关闭内部后关闭外面
			}
		}
		super.close();
		parentViewLayout.removeAllViews();
	}

}
