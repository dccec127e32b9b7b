/*
 * Holds text attributes, such as margin, a warning, help and question URLs, and upgrade and reset
 * flags, behind getters and setters, with an empty View as its widget. The code here only stores
 * and returns these values. type has a getter but no setter, so it stays null unless set
 * elsewhere.
 */
package com.garrevan.view.widget;

import android.content.Context;
import android.view.View;

public class ItemView extends BaseView {
	
	private String type = null;
	private String margin;
	private String warn;
	private String helpUrl;
	private String questionUrl;
	private String showUpgrade;
	private String showReset;

	public ItemView(Context context) {
		super(context);
		view = new View(context);
		view.setId(viewIdCounter);
	}
	
	public String getType() {
		return type;
	}
	
	public String getMargin() {
		return margin;
	}
	public void setMargin(String margin) {
		this.margin = margin;
	}
	public String getWarn() {
		return warn;
	}
	public void setWarn(String warn) {
		this.warn = warn;
	}
	public String getHelpUrl() {
		return helpUrl;
	}
	public void setHelpUrl(String helpUrl) {
		this.helpUrl = helpUrl;
	}
	public String getQuestionUrl() {
		return questionUrl;
	}
	public void setQuestionUrl(String questionUrl) {
		this.questionUrl = questionUrl;
	}
	public String getShowUpgrade() {
		return showUpgrade;
	}
	public void setShowUpgrade(String showUpgrade) {
		this.showUpgrade = showUpgrade;
	}
	public String getShowReset() {
		return showReset;
	}
	public void setShowReset(String showReset) {
		this.showReset = showReset;
	}
}
