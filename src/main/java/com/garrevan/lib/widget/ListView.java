/*
 * Shows a scrolling list whose rows are built from JSON objects. A background thread loads them
 * from a server URL, from inline JSON in data, or from the local database by type. The loader
 * fills the shared mDataList under its lock and posts message 9011, whose handler copies the list
 * into the adapter; show() also copies it, so rows appear whichever finishes first. Each row is a
 * RelativeLayout holding the views of children. operaValue records the row last touched, clicked
 * or drawn, so actions and getData() read that position.
 */
package com.garrevan.lib.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.garrevan.lib.R;
import com.garrevan.lib.action.Condition;
import com.garrevan.lib.action.Listener;
import com.garrevan.lib.core.BaseHandler;
import com.garrevan.lib.core.DataSource;
import com.garrevan.lib.data.DBUtil;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Constant;
import com.garrevan.lib.util.FileUtil;
import com.garrevan.lib.util.HttpUtil;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.ParserUtil;
import com.garrevan.lib.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListView extends BaseView implements DataSource{
	private static final String TAG = ListView.class.getSimpleName();
	private MyListAdapter adapter;
	private LayoutInflater inflater;
	private String url = null;
	private String type = null;
	private String sortColumn = null;
	private String sortType = null;
	private JSONObject dataJson;
	/**
	 * Filled by the loader thread and read elsewhere; the writes here hold its monitor, and the
	 * adapter works on a clone of it.
	 */
	private ArrayList<JSONObject> mDataList;
	private String data;
	private String divider;
	private String itemHeight = null;
	/**
	 * Condition run by ActionUtil.performAction for every row getView draws, with operaValue set
	 * to that row; setLogic replaces it.
	 */
	private Condition logic = new Condition();

	public ListView(Context context) {
		super(context);
		view = new android.widget.ListView(context);
		view.setId(id_2);
		mDataList = new ArrayList<JSONObject>();
		// The handler field's initializer runs after super(context) but before this body, so
		// handler is already built here.
		handler.addSelf(handler);
	}

	public void show() {
		android.widget.ListView listview = (android.widget.ListView) view;
		super.show();
		listview.setCacheColorHint(Color.TRANSPARENT);
		// Started before the adapter exists: the 9011 handler ignores the message until adapter is
		// set, and the copy below picks up whatever the thread has loaded by then.
		queryDataSource();
		inflater = LayoutInflater.from(context);
		adapter = new MyListAdapter();
		synchronized (mDataList) {
			adapter.setDataList(mDataList);
		}
		listview.setAdapter(adapter);

		if (divider != null) {
			// A value starting with # is parsed as a colour; the literal text null removes the
			// divider; anything else names a cached image looked up under the container's device
			// id.
			if (divider.startsWith("#")) {
				listview.setDivider(new ColorDrawable(Color.parseColor(divider)));
			} else {
				if("null".equals(divider)){
					listview.setDivider(null);
				}else{
					String deviceId = xmlContainer.getDeviceId();
					Drawable d = FileUtil.loadImgFromCache(deviceId,divider);
					listview.setDivider(d);
				}
			}
		}
		// With both the normal and pressed row images set, rows draw their own state backgrounds,
		// so the list's background is cleared.
		if (upImg != null && downImg != null) {
			Util.setBackgroundCompatible(listview, null);
		}
	}

	public void setEventListener() {
		if (listeners != null) {
			for (final Listener listener : listeners) {
				// A later listener of the same type replaces an earlier one, since the list keeps
				// a single listener of each kind.
				if ("itemLongClick".equals(listener.getType())) {
					((android.widget.ListView) view).setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
							// Stores the row so the action and getData() see which item was
							// chosen.
							operaValue = String.valueOf(position);
							ActionUtil.performAction(xmlContainer, listener.getCondition(), name);
							// Returning true consumes the long press, so the item click listener
							// does not also fire for it.
							return true;
						}
					});
				}
				if ("itemClick".equals(listener.getType())) {
					((android.widget.ListView) view).setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							operaValue = String.valueOf(position);
							ActionUtil.performAction(xmlContainer, listener.getCondition(), name);
						}
					});
				}
			}
		}
	}
	
	public void setCurrentItem(int position){
		operaValue = String.valueOf(position);
	}
	
	/**
	 * Returns null when no row is recorded, the list is empty or the recorded position is out of
	 * range; for example, operaValue 3 with two items gives null.
	 */
	public JSONObject getData() {
		JSONObject data = null;
		if(operaValue!=null&&mDataList!=null&&mDataList.size()>0){
			int pos = Integer.parseInt(operaValue);
			if(pos>=0&&pos<mDataList.size()){
				synchronized (mDataList) {
					data = mDataList.get(pos);
				}
			}
		}
		return data;
	}
	
	public void removeData(){
		if(mDataList!=null&&adapter!=null){
			synchronized (mDataList) {
				// Integer.parseInt yields an int, so remove(int) removes by index rather than by
				// matching object.
				mDataList.remove(Integer.parseInt(operaValue));
				// The adapter holds a clone, so it must be given the list again before it can see
				// the removal.
				adapter.setDataList(mDataList);
			}
			adapter.refresh();
		}
	}

	public void refresh() {
		// Reloads from the same source; rows change only once the thread posts 9011.
		queryDataSource();
	}

	public void refreshShow() {
		if (adapter != null) {
			adapter.refresh();
		}
	}
	
	protected BaseHandler handler = new BaseHandler(){
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
			// Sent by the loader thread after mDataList is refilled, so the adapter is updated
			// from the handler rather than from the loader thread.
			case 9011:
				if (adapter != null) {
					synchronized (mDataList) {
						adapter.setDataList(mDataList);
					}
				}
				break;
			}
		}
	};

	private void queryDataSource() {
		new Thread() {
			public void run() {
				request(1);
			}

			// loads the list from the server, the inline data or the local database; server requests are retried up to 3 times
			private void request(int count) {
				String result = null;
				if (url != null) {
					result = HttpUtil.get(Constant.HTTP_SERVER+ParserUtil.explainVariable(xmlContainer, url));
				}else if(data!=null){
					JSONObject obj = new JSONObject();
					String tmp = ParserUtil.explainVariable(xmlContainer, data);
					try{
						// Inline data is wrapped as {success:1, data:[...]} so it goes through the
						// same parsing as server and database results.
						obj.put("success", 1);
						obj.put("data", new JSONArray(tmp));
						result = obj.toString();
					} catch (JSONException e) {
						result = null;
						Log.e(TAG, "数据配置有误："+data);
						e.printStackTrace();
					}
				} else {
					Log.i(TAG, "数据种类：type="+type);
					result = DBUtil.getInstance().queryCommonData(ParserUtil.explainVariable(xmlContainer, type), sortColumn, sortType);;
				}
				if (result != null) {
					try {
						dataJson = new JSONObject(result);
						// Any success value other than 1 keeps the previous rows and only logs msg
						// when it is present.
						if (dataJson.getInt("success") == 1){
							synchronized(mDataList){
								// The list is cleared and refilled inside one lock, so code
								// holding the same lock never sees a partly filled list.
								mDataList.clear();
								JSONObject data;
								JSONArray dataArray = dataJson.getJSONArray("data");
								for(int j = 0;j<dataArray.length();j++){
									data = dataArray.getJSONObject(j);
									mDataList.add(data);
								}
							}
							handler.sendEmptyMessage(9011);
							Log.i(TAG, "get timer task list ok");
						}else{
							if(dataJson.has("msg")){
								Log.e(TAG,dataJson.getString("msg"));
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(url!=null){
					Log.e(TAG, "get list data from server error, try again:" + count);
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (++count <= 3) {
						request(count);
					}
				}
			}
		}.start();
	}

	private class MyListAdapter extends BaseAdapter {
		private List<JSONObject> dataList;

		public void setDataList(ArrayList<JSONObject> dataList) {
			if(dataList!=null){
				// Keeps a copy so the loader thread can refill mDataList without changing what the
				// adapter shows; a null list is ignored.
				this.dataList = (ArrayList<JSONObject>) dataList.clone();
				notifyDataSetChanged();
			}
		}
		
		public void refresh() {
			notifyDataSetChanged();
		}
		
		public void clearDataList() {
			if(dataList!=null){
				dataList.clear();
			}
			notifyDataSetChanged();
		}

		public int getCount() {
			// Relies on setDataList having run, which show() does before attaching the adapter.
			return dataList.size();
		}

		public Object getItem(int position) {
			return dataList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Sets the current row before running logic so the action reads this row's position;
			// as a result, operaValue also changes as rows scroll into view.
			operaValue = String.valueOf(position);
			ActionUtil.performAction(xmlContainer, logic, getName());
			if (convertView == null) {
				// A new row is built only when no recycled view is offered; recycled rows reuse
				// the holder stored in their tag.
				convertView = inflater.inflate(R.layout.list_item, null);
				if (upImg != null && downImg != null) {
					StateListDrawable d = new StateListDrawable();
					Drawable normalDrawable;
					if (upImg.startsWith("#")) {
						normalDrawable = new ColorDrawable(Color.parseColor(upImg));
					} else {
						normalDrawable = loadImg(upImg);
					}
					Drawable focusDrawable;
					if (downImg.startsWith("#")) {
						focusDrawable = new ColorDrawable(Color.parseColor(downImg));
					} else {
						focusDrawable = loadImg(downImg);
					}
					// The pressed state is added before the empty state set, because
					// StateListDrawable takes the first match and an empty set matches every
					// state.
					d.addState(new int[] { android.R.attr.state_pressed },focusDrawable);
					d.addState(new int[] {}, normalDrawable);
					Util.setBackgroundCompatible(convertView, d);
				}
				RelativeLayout relative = new RelativeLayout(context);
				((RelativeLayout)convertView).addView(relative);
				if(itemHeight==null){
					// A missing item height defaults to 100, which is resolved through
					// xmlContainer.getValue and rounded by Util.getRound.
					itemHeight="100";
				}
				// addView above gave relative default layout params, which are resized here to
				// full width and the item height.
				ViewGroup.LayoutParams params = relative.getLayoutParams();
				if(params!=null){
					params.width = ViewGroup.LayoutParams.MATCH_PARENT;
					params.height = Util.getRound(xmlContainer.getValue(itemHeight));
					relative.setLayoutParams(params);
				}
				holder = new ViewHolder();
				// Each child builds a fresh view for this row, and the holder keeps each one at
				// the same index for reuse.
				for(int i=0;i<children.size();i++){
					relative.addView(children.get(i).updateView(null));
					holder.views[i] = children.get(i).getView();
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			for(int i=0;i<children.size();i++){
				// Child views are made non-focusable so the list row still receives item clicks.
				holder.views[i].setFocusable(false);
				// Touching any child records this row in operaValue and returns false, so the
				// event still reaches the list.
				holder.views[i].setOnTouchListener(new View.OnTouchListener() {
					@SuppressLint("ClickableViewAccessibility")
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						operaValue = String.valueOf(position);
						return false;
					}
				});
				// Rebinds each child to its view in this row.
				children.get(i).updateView(holder.views[i]);
			}
			return convertView;
		}

		private class ViewHolder {
			public View[] views = null;

			public ViewHolder() {
				// The five slots are used only when children is null; otherwise there is one slot
				// per child.
				int viewNum = 5;
				if(children!=null){
					viewNum = children.size();
				}
				views = new View[viewNum];
			}
		}
	}

	public void setLogic(Condition logic) {
		this.logic = logic;
	}
}
