/*
 * Stand-in for the obfuscated thread-pool library com.a.a, which no registry serves: the named
 * pool as ThreadManager builds it (g.a.a().a(name).a(callback).b()). Nothing runs tasks on it.
 */
package com.a.a;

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
}
