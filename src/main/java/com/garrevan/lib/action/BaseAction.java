/*
 * Common base for XML-configured actions: subclasses implement perform, setAttribute fills fields
 * by name through reflection, and getRealValue resolves a raw attribute into its final string.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.core.DataSource;
import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ParserUtil;

import java.lang.reflect.Field;

public abstract class BaseAction {
	private static final String TAG = BaseAction.class.getSimpleName();

	public abstract boolean perform(XmlContainer xmlContainer, Context context, Object ... obj);

    protected String name;
	protected String value;

    /**
     * Bracketed text is substituted from the data source named by obj[0], which must be a String.
     * decimalNum must parse as an int, or parseInt throws. Without obj, calcExpress still runs on
     * the raw text.
     */
    protected String getRealValue(XmlContainer xmlContainer, String rawValue, String decimalNum, String roundType, Object ... obj) {
        String value = rawValue;
        if(value != null && value.contains("[") && value.contains("]") && obj != null && obj.length > 0){
            DataSource dataSource = xmlContainer.getDataSource((String) obj[0]);
            if (dataSource != null){
                value = ParserUtil.replaceJsonField(dataSource.getData(), value);
            }
        }

        return ParserUtil.calcExpress(xmlContainer, value, Integer.parseInt(decimalNum), roundType);
    }

	public void setAttribute(String name, String value) {
		try {
			// The superclass is searched first, then the concrete class: on a ChangeAction,
			// "value" lands in BaseAction and "target" in ChangeAction. Only String fields can
			// take the value, and every failure is silently ignored.
			Field declaredField = getClass().getSuperclass().getDeclaredField(name);// 父类属性赋值
			declaredField.setAccessible(true);
			declaredField.set(this, value);
		}

		catch (NoSuchFieldException e) {
			try {
				Field declaredField = getClass().getDeclaredField(name);
				declaredField.setAccessible(true);
				declaredField.set(this, value);
			}catch (Exception e2){
			}
		}

		catch (Exception e){
		}
	}

    public String getName() {
        return this.name;
    }

	public String getValue() {
		return this.value;
	}

    public void clear(){
    }
}
