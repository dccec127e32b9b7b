/*
 * Shows the after-sales service menu and sends each tapped row to a destination screen or to the
 * phone dialer. The base activity's hooks set the layout, look up the views, wire the listeners
 * and set the title. onClick is the one handler for every row, so a row with no case in its switch
 * does nothing. The rows for install, repair, progress and after-sales info first check
 * UserSession and send a signed-out user to LoginActivity instead. The first three of those pass
 * SailedServiceActivity a URL built from a UrlConstants prefix plus the current user's uid.
 */
package com.torsarel.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.gyf.barlibrary.ImmersionBar;
import com.torsarel.R;
import com.torsarel.login.UrlConstants;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.core.WebViewActivity;
import com.garrevan.lib.service.UserSession;

public class MeSailedServiceActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * 返回按钮
	 */
	private View backButton;
	private View feedbackLayout;
	/** 服务热线 */
	private View sailOnlineLayout;
	
	private TextView titleView5;
	
	/**
	 * Header view handed to ImmersionBar.setTitleBar in processLogic so the header is adjusted for
	 * the immersive status bar.
	 */
	private View topBar;
	
	/**售后常见问题*/
	private View commonProblemLayout;
	/**订单安装*/
	private View orderInstallLayout;
	/**在线报修*/
	private View onlineRepairLayout;
	/**进度查询*/
	private View scheduleQueryLayout;
	
	private View sailedInfoLayout;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_me_sailed);
	}

	@Override
	protected void findViewById() {
		// Each id must exist in activity_me_sailed; a missing one leaves its field null, and
		// setListener would then throw a NullPointerException.
		backButton = this.findViewById(R.id.back_img);
		titleView5 = (TextView) this.findViewById(R.id.title);
		topBar = this.findViewById(R.id.top);
		commonProblemLayout = this.findViewById(R.id.common_problem_layout);
		feedbackLayout = this.findViewById(R.id.feedback_layout);
		sailOnlineLayout = this.findViewById(R.id.sail_online_layout);
		orderInstallLayout = this.findViewById(R.id.order_install_layout);
		onlineRepairLayout = this.findViewById(R.id.online_repair_layout);
		scheduleQueryLayout = this.findViewById(R.id.schedule_query_layout);
		sailedInfoLayout = this.findViewById(R.id.sailed_info_layout);
	}

	@Override
	protected void setListener() {
		// The activity itself is the shared listener, so every view registered here is routed to
		// onClick below.
		backButton.setOnClickListener(this);
		commonProblemLayout.setOnClickListener(this);
		feedbackLayout.setOnClickListener(this);
		sailOnlineLayout.setOnClickListener(this);
		orderInstallLayout.setOnClickListener(this);
		onlineRepairLayout.setOnClickListener(this);
		scheduleQueryLayout.setOnClickListener(this);
		sailedInfoLayout.setOnClickListener(this);
	}

	@Override
	protected void processLogic() throws Exception {
		ImmersionBar.setTitleBar(this, topBar);
		titleView5.setText(R.string.sailed_service);
	}

	/**
	 * Any message routed to this override is ignored.
	 */
	@Override
	protected void handleOtherMsg(Message msg) {
		
	}
	
	@Override
	public void onClick(View v) {
		// Dispatch is by view id, so each case must match an id registered in setListener.
		switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
				
			case R.id.feedback_layout:
				startActivity(new Intent(this,Feedback.class));
				break;
				
			case R.id.sail_online_layout:
				// 拨打服务热线
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+getString(R.string.service_hotline_num)));
				startActivity(intent);
				break;
				
			case R.id.common_problem_layout:
				// Reuses the intent variable declared in the hotline case, since all cases of a
				// Java switch share one scope.
				intent = new Intent(this,WebViewActivity.class);
				// The url and title extras are the keys this screen passes to WebViewActivity.
				intent.putExtra("url", "http://static.vendor.example/protocol/8/8-ques/ques.html");
				intent.putExtra("title", getString(R.string.common_problem));
				startActivity(intent);
				break;
				
			case R.id.order_install_layout:
				if (UserSession.isLoggedIn()) {// 用户已经登录了,直接跳转到下单安装界面
					Intent install = new Intent(this, SailedServiceActivity.class);
					// Plain concatenation adds no separator: with a prefix P and uid 42 the extra
					// becomes P42, so the prefix must end exactly where the uid belongs.
					// currentUser is read only after isLoggedIn has returned true.
					install.putExtra("sailed_service_url", UrlConstants.APPOINT_INSTALL_URL + UserSession.currentUser.getUid());
					install.putExtra("title", getString(R.string.order_install));
					startActivity(install);
				} else {// 未登录，则跳转到登陆界面
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.online_repair_layout:
				// Same pattern as the install row; only the URL prefix and the title string
				// differ.
				if (UserSession.isLoggedIn()) {// 用户已经登录了,直接跳转到在线报修界面
					Intent install = new Intent(this, SailedServiceActivity.class);
					install.putExtra("sailed_service_url", UrlConstants.ONLINE_REPAIRS_URL + UserSession.currentUser.getUid());
					install.putExtra("title", getString(R.string.online_repair));
					startActivity(install);
				} else {// 未登录，则跳转到登陆界面
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.schedule_query_layout:
				if (UserSession.isLoggedIn()) {// 用户已经登录了,直接跳转到进度查询界面
					Intent install = new Intent(this, SailedServiceActivity.class);
					install.putExtra("sailed_service_url", UrlConstants.REPAIR_SCHEDULE_URL + UserSession.currentUser.getUid());
					install.putExtra("title", getString(R.string.schedule_query));
					startActivity(install);
				} else {// 未登录，则跳转到登陆界面
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;
			case R.id.sailed_info_layout:
				if (UserSession.isLoggedIn()) {// 用户已经登录了,直接跳转到售后信息界面
					// Unlike the three rows above, this opens a native screen and passes no
					// extras.
					Intent install = new Intent(this, SailedServiceInfoActivity.class);
					startActivity(install);
				} else {// 未登录，则跳转到登陆界面
					startActivity(new Intent(this, LoginActivity.class));
				}
				break;

			default:
				break;
		}
		
	}

	@Override
    protected void initImmersionBar() {
        // mImmersionBar is inherited from the base activity; this override gives dark status-bar
        // icons on the app's status bar color.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(true).statusBarColor(R.color.status_bar_color).keyboardEnable(true, 51).init();
    }
	
}
