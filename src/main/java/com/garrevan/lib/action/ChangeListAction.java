/*
 * Edits the data of the ListView named by target. "mod", which is also the default and what a null
 * type means, replaces one existing key and refreshes the list. "del" removes the list's data and
 * "refresh" calls its refresh.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeListAction extends BaseAction{
    private String key = null;
    private String type = "mod";
    private String target = null;

    @Override
    public boolean perform(XmlContainer xmlContainer,
                           Context context, Object... obj) {
        if(this.target == null)
            return false;

        // The view must be a ListView; any other widget type makes this cast throw.
        ListView listView = (ListView) xmlContainer.getView(this.target);
        if(null == listView){
            return false;
        }

        if(type == null || type.equals("mod")){
            JSONObject jsonObj = listView.getData();
            if(jsonObj == null || this.value == null){
                return false;
            }

            String value = getRealValue(xmlContainer, this.value, "0", "down", obj);
            // Only an existing key is replaced. A missing key leaves the data untouched and the
            // call returns false, as do the del and refresh branches.
            if(jsonObj.has(this.key)){
                jsonObj.remove(this.key);

                try {
                    jsonObj.put(this.key, value);

                    listView.refreshShow();
                    return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }else if(type.equals("del")){
            listView.removeData();
        }else if(type.equals("refresh")){
            listView.refresh();
        }

        return false;
    }
}
