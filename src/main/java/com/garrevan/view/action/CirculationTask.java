/*
 * Runs a shared list of TaskAction objects from one process-wide Timer, calling each task's
 * doAction every 10 milliseconds. The timer starts lazily when the first task is added and is
 * cancelled when removeTask empties the list or clear is called. Every access to the list,
 * including each timer tick, synchronizes on the list itself, so adding or removing a task waits
 * for a running tick to finish.
 */
package com.garrevan.view.action;

import com.garrevan.base.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CirculationTask {
        private static final String TAG = CirculationTask.class.getSimpleName();
        
        private List<TaskAction> tasks = new ArrayList<TaskAction>();
        private Timer timer = null;
        private static CirculationTask circulationTask = new CirculationTask();
       
        private CirculationTask(){};
        
        public static CirculationTask instance(){
                return circulationTask;
        }
       
        /**
         * A second call while the timer exists logs and returns false, so only one timer runs at a
         * time.
         */
        public boolean perform(){
                if (timer!=null) {
                	Log.e(TAG, "循环任务正在执行中.");
                	return false;
                }
                timer = new Timer();
                
                // Tasks run one after another on the timer thread while the lock is held, so a
                // slow doAction delays all the others and the next tick. The timer starts with no
                // delay and repeats at a fixed 10 ms delay.
                timer.schedule(new TimerTask() {
                      @Override
                      public void run() {
                      	synchronized (tasks) {
                      		Iterator<TaskAction> it = tasks.iterator();
                              while(it.hasNext()){
                                    TaskAction task = it.next();
                                    task.doAction();
                              }
						}
                      }
                }, 0, 10);//10毫秒
                return true;
        }

        
        public void addTask(TaskAction task){
        	synchronized(tasks){
        		tasks.add(task);
        		if (timer==null) {
        			perform();
				}
        	}
        }
        
        public boolean isTaskExists(String taskName){
        	synchronized(tasks){
        		Iterator<TaskAction> it = tasks.iterator();
        		while(it.hasNext()){
        			TaskAction task = it.next();
        			if (task.getName().equals(taskName)) {
        				return true;
					}
        		}
        		return false;
        	}
        }
        
        /**
         * Matches by reference, not by name, and removes at most one occurrence.
         */
        public void removeTask(TaskAction task){
        	synchronized(tasks){
        		Iterator<TaskAction> it = tasks.iterator();
        		while(it.hasNext()){
        			TaskAction temp = it.next();
        			if (temp == task) {
        				it.remove();
						break;
					}
        		}
        		if (tasks.size()==0 && timer!=null) {
        			timer.cancel();
        			timer = null;
        		}
        	}
        }
        
        /**
         * Unlike removeTask, the timer is cancelled outside the list lock, after the list has been
         * emptied.
         */
        public void clear(){
        	synchronized(tasks){
        		tasks.clear();
        	}
        	if (timer!=null) {
				timer.cancel();
				timer = null;
				Log.e(TAG, "Task timer 销毁.");
			}
        }
}
