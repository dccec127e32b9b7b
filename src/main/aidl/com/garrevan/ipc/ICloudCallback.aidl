package com.garrevan.ipc;

import android.os.Message;

interface ICloudCallback {
    void onMessage(in Message msg);
    void onNotice(String json);
    void onResult(int id, String value);
}
