/*
 * Shows the tip as a short toast: a tip beginning with "@" is looked up as a localized string for
 * the container's device, and any other tip is resolved through getRealValue with the decimal and
 * round settings.
 */
package com.garrevan.lib.action;

import android.content.Context;
import android.widget.Toast;

import com.garrevan.lib.service.I18nManager;
import com.garrevan.lib.service.XmlContainer;

public class TipAction extends BaseAction {
	
	private String tip;
	
	private String decimal = "0";
	
	private String round = "down";

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		String tip = this.tip;
		String tmp;
		if (this.tip.startsWith("@")) {
			tmp = I18nManager.getString(container.getDeviceId(), this.tip);
		} else {
			tmp = getRealValue(container, this.tip, decimal, round, args);
		}
		// A null lookup or resolution result skips the toast.
		if (tmp != null) {
			Toast.makeText(context, tmp, Toast.LENGTH_SHORT).show();
		}
		return false;
	}

}
