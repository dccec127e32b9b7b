/*
 * Stand-in for the obfuscated thread-pool library com.a.a, which no registry serves: the named
 * pool as ThreadManager builds it (g.a.a().a(name).a(callback).b()); execute runs a task on one of
 * its daemon threads and reports its start, end or error to the callback by thread name.
 */
package com.a.a;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class g {

    private final String name;
    private final c callback;

    private final AtomicInteger threads = new AtomicInteger();
    private final ExecutorService pool;

    private g(String name, c callback) {
        this.name = name;
        this.callback = callback;
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, name + "-" + threads.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
    }

    public void execute(final Runnable task) {
        pool.execute(() -> {
            String thread = Thread.currentThread().getName();
            callback.onStart(thread);
            try {
                task.run();
                callback.onCompleted(thread);
            } catch (Throwable e) {
                callback.onError(thread, e);
            }
        });
    }

    public static class a {
        private String name;
        private c callback;

        public static a a() {
            return new a();
        }

        public a a(String name) {
            this.name = name;
            return this;
        }

        public a a(c callback) {
            this.callback = callback;
            return this;
        }

        public g b() {
            return new g(name, callback);
        }
    }
}
