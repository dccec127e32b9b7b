/*
 * Stand-in for the VerticalTabLayout library (q.rorbin.verticaltablayout), which no registry
 * serves: a tab's badge, icon and title, with the builders the app calls, under the obfuscated
 * names it uses.
 */
package q.rorbin.verticaltablayout.widget;

public final class a {

    private a() {
    }

    /** A tab's badge. */
    public static class a_2 {
    }

    /** A tab's icon: a drawable for the selected and the normal state, its gravity and margin. */
    public static class b {
        int selectedRes;
        int normalRes;
        int gravity;
        int margin;

        public static class a_2 {
            private final b icon = new b();

            public a_2 a(int selectedRes, int normalRes) {
                icon.selectedRes = selectedRes;
                icon.normalRes = normalRes;
                return this;
            }

            public a_2 a(int gravity) {
                icon.gravity = gravity;
                return this;
            }

            public a_2 b(int margin) {
                icon.margin = margin;
                return this;
            }

            public b a() {
                return icon;
            }
        }
    }

    /** A tab's title: its text, its colour when selected and when not, and its size in sp. */
    public static class c {
        String content = "";
        int selectedColor;
        int normalColor;
        int textSize = 16;

        public static class a_2 {
            private final c title = new c();

            public a_2 a(String content) {
                title.content = content;
                return this;
            }

            public a_2 a(int selectedColor, int normalColor) {
                title.selectedColor = selectedColor;
                title.normalColor = normalColor;
                return this;
            }

            public a_2 a(int textSize) {
                title.textSize = textSize;
                return this;
            }

            public c a() {
                return title;
            }
        }
    }
}
