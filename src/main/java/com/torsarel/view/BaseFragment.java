/*
 * Keeps one inflated root view across view recreations, passes handler messages to subclasses, and
 * runs lazyLoad plus optional immersive bar setup once the view exists and the fragment is
 * visible. onViewCreated calls initView, then initData, then either the lazy path or an immediate
 * lazyLoad, and finally onViewReady. setUserVisibleHint and onViewCreated both lead into
 * dispatchLazyLoad, whose flags let either call come first. The handler is registered in onCreate
 * and removed in onDestroy.
 */
package com.torsarel.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gyf.barlibrary.ImmersionBar;
import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.define.AppConfig;
import com.garrevan.base.util.Log;

public abstract class BaseFragment extends Fragment {
	protected View rootView;
	protected Activity activity;

	/**
	 * 控制字段
	 */
	protected boolean isUserVisible = false;
	/**
	 * True from each onViewCreated until lazyLoad has run once; a recreated view sets it again, so
	 * lazyLoad repeats for the new view.
	 */
	protected boolean lazyLoadPending = false;
	/**
	 * Set in onViewCreated and never cleared here.
	 */
	protected boolean viewPrepared = false;
	protected ImmersionBar immersionBar;

	protected BaseHandler handler = new BaseHandler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Messages arriving while the fragment is not added are consumed but dropped, so
			// handleMessage2 runs only while attached to an activity.
			if (isAdded())
				handleMessage2(msg);
			return true;
		}
	});

	@Override
	public void onCreate(Bundle savedInstanceState) {
		activity = getActivity();
		handler.addSelf(handler);
		super.onCreate(savedInstanceState);
	}

	/**
	 * 重写此方法做界面初始化及其他逻辑处理免强制在onViewCreated中初始化
	 * 
	 * @param view
	 */
	protected void initView(View view) {}

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A cached root view can still sit in the old container; it is detached first because a
		// view that has a parent cannot be added to another one.
		if (rootView != null) {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null)
				parent.removeView(rootView);
		} else {
			rootView = createView(inflater);
		}
		return rootView;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView(view);
		initData();
		if (isLazyLoadEnabled()) {
			lazyLoadPending = true;
			viewPrepared = true;
			// 防止setUserVisibleHint在onViewCreated之前调用而导致lazyLoad失败
			dispatchLazyLoad();
		} else {
			// Without lazy loading, data loads and the bar is set up at once, whatever the
			// visibility.
			lazyLoad();
			if (isImmersionSupported()) {
				initImmersionBar();
			}
		}
		onViewReady();
	}

	/**
	 * 在onViewCreated末尾调用
	 */
	protected void onViewReady() {}

	/**
	 * 是否需要延迟加载，为true则会在viewCreated以及可见时调用lazyLoad()方法，默认为true
	 */
	protected boolean isLazyLoadEnabled() {
		return true;
	}

	/**
	 * 是否支持沉浸式，如果支持会调用initImmersionBar()方法，默认取AppConfig.sSupportImmersion
	 */
	protected boolean isImmersionSupported() {
		return AppConfig.sSupportImmersion;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeSelf(handler);
		if (immersionBar != null)
			immersionBar.destroy();
	}

	/**
	 * 初始化沉浸式
	 */
	protected void initImmersionBar() {
		// Failures are logged and swallowed so bar setup cannot break view creation.
		try {
			immersionBar = ImmersionBar.with(this);
			immersionBar.keyboardEnable(true).navigationBarWithKitkatEnable(false).init();
		} catch (Exception e) {
			Log.e("BaseFragment", "initImmersionBar error: " + e.getMessage());
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			isUserVisible = true;
			onVisible();
		} else {
			isUserVisible = false;
			onInvisible();
		}
	}

	/**
	 * 可见的时候调用，触发懒加载
	 */
	protected void onVisible() {
		dispatchLazyLoad();
	}

	private void dispatchLazyLoad() {
		if (isUserVisible && lazyLoadPending) {
			lazyLoadPending = false;
			lazyLoad();
		}
		// Not limited to one run: every call while visible and prepared sets up the bar again,
		// e.g. each time the fragment becomes visible.
		if (isUserVisible && viewPrepared && isImmersionSupported()) {
			initImmersionBar();
		}
	}

	/**
	 * 不可见的时候调用
	 */
	protected void onInvisible() {}

	protected abstract View createView(LayoutInflater inflater);

	/**
	 * 用来初始化数据，在onViewCreated中initView之后调用
	 */
	protected void initData() {}

	/**
	 * 懒加载回调方法，在Fragment可见且视图已创建时调用一次；
	 * 不使用懒加载时在onViewCreated中直接调用
	 */
	protected void lazyLoad() {}

	protected abstract void handleMessage2(Message msg);

	/**
	 * 按下返回键捕获
	 */
	public boolean isBackPressHandled() {
		return false;
	}

}
