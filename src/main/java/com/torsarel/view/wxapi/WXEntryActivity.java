package com.torsarel.view.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信返回结果的Activity
 */
public class WXEntryActivity extends WXCallbackActivity {

}
