package com.garrevan.lib.util;

import android.content.Context;

import com.garrevan.base.core.BaseHandler;
import com.garrevan.base.core.CloudDialog;
import com.garrevan.base.util.DialogUtil;
import com.garrevan.lib.CloudWindowApp;
import com.garrevan.lib.R;
import com.garrevan.lib.service.UserSession;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The dialog the main page shows after the account was signed in on another client: quit, or
 * log in again with the credential the session had.
 */
public class KickedUtilHandler {

	public static void showKickedOutDialog(EnumData.ClientType clientType, Context context, final String pwd) {
		String time = new SimpleDateFormat("HH:mm").format(new Date());
		final CloudDialog dialog = DialogUtil.createDialog(context, 1);
		dialog.setTitle(R.string.title_kick_out);
		switch (clientType) {
			case WEIXIN:
				dialog.setContent(context.getString(R.string.tip_user_weixin_kicked_out, time));
				break;
			case WEB:
				dialog.setContent(context.getString(R.string.tip_user_web_kicked_out, time));
				break;
			default:
				dialog.setContent(context.getString(R.string.tip_user_kicked_out, time));
				break;
		}
		dialog.setNegativeButton(R.string.btn_quit, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				BaseHandler.sendMsg(1021);
			}
		});
		dialog.setPositiveButton(R.string.btn_relogin, new CloudDialog.DialogCallback() {
			@Override
			public void perform() {
				UserSession.updatePassword(pwd);
				CloudWindowApp.cloudService.login(UserSession.currentUser, 10001);
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}
}
