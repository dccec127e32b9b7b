/*
 * Closes the current page, or, when autoClose is true, closes it only if that page is a PageView.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ViewGlobal;
import com.garrevan.view.widget.PageView;

public class BackAction extends BaseAction {

	private String autoClose;

	public BackAction() {
	}
	@Override
	public boolean perform(XmlContainer xml, Context context, Object... obj) {
		Context context1 = ViewGlobal.currentPage;
		// When there is no current page, nothing is closed and true is returned.
		if(context1==null){
			return true;
		}
		if("true".equals(autoClose)){
			if(context1 instanceof PageView){
				ActionUtil.closePage();
			}else{
				// With autoClose true, a page that is not a PageView stays open and false is
				// returned.
				return false;
			}
		}else{
			ActionUtil.closePage();
		}
		return true;
	}

}
