/*
 * Shows a pull-to-refresh list of message entries that is filled page by page from HTTP list
 * requests. Replies arrive as handler messages: the list reply is parsed from JSON, merged into
 * dataList, sorted, and redrawn through MyAdapter, while failure codes show a retry layout.
 * onRefresh reloads the first page and onLoadMore asks for the next one. The field refreshWay
 * records which gesture is in flight, so the handler knows whether to stop the header or the
 * footer animation. show() must run before any reply is handled, because it binds listview, bg,
 * failLayout and myAdapter, which the handler uses.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.define.Constant;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Global;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.NetworkUtil;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.request.LeaveMsgDetailRequest;
import com.garrevan.view.request.LeaveMsgListRequest;
import com.garrevan.view.request.LeaveMsgReadRequest;
import com.garrevan.view.request.ImageDownloadRequest;
import com.garrevan.view.custom.XListView;
import com.garrevan.view.domain.LeaveMsgInfo;
import com.garrevan.view.util.ViewGlobal;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageBoardView extends BaseView implements XListView.IXListViewListener {
	
	private static String TAG = "MessageBoardView";
	private CloudDialog dialog = null;
	/**刷新列表handler**/
	protected BaseHandler handler;
	/**列表数据**/
	private List<LeaveMsgInfo> dataList;//原先数据
	/**
	 * Holds only the rows parsed from the latest list reply; it is rebuilt on every parse and
	 * merged into dataList afterwards.
	 */
	private List<LeaveMsgInfo> newDataList;//下拉或上拉新数据
	private int selectedItem;
	/**
	 * Id of the last tapped row, reused by the read and detail resend cases in the handler.
	 */
	private String selectedMsgid;
	/**
	 * Set to "drop-down" by onRefresh, "pulling-up" by onLoadMore, or null for a plain load; the
	 * handler clears it back to null once a reply has been handled.
	 */
	private String refreshWay;
	/**
	 * Number of rows asked for in each list request.
	 */
	private final int count = 5;//每次显示留言条数
	/**
	 * Start value passed to the list request on load-more; it is incremented before each request
	 * and decremented again when that request fails or returns nothing.
	 */
	private int page = 0;
	/**
	 * Stays true only until the first user-triggered load, so the first query shows no loading
	 * dialog and an empty first reply shows the empty background instead of a toast.
	 */
	private boolean isFirst = true;
	/**
	 * Cleared when a drop-down brings no newer first row, and restored by initFreshView after the
	 * hint has been shown.
	 */
	private boolean hasNew = true;
	/**view holder**/
	private ViewHoler viewHoler = null;
	/**layout inflater**/
	private LayoutInflater inflater;
	/**
	 * Caches one inflated row view per adapter position; getView reuses these instead of
	 * convertView.
	 */
	private HashMap<Integer, View> lmap = new HashMap<Integer,View>();
	/**listview**/
	private XListView listview;
	private RelativeLayout bg;
	private View failLayout;
	private MyAdapter myAdapter;
	/**
	 * Retry counters for the read and detail resends; they are never reset here, so at most two
	 * resends of each kind happen over the life of the view.
	 */
	private int requestCount = 0;
	private int requestDetailCount = 0;
	public MessageBoardView(Context paramContext) {
		super(paramContext);
		inflater = LayoutInflater.from(paramContext);
		view = inflater.inflate(R.layout.leavemsg_fail_layout, null);
		dataList = new ArrayList<LeaveMsgInfo>();
		// Replies are routed here by numeric code; this handler is registered in the constructor
		// and unregistered in close().
		handler	= new BaseHandler(){
			
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch(msg.what){
				//解析留言列表
				case 10013:
					
					// A reply without a body is ignored, and the loading state is left as it was.
					if(msg.obj==null){
						return ;
					}
					if(dataList==null){
						dataList = new ArrayList<LeaveMsgInfo>();
					}
					JSONObject jobj = (JSONObject)msg.obj;
					newDataList = new ArrayList<LeaveMsgInfo>(); 
					try {
						JSONArray jarr = jobj.getJSONArray("data");
						// Each entry becomes one LeaveMsgInfo. A JSONException stops parsing
						// partway, and rows parsed before it are still kept.
						for(int i = 0; i < jarr.length();i++){
							JSONObject jobjDate = jarr.getJSONObject(i);
							LeaveMsgInfo leaveMsgInfo = new LeaveMsgInfo();
							leaveMsgInfo.setMsgId(jobjDate.optString("id"));
							leaveMsgInfo.setTime(jobjDate.optString("ts"));
							leaveMsgInfo.setReadFlag(jobjDate.optString("read"));
							leaveMsgInfo.setImageUrl(jobjDate.optString("imgFileId"));
							leaveMsgInfo.setFlag(jobjDate.optString("flag"));
							JSONArray jUser = jobjDate.getJSONArray("users");
							String[] users = new String[jUser.length()]; 
							for(int j =0; j<jUser.length();j++){
								users[j] = jUser.getString(j);
							}
							leaveMsgInfo.setUsers(users);
							newDataList.add(leaveMsgInfo);
							Collections.sort(newDataList);
						}
					 
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					showLoading(false);
					showFail(false);
					// An empty reply ends here: on a drop-down it empties the list and shows the
					// empty background, and on a load-more initPage rolls the page back, e.g. page
					// 1 returns to 0.
					if(newDataList.size()==0){
						if(isFirst){
							bg.setBackgroundResource(R.drawable.leavemsg_none);
						}
						if(refreshWay==null && !isFirst){
							Util.showToast(R.string.leavemsg_none);
						}
						if(refreshWay!=null && refreshWay.equals("drop-down")){
							dataList.clear();
							myAdapter.notifyDataSetChanged();
							listview.setVisibility(View.INVISIBLE);
							bg.setBackgroundResource(R.drawable.leavemsg_none);
						}
						initPage(refreshWay);
						initFreshView(refreshWay);
						refreshWay = null;
						return;
					}else{
						listview.setVisibility(View.VISIBLE);
					}
					if(dataList.size()==0){
						dataList.addAll(newDataList);
					}else{
						bg.setBackgroundColor(Color.parseColor("#ffffff"));
						LeaveMsgInfo leaveMsgInfo1 = dataList.get(0);
						LeaveMsgInfo leaveMsgInfo2 = newDataList.get(0);
						// If the newest existing row is at least as recent as the newest fetched
						// row, the drop-down found nothing newer, so initFreshView shows the
						// no-new-messages hint.
						if(refreshWay != null && refreshWay.equals("drop-down") &&
								(Long.parseLong(leaveMsgInfo1.getTime())> Long.parseLong(leaveMsgInfo2.getTime())||
										Long.parseLong(leaveMsgInfo1.getTime())==Long.parseLong(leaveMsgInfo2.getTime()))){//没有新数据
							hasNew = false;
						}
						// Rows already present (by LeaveMsgInfo equality) are removed and added
						// again, so the fetched copy replaces the old one, and the later sort
						// restores the order.
						for (int k = 0; k < newDataList.size(); k++) {
							if(!dataList.contains(newDataList.get(k))){
								dataList.add(newDataList.get(k));
							}else{
								dataList.remove(newDataList.get(k));
								dataList.add(newDataList.get(k));
							}
						}
					}
					
					initFreshView(refreshWay);
					refreshWay = null;
					Collections.sort(dataList);
					myAdapter.notifyDataSetChanged();
					
					break;
				// Failure reply: the retry layout appears only when no rows are shown yet, and the
				// gesture's header or footer gets a failure hint.
				case 10014:
					showLoading(false);
					if(dataList.size()==0)
						showFail(true);
					initFailFreshView(refreshWay);
					if(refreshWay!=null){
						refreshWay = null;
					}
					break;
				// Resends the read flag for selectedMsgid while requestCount, after the increment,
				// is 1 or 2.
				case 10015:
					requestCount++;
					if(requestCount<3){
						HttpHelper.send(new LeaveMsgReadRequest(selectedMsgid, "1"));
					}
					break;
				// Same resend limit as above, here for the detail request of selectedMsgid.
				case 10017:
					requestDetailCount++;
					if(requestDetailCount<3){
						HttpHelper.send(new LeaveMsgDetailRequest(selectedMsgid));
					}
					break;
				// Only redraws the rows, for example so a thumbnail that is now on disk is drawn.
				case 10018:
					myAdapter.notifyDataSetChanged();
					break;
				// Hides the dialog and shows the retry layout if nothing is listed yet.
				case 9010:
					showLoading(false);
					if(dataList!=null){
						if(dataList.size()==0){
							showFail(true);
						}
					}
					break;
				default:
					break;
				}
				
			}
		};
		
		// Registers the handler so it can receive replies; close() must remove it again.
		handler.addSelf(handler);
		
	}

	@Override
	public void show() {
		super.show();
		listview = (XListView)view.findViewById(R.id.xlistview);
		bg = (RelativeLayout) view.findViewById(R.id.bg);
		failLayout = view.findViewById(R.id.fail_layout);
		
		listview.setDivider(new ColorDrawable(Color.WHITE));// 设置分割线为白色 
		listview.setDividerHeight(Util.dp2px(context, 4)); 
		
		myAdapter = new MyAdapter();
		listview.setAdapter(myAdapter);
		listview.setXListViewListener(this);
		// The initial query passes false while isFirst is still true, so no loading dialog is
		// shown the first time.
		listview.getmFooterView().setState(0);
		queryDataSource(false);
		// Tapping the retry layout counts as a user load, so the loading dialog appears this time.
		failLayout.setOnClickListener(new View.OnClickListener() {   
			@Override 
			public void onClick(View v) { 
				refreshWay = null;
				isFirst = false;
				queryDataSource(false);
				
			} 
		}); 
	}

	
	@Override
	public void onRefresh() {
		refreshWay = "drop-down";
		isFirst = false;
		queryDataSource(true);
		
	}

	@Override
	public void onLoadMore() {
		isFirst = false;
		refreshWay = "pulling-up";
		page++;
		queryMoreData(page);
	}
	
	/**
	 * 查询第一页数据
	 */
	public void queryDataSource(boolean isScroll){
		// A loading dialog is shown only for a non-gesture load that is not the first one;
		// gestures rely on the list's own header animation.
		if(!isScroll){
			if(!isFirst){
				showLoading(true);
				showFail(false);
			}
		}
		// The first page always starts at 0, so a drop-down refetches the newest rows without
		// changing page.
		HttpHelper.send(new LeaveMsgListRequest(0,count));
	}
	
	/**
	 * 滑动时查询
	 */
	public void queryMoreData(int start){
		HttpHelper.send(new LeaveMsgListRequest(start, count));
	}
	
	
	public void showLoading(boolean show) {
		if(show){
			showDialog(context.getResources().getString(R.string.data_loading));//数据加载中
		}else{
			closeDialog();
		}
	}
	

	/**
	 * Before the retry layout is shown, a toast gives the likely reason, checking the network
	 * first and server readiness second.
	 */
	public void showFail(boolean show) {
		if(show){
			if(!NetworkUtil.isNetworkAvailable(context)){
				Util.showToast(R.string.tip_network_unavailable);
			}
			else if(!ViewGlobal.viewAction.isReady()){
				Util.showToast(R.string.tip_server_unconnect);
			}
			failLayout.setVisibility(View.VISIBLE);
		}else{
			failLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 显示加载框
	 */
	public void showDialog(String message)
	{	
		// A new dialog is created on every call, and closeDialog dismisses only the one created
		// last.
		dialog = DialogUtil.getpProcessDialog(context);
		dialog.setTitle(message);
		dialog.show();
	}
	
	/**
	 * 关闭加载框
	 */
	public void closeDialog()
	{
		if(dialog!=null){
			dialog.dismiss();
		}
	}	
	
	/**
	 * Formats an epoch-millisecond time for a row. Calendar.DAY_OF_WEEK 1 is Sunday, so Sunday is
	 * treated as the end of a week. An example: if today is Friday, a Friday time shows only
	 * "hh:mm a", while a Wednesday time in the same week shows the full date and weekday.
	 */
	private String calTime(Long time){
		Calendar cc = Calendar.getInstance();
		cc.setTimeInMillis(time);
		
		Calendar ccc = Calendar.getInstance();
		ccc.setTime(new Date());
		String strTime = "";
		if(cc.get(Calendar.YEAR)==ccc.get(Calendar.YEAR)){
			int weekOfWeekNum1 = cc.get(Calendar.WEEK_OF_YEAR);
			int weekOfWeekNum2 = ccc.get(Calendar.WEEK_OF_YEAR);
			int dayOfWeek1 = cc.get(Calendar.DAY_OF_WEEK);
			int dayOfWeek2 = ccc.get(Calendar.DAY_OF_WEEK);
			// Covers the same week, except for a message sent on Sunday, whose week number belongs
			// to the following days.
			if((weekOfWeekNum1==weekOfWeekNum2)&&(dayOfWeek1!=1)){//同一周,且不是周日
				if(dayOfWeek1==dayOfWeek2){//当天
					strTime = Util.formatTime(time, "hh:mm a");
				}else{
					strTime = Util.formatTime(time, "yyyy.MM.dd EEEE hh:mm a");
					if(strTime.contains(Util.getString(R.string.msg_week))){
						strTime = strTime.replaceFirst(Util.getString(R.string.msg_week), Util.getString(R.string.msg_week1));
					}
				}
			}else if((weekOfWeekNum1==weekOfWeekNum2)&&(dayOfWeek2==1)){//同一周,今天是周日
				strTime = Util.formatTime(time, "hh:mm a");
			}else if(weekOfWeekNum1==weekOfWeekNum2-1&&dayOfWeek2==1&&dayOfWeek1!=1){//上一周,今天是周日
				strTime = Util.formatTime(time, "yyyy.MM.dd EEEE hh:mm a");
				if(strTime.contains(Util.getString(R.string.msg_week))){
					strTime = strTime.replaceFirst(Util.getString(R.string.msg_week), Util.getString(R.string.msg_week1));
				}
			}else{//周期外
				strTime = Util.formatTime(time, "yyyy.MM.dd EEEE HH:mm a");
				if(strTime.contains(Util.getString(R.string.msg_week))){
					strTime = strTime.replaceFirst(Util.getString(R.string.msg_week), Util.getString(R.string.msg_week1));
				}
			}
		}else{//不是今年
			strTime = Util.formatTime(time, "yyyy.MM.dd EEEE HH:mm a");
			if(strTime.contains(Util.getString(R.string.msg_week))){
				strTime = strTime.replaceFirst(Util.getString(R.string.msg_week), Util.getString(R.string.msg_week1));
			}
		}
		return strTime;
	}

	/**
	 * Called only after a reply. A drop-down with nothing new shows a hint in the header and stops
	 * the refresh a second later so the hint can be read, while other drop-downs stop at once.
	 */
	public void initFreshView(String refresh) {
		if(refresh==null){return;}
		if(refresh.equals("drop-down")){
			if(newDataList.size()==0 || !hasNew){
				listview.getXlistview_header_hint_textview().setText("没有更多新消息");
				listview.getProgressBar().setVisibility(View.GONE);
				listview.getmHeaderView().setVisiableHeight(Util.dp2px(Global.context, 40));
				BaseHandler base = new BaseHandler();
				base.postDelayed(new Runnable() {
					public void run() {
						listview.stopRefresh();
				}
			}, 1000);
			    if(!hasNew){
			    	hasNew = true;
			    }
			}else{
				listview.stopRefresh();
			}
		}else if(refresh.equals("pulling-up")){
			listview.stopLoadMore();
		}
	}

	/**
	 * Undoes the page increment from onLoadMore when the load-more brought no rows.
	 */
	public void initPage(String refresh) {
		if(refresh==null){return;}
		if(refresh.equals("pulling-up")){
			page--;
		}
	}

	/**
	 * On failure the header or footer shows a failure text for half a second, and a failed
	 * load-more also rolls the page back.
	 */
	public void initFailFreshView(String refresh) {
		if(refresh==null){return;}
		if(refresh!=null && refresh.equals("drop-down")){
			listview.getXlistview_header_hint_textview().setText("刷新失败");
			BaseHandler base = new BaseHandler();
			base.postDelayed(new Runnable() {
				public void run() {
					listview.stopRefresh();
			}
		}, 500);
		}else if(refresh!=null && refresh.equals("pulling-up")){
			page--;
			listview.getFooterTextContent().setText("加载失败");
			BaseHandler base = new BaseHandler();
			base.postDelayed(new Runnable() {
				public void run() {
					listview.stopLoadMore();
			}
		}, 500);
		}
	}

	/**
	 * Adapts dataList to row views; notifyDataSetChanged is called from the handler and the click
	 * listener after dataList or a read flag changes.
	 */
	private class MyAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return dataList.size();
		}
		@Override
		public Object getItem(int positon) {
			return dataList.get(positon);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View v;
			// Each position keeps the first view built for it, so a view is inflated only once per
			// position.
			if(lmap.get(position) == null){
				viewHoler = new ViewHoler();
				v = inflater.inflate(R.layout.xlistview_item1, null);
				viewHoler.rel_toot = (RelativeLayout)v.findViewById(R.id.rel_root);
				viewHoler.iv_shoucang = (ImageView) v.findViewById(R.id.iv_shoucang);
				viewHoler.tv_time = (TextView) v.findViewById(R.id.tv_time);
				viewHoler.tv_ttime = (TextView) v.findViewById(R.id.tv_ttime);
				viewHoler.recv_peo = (TextView) v.findViewById(R.id.recv_peo);
				viewHoler.rel_bg = (TextView) v.findViewById(R.id.rel_bg);
				viewHoler.read_yn = (ImageView) v.findViewById(R.id.read_yn);
				viewHoler.card_bg = (ImageView) v.findViewById(R.id.card_bg);
				viewHoler.iv_content = (ImageView) v.findViewById(R.id.iv_content);
				lmap.put(position, v);
				v.setTag(viewHoler);
			}else{
				v = lmap.get(position);
				viewHoler = (ViewHoler) v.getTag();
			}
			// A new listener is set on every bind; it reads dataList at click time, so it acts on
			// whatever row is at this position then.
			viewHoler.rel_toot.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					LeaveMsgInfo leaveMsgItem = dataList.get(position);
					// An unread row is marked read locally at once and a read request is sent,
					// then the list is redrawn.
					if(leaveMsgItem.getReadFlag().equals("0")){
						leaveMsgItem.setReadFlag("1");
						/**发送readFlag**/
						HttpHelper.send(new LeaveMsgReadRequest(leaveMsgItem.getMsgId(),"1"));
						myAdapter.notifyDataSetChanged();
					}
					String path = Constant.SOFT_PATH + File.separator +leaveMsgItem.getMsgId();
					File file = new File(path);
					// The detail is requested only when no file named by the message id exists
					// under Constant.SOFT_PATH.
					if(!file.exists()){//发送请求
						HttpHelper.send(new LeaveMsgDetailRequest(leaveMsgItem.getMsgId()));
					}
					selectedMsgid = leaveMsgItem.getMsgId();
					selectedItem = position;
					String imgUrl = leaveMsgItem.getImageUrl();
					String msgInfo;
					// The image file name without folder and extension goes to the detail screen,
					// e.g. "a/b/pic.jpg" gives "pic"; a null or empty URL is passed on unchanged.
					if(imgUrl!=null&&!imgUrl.equals("")){
						msgInfo = imgUrl.substring(imgUrl.lastIndexOf("/")+1,imgUrl.lastIndexOf("."));
					}else{
						msgInfo = imgUrl;
					}
					Intent intent = new Intent("action_show_msg_detail");
					intent.putExtra("pageName", selectedMsgid);
					intent.putExtra("msgInfo", msgInfo);
					intent.putExtra("msg-time", leaveMsgItem.getTime());
					Global.context.startActivity(intent);
				}
			});
			LeaveMsgInfo leaveMsgItem = dataList.get(position);
			// The thumbnail is cleared first, so a row whose image is not on disk shows none until
			// a later redraw.
			viewHoler.iv_content.setImageDrawable(null);
			if(leaveMsgItem.getImageUrl().equals("")){
				viewHoler.card_bg.setImageResource(R.drawable.liuyan_n);
			}else{
				viewHoler.card_bg.setImageResource(R.drawable.liuyan_y);
				// The file name is the text after the last slash, e.g. "x/y/z.png" gives "z.png".
				// The download request is sent only when no such file exists on the sdcard.
				String imgName = leaveMsgItem.getImageUrl().substring(leaveMsgItem.getImageUrl().lastIndexOf("/")+1);
				viewHoler.iv_content.setTag(imgName);
				if(!FileUtil.sdcardFileExist(imgName)){
					HttpHelper.send(new ImageDownloadRequest(leaveMsgItem.getImageUrl()));
				}else if(viewHoler.iv_content.getTag()!=null && viewHoler.iv_content.getTag().equals(imgName)){
					viewHoler.iv_content.setImageDrawable(FileUtil.loadImg(null, imgName));
				}
			}
			String[] users = leaveMsgItem.getUsers();
			StringBuffer sf = new StringBuffer();
			// Recipients are joined with a trailing space after each, e.g. {"A","B"} gives "A B ".
			for(int i=0;i<users.length;i++){
				sf.append(users[i]+" ");
			}
			if(leaveMsgItem.getReadFlag().equals("1")){
				viewHoler.read_yn.setVisibility(View.GONE);
			}else{
				viewHoler.read_yn.setVisibility(View.VISIBLE);
			}
			if(leaveMsgItem.getFlag().equals("1")){
				viewHoler.iv_shoucang.setImageResource(R.drawable.shoucang);
			}else{
				viewHoler.iv_shoucang.setImageResource(R.drawable.shoucang_n);
			}
			viewHoler.recv_peo.setText(sf.toString());
			// An empty time leaves the time views as they were bound earlier.
			if(!leaveMsgItem.getTime().equals("")){
				String timeString1 = calTime(Long.parseLong(leaveMsgItem.getTime()));
				String timeString2 ;
				// Chinese AM and PM markers are replaced with AM or PM so the split below sees the
				// same tokens in every case.
				if(timeString1.contains("下午")){//上午/下午换成AM/PM
					timeString2 = timeString1.replace("下午", "PM");
				}else{
					timeString2 = timeString1.replace("上午", "AM");
				}
				String[] timeStrings = timeString2.split(" ");
				// A full date format splits into date, weekday, clock and AM/PM; the first two go
				// to tv_time and the last two to tv_ttime. A same-day time splits into only clock
				// and AM/PM.
				if(timeString2.contains("周")){
					viewHoler.tv_ttime.setVisibility(View.VISIBLE);
					viewHoler.tv_ttime.setText(timeStrings[2]+" "+timeStrings[3]);
					viewHoler.tv_time.setText(timeStrings[0]+" "+timeStrings[1]);
				}else{
					viewHoler.tv_ttime.setVisibility(View.GONE);
					viewHoler.tv_time.setText(timeStrings[0]+" "+timeStrings[1]);
				}
			}
			
			return v;
		}
	}
	
	/**
	 * Keeps a row's child views, attached to the row as its tag, so a cached row can be rebound
	 * without lookups.
	 */
	private class ViewHoler{
		private RelativeLayout rel_toot;
		private ImageView iv_shoucang;
		private TextView tv_time;
		private TextView tv_ttime;
		private TextView recv_peo;
		private TextView rel_bg;
		private ImageView read_yn;
		private ImageView card_bg;
		private ImageView iv_content;
	}
	

	@Override
	public void close() {
		super.close();
		// Stops the handler from receiving replies after the view is closed.
		handler.removeSelf(handler);
	}
}
