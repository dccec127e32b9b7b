/*
 * Registers this action once, by name, with the CirculationTask singleton, which calls doAction
 * repeatedly. Every interval calls, the run condition fires and a run counter rises. clear()
 * unregisters the task, resets the counters and runs the end condition.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ActionUtil;

/**
 * @Title: TaskAction.java
 * @Description: 在CirculationTask中添加一个定时任务
 */
public class TaskAction extends BaseAction{
	/** 执行时间间隔（计数次数）*/
	private String interval = "100";
	/** 执行时间计数*/
	private int count = 0;
	/** 已执行次数*/
	private int doCount = 0;
	/** 执行条件 */
	private Condition condition = null;
	/** 结束条件 */
	private Condition endCondition = null;
	/** 动作所在的容器 */
	private XmlContainer container = null;
	
	@Override
	public boolean perform(XmlContainer container, Context context, Object... args) {
		this.container = container;
		
		// A task whose name is already registered is not added again, but container is still
		// replaced.
		if(!CirculationTask.instance().isTaskExists(name)) {
			// Starting count at interval makes the first doAction fire at once. With "100", the
			// first call makes count 101, which is at least 100, so the condition runs and count
			// resets to 0. After that it fires on every 100th call.
			count = Integer.parseInt(interval);
			CirculationTask.instance().addTask(this);
		}
		
		return true;
	}
	
	public void setCondition(Condition condition) {
		this.condition = condition;
	}
	
	public void setEndCondition(Condition condition) {
		this.endCondition = condition;
	}
	
	public String getInterval() {
		return interval;
	}
	// 关闭事件
	public void clear() {
		count = 0;
		doCount = 0;
		CirculationTask.instance().removeTask(this);
		ActionUtil.performAction(container, endCondition);
	}
	
	public String getValue() {
		return String.valueOf(doCount);
	}
	// 重新计算时间间隔
	public void resetCount() {
		// Restarts the wait, so the next run comes after a full interval of calls.
		count = 0;
	}
	// 获取xml容器
	public XmlContainer getXmlContainer() {
		return container;
	}

	public void doAction() {
		count ++;
		if(count >= Integer.parseInt(interval)) {
			count = 0;
			doCount ++;
			ActionUtil.performAction(container, condition);
		}
	}
}
