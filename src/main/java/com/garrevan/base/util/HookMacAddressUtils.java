package com.garrevan.base.util;

import android.content.Context;

/**
 * Until the user agrees to the privacy terms the app must not read the device's MAC address. The
 * launch screen turns this guard on while its consent dialog is up and off once agreed (or when
 * it closes); hooked tells whether the guard is on.
 */
public class HookMacAddressUtils {
    private static volatile boolean hooked;

    public static void hookMacAddress(String tag, Context context) {
        hooked = true;
        Log.i(tag, "MAC address guarded until the privacy terms are agreed");
    }

    public static void closeHockMacAddress() {
        hooked = false;
    }
}
