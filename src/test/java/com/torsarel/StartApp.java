package com.torsarel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrevan.base.data.DBUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.StubCloud;

/**
 * The start command (README, "Start the app"); surefire leaves it out of the normal test run.
 * Starts the stand-in cloud on loopback, stores its addresses in the server-info rows that the
 * Application reads when it is created, creates the manifest's Application, opens the LAUNCHER
 * activity (or -Dactivity=class with -Dextras=key=value,...) and prints each screen the app goes
 * to within -Dwait seconds (default 5). -Dinput=id=text,... fills fields and -Dtap=id,... taps
 * views (in a dialog too), each on the first screen that shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        StubCloud cloud = host.cloud;
        Application app = host.app;
        System.out.println("stand-in cloud: " + cloud.httpRoot() + ", channel 127.0.0.1:" + cloud.tcpPort);
        System.out.println("application: " + app.getClass().getName() + ", server info "
                + DBUtil.instance().getServerInfo());
        String name = System.getProperty("activity");
        Intent intent;
        if (name == null || name.isEmpty()) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            if (intent == null) {
                System.out.println("no LAUNCHER activity in the manifest");
                return;
            }
        } else {
            intent = new Intent().setClassName(app, name);
            String extras = System.getProperty("extras", "");
            for (String pair : extras.split(",")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2 && kv[1].matches("-?\\d{1,9}")) {
                    intent.putExtra(kv[0], Integer.parseInt(kv[1])); // e.g. oper_type=2
                } else if (kv.length == 2) {
                    intent.putExtra(kv[0], kv[1]); // e.g. mobilePhone=13800000000
                }
            }
        }
        long waitMs = Long.parseLong(System.getProperty("wait", "5")) * 1000;
        Map<String, String> inputs = new LinkedHashMap<>();
        for (String pair : System.getProperty("input", "").split(",")) {
            String[] kv = pair.split("=", 2);
            if (kv.length == 2) {
                inputs.put(kv[0], kv[1]);
            }
        }
        Deque<String> taps = new ArrayDeque<>();
        for (String id : System.getProperty("tap", "").split(",")) {
            if (!id.isEmpty()) {
                taps.add(id);
            }
        }
        Activity activity = open(intent);
        while (activity != null) {
            AppHost.idle(waitMs);
            for (Iterator<Map.Entry<String, String>> it = inputs.entrySet().iterator(); it.hasNext(); ) {
                Map.Entry<String, String> in = it.next();
                View field = find(activity, in.getKey());
                if (field instanceof TextView) {
                    ((TextView) field).setText(in.getValue());
                    it.remove();
                }
            }
            View target;
            while (!taps.isEmpty() && (target = find(activity, taps.peek())) != null) {
                System.out.println("  tap #" + taps.pop());
                target.performClick();
                AppHost.idle(waitMs);
            }
            print(activity);
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) {
                break;
            }
            activity = open(next);
        }
        host.stop();
    }

    private static Activity open(Intent intent) throws Exception {
        System.out.println("\n== " + intent.getComponent().getShortClassName());
        return AppHost.open(intent);
    }

    /** The shown view (on the screen or in a dialog) with that id name. */
    private static View find(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View v = id == 0 ? null : activity.findViewById(id);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (v == null && id != 0 && d.isShowing()) {
                v = d.findViewById(id);
            }
        }
        return v != null && v.isShown() ? v : null;
    }

    private static void print(Activity activity) {
        if (activity.isFinishing()) {
            System.out.println("(finished)");
        }
        walk(activity.getWindow().getDecorView(), "  ");
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                System.out.println("  dialog:");
                walk(d.getWindow().getDecorView(), "    ");
            }
        }
        CharSequence toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            System.out.println("  toast: " + toast);
        }
    }

    private static void walk(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = "";
        if (v.getId() > 0) {
            try {
                id = "#" + v.getResources().getResourceEntryName(v.getId()) + " ";
            } catch (RuntimeException e) {
                id = "";
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String kind = v instanceof EditText ? "input" : v.isClickable() ? "button" : "text";
            String hint = t.getHint() == null ? "" : " (hint: " + t.getHint() + ")";
            String off = v.isEnabled() ? "" : " [disabled]";
            System.out.println(indent + kind + " " + id + "\"" + t.getText() + "\"" + hint + off);
        } else if (v instanceof ImageView && !id.isEmpty()) {
            System.out.println(indent + "image " + id.trim() + (v.isClickable() ? " (tappable)" : ""));
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                walk(g.getChildAt(i), indent);
            }
        }
    }
}
