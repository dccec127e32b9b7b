/*
 * Supplies a control's JSON data, which getRealValue reads for bracketed fields.
 */
package com.garrevan.view.binding;

import org.json.JSONObject;

public interface DataProvider {
	JSONObject getData();
}
