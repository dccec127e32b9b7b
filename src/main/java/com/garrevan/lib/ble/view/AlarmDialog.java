package com.garrevan.lib.ble.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garrevan.lib.R;
import com.garrevan.lib.core.BaseActivity;

/**
 * 告警弹窗
 */
public class AlarmDialog extends BaseActivity implements View.OnClickListener {
    protected TextView title;
    protected TextView content;
    protected TextView confirm;

    private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			"beacon_find".equals(intent.getAction());
		}
    	
    };

    @Override
    protected void loadViewLayout() {
    	setContentView(R.layout.alarm_dialog);
    	getWindow().addFlags(
	       		WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |   //亮屏
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | //解锁
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | //息屏可亮
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void processLogic() throws Exception {
		IntentFilter filter = new IntentFilter();
		filter.addAction("beacon_find");
		registerReceiver(alarmReceiver, filter);
    }

    @Override
    protected void findViewById() {
    	title = (TextView) findViewById(R.id.title);
    	content = (TextView) findViewById(R.id.content);
    	confirm = (TextView) findViewById(R.id.confirm);
    }

    @Override
    protected void setListener() {
    	confirm.setOnClickListener(this);
    }

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.confirm) {
			//发送停止告警的指令
			Intent intent = new Intent("alarm_cancel");
			intent.putExtra("restart", false);
			sendBroadcast(intent);
			finish();
		}
	}

    // 屏蔽返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && 
				event.getAction() == KeyEvent.ACTION_DOWN) {
			
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(alarmReceiver);
	}
	
}
