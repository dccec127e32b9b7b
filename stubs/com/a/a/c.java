/*
 * Stand-in for the obfuscated thread-pool library com.a.a, which no registry serves: the
 * callback that ThreadManager implements.
 */
package com.a.a;

public interface c {

    void onError(String threadName, Throwable throwable);

    void onCompleted(String threadName);

    void onStart(String threadName);
}
