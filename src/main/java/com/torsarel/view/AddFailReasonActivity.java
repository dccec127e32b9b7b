/*
 * Shows a fixed screen that the user leaves with the back image, and that also closes itself when
 * message 3014 arrives.
 */
package com.torsarel.view;

import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.torsarel.R;
import com.garrevan.lib.core.BaseActivity;

/**
 * 
 * 添加失败返回
 * 
 */
public class AddFailReasonActivity extends BaseActivity implements View.OnClickListener {

	private View backImg;
	private TextView titleText;
	private int operType;

	@Override
	protected void handleOtherMsg(Message msg) {

		switch (msg.what) {

			case 3014:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void processLogic() throws Exception {
		// The oper_type extra defaults to 4. Only 6 swaps the title for the reset variant, and any
		// other value keeps whatever title the layout sets.
		operType = getIntent().getIntExtra("oper_type", 4);
		if (operType == 6) {
			titleText.setText(R.string.txt_reset_fail_reason);
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_add_fail_reason);
	}

	@Override
	protected void findViewById() {
		backImg = findViewById(R.id.back_img);
		titleText = (TextView) findViewById(R.id.title_txt);

	}

	@Override
	protected void setListener() {
		backImg.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
		}
	}
}
