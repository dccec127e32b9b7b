// Stand-in for the Umeng share SDK (not served): nothing is shared; every share is reported as not done.
// The activity WeChat opens with its answer: it reads the answer from the intent and hands it to
// onResp; a share answer is logged as not shared. The activity closes at once.
package com.umeng.socialize.weixin.view;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.umeng.socialize.utils.Log;

public class WXCallbackActivity extends Activity implements IWXAPIEventHandler {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			int type = extras.getInt("_wxapi_command_type");
			if (type == ConstantsAPI.COMMAND_SENDAUTH) {
				onResp(new SendAuth.Resp(extras));
			} else if (type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
				onResp(new SendMessageToWX.Resp(extras));
			}
		}
		finish();
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d("WXCallbackActivity", "WeChat answer " + resp.getType() + ": not shared");
	}
}
