/*
 * Displays one page of a device's layout. loadViewLayout reads pageName and deviceId from the
 * launching intent and looks up that device's XmlContainer and page view. It moves the view out of
 * any earlier parent into the page frame, or into a ScrollView, shows it and fires the page's
 * "init" listener. A floating menu named after the page is shown on resume and closed on stop,
 * together with resuming and pausing the container's WebView. On destroy it fires "close", closes
 * the global dialogs and the page view, and clears the frame. Back goes through exit(), which
 * finishes at least one second after loading.
 */
package com.garrevan.lib.widget;

import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.garrevan.lib.R;
import com.garrevan.lib.action.Listener;
import com.garrevan.lib.service.DeviceManager;
import com.garrevan.lib.service.ViewManager;
import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.util.Log;
import com.garrevan.base.util.WebViewUtil;

import java.util.List;

/**
 * Page布局
 */
public class PageView extends BaseContainer
{
    /**
     * The page's root view; trigger() reads its listeners.
     */
    private BaseView view = null;

    private String deviceId = null;

    private FloatMenuView menu;

    private XmlContainer container;

    private FrameLayout pageLayout = null;

    /**
     * Both this field and the root LinearView's own scroll setting must allow scrolling before the
     * page is wrapped in a ScrollView.
     */
    private String scroll = "false";

    /**
     * Reset when the layout loads; exit() measures the one-second minimum from here.
     */
    private long time = System.currentTimeMillis();

    @Override
    protected void loadViewLayout()
    {
        setContentView(R.layout.page);
        time = System.currentTimeMillis();
        pageLayout = (FrameLayout)findViewById(R.id.page_frame_layout);
        
        Intent intent = getIntent();
        String pageName = intent.getStringExtra("pageName");
        deviceId = intent.getStringExtra("deviceId");
        container = ViewManager.getXmlContainer(deviceId);

        // An unknown deviceId leaves the frame empty and skips the "init" trigger; menu stays
        // null.
        if (container == null)
        {
            Log.e(TAG, "Invalid deviceId = " + deviceId);
        }
        else
        {
            device = DeviceManager.instance().getDevice(deviceId);

            view = container.getView(pageName);
            if (view instanceof LinearView && !((LinearView)view).getScroll().equals("false") && Boolean.parseBoolean(scroll))
            {
                ScrollView scrollView = new ScrollView(context);
                pageLayout.addView(scrollView, 0);
                // addView has already given the ScrollView layout params from the FrameLayout;
                // they are then set to fill it.
                ViewGroup.LayoutParams params = scrollView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                scrollView.setVerticalScrollBarEnabled(false);
                view = container.getView(pageName);
                if (view != null)
                {
                    // A view from the container can still have a parent, and adding a view that
                    // already has one throws IllegalStateException, so it is detached first.
                    ViewGroup parent = (ViewGroup)view.getView().getParent();
                    if (parent != null)
                    {
                        parent.removeView(view.getView());
                    }
                    scrollView.addView(view.getView());
                    view.show();
                }
            }
            else
            {
                if (view != null)
                {
                    ViewGroup parent = (ViewGroup)view.getView().getParent();
                    if (parent != null)
                    {
                        parent.removeView(view.getView());
                    }
                    pageLayout.addView(view.getView());
                    view.show();                    
                }
            }
            // Whatever is registered under pageName + "FloatMenu" must be a FloatMenuView because
            // of this cast; if nothing is registered, menu is null.
            menu = (FloatMenuView)container.getView(pageName + "FloatMenu");
            trigger("init");
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Marks this page as the current one each time it returns to the foreground.
        Global.instance().setCurrentPage(this);
        if (menu != null)
        {
            menu.show();
        }
        if (container != null)
        {
            WebView web = container.getWebView();
            WebViewUtil.resumeBrowser(web);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        if (menu != null)
        {
            menu.close();
        }
        if (container != null)
        {
            WebView web = container.getWebView();
            WebViewUtil.pauseBrowser(web);
        }
    }

    @Override
    public void onBackPressed()
    {
        exit();
    }

    @Override
    protected void onDestroy()
    {
        // "close" actions run while the root view is still open, before view.close().
        trigger("close");
        Global.instance().closeDialog();
        Global.instance().closeAppDialog();
        if (view != null)
        {
            view.close();
        }
        pageLayout.removeAllViews();
        super.onDestroy();
    }

    @Override
    public void exit()
    {
        // If back is pressed 300 ms after loading, 300 < 1000, so the thread sleeps a full 1000 ms
        // and finishing happens about 1.3 s after load.
        long tGap = System.currentTimeMillis() - time;
        if (tGap < 1000)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
        }
        finish();
    }

    @Override
    public void onAttachedToWindow()
    {
        // The decor view is passed to ViewManager.hide before the base attach handling runs.
        ViewManager.hide(getWindow().getDecorView());
        super.onAttachedToWindow();
    }

    /**
     * Runs only the first listener of the root view whose type equals name, then stops.
     */
    private void trigger(String name)
    {
        if (view != null)
        {
            List<Listener> listeners = view.getListeners();
            if (listeners != null)
            {
                for (Listener listener : listeners)
                {
                    if (listener.getType().equals(name))
                    {
                        ActionUtil.performAction(view.getXmlContainer(), listener.getCondition());
                        break;
                    }
                }
            }
        }
    }
}
