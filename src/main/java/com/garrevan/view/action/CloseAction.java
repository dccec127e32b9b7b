/*
 * Closes the view whose name matches this action's name. When no such view exists, the action with
 * that name is cleared instead. Always returns true.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.widget.BaseView;

public class CloseAction extends  BaseAction {
    public boolean perform(XmlContainer xmlContainer, Context context, Object... obj){
        BaseView baseView = xmlContainer.findView(this.name);
        if(null != baseView){
            baseView.close();
        }else{
            BaseAction baseAction = xmlContainer.findAction(this.name);
            if(null != baseAction){
                baseAction.clear();
            }
        }

        return true;
    }
}
