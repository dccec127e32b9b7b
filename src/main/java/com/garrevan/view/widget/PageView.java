/*
 * Hosts one page of a device's view tree in an activity. processLogic takes the container for the
 * deviceId extra, moves the view named by the pageName extra into the frame layout, shows it, and
 * fires the page's "init" event. The lifecycle callbacks show or close an optional floating menu
 * and resume or pause the container's web view. exit finishes first and tears the page down
 * shortly after. A message saying this device was unbound or reset also ends the page.
 */
package com.garrevan.view.widget;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.WebViewUtil;
import com.garrevan.view.R;
import com.garrevan.view.core.DeviceViewManager;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.util.ViewGlobal;

public class PageView extends BaseContainer {

	protected static String TAG = PageView.class.getSimpleName();
	private BaseView view = null;
	private String deviceId = null, devicePid;
	private String pageName;
	private FrameLayout layout = null;
	private String scroll = "false";
	private FloatMenuView menu;
	/**
	 * Reset when the layout loads; exit compares against it.
	 */
	private long time = System.currentTimeMillis();

	@Override
	protected void handleMsg(Message msg) {
		switch (msg.what) {
		case 9017:
			if (msg.obj instanceof String) {
				Msg mesg = DataUtil.getMsgWithId((String) msg.obj);
				// Matches the page's device by its own id or by the device's pid, and reacts only
				// to the "unbind" and "reset" official ids.
				if (deviceId != null && mesg != null
						&& (deviceId.equals(mesg.getDeviceId()) || mesg.getDeviceId().equals(devicePid))
						&& ("unbind".equals(mesg.getOfficialId())
						|| "reset".equals(mesg.getOfficialId()))) {
					Log.i(TAG, "device has been deleted by host, finish");
					exit();
				}
			}
			break;
		}
	}
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.page);
		time = System.currentTimeMillis();
	}

	@Override
	protected void processLogic() throws Exception {
		layout = (FrameLayout) findViewById(R.id.page_frame_layout);
		Intent intent = getIntent();
		pageName = intent.getStringExtra("pageName");
		deviceId = intent.getStringExtra("deviceId");
		XmlContainer c = DeviceViewManager.getContainer(deviceId, true);
		// Without a container the activity finishes at once and none of the page setup runs.
		if (c == null) {
			Log.e(TAG, "Invalid deviceId = " + deviceId);
			finish();
			return;
		}
		this.device = c.getDevice();
		if(device != null) {
			devicePid = device.getPid();
		}
		this.view = c.findView(pageName);
		if (view instanceof LinearView && !((LinearView) view).getScroll().equals("false") && Boolean.parseBoolean(scroll)) {
			android.widget.ScrollView scrollContainer = new android.widget.ScrollView(context);
			layout.addView(scrollContainer, 0);
			ViewGroup.LayoutParams params = scrollContainer.getLayoutParams();
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			scrollContainer.setVerticalScrollBarEnabled(false);
			if (view != null) {
				// Android refuses to add a child that already has a parent, so a view still
				// attached from an earlier display is detached first.
				ViewGroup parent = (ViewGroup) view.getView().getParent();
				if(parent != null) {
					parent.removeView(view.getView());
				}
				scrollContainer.addView(view.getView());
				view.show();
			}
		} else {
			if (view != null) {
				ViewGroup parent = (ViewGroup)view.getView().getParent();
				if(parent != null) {
					parent.removeView(view.getView());
				}
				layout.addView(view.getView());
				view.show();
			}
		}
		// Looked up by the page name plus "FloatMenu"; it may be null, which onResume and onPause
		// allow for.
		menu = (FloatMenuView) c.findView(pageName + "FloatMenu");
		c.triggerEvent("init", pageName);
		setImmersionBar();
	}

	private void setImmersionBar() {
		if(mImmersionBar != null) {
			if(this.view != null) {
				// Only a "#" colour sets the bar, and for a comma list only the first entry
				// counts.
				String bkImg = findFirstBkImg(this.view);
				if(bkImg != null && bkImg.startsWith("#")) {
					if(bkImg.contains(",")) {
						bkImg = bkImg.split(",")[0];
					}
					// near-white backgrounds get a dark status bar font
					try {
						// For #RRGGBB all six hex digits are compared; otherwise the first three
						// characters are dropped, so "#80FFFFFF" compares FFFFFF. FFFFFF exceeds
						// FFFFC8 and gets a dark font; FFFFC0 does not.
						if(bkImg.length() == 7) {
							int color = Integer.valueOf(bkImg.substring(1), 16);
							if(color > 0xffffc8)
								mImmersionBar.statusBarDarkFont(true);
						} else {
							int color = Integer.valueOf(bkImg.substring(3), 16);
							if(color > 0xffffc8)
								mImmersionBar.statusBarDarkFont(true);
						}
						Log.i(TAG, "page页面沉浸式状态栏颜色：" + bkImg);
						mImmersionBar.fitsSystemWindows(true).statusBarColor(bkImg).init();
						return;
					} catch (IllegalArgumentException | IndexOutOfBoundsException e) {
						Log.e(TAG, "invalid background color: " + bkImg);
					}
				}
			}
			mImmersionBar.fitsSystemWindows(true).statusBarColor(R.color.half_transparent).init();
		}
	}
	
	private String findFirstBkImg(BaseView v) {
		// Only the first child is followed at each level, so a background on a later sibling is
		// never found.
		if(v != null && v.getBkImg() != null)
			return v.getBkImg();
		if(v.getChildren() != null && v.getChildren().size() > 0)
			return findFirstBkImg(v.getChildren().get(0));
		return null;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		ViewGlobal.currentPage = this;
		if(menu != null)
			menu.show();
		XmlContainer c = DeviceViewManager.getContainer(deviceId, true);
		if(c != null)
			WebViewUtil.resumeBrowser(c.getWebView());
	}
	
	@Override
	public void onBackPressed() {
		exit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (menu != null) {
			menu.close();
		}
		XmlContainer c = DeviceViewManager.getContainer(deviceId, true);
		if (c != null) {
			WebViewUtil.pauseBrowser(c.getWebView());
		}
	}

	@Override
	public void exit() {
		ViewGlobal.instance().closeDialog();
		ViewGlobal.instance().closeAppDialog();
		// When exit comes within one second of loading, this thread sleeps a full second, not just
		// the remainder.
		if(System.currentTimeMillis() - time < 1000) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		finish();
		// The "close" event, view close and layout clearing run 150 ms after finish, with the
		// container looked up afresh.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				XmlContainer c = DeviceViewManager.getContainer(deviceId, true);
				if (c != null) {
					c.triggerEvent("close", pageName);
					if (view != null) {
						view.close();
					}
					if (layout != null) {
						layout.removeAllViews();
					}
					android.webkit.WebView webView = c.getWebView();
					if(webView != null) {
						webView.loadUrl("");
					}
				}
			}
		}, 150);
	}
	
	@Override
	public void onAttachedToWindow() {
		DeviceViewManager.hideNavigationBar(getWindow().getDecorView());
        super.onAttachedToWindow();
	}
	
}
