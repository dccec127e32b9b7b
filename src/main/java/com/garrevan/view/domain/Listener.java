package com.garrevan.view.domain;

/**
 * An event of a widget (click, longClick ...), the control it is bound to and the logic it runs.
 */
public class Listener {
	private String type;
	private String bind;
	private Condition condition;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getBind() {
		return bind;
	}

	public void setBind(String bind) {
		this.bind = bind;
	}

	public Condition getCondition() {
		return condition;
	}

	public void setCondition(Condition condition) {
		this.condition = condition;
	}
}
