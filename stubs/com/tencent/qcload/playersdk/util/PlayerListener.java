/*
 * Stand-in for the Tencent cloud player SDK's listener (com.tencent.qcload.playersdk), which no
 * registry serves.
 */
package com.tencent.qcload.playersdk.util;

public interface PlayerListener {
    void onError(Exception error);

    void onStateChanged(int state);
}
