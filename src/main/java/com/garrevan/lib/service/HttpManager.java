/*
 * Runs HTTP requests on background threads with at most one in flight per URL. A URL already in
 * flight is refused with a log line. Otherwise the request gets a sequence number, its URL is
 * recorded, and a new thread performs HttpUtil.httpRequest and reports to the callback. The thread
 * then removes the URL under the same class lock that load uses.
 */
package com.garrevan.lib.service;

import com.garrevan.lib.domain.HttpParam;
import com.garrevan.lib.util.HttpUtil;
import com.garrevan.base.util.Log;

import java.util.ArrayList;
import java.util.List;

public class HttpManager {
    private static final String TAG = HttpManager.class.getSimpleName();
    
    /**
     * These are the URLs currently in flight, guarded by the HttpManager class lock.
     */
    private static List<String> loadingList = new ArrayList<String>();
    /**
     * This is the running request counter; the first request gets number 0.
     */
    private static int number = 0;
    
    /**
     * 发起网络请求
     * @param httpParam
     */
    public static synchronized void load(final HttpParam httpParam) {
        // The contains, add and number++ steps run under the class lock, so concurrent callers
        // cannot both pass this check or get the same number.
        if (!loadingList.contains(httpParam.getUrl())) {
            httpParam.setNumber(number++);
            loadingList.add(httpParam.getUrl());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A null result counts as failure, so onFailure receives null. Callbacks run
                    // on the worker thread.
                    String result = HttpUtil.httpRequest(httpParam, httpParam.getNumber());
                    if (result != null) {
                        Log.i(TAG, "Response[" + httpParam.getNumber() + "]:" + result);
                        if (httpParam.getCallback() != null) {
                            httpParam.getCallback().onSuccess(result, httpParam.getCallCode());
                        }
                    } else {
                        Log.e(TAG , "no response from server");
                        if (httpParam.getCallback() != null) {
                            httpParam.getCallback().onFailure(result, httpParam.getCallCode());
                        }
                    }
                    // The URL is removed only after the callback returns, so repeat requests for
                    // it are refused until then.
                    synchronized (HttpManager.class) {
                        loadingList.remove(httpParam.getUrl());
                    }
                }
            }, "HttpManager").start();
        } else {
            // A refused request starts no thread, and its callback is never called.
            Log.i(TAG, httpParam.getUrl() + ":网络传输中...");
        }
    }
}
