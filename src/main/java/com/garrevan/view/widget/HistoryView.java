/*
 * Shows a history screen whose list is filled from three fixed entries through a SimpleAdapter.
 * The adapter puts each entry's title and time values into the item layout's two text views.
 * Tapping either the back image or the back text calls finish(), since both use this class as
 * their click listener.
 */
package com.garrevan.view.widget;

import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;

import com.garrevan.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HistoryView extends BaseContainer implements View.OnClickListener{

	@Override
	protected void loadViewLayout(){
		setContentView(R.layout.history_page);
		LinearLayout layout = (LinearLayout) findViewById(R.id.history_layout);
		android.widget.ListView list = (android.widget.ListView)layout.findViewById(R.id.history_content);
		ImageButton backImg = (ImageButton)layout.findViewById(R.id.btn_history_back);
		android.widget.TextView backText = (android.widget.TextView)layout.findViewById(R.id.text_history_back);
		backImg.setOnClickListener(this);
		backText.setOnClickListener(this);
		// The key and id arrays pair by position: title goes to the title view and time to the
		// time view.
		SimpleAdapter saImageItems = new SimpleAdapter(this,
				initData(),
				R.layout.history_item,
				new String[] {"title","time"},
				new int[] {R.id.hostory_item_title,R.id.hostory_item_time});
		list.setAdapter(saImageItems);
	}
	
	private List<Map<String, Object>> initData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("title", "item1");
		map.put("time", "2014-11-26 11:12:30");
		list.add(map);
		// A new map is made for each entry; reusing one map would leave every row showing the last
		// values put into it.
		map = new HashMap<String, Object>();
		map.put("title", "item2");
		map.put("time", "2014-11-26 11:12:30");
		list.add(map);
		map = new HashMap<String, Object>();
		map.put("title", "item2");
		map.put("time", "2014-11-26 11:12:30");
		list.add(map);
		return list;
	}

	@Override
	public void onClick(View v) {
		finish();
		
	}
}
