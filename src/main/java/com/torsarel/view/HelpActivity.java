/*
 * Shows a static help screen whose back button closes the activity, and answers any view routed to
 * processClick with a toast for a feature that is not available yet.
 */
package com.torsarel.view;

import android.view.View;

import com.torsarel.R;
import com.garrevan.base.util.Util;
import com.garrevan.lib.core.BaseActivity;

public class HelpActivity extends BaseActivity implements View.OnClickListener {

	private View backImg;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_help);
	}

	@Override
	protected void findViewById() {
		backImg = findViewById(R.id.back_img);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(this);
	}
	
	@Override
	protected void processLogic() throws Exception {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}
	
	/**
	 * Public so it can be used as a click handler. It shows the no_develop toast whichever view is
	 * clicked.
	 */
	public void processClick(View v) {
		Util.showToast(R.string.no_develop);
	}

}
