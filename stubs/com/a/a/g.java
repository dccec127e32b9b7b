/*
 * Stand-in for the obfuscated thread-pool library com.a.a, which no registry serves: the named
 * pool as ThreadManager builds it (g.a.a().a(name).a(callback).b()). execute runs each task on a
 * thread of its own named after the pool, telling the callback; getDelayedExecutor runs it after
 * the delay.
 */
package com.a.a;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class g {

    private final String name;
    private final c callback;

    private g(String name, c callback) {
        this.name = name;
        this.callback = callback;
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

    public void execute(final Runnable task) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onStart(name);
                try {
                    task.run();
                    if (callback != null) callback.onCompleted(name);
                } catch (Throwable t) {
                    if (callback != null) callback.onError(name, t);
                }
            }
        }, name).start();
    }

    public Executor getDelayedExecutor(final long delay, final TimeUnit unit) {
        return new Executor() {
            @Override
            public void execute(final Runnable task) {
                g.this.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            unit.sleep(delay);
                        } catch (InterruptedException e) {
                            return;
                        }
                        task.run();
                    }
                });
            }
        };
    }
}
