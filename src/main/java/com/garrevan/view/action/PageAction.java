/*
 * Shows the named page in the container. With no name, it starts an activity for the configured
 * Intent action with the app category. The name wins when both are set.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.content.Intent;

import com.garrevan.base.define.AppConfig;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.util.ActionUtil;

public class PageAction extends BaseAction {
	/**
	 * Intent类型的页面跳转，name为空时使用。
	 */
	private String action;

	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		if (this.name != null) {
			ActionUtil.showPage(container, name);
		} else if (this.action != null) {
			Intent intent = new Intent(this.action);
			intent.addCategory(AppConfig.CATEGORY_APP);
			context.startActivity(intent);
		}
		return true;
	}
}
