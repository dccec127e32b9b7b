/*
 * A list widget wraps an Android ListView and loads JSONObject rows on a background thread from
 * one of three sources: an HTTP address, an inline data string, or a local database query. The
 * loaded rows are handed to the UI through a handler message. show() builds the adapter and starts
 * the first load, and refresh() loads again. mDataList is shared between the loader thread and the
 * UI side and is guarded by synchronizing on it, while the adapter works on its own shallow copy.
 * operaValue holds a row position as text, which getData, removeData and the click actions read.
 */
package com.garrevan.view.widget;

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

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.data.DBUtil;
import com.garrevan.base.define.Constant;
import com.garrevan.base.define.Server;
import com.garrevan.base.request.HttpBlockRequest;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.HttpHelper;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.R;
import com.garrevan.view.binding.DataProvider;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.domain.Listener;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;
import com.garrevan.view.util.ViewUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 列表控件
 */
public class ListView extends BaseView implements DataProvider {
    private static final String TAG = ListView.class.getSimpleName();

    /**
     * Message code that tells the handler to push the current mDataList into the adapter.
     */
    private static final int REFRESH_LIST_DATA = 9001;

    /**
     * Source priority in queryDataSource is url first, then data, then type.
     */
    private String url = null;
    private String type = null;
    private String data;
    private JSONObject dataJson;
    /**
     * A value starting with "#" is parsed as a color, the literal "null" removes the divider, and
     * any other value is loaded as an image from cache.
     */
    private String divider;

    private String sortColumn = null;
    private String sortType = null;

    /**
     * Scaled through xmlContainer to size each row container, and set to "100" when the first row
     * is built while it is still null.
     */
    private String itemHeight = null;
    private MyListAdapter adapter;
    private LayoutInflater inflater;
    
    /**
     * Run through ActionUtil on every getView call, with operaValue set to that row's position.
     */
    private Condition logic = new Condition();

    /**
     * Cleared and refilled by the loader thread, and read on the UI side, always while holding its
     * own lock.
     */
    private ArrayList<JSONObject> mDataList;// 列表在各个Item中对应的数据

    public ListView(Context context) {
        super(context);
        this.view = new android.widget.ListView(context);
        this.view.setId(viewIdCounter);
        mDataList = new ArrayList<JSONObject>();
        // handler is a field initializer, so it already exists here even though it is declared
        // below.
        handler.addSelf(handler);
    }

    /**
     * When inherit is true the call changes nothing, and any earlier data value stays.
     */
    public void setData(String data, boolean inherit) {
        if (!inherit) {
            this.data = data;
        }
    }

    protected BaseHandler handler = new BaseHandler() {
        public void dispatchMessage(Message msg) {
            // The message is ignored while adapter is null, because the adapter is only created in
            // show().
            if (msg.what == REFRESH_LIST_DATA) {
                if (adapter != null) {
                    synchronized (mDataList) {
                        // The list is copied under its lock, so the adapter gets either the old
                        // rows or the new rows in full, never a half-filled list.
                        adapter.setDataList(mDataList);
                    }
                }
            }
        }
    };

    @Override
    public void show() {
        android.widget.ListView lv = (android.widget.ListView) this.view;
        super.show();
        // A cache color hint of 0 is transparent, so the list does not paint a solid color behind
        // rows while scrolling.
        lv.setCacheColorHint(0);
        // The load starts before the adapter exists; the adapter first gets whatever mDataList
        // holds now, possibly nothing, and the REFRESH_LIST_DATA message delivers the loaded rows
        // later.
        queryDataSource();
        inflater = LayoutInflater.from(context);
        adapter = new MyListAdapter();
        synchronized (mDataList) {
            adapter.setDataList(mDataList);
        }
        lv.setAdapter(adapter);

        if (null != divider) {
            if (divider.startsWith("#")) {
                lv.setDivider(new ColorDrawable(Color
                        .parseColor(divider)));
            } else {
                if ("null".equals(divider)) {
                    lv.setDivider(null);
                } else {
                    lv.setDivider(FileUtil.loadImgFromCache(xmlContainer.getDevice(), divider));
                }
            }
        }
        // When both pressed and normal row images are set, the list background is cleared and each
        // row gets a state drawable in getView instead.
        if ((null != upImg) && (null != downImg)) {
            ViewUtil.setBackgroundCompatible(lv, null);
        }
    }

