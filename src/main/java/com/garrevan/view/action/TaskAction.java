/*
 * Repeats a condition through the CirculationTask singleton. Each doAction call advances a counter
 * and runs condition once every interval calls, while doCount records how many runs happened.
 * clear unregisters the task and runs endCondition.
 */
package com.garrevan.view.action;

import android.content.Context;

import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.util.ActionUtil;

public class TaskAction extends BaseAction {
	/**
	 * 执行的时间间隔
	 */
	private String interval = "100";
	/**
	 * 计数器
	 */
	private int count = 0;
	/**
	 * 已执行的次数
	 */
	private int doCount = 0;
	/**
	 * 任务执行的子条件
	 */
	private Condition condition = null;
	/**
	 * 任务完成的子条件
	 */
	private Condition endCondition = null;
	/**
	 * 所在的容器
	 */
	private XmlContainer container = null;
	@Override
	public boolean perform(XmlContainer container, Context context, Object... params) {
		this.container = container;
		
		//如果队列中不存在任务
		if(!CirculationTask.instance().isTaskExists(name)){
			// Starting at interval lets the next doAction fire at once: interval 100 gives count
			// 100, then 101 ≥ 100 on the first call.
			count = Integer.parseInt(interval);
			CirculationTask.instance().addTask(this);
		}
		
		return true;
	}
	
	public void setCondition(Condition condition) {
		this.condition = condition;		
	}
	
	public void setEndCondition(Condition endCondition){
		this.endCondition = endCondition;		
	}
	
	public String getInterval() {
		return interval;
	}
	
	@Override
	public void clear(){
		// Reset so a later perform starts counting from scratch.
		count = -1;
		doCount = 0;
		CirculationTask.instance().removeTask(this);
		ActionUtil.performAction(container, endCondition);
	}
	
	@Override
	public String getValue() {
		return String.valueOf(doCount);
	}
	
	public void resetCount() {
		this.count = 0;
	}
	
	public XmlContainer getXmlContainer() {
		return container;
	}
	
	public void doAction() {
		count++;
		// interval is parsed on every call, so it must stay a decimal integer string.
		if (count >= Integer.parseInt(interval)) {
			count = 0;
			doCount ++;
			ActionUtil.performAction(container, condition);
		}
	}
}
