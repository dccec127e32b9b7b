/*
 * Stand-in for the VerticalTabLayout library (q.rorbin.verticaltablayout), which no registry
 * serves: its tab adapter under the obfuscated names the app calls (count, badge, icon, title,
 * background of each tab).
 */
package q.rorbin.verticaltablayout.a;

public interface a {

    int a();

    q.rorbin.verticaltablayout.widget.a.a_2 b(int position);

    q.rorbin.verticaltablayout.widget.a.b c(int position);

    q.rorbin.verticaltablayout.widget.a.c d(int position);

    int e(int position);
}