    @Override
    public void setEventListener() {
        // Only the itemLongClick and itemClick types are wired; if a second listener of the same
        // type appears, it replaces the first.
        if (this.listeners != null) {
            for (final Listener listener : this.listeners) {
                if ("itemLongClick".equals(listener.getType())) {
                    ((android.widget.ListView) this.view)
                            .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                                @Override
                                public boolean onItemLongClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                                    // The clicked position is stored before the action runs, so
                                    // the action can read the selected row, for example through
                                    // getData.
                                    ListView.this.operaValue = String
                                            .valueOf(position);
                                    ActionUtil.performAction(xmlContainer,
                                            listener.getCondition(), name);
                                    // Returning true consumes the long press, so an item click
                                    // does not also fire.
                                    return true;
                                }
                            });
                }
                if ("itemClick".equals(listener.getType())) {
                    ((android.widget.ListView) this.view)
                            .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent,
                                        View view, int position, long id) {
                                    ListView.this.operaValue = String
                                            .valueOf(position);
                                    ActionUtil.performAction(xmlContainer,
                                            listener.getCondition(), name);
                                }
                            });
                }
            }
        }
    }

    /**
     * 设置指定的页内数值
     *
     * @param value 指定的索引值
     */
    public void setCurrentItem(int value) {
        // No bounds check happens here; getData checks the range when it reads the value.
        this.operaValue = String.valueOf(value);
    }

    @Override
    public JSONObject getData() {
        // operaValue must parse as an int. For example, with 3 rows and operaValue "5", the range
        // check fails and null is returned.
        if (operaValue != null && mDataList != null && mDataList.size() > 0) {
            int index = Integer.parseInt(operaValue);
            if (index >= 0 && index < mDataList.size()) {
                synchronized (mDataList) {
                    return mDataList.get(index);
                }
            }
        }
        return null;
    }

    /**
     * 移除指定索引的数据
     */
    public void removeData() {
        if ((mDataList != null) && (adapter != null)) {
            synchronized (mDataList) {
                // parseInt gives an int, so the index-based remove is used; operaValue must be a
                // valid row index. The shortened list is then copied into the adapter.
                mDataList.remove(Integer.parseInt(operaValue));
                adapter.setDataList(mDataList);
            }
            adapter.refresh();
        }
    }

    /**
     * refresh() fetches the data again, whereas refreshShow() only redraws the rows the adapter
     * already has.
     */
    public void refresh() {
        queryDataSource();
    }

    public void refreshShow() {
        if (adapter != null) {
            adapter.refresh();
        }
    }

    private void queryDataSource() {
        // Every call starts a new thread, so overlapping loads each clear and refill mDataList in
        // turn.
        Thread thread = new Thread() {
            public void run() {
                try {
                    request(1);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // tryTimes counts attempts, and only the url source is retried.
            private void request(int tryTimes) throws JSONException {
                JSONArray array = null;
                if (url != null) {
                    // The address is the Server.httpServer_V20 prefix followed by url, with its
                    // variables resolved by ParserUtil.
                    String address = Server.httpServer_V20
                            + ParserUtil.explainVariable(xmlContainer, url);
                    HttpBlockRequest request = new HttpBlockRequest(address,
                            "GET");
                    HttpHelper.sendRequest(request);
                    if (request.isSuccess()) {
                        dataJson = request.getData();
                        // A successful response without a "data" key leaves array null, which
                        // counts as a failure and leads to a retry.
                        if (dataJson.has("data")) {
                            array = dataJson.getJSONArray("data");
                        }
                    } else {
                        Log.e(TAG, "数据请求错误：" + request.getError());
                    }
                } else {
                    if(data != null) {
                      // The local variable shadows the field, so the field is read through
                      // ListView.this; after variable expansion the text must be a JSON array.
                      String data = ParserUtil.explainVariable(xmlContainer, ListView.this.data);
                      array = new JSONArray(data);
                    } else {
                      Log.i(TAG, "数据种类：type=" + type);
                      // The local database is queried by the expanded type with the optional sort
                      // column and direction, and the result must parse as a JSON object.
                      String result = DBUtil.instance().queryCommonData(
                              ParserUtil.explainVariable(xmlContainer, type),
                              sortColumn, sortType);
                      dataJson = new JSONObject(result);
                      if (dataJson.has("data")) {
                          array = dataJson.getJSONArray("data");
                      }
                    }
                }

                // When array is null and there is no url, mDataList is left untouched and no
                // message is sent.
                if (array != null) {
                    synchronized (mDataList) {
                        mDataList.clear();
                        boolean is16ASocketType = ViewUtil.is16ASocketType(xmlContainer.getDevice());
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject itemData = array.getJSONObject(i);
                            // Rows are converted only when they came from HTTP and the device
                            // passes is16ASocketType; a row for which convertData returns null is
                            // dropped.
                            if ((url != null) && is16ASocketType) {// 只转换16A中http请求的数据
                                itemData = convertData(itemData);
                            }
                            if (itemData != null) {
                                mDataList.add(itemData);
                            }
                        }
                    }
                    // The message is sent after the lock is released, and the handler then copies
                    // the list itself.
                    handler.sendEmptyMessage(REFRESH_LIST_DATA);
                    Log.i(TAG, "get timer task list ok");
                } else if (url != null) {
                    Log.e(TAG, "get list data from server " + "error, try again:" + tryTimes);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Example: attempt 1 fails, the thread sleeps for a second and calls
                    // request(2), then request(3). After the third failure, 3+1 is greater than 3,
                    // so the retries stop, for at most three attempts in total.
                    if (tryTimes + 1 <= 3) {
                        request(tryTimes + 1);
                    }
                }
            }
        };
        thread.start();
    }

    private class MyListAdapter extends BaseAdapter {
        private List<JSONObject> dataList;

        public void setDataList(ArrayList<JSONObject> dataList) {
            if (dataList != null) {
                // clone gives a shallow copy, so later changes to mDataList on the loader thread
                // do not alter what the adapter is currently showing.
                this.dataList = (ArrayList<JSONObject>) dataList
                        .clone();
                notifyDataSetChanged();
            }
        }

        public void refresh() {
            this.notifyDataSetChanged();
        }

        public void clearDataList() {
            if (dataList != null) {
                dataList.clear();
            }
            this.notifyDataSetChanged();
        }

        public int getCount() {
            // dataList stays null until setDataList is called with a non-null list; show() sets it
            // before it attaches the adapter.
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
            
            // Because this runs on every bind, operaValue afterwards holds the last rendered
            // position, not necessarily the row the user picked.
            operaValue =String.valueOf(position) ;
            ActionUtil.performAction(xmlContainer, logic, getName());
            
            if (convertView == null) {
                // The root of list_item is cast to RelativeLayout below, so the layout must keep a
                // RelativeLayout as its root.
                convertView = ListView.this.inflater.inflate(
                        R.layout.list_item, null);

                if ((upImg != null) && (downImg != null)) {
                    StateListDrawable drawable = new StateListDrawable();
                    // A value starting with "#" becomes a color drawable, and any other value is
                    // loaded as an image.
                    Drawable normalDrawable = upImg.startsWith("#") ?
                            new ColorDrawable(Color.parseColor(upImg)) : loadImg(upImg);
                    Drawable pressedDrawable = downImg.startsWith("#") ?
                            new ColorDrawable(Color.parseColor(downImg)) : loadImg(downImg);

                    drawable.addState(new int[]
                            {android.R.attr.state_pressed}, pressedDrawable);
                    // The empty state set matches every state, so it must be added after the
                    // pressed state, because StateListDrawable uses the first entry that matches.
                    drawable.addState(new int[]{}, normalDrawable);
                    ViewUtil.setBackgroundCompatible(convertView, drawable);
                }

                RelativeLayout itemContainer = new RelativeLayout(context);
                ((RelativeLayout) convertView).addView(itemContainer);

                if (itemHeight == null) {
                    itemHeight = "100";
                }

                // addView already gave itemContainer default layout params, so params is normally
                // non-null here.
                ViewGroup.LayoutParams params = itemContainer.getLayoutParams();
                if (params != null) {
                    params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    params.height = Util.getRound(xmlContainer.scaleSize(itemHeight));
                    itemContainer.setLayoutParams(params);
                }

                holder = new ViewHolder();
                // On a new row, each child builds its view once with updateView(null), and that
                // view is kept in holder slot i.
                for (int i = 0; i < ListView.this.children.size(); i++) {
                    itemContainer.addView(ListView.this.children.get(i).updateView(null));
                    holder.views[i] = ListView.this.children.get(i).getView();
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            for (int i = 0; i < ListView.this.children.size(); i++) {
                // Child views are kept unfocusable so they do not take item clicks away from the
                // list.
                holder.views[i].setFocusable(false);
                holder.views[i].setOnTouchListener(new View.OnTouchListener() {
                    @SuppressLint("ClickableViewAccessibility")
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The touch records this row's position and returns false, so the touch
                        // still reaches the normal click handling.
                        ListView.this.operaValue = String.valueOf(position);
                        return false;
                    }
                });
                // Both new and recycled rows are rebound here, because each child refreshes its
                // holder view.
                ListView.this.children.get(i).updateView(holder.views[i]);
            }

            return convertView;
        }

        private class ViewHolder {
            public View[] views = null;

            public ViewHolder() {
                // The array is sized to the number of children, or to 5 when children is null.
                views = new View[ListView.this.children != null ? ListView.this.children.size() : 5];
            }
        }
    }
    
    public void setLogic(Condition logic) {
        this.logic = logic;
    }

    /**
     * 转换异地数据：
     * 将控制指令中 as 内的首个键值对写入 dvid 和 value
     */
    private JSONObject convertData(JSONObject json) {
        // This applies only to rows whose dvid equals the SEND_THIRD_OPT_CODE aid. The first key
        // inside "as" becomes dvid and its value becomes value; for example {"as":{"k":"v"}} gives
        // dvid "k" and value "v". On a JSONException the error is logged and the row is returned
        // as it is.
        if (json != null) {
            String dvid = json.optString("dvid");
            String value = json.optString("value");
            try {
                if (Constant.IR_KTB_AID.SEND_THIRD_OPT_CODE.getAid().equals(dvid)) {
                    // 解析控制指令（as内容）
                    value = value.replaceAll("\\\\", "");
                    JSONObject optJson = new JSONObject(value);
                    JSONObject asJson = optJson.optJSONObject("as");
                    if (asJson != null) {
                        Iterator<String> iterator = asJson.keys();
                        if (iterator.hasNext()) {
                            String optDvid = iterator.next();
                            String optValue = asJson.optString(optDvid, null);
                            if (optDvid == null || optValue == null) {
                                // Returning null makes the loader leave this row out of the list.
                                return null;
                            }
                            json.put("dvid", optDvid);
                            json.put("value", optValue);
                        }
                    }
                }
            } catch (JSONException e) {
                Log.e(TAG, "convertData error:" + e.getMessage());
            }
        }
        return json;
    }
}
