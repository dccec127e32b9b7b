/*
 * Runs a condition on a java.util.Timer every interval seconds while a counter moves by step from
 * the evaluated var toward end. Once the counter reaches or passes end, the end condition runs and
 * the timer is cancelled. perform re-initialises the counter each time, but only starts a new
 * timer when none is running. clear() cancels the timer and sets stop so a pending tick does
 * nothing. getValue and isRunning expose the counter and whether a timer exists.
 */
package com.garrevan.lib.action;

import android.content.Context;

import com.garrevan.lib.service.XmlContainer;
import com.garrevan.lib.util.ActionUtil;
import com.garrevan.lib.util.Log;
import com.garrevan.lib.util.ParserUtil;
import com.garrevan.lib.util.Util;

import java.util.Timer;
import java.util.TimerTask;

/**
 * @Title: TimerAction.java
 * @Description: 定时器动作
 */
public class TimerAction extends BaseAction{
	private static final String TAG = TimerAction.class.getSimpleName();
	/** 执行时间间隔		（单位：秒）*/
	private String interval = "1";
	/** 动态变量				（格式：exp）*/
	private String var = null;
	/** long类型变量long		（格式：long值）*/
	private long intVar = 1;
	/** 步长step			（格式：int值）*/
	private String step = null;
	/** int类型变量step		（格式：int值）*/
	private int intStep = 1;
	/** 结束时间	end			（格式：int或者long）*/
	private String end = null;
	/** long类型结束值		（格式：long值）*/
	private long intEnd = 0;
	/** 执行条件 */
	private Condition condition = null;
	/** 结束条件 */
	private Condition endCondition = null;
	/** timer动作 */
	private Timer timer = null;
	/** 停止timer标识 */
	private boolean stop = false;
	
	@Override
	public boolean perform(final XmlContainer container, Context context, Object... args) {
		// A missing var means the counter cannot be set, so nothing is scheduled.
		if(var == null) {
			return false;
		} else if(timer != null) {
			Log.e(TAG, "Timer 正在执行中.");
			// When a timer is already running, the counter, step and end are reset in place and
			// the running timer keeps its schedule.
			if(!initValue(container)) {
				return false;
			}
		} else {
			if(!initValue(container)) {
				return false;
			}
		}
		// The interval is whole seconds. It is multiplied by 1000 for the schedule, and the first
		// tick runs with no delay.
		int intInterval = Integer.parseInt(interval);
		
		if(timer == null) {
			timer = new Timer();
			stop = false;
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if(!stop) {
						// If the counter already equals end at the start of a tick, the condition
						// runs once and the timer stops without running endCondition.
						if(intVar == intEnd) {
							ActionUtil.performAction(container, condition);
							if(timer != null) {
								timer.cancel();
								timer = null;
							}
						} else {
							// The counter moves by step each tick; for example, var 10, step -1,
							// end 0 gives 10 ticks before endCondition runs. The timer stops when
							// the counter reaches or steps past end.
							long prevVar = intVar;
							// For example, var 0, step 3 and end 10 count 3, 6, 9, 12. The
							// crossing test matches on the fourth tick, and the counter is left at
							// 12.
							intVar = intVar + intStep;
							ActionUtil.performAction(container, condition);
							if((prevVar < intEnd && intVar >= intEnd) || (prevVar > intEnd && intVar <= intEnd)) {
								ActionUtil.performAction(container, endCondition);
								if(timer != null) {
									timer.cancel();
								}
								timer = null;
								Log.e(TAG, "Timer因为时间到而销毁.");
							}
						}
					}
				}
			}, 0, intInterval*1000);
		}
		return true;
	}

	/**
	 * 初时化所有值
	 */
	private boolean initValue(XmlContainer container) {
		Log.i(TAG, "Init timer value.");
		// var is evaluated with 0 decimals, rounding down, and must pass Util.isDigit before it is
		// parsed as a long.
		String tmp = ParserUtil.calcExpress(container, var, 0, "down");
		if(tmp == null || !Util.isDigit(tmp)) {
			Log.e(TAG, "timer 参数 var=" + var + "格式错误");
			return false;
		}
		
		intVar = Long.parseLong(tmp);
		// step and end are replaced only when they pass Util.isDigit. Otherwise their earlier
		// values are kept, starting from 1 and 0.
		if(step != null && Util.isDigit(step)) {
			intStep = Integer.parseInt(step);
		}
		if(end != null && Util.isDigit(end)) {
			intEnd = Long.parseLong(end);
		}
		
		return true;
	}
	public void setCondition(Condition condition) {
		this.condition = condition;
	}
	
	public void setEndCondition(Condition condition) {
		this.endCondition = condition;
	}
	
	public String getValue() {
		return String.valueOf(intVar);
	}
	
	// 动作是否执行中
	public boolean isRunning() {
		return timer != null;
	}
	// 关闭动作
	public void clear() {
		if(timer != null) {
			timer.cancel();
			timer = null;
			// stop is cleared again only when perform creates a new timer.
			stop = true;
			Log.e(TAG, "Timer " + name +"销毁.");
		}
	}
}
