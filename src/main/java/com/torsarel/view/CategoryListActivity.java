/*
 * Lists device categories from a product JSON file and lets the user drill through nested children
 * until a leaf opens the scan screen or the add guide. The top level reads the local file, or
 * requests a download when the file is missing and fills the list when message 2017 arrives. A
 * child level gets its items as JSON in the intent. When deviceConfigType is 2, only items whose
 * model maps to one type code are kept. Intents started from item taps and the scan button carry
 * operType and deviceConfigType, and the adapter reads the categories field on every call.
 */
package com.torsarel.view;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsarel.R;
import com.torsarel.login.UrlConstants;
import com.garrevan.base.util.FileUtil;
import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;
import com.garrevan.lib.service.ServiceRequests;
import com.garrevan.lib.util.BindHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private static final String LOG_TAG = "CategoryListActivity";
	private ListView categoryList;
	private View backButton;
	private TextView titleView4;
	private BaseAdapter adapter;
	private View searchButton;
	private View scanCodeButton;
	private LinearLayout topLayout;
	private RelativeLayout titleLayout;
	private LinearLayout scanCodeLayout;
	/**
	 * Shared by the tap handler and the adapter; assigning a new array and calling
	 * notifyDataSetChanged shows the new data because the adapter reads this field each time.
	 */
	private JSONArray categories;

	private int operType;
	private int deviceConfigType;

	@Override
	protected void handleOtherMsg(Message msg) {
		switch (msg.what) {
			case 2017:
				// Reached after the download requested in loadLocalCategories. The config-type
				// filter runs here because processLogic found categories still null and skipped
				// filtering.
				categories = Util.filterDeviceType(FileUtil.loadDeviceTypes(UrlConstants.APP_TYPE + ".json"), 1);
				if (categories != null && deviceConfigType == 2) {
					categories = filterConfigType2(categories);
				}
				if (categories != null) {
					adapter = new CategoryAdapter();
					categoryList.setAdapter(adapter);
				}
				break;
			case 2018:
				String err = (String) msg.obj;
				// Empty or missing error text shows nothing.
				if (!TextUtils.isEmpty(err))
					Util.showToast(err);
				break;
			// Any of these three messages closes the screen.
			case 3014:
			case 3015:
			case 3022:
				finish();
				break;
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_category_list);

	}

	@Override
	protected void findViewById() {
		categoryList = (ListView) findViewById(R.id.category_list);
		backButton = findViewById(R.id.back_img);
		scanCodeButton = findViewById(R.id.btn_scan_code);
		searchButton = findViewById(R.id.btn_search);
		titleView4 = (TextView) findViewById(R.id.title);
		scanCodeLayout = (LinearLayout) findViewById(R.id.ll_scancode);
		topLayout = (LinearLayout) findViewById(R.id.top_root_layout);
		titleLayout = (RelativeLayout) findViewById(R.id.top_title_layout);
	}

	@Override
	protected void setListener() {
		categoryList.setOnItemClickListener(this);
		backButton.setOnClickListener(this);
		scanCodeButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);

	}

	@Override
	protected void processLogic() throws Exception {
		// Defaults when the extras are absent: operation type 4, config type 1.
		operType = getIntent().getIntExtra("oper_type", 4);
		deviceConfigType = getIntent().getIntExtra("deviceConfigType", 1);
		String dataJson = getIntent().getStringExtra("data_json");
		// A child level: the parent passed its children array, so the page background is removed,
		// the title bar gets its own background, and both scan controls are hidden.
		if (dataJson != null) {
			topLayout.setBackground(null);
			titleLayout.setBackgroundResource(R.drawable.activity_bg_title);
			scanCodeButton.setVisibility(View.GONE);
			scanCodeLayout.setVisibility(View.GONE);
			Log.i(LOG_TAG, dataJson);
			categories = new JSONArray(dataJson);
			adapter = new CategoryAdapter();
			categoryList.setAdapter(adapter);
		} else {
			loadLocalCategories();
		}
		// Filtering here only takes effect when categories is already set; on the download path it
		// is null, and the 2017 handler filters instead. getJSONObject and getString throw on
		// malformed entries, and the exception leaves processLogic.
		if (deviceConfigType == 2) {
			titleView4.setText(R.string.me_ap_add);
			JSONArray tempCategories = new JSONArray();
			if (categories != null) {
				for (int i = 0; i < categories.length(); i++) {
					if (categories.getJSONObject(i).has("model")) {
						if (BindHelper.getDeviceTypeCode(categories.getJSONObject(i).getString("model")) == 0x271A) {
							tempCategories.put(categories.getJSONObject(i));
						}
					}
				}
				categories = tempCategories;
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Applies the same rule as the loop in processLogic but with opt accessors, so entries that
	 * are not objects are skipped instead of throwing.
	 */
	private JSONArray filterConfigType2(JSONArray source) {
		JSONArray result = new JSONArray();
		for (int i = 0; i < source.length(); i++) {
			JSONObject item = source.optJSONObject(i);
			if (item != null && item.has("model")
					&& BindHelper.getDeviceTypeCode(item.optString("model")) == 0x271A) {
				result.put(item);
			}
		}
		return result;
	}

	private void loadLocalCategories() {
		String categoryName = UrlConstants.APP_TYPE + ".json";
		// Looks for the file named after the app type in the products folder. A missing file
		// triggers a download and leaves the list empty until message 2017.
		if (!FileUtil.sdcardFileExist("products", categoryName)) {
			ServiceRequests.requestCategoryZip(UrlConstants.APP_TYPE);
		} else {
			categories = Util.filterDeviceType(FileUtil.loadDeviceTypes(categoryName), 1);
			if (categories != null) {
				adapter = new CategoryAdapter();
				categoryList.setAdapter(adapter);
			}
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_scan_code:
				Intent genScanCode = new Intent(this, ScanCodeActivity.class);
				genScanCode.putExtra("oper_type", operType);
				genScanCode.putExtra("deviceConfigType", deviceConfigType);
				startActivity(genScanCode);
				break;
			case R.id.btn_search:
				Intent search = new Intent(this, ConfigSetWifiActivity.class);
				startActivity(search);
				break;
			case R.id.back_img:
				finish();
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			JSONObject category = this.categories.getJSONObject(position);
			// An item with children opens another instance of this screen one level down, so the
			// tree can be any depth.
			if (category.has("children")) {
				Intent parentCategory = new Intent(this, CategoryListActivity.class);
				parentCategory.putExtra("data_json", category.getJSONArray("children").toString());
				parentCategory.putExtra("oper_type", operType);
				parentCategory.putExtra("deviceConfigType", deviceConfigType);
				startActivity(parentCategory);
			} else {
				String addType = category.optString("addType");
				// An addType starting with "200", e.g. "2001", forces operType to 2 and replaces
				// this screen with the scanner. Any other value, including a missing one that
				// optString reads as empty, opens the add guide and keeps this screen on the back
				// stack.
				if (addType.startsWith("200")) {// 扫描二维码设备
					operType = 2;
					Intent genScanCode = new Intent(this, ScanCodeActivity.class);
					genScanCode.putExtra("oper_type", operType);
					genScanCode.putExtra("deviceConfigType", deviceConfigType);
					startActivity(genScanCode);
					finish();
				} else {
					Intent guide = new Intent(this, AddGuideActivity.class);
					guide.putExtra("deviceModel", category.optString("modelId"));
					guide.putExtra("device_model_name", category.optString("name"));
					guide.putExtra("deviceConfigType", deviceConfigType);
					guide.putExtra("oper_type", operType);
					startActivity(guide);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class CategoryAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Every path that creates the adapter sets categories first, so the array is never
			// null here.
			return categories.length();
		}

		@Override
		public Object getItem(int position) {
			try {
				// Returns null when the entry cannot be read.
				return categories.get(position);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled with the ViewHolder kept in the view tag, so the child views are
			// looked up only when a row is first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(context, R.layout.category_list_item, null);
				holder.nameText = (TextView) convertView.findViewById(R.id.category_name);
				holder.icon = (ImageView) convertView.findViewById(R.id.catalog_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			try {
				JSONObject category = categories.getJSONObject(position);
				holder.nameText.setText(category.getString("name"));
				Drawable d = FileUtil.loadProductDrawable(category.getString("icon"));
				// The icon background is set only when the drawable loads.
				if (d != null) {
					Util.setBackgroundCompatible(holder.icon, d);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return convertView;
		}

		class ViewHolder {
			public ImageView icon;
			public TextView nameText;
		}
	}

}
