/*
 * Counts intVar from var toward end by step on a java.util.Timer. condition runs on every tick,
 * and endCondition runs when the count reaches or passes end. perform evaluates the start value;
 * if no timer exists, it takes a partial wake lock and schedules a task that fires at once and
 * then every interval seconds. The task, clear and getValue share intVar, timer, stop and
 * wakeLock, and the task runs on the Timer's own thread.
 */
package com.garrevan.view.action;

import android.content.Context;
import android.os.PowerManager;

import com.garrevan.base.util.Log;
import com.garrevan.base.util.Util;
import com.garrevan.view.core.XmlContainer;
import com.garrevan.view.domain.Condition;
import com.garrevan.view.util.ActionUtil;
import com.garrevan.view.util.ParserUtil;

import java.util.Timer;
import java.util.TimerTask;

public class TimerAction extends BaseAction {
	private static final String TAG = "TimerAction";
	
	/**
	 * 执行的时间间隔
	 */
	private String interval = "1";
	/**
	 * 变量、每次执行从此变量中取某值
	 */
	private String var = null;
	/**
	 * 变量步长
	 */
	private String step = null;
	/**
	 * 变量结束值
	 */
	private String end = null;
	/**
	 * 进行int运算的var值
	 */
	private long intVar = 1;
	/**
	 * 进行int运算的step值
	 */
	private int intStep = 1;
	/**
	 * 进行int运算的end值
	 */
	private long intEnd = 0;
	/**
	 * 任务执行的子条件
	 */
	private Condition condition = null;
	/**
	 * 任务完成的子条件
	 */
	private Condition endCondition = null;
	
	private Timer timer = null;
	
	private Context context;
	
	private boolean stop = false;
	/**
	 * 防止timer执行被中断
	 */
    private PowerManager.WakeLock wakeLock = null; 
	
	@Override
	public boolean perform(final XmlContainer container, Context context, Object... params) {
		if (var == null) return false;
		// A running timer is not rescheduled, but re-initialising changes intVar, intStep and
		// intEnd, which its next tick reads.
		if (timer != null) {
			Log.e(TAG, "Timer 正在执行中.");
			if (!initValue(container)) return false;
		} else {
			if (!initValue(container)) return false;
		}
		// Stored before acquireWakeLock, which needs it to reach the PowerManager.
		this.context = context;
		// interval is in seconds, so "1" gives a 1000 ms period.
		int intInterval = Integer.parseInt(interval);
		
		if (timer == null) {
			timer = new Timer();
			stop = false;
			acquireWakeLock();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					if (stop) {
						releaseWakeLock();
						return;
					}
					// If the count already equals end, the tick runs condition once and stops
					// without endCondition.
					if (intVar == intEnd) {
						releaseWakeLock();
						ActionUtil.performAction(container, condition);
						if (timer != null) {
							timer.cancel();
							timer = null;
						}
						return;
					}
					long prevVar = intVar;
					intVar = intVar + intStep;
					ActionUtil.performAction(container, condition);
					// The timer stops when intVar reaches or steps past intEnd.
					if ((prevVar < intEnd && intVar >= intEnd) || (prevVar > intEnd && intVar <= intEnd)) {
						releaseWakeLock();
						ActionUtil.performAction(container, endCondition);
						if (timer != null)
							timer.cancel();
						timer = null;
						Log.e(TAG, "Timer因为时间到而销毁.");
					}
				}
			}, 0, intInterval * 1000);
		}
		
		return true;
	}
	private boolean initValue(XmlContainer container) {
		Log.i(TAG, "Init timer value.");
		// Evaluated with zero decimals and rounded down. The result must be all digits or the
		// timer does not start.
		String value = ParserUtil.calcExpress(container, var, 0, "down");
		if (value == null || !Util.isDigit(value)) {
			Log.e(TAG, "timer 参数 var="+var+"格式错误");
			return false;
		}
		intVar = Long.parseLong(value);
		// step and end change only when given as digit strings; otherwise earlier values stay,
		// starting at 1 and 0.
		if (step != null && Util.isDigit(step)) {
			intStep = Integer.parseInt(step);
		}
		if (end != null && Util.isDigit(end)) {
			intEnd = Long.parseLong(end);
		}
		return true;
	}
	
	public void setCondition(Condition condition) {
		this.condition = condition;		
	}
	
	public void setEndCondition(Condition endCondition){
		this.endCondition = endCondition;		
	}
	
	@Override
	public String getValue() {
		return String.valueOf(intVar);
	}
	
	public boolean isRunning() {
		return timer != null;
	}
	
	@Override
	public void clear() {
		if (timer != null) {
			releaseWakeLock();
			timer.cancel();
			timer = null;
			// Tells any tick still being run to release the lock and return without acting.
			stop = true;
			Log.e(TAG, "Timer " + name + "销毁.");
		}
	}
	
	private void acquireWakeLock() {  
        // At most one lock is held. A partial lock keeps the CPU running so ticks continue with
        // the screen off.
        if (wakeLock == null && context != null) {  
        	PowerManager manager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        	wakeLock = manager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,  
                    "PostLocationService");  
            if (wakeLock != null) {  
                wakeLock.acquire();  
            }  
        }  
    }  
  
    private void releaseWakeLock() {  
        if (wakeLock != null) {  
            wakeLock.release();  
            // Cleared so the next start can acquire a fresh lock.
            wakeLock = null;  
        }  
    }
}
