/*
 * Base for actions configured from XML: setAttribute fills String fields by reflection, and
 * getRealValue turns a data attribute into a computed string. Subclasses implement perform and
 * expose name and value to the action chain.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.base.util.Log;
import com.garrevan.view.binding.DataProvider;
import com.garrevan.view.core.ResourceResolver;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.util.ParserUtil;

import java.lang.reflect.Field;

public abstract class BaseAction {

    private static final String TAG = "BaseAction";

    protected String name;
    protected String value;

    /**
     * @param tempData 传递过来的 data值.如果以@开头，使用设备 resource 翻译
     * @param defVal 默认值
     * @param opType up/down
     * @return 运算后的 DATA
     */
    protected String getRealValue(XmlContainer xml, String tempData, String defVal, String opType, Object... obj) {
        // An @ value is resolved first. A value containing both brackets is instead rebuilt from
        // the raw tempData, using obj[0] as the control name, and that replaces the earlier
        // result. calcExpress then evaluates it with defVal parsed as an int, so defVal must be
        // numeric.
        String realData = tempData;
        if(tempData!=null && tempData.startsWith("@")){
            realData = ResourceResolver.resolve(xml.getDevice(), tempData);
        }
        /** 当tempData是json格式 包含[ ]时截取对应json值 */
        if (tempData != null && tempData.contains("[") && tempData.contains("]")) {
            if(obj!=null && obj.length>0){
                DataProvider control = xml.findControl((String) obj[0]);
                if(control != null){
                    realData = ParserUtil.replaceJsonField(control.getData(), tempData);
                }
            }
        }
        return ParserUtil.calcExpress(xml, realData, Integer.parseInt(defVal), opType);
    }

    /** 设置类属性值 */
    public void setAttribute(String attributeName, String attributeValue) {
        try {
            // The field is looked up first in the runtime class's direct superclass and then in
            // the class itself, which makes name and value reachable for a direct subclass. Only
            // String fields can be set, and any failure is logged rather than thrown.
            Field field = getClass().getSuperclass().getDeclaredField(attributeName);
            field.setAccessible(true);
            field.set(this, attributeValue);
        }catch (NoSuchFieldException e){
            try{
                Field field = getClass().getDeclaredField(attributeName);
                field.setAccessible(true);
                field.set(this, attributeValue);
            }catch(Exception e2){
                Log.e(TAG, "Tag name="+attributeName+" value="+attributeValue);
            }
        } catch (Exception e) {
            Log.e(TAG, "Tag name="+attributeName+" value="+attributeValue);
        }
    };

    /** 执行Action */
    public abstract boolean perform(XmlContainer xml, Context context, Object... obj);

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    /**
     * By default nothing is cleared; subclasses may override this.
     */
    public void clear() {};
}
