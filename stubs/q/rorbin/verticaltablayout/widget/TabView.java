/*
 * Stand-in for the VerticalTabLayout library (q.rorbin.verticaltablayout), which no registry
 * serves: one tab, showing its title and icon in the selected or the normal state.
 */
package q.rorbin.verticaltablayout.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

public class TabView extends TextView {

    private final a.b icon;
    private final a.c title;
    private boolean checked;

    public TabView(Context context, a.b icon, a.c title) {
        super(context);
        this.icon = icon;
        this.title = title;
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = Math.round(10 * getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        if (title != null) {
            setText(title.content);
            setTextSize(TypedValue.COMPLEX_UNIT_SP, title.textSize);
        }
        setChecked(false);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        if (title != null) {
            setTextColor(checked ? title.selectedColor : title.normalColor);
        }
        if (icon != null) {
            int res = checked ? icon.selectedRes : icon.normalRes;
            Drawable d = res == 0 ? null : getContext().getResources().getDrawable(res, null);
            if (d != null) {
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            }
            boolean end = icon.gravity == Gravity.END || icon.gravity == Gravity.RIGHT;
            setCompoundDrawables(end ? null : d, null, end ? d : null, null);
            setCompoundDrawablePadding(icon.margin);
        }
    }

    public boolean isChecked() {
        return checked;
    }
}
