package com.zlx.processmonitor;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * Stand-in for the com.zlx process monitor library (not served), which keeps the app's service
 * process alive. Here it only reads the package it watches; a() starts watching, which in a
 * single-process run has nothing to restart.
 */
public class Watcher {
    private final PackageInfo packageInfo;
    private boolean watching;

    public Watcher(Context context) throws PackageManager.NameNotFoundException {
        packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    }

    public void a() {
        watching = packageInfo != null;
    }
}
