/*
 * Base fragment that builds its page inside a FlexibleLayout and pairs it with a presenter of type
 * T. onCreateView wraps the subclass layout from getLayoutId in a FlexibleLayout whose content
 * hook inflates it, looks up the optional title and right views and calls initViews. Then initData
 * runs and load is called. The presenter is made lazily by the layout's refresh hook, attached to
 * this fragment in onResume and detached in onDestroy. Subclasses override onRightClick to handle
 * taps on the tv_right view.
 */
package com.torsarel.view.catalogrecyclerview;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsarel.R;

/**
 * <p>
 * Fragment基类:可以重写onRightClick()方法处理右上点击事件
 */
public abstract class BaseFragment<T extends BasePresenter, V> extends Fragment implements View.OnClickListener, MvpView<V> {
    protected Context context;
    protected FlexibleLayout flexibleLayout;
    protected TextView titleView;
    protected TextView rightView;
    private LinearLayout topLayout;

    /**
     * Null until the first onRefresh; onResume calls attachView on it without a null check, so it
     * must exist by then.
     */
    public  T presenter;
    /**
     * Set true only after load has been called in onCreateView, and never reset in this class.
     */
    protected boolean viewCreated ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getActivity();
        ViewGroup contentView = createFlexibleLayout(inflater, container);
        // initData runs after the layout object exists but before load.
        initData();
        flexibleLayout.load();
        viewCreated = true;
        return contentView;
    }

    private ViewGroup createFlexibleLayout(final LayoutInflater inflater, final ViewGroup container) {
        flexibleLayout = new FlexibleLayout(context) {
            @Override
            public ViewGroup createContentView() {
                return inflateContentView(inflater, container);
            }

            @Override
            public void onRefresh() {
                // The first refresh only creates the presenter; refreshData is called from the
                // second refresh on.
                if (presenter == null) {
                    presenter = createPresenter();
                }else{
                    refreshData();
                }
            }
        };
        return flexibleLayout;
    }


    private ViewGroup inflateContentView(LayoutInflater inflater, ViewGroup container) {
        ViewGroup contentView = (ViewGroup) inflater.inflate(getLayoutId(), container, false);
        titleView = (TextView) contentView.findViewById(R.id.tv_title);
        rightView = (TextView) contentView.findViewById(R.id.tv_right);
        // tv_right is optional in the layout; without it no click listener is set and onRightClick
        // is not wired to anything.
        if (rightView!=null){
            rightView.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View view) {
                    onRightClick();
                }
            });
        }
        topLayout = (LinearLayout) contentView.findViewById(R.id.top_layout);
        initViews(contentView);
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.attachView(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.detachView();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (context != null) {
            context = null;
        }

    }

    /**
     * 初始化页面控件
     * @param contentView 内容view
     */
    protected abstract void initViews(View contentView);

    /**
     * 加载布局id
     * @return 内容布局id
     */
    protected abstract int getLayoutId();

    /**
     * 加载页面数据
     */
    protected abstract void initData();

    /**
     * 刷新页面数据
     */
    protected abstract void refreshData();


    /**
     * 创建presenter
     */
    protected abstract T createPresenter();

    /**
     * 顶部栏右部点击事件
     */
    protected void onRightClick(){

    }

}
