/*
 * Builds one static com.a.a.g when the class loads, through a chain given the string cache and a
 * ThreadLogCallback, and returns that same instance to every caller. The callback only logs errors
 * with their task id.
 */
package com.garrevan.lib.service;

import com.garrevan.base.util.Log;

public class ThreadManagerHolder {
    private static final com.a.a.g threadManager;

    static {
        threadManager = com.a.a.g.a.a().a("cache").a(new ThreadLogCallback()).b();
    }

    public static com.a.a.g getThreadManager() {
        return threadManager;
    }

    private static class ThreadLogCallback implements com.a.a.c {
        @Override
        public void onCompleted(String taskId) {
        }

        @Override
        public void onError(String taskId, Throwable e) {
            Log.e("ThreadManager", "thread error:" + taskId);
        }

        @Override
        public void onStart(String taskId) {
        }

    }
}
