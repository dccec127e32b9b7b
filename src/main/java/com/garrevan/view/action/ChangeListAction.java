/*
 * Edits the data of a list widget found by target; the type field selects the operation. "del" and
 * "refresh" delegate to the list. "mod" (or null) replaces the value of an existing key in the
 * list's current JSON data and redraws it.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeListAction extends BaseAction {
	private String target = null;// 目标widget id
    private String key = null;//data key
    private String type = "mod";//数据修改方式 del:删除 mod：修改 refresh:刷新
    
	@Override
	public boolean perform(XmlContainer xml, Context context, Object... args) {
		if(target == null){
			return false;
		}
		
		// The found view is cast to ListView without a check.
		ListView listview = (ListView) xml.findView(target);
		if(listview != null){
			// "del" and "refresh" both end at the final return false. Any other unrecognised type
			// does nothing and also returns false.
			if(type != null && !type.equals("mod")){
				if(type.equals("del")){ //删除列表中的数据项
					listview.removeData();
				}else if(type.equals("refresh")){ //刷新列表
					listview.refresh();
				}
			}else{ //修改列表中相应项的数据
				JSONObject d = listview.getData();
				if(d != null && value != null){
					String tmp = getRealValue(xml, value, "0", "down", args);
					// A key that is not already in the data is never added; the method returns
					// false instead.
					if(d.has(key)){
						d.remove(key);
						try {
							d.put(key, tmp);
							listview.refreshShow();
							return true;
						} catch (JSONException e) {
							e.printStackTrace();
							return false;
						}
					}
					return false;
				}
				return false;
			}
		}else{
			return false;
		}
		
		return false;
	}

}
