/*
 * Opens the phone dialer with value prefilled, as "tel:123" for "123", when Util.isNumeric accepts
 * it. ACTION_DIAL does not place the call. Returns true either way.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.garrevan.view.core.XmlContainer;
import com.garrevan.base.util.Util;

public class DialAction extends BaseAction {
	@Override
	public boolean perform(XmlContainer xmlContainer, Context context,
			Object... obj) {
		if(this.value != null && Util.isNumeric(this.value)){ 
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + this.value));
			context.startActivity(intent);
		}
		
		return true;
	}
}
