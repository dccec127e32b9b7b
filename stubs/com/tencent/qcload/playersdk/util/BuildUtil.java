/*
 * Stand-in for the Tencent cloud player SDK's resource helper (com.tencent.qcload.playersdk),
 * which no registry serves: it finds the player's resources by name in the app that hosts it.
 */
package com.tencent.qcload.playersdk.util;

import android.content.Context;

public class BuildUtil {

    private static Context context;

    /** Called by the player view when it is made. */
    public static void init(Context c) {
        context = c.getApplicationContext();
    }

    public static int getResourceIdByName(String type, String name) {
        return context == null ? 0 : context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
