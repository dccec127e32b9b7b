package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.widget.BaseView;

public class CloseAction extends  BaseAction {
    public boolean perform(XmlContainer xmlContainer, Context context, Object... obj){
        // The name is looked up as a view first; only when no view matches is an action with that
        // name cleared.
        BaseView baseView = xmlContainer.getView(this.name);
        if(null != baseView){
            baseView.close();
        }else{
            BaseAction baseAction = xmlContainer.getAction(this.name);
            if(null != baseAction){
                baseAction.clear();
            }
        }

        return true;
    }
}
