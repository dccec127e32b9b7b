/*
 * Process-wide singleton that runs every registered TaskAction on one Timer thread every 10 ms.
 * addTask starts the timer when none exists, and removeTask or clear cancels it once the list is
 * empty; the next addTask then creates a fresh Timer. The task list is the lock: each round holds
 * it while calling doAction, so adding, removing or checking tasks waits until a running round
 * finishes.
 */
package com.garrevan.lib.action;

import com.garrevan.lib.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CirculationTask {
    private static final String TAG = CirculationTask.class.getSimpleName();

	private Timer timer = null;
    private List<TaskAction> tasks = new ArrayList<TaskAction>();
    private static CirculationTask circulationTask = new CirculationTask();

	private CirculationTask(){
	}

    public static CirculationTask instance(){
        return circulationTask;
    }

    /**
     * Returns false while a timer exists. A cancelled Timer cannot be reused, so the field is set
     * back to null wherever it is cancelled.
     */
    public boolean perform(){
        if(timer != null){
            Log.e(TAG,"循环任务正在执行中.");
            return false;
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            public void run(){
                synchronized (tasks){
                    for(TaskAction task : tasks){
                        task.doAction();
                    }
                }
            }
        }, 0, 10);

        return true;
    }

    public void addTask(TaskAction task){
        synchronized (tasks) {
            tasks.add(task);

            if(timer == null){
                perform();
            }
        }
    }

    /**
     * Matching uses equals on the name, so a task whose getName returns null makes this throw.
     */
    public boolean isTaskExists(String name){
        synchronized (tasks) {
            for (TaskAction task : tasks) {
                if (task.getName().equals(name)) {
                    return true;
                }
            }
        }

        return false;
    }

    public void removeTask(TaskAction task){
        synchronized (tasks) {
            Iterator<TaskAction> i = tasks.iterator();
            while (i.hasNext()) {
                TaskAction tmp = i.next();
                // Removal is by identity and stops at the first match.
                if (tmp == task) {
                    i.remove();

                    break;
                }
            }

            if (tasks.size() == 0) {
                if(timer != null){
                    timer.cancel();
                    timer = null;
                }
            }
        }
    }

    public void clear(){
        synchronized (tasks) {
            tasks.clear();
        }

        if(timer != null){
            timer.cancel();
            timer = null;
            Log.e(TAG,"Task timer 销毁.");
        }
    }
}
