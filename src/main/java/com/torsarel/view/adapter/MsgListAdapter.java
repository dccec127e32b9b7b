/*
 * Pages messages into a ListView 20 at a time and renders each row with title, content, receive
 * time, read-state colour, a type-specific icon and an optional selection checkbox. The
 * infinite-scroll base calls onScrollNext, which fetches the next page from DataUtil, appends it
 * to msgList and signals whether more remain. getInfiniteScrollListView then builds rows from that
 * same list. curPage, selectMode and the caller-owned msgList and selectedIds are state that
 * callers can change between calls.
 */
package com.torsarel.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.base.domain.Msg;
import com.garrevan.base.util.DataUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.widget.page.InfiniteScrollListAdapter;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class MsgListAdapter extends InfiniteScrollListAdapter {	
	private Context context;
	/**
	 * Ids of checked messages, owned by the caller; rows only read it to set the checkbox state.
	 */
	private List<String> selectedIds;
	private TextView emptyView;
	/**
	 * Backing list shared with the caller; pages are appended to it and never replaced here.
	 */
	private List<Msg> msgList;
	private ListView listView;
	/**
	 * Zero-based page index passed to DataUtil; it advances only after a full page.
	 */
	private int curPage = 0;
	private String modelId = null;
	private boolean firstLoad = true;
	private boolean selectMode = false;
	private String msgType;

	public MsgListAdapter(ListView listView, Context context, List<Msg> msgList, List<String> selectedIds,
						  TextView emptyView, String modelId, String msgType) {
		this.listView = listView;
		this.context = context;
		this.msgList = msgList;
		this.selectedIds = selectedIds;
		this.emptyView = emptyView;
		this.modelId = modelId;
		this.msgType = msgType;
	}
		
	
	@Override
	public int getCount() {
		return msgList.size();
	}

	@Override
	public Object getItem(int position) {
		return msgList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as id, so ids shift if rows are inserted or removed.
		return position;
	}
	
	
	@Override
	public void onScrollNext() {
		Log.i(TAG, "curPage = " + curPage);
		lock();

		// Fetches page curPage with page size 20, filtered by modelId and msgType; 20 is also the
		// full-page threshold below.
		List<Msg> msgs = DataUtil.getMsgList(modelId, curPage, 20, msgType);
		if (firstLoad) {
			firstLoad = false;
			if (msgs != null && !msgs.isEmpty()) {
				emptyView.setVisibility(View.GONE);
			} else {
				emptyView.setVisibility(View.VISIBLE);
			}
		}
		
		// An empty or null first page shows the empty view and ends paging, overriding the
		// first-load check above.
		if (curPage == 0 && (msgs == null || msgs.isEmpty())) {
			emptyView.setVisibility(View.VISIBLE);
			notifyEndOfList();
		} else {
			emptyView.setVisibility(View.GONE);
			if (msgs == null) {
				// A null result on a later page returns without notifyDataSetChanged and without
				// calling notifyEndOfList or notifyHasMore.
				return;
			}
			// A short page, for example 7 items, ends the list; exactly 20 means more may exist,
			// so the page index advances and the next call fetches again, possibly getting zero
			// rows.
			if (msgs.size() < 20) {
				notifyEndOfList();
			} else {
				notifyHasMore();				
				curPage++;
			}
			msgList.addAll(msgs);
			// With 40 rows after two full pages, this scrolls to position 21; with 27 rows after a
			// short page, it scrolls to position 8.
			listView.smoothScrollToPosition(getCount() - 20 + 1);
		}
		
		notifyDataSetChanged();		
	}

	/**
	 * Held in each row view's tag so that recycled views skip the findViewById lookups.
	 */
	public class ViewHolder {
		public ImageView iconView;
		public TextView	 titleView;
		public TextView	 contentView;
		public TextView	 timeView;
		public CheckBox checkBox;
		public View checkContainer;
	}

	@Override
	public View getInfiniteScrollListView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.msg_list_item, null);
			holder = new ViewHolder();
			holder.iconView = convertView.findViewById(R.id.img_msg_icon);
			holder.titleView = convertView.findViewById(R.id.txt_title);
			holder.contentView = convertView.findViewById(R.id.txt_content);
			holder.timeView = convertView.findViewById(R.id.txt_msg_recv_time);
			holder.checkBox = convertView.findViewById(R.id.select_flag);
			holder.checkContainer = convertView.findViewById(R.id.select_flag_container);
			convertView.setTag(holder);			
		}
		else {
			holder = (ViewHolder) convertView.getTag();			
		}
		
		// Checkbox state is set on each bind because a recycled row carries the previous row's
		// state.
		if (selectMode) {
			holder.checkContainer.setVisibility(View.VISIBLE);
			if (selectedIds.contains(msgList.get(position).getId())) {
				holder.checkBox.setChecked(true);
			} else {
				holder.checkBox.setChecked(false);
			}
		} else {
			holder.checkContainer.setVisibility(View.GONE);
		}
		
		Msg msg = msgList.get(position);
		// Fault messages show the description as the title, and others show the title; both are
		// trimmed, so the chosen field must be non-null.
		if ("levelFault".equals(msg.getLevel())) {
			holder.titleView.setText(msg.getDescription().trim());
		} else {
			holder.titleView.setText(msg.getTitle().trim());
		}
		// Official normal and URL messages prefer the description and fall back to the content
		// when it is null or empty.
		if ("levelOfficialNormal".equals(msg.getLevel()) || "levelOfficialUrl".equals(msg.getLevel())) {
			String desc = msg.getDescription();
			if (TextUtils.isEmpty(desc)) {
				desc = msg.getContent();
			}
			holder.contentView.setText(desc.trim());
		} else {
			holder.contentView.setText(msg.getContent().trim());
		}
		String recvTime = "";
		if (msg.getRecvTime() != null) {
			// A value containing "T" is shown as-is with the T replaced by a space; otherwise it
			// must parse as epoch milliseconds for Long.parseLong.
			if (msg.getRecvTime().contains("T")) {
				recvTime = msg.getRecvTime().replace("T", " ");
			} else {
				recvTime = formatRecvTime(Long.parseLong(msg.getRecvTime()));
			}
		}
		holder.timeView.setText(recvTime);
		
		// Only an isRead of exactly "0" counts as unread; null or any other value counts as read.
		boolean isRead = !"0".equals(msg.getIsRead());
		if (!isRead) {
			holder.titleView.setTextColor(context.getResources().getColor(R.color.tip_text_dark));
		} else {
			holder.titleView.setTextColor(context.getResources().getColor(R.color.tip_text_light));
		}
		
		// Icons are set only for device and official types with a non-null level; other messages,
		// and device levels not listed below, leave the icon view untouched.
		if ("typeDevice".equals(msg.getType()) && msg.getLevel() != null) {
			String level = msg.getLevel();
			// Device level "levelNotify" or "5" uses the notify icon, "6" the alarm icon and
			// "levelFault" the fault icon, with the on variant when read and the off variant when
			// unread.
			if ("levelNotify".equals(level) || "5".equals(level)) {
				if (isRead) {
					holder.iconView.setImageResource(R.drawable.msg_notify_on);
				} else {
					holder.iconView.setImageResource(R.drawable.msg_notify_off);
				}
			}else if ("6".equals(level)) {
				if (isRead) {
					holder.iconView.setImageResource(R.drawable.msg_alarm_on);
				} else {
					holder.iconView.setImageResource(R.drawable.msg_alarm_off);
				}
			} else if ("levelFault".equals(level)) {
				if (isRead) {
					holder.iconView.setImageResource(R.drawable.msg_fault_on);
				} else {
					holder.iconView.setImageResource(R.drawable.msg_fault_off);
				}
			}
		} else if ("typeOfficial".equals(msg.getType()) && msg.getLevel() != null) {
			// Both official branches pick the same pair of icons.
			if ("levelOfficialReply".equals(msg.getLevel())) {
				if (isRead) {
					holder.iconView.setImageResource(R.drawable.msg_official_on);
				} else {
					holder.iconView.setImageResource(R.drawable.msg_official_off);
				}
			} else {
				if (isRead) {
					holder.iconView.setImageResource(R.drawable.msg_official_on);
				} else {
					holder.iconView.setImageResource(R.drawable.msg_official_off);
				}
			}
		}
		
		return convertView;
	}

	/**
	 * Formats epoch milliseconds relative to now: same day as HH:mm, the previous day in the week
	 * as the yesterday string plus time, earlier days as weekday plus time, other dates this year
	 * as MM-dd HH:mm, and other years in full.
	 */
	private String formatRecvTime(Long recvTime) {
		Calendar msgCalendar = Calendar.getInstance();
		msgCalendar.setTimeInMillis(recvTime);
		
		Calendar curCalendar = Calendar.getInstance();
		curCalendar.setTime(new Date());
		
		// Week numbers are compared only within one calendar year; DAY_OF_WEEK runs from Sunday 1
		// to Saturday 7.
		if (msgCalendar.get(Calendar.YEAR) == curCalendar.get(Calendar.YEAR)) {
			int msgWeek = msgCalendar.get(Calendar.WEEK_OF_YEAR);
			int curWeek = curCalendar.get(Calendar.WEEK_OF_YEAR);

			int msgDay = msgCalendar.get(Calendar.DAY_OF_WEEK);
			int curDay = curCalendar.get(Calendar.DAY_OF_WEEK);
			
			// 当周或者是跨周一天
			if ((msgWeek == curWeek && msgDay != Calendar.SUNDAY)) {
				// Same week number and a non-Sunday message: an equal day gives time only, and one
				// day earlier, for example curDay 4 and msgDay 3, gives yesterday.
				if (msgDay == curDay) {
					// 当天
					return Util.formatTime(recvTime, "HH:mm");
				} else if (msgDay == curDay - 1){
					// 当周，前一天
					return Util.getString(R.string.yesterday) + Util.formatTime(recvTime, "HH:mm");
				} else {
					// 当周前一天至本周一
					String time = Util.formatTime(recvTime, "EEEE HH:mm");
					// The formatted weekday has every occurrence of the msg_week string swapped
					// for msg_week1; replaceAll reads the first as a regular expression.
					if (time.contains(Util.getString(R.string.msg_week))) {
						time = time.replaceAll(Util.getString(R.string.msg_week), Util.getString(R.string.msg_week1));
					}
					// The branch after this return is reached only when both the message and now
					// fall on Sunday in the same week number, and it shows time only.
					return time;
				}
			} else if (msgWeek == curWeek && curDay == Calendar.SUNDAY) {
				// 周日跨周一
				return Util.formatTime(recvTime, "HH:mm");
			}else if (msgWeek == curWeek - 1 && curDay == Calendar.SUNDAY && msgDay != Calendar.SUNDAY) {
			    // 周日跨周一,周六
                //msgDay != Calendar.SUNDAY,周日不通过跨周一
				if (msgDay == Calendar.SATURDAY) {
					// Now is Sunday and the message is from the previous week number: Saturday
					// (msgDay 7) gives yesterday plus time, and any other weekday gives weekday
					// plus time.
					return Util.getString(R.string.yesterday) + Util.formatTime(recvTime, "HH:mm");
				} else {
					// 当周前一天至本周一
					String time = Util.formatTime(recvTime, "EEEE HH:mm");
					if (time.contains(Util.getString(R.string.msg_week))) {
						// Same swap as above but only the first occurrence is replaced.
						time = time.replaceFirst(Util.getString(R.string.msg_week), Util.getString(R.string.msg_week1));
					}
					return time;
				}
			} else {
				// 上周以前
				return Util.formatTime(recvTime, "MM-dd HH:mm");
			}
		}
		
		// Messages from another calendar year, including just across the new-year boundary, show
		// the full date.
		return Util.formatTime(recvTime, "yyyy-MM-dd HH:mm");
	}

	/**
	 * Sets the page onScrollNext requests next; 0 also makes an empty result show the empty view
	 * again.
	 */
	public void setCurPage(int p) {
		this.curPage = p;
	}


	public boolean isSelectMode() {
		return selectMode;
	}

	public void setSelectMode(boolean selectMode) {
		// Only getInfiniteScrollListView reads this, so visible rows change only after the list is
		// redrawn.
		this.selectMode = selectMode;
	}
}
