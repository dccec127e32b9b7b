package com.garrevan.view.domain;

import com.garrevan.view.action.BaseAction;

import java.util.ArrayList;
import java.util.List;

/**
 * A branch of a design's logic: its type (if, elseIf, else), its condition text, the actions it
 * runs and the branches nested in it.
 */
public class Condition {
	// A run of plain actions outside any branch is an unconditional "if", so it runs and restarts the chain.
	private String type = "if";
	private String condition;
	private List<BaseAction> actions;
	private List<Condition> conditions;

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	public List<BaseAction> getActions() {
		return actions;
	}

	public void setActions(List<BaseAction> actions) {
		this.actions = actions;
	}

	public void addAction(BaseAction action) {
		if (actions == null) actions = new ArrayList<BaseAction>();
		actions.add(action);
	}

	public List<Condition> getConditions() {
		return conditions;
	}

	public void setConditions(List<Condition> conditions) {
		this.conditions = conditions;
	}
}
