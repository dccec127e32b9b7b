package com.torsarel.view;

import android.view.View;

import com.torsarel.R;
import com.garrevan.lib.core.BaseActivity;

/**
 * Static page on what the host of a device may do (opened from the host mark on the device's
 * user list and from the "host transferred" message). Only the back button is handled.
 */
public class HostHelpActivity extends BaseActivity implements View.OnClickListener {

	private View backImg;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_host_help);
	}

	@Override
	protected void findViewById() {
		super.findViewById();
		backImg = findViewById(R.id.back_img);
	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
	}
}
