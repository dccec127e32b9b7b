/*
 * Closes the current page through ActionUtil and returns true when no page is open or the page was
 * closed.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Global;
import com.garrevan.lib.widget.PageView;

public class BackAction extends BaseAction {
    private String autoClose;

    public boolean perform(XmlContainer xmlContainer, Context context, Object... obj) {
        Context currenPage = Global.instance().getCurrentPage();

        if(null != currenPage){
            // With autoClose set to "true", only a PageView page is closed; any other current page
            // stays open and the action returns false.
            if("true".equals(autoClose)){
                if(currenPage instanceof PageView){
                    ActionUtil.closePage();
                }else{
                    return false;
                }
            }else{
                ActionUtil.closePage();
            }
        }

        return true;
    }
}
