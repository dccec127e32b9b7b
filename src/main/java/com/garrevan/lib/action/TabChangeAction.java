/*
 * Runs the parent change action and then switches the TabsView target to the configured position.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.widget.TabsView;

/**
 * <action type="tabChange" target="xxx" style="images/xxx" position="1"/>
 *修改tab的位置
 */
public class TabChangeAction extends ChangeAction{
	/**切换tab的位置 */
	private String position;	
	
	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		if(!super.perform(container, context, args)) {
			return true;
		}
		Log.i("TabChangeAction", "position="+position);
		// A null position skips the switch. A non-numeric position throws NumberFormatException
		// from Integer.valueOf.
		if(position!=null){
			((TabsView)targetView).changTab(Integer.valueOf(position));
		}
		return true;
	}
}
