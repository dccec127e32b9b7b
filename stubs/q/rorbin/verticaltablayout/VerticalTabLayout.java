/*
 * Stand-in for the VerticalTabLayout library (q.rorbin.verticaltablayout), which no registry
 * serves: a scrolling vertical strip of tabs built from a tab adapter, one tab selected at a time,
 * with the members the app calls under the obfuscated names it uses.
 */
package q.rorbin.verticaltablayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import q.rorbin.verticaltablayout.widget.TabView;

public class VerticalTabLayout extends ScrollView {

    /** Tab selection listener: a(tab, position, byUser) on each selection, a(tab, position) when the selected tab is picked again. */
    public interface b {
        void a(TabView tab, int position, boolean isTabReselect);

        void a(TabView tab, int position);
    }

    private final LinearLayout tabStrip;
    private final List<b> listeners = new ArrayList<b>();
    private int selected = -1;

    public VerticalTabLayout(Context context) {
        this(context, null);
    }

    public VerticalTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        tabStrip = new LinearLayout(context);
        tabStrip.setOrientation(LinearLayout.VERTICAL);
        addView(tabStrip, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTabStriBottomPadding(int bottom) {
        tabStrip.setPadding(tabStrip.getPaddingLeft(), tabStrip.getPaddingTop(), tabStrip.getPaddingRight(), bottom);
    }

    public void setTabAdapter(q.rorbin.verticaltablayout.a.a adapter) {
        tabStrip.removeAllViews();
        selected = -1;
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.a(); i++) {
            final int position = i;
            TabView tab = new TabView(getContext(), adapter.c(i), adapter.d(i));
            int background = adapter.e(i);
            if (background != -1) {
                tab.setBackgroundResource(background);
            }
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    a(position, true);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if (tabStrip.getChildCount() > 0) {
            selected = 0;
            ((TabView) tabStrip.getChildAt(0)).setChecked(true);
        }
    }

    public void a(b listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /** Selects the tab at position; byUser is passed on to the listeners. */
    public void a(int position, boolean byUser) {
        TabView tab = (TabView) tabStrip.getChildAt(position);
        boolean reselect = position == selected;
        if (selected >= 0 && selected < tabStrip.getChildCount()) {
            ((TabView) tabStrip.getChildAt(selected)).setChecked(false);
        }
        tab.setChecked(true);
        selected = position;
        int top = tab.getTop();
        if (top < getScrollY() || tab.getBottom() > getScrollY() + getHeight()) {
            smoothScrollTo(0, top);
        }
        for (b listener : new ArrayList<b>(listeners)) {
            if (reselect) {
                listener.a(tab, position);
            }
            listener.a(tab, position, byUser);
        }
    }
}
