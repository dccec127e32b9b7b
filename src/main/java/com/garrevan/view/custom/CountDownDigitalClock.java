/*
 * Shows the time left until a wall-clock deadline as hh:mm:ss and calls a listener when the
 * deadline is reached. onAttachedToWindow registers a settings observer and builds the ticker.
 * start runs the first tick, and each tick reposts itself on the next whole second of uptime until
 * the view is detached or the deadline passes. The ticker is created on attach, so start needs an
 * attached view, and the deadline and listener must be set before it.
 */
package com.garrevan.view.custom;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

/**
 * You can give it a time to run. It will send a DeadtimeListener interface when in time
 */

public class CountDownDigitalClock extends TextView {

    Calendar mCalendar;
    private final static String m12 = "h:mm aa";
    private final static String m24 = "k:mm";
    private FormatChangeObserver mFormatChangeObserver;//用于监听12、24小时的切换

    private Runnable mTicker;
    private Handler mHandler;

    /**
     * Set on detach and cleared on attach; a tick that sees it set returns without reposting,
     * which ends the loop.
     */
    private boolean mTickerStopped = false;

    String mFormat;
    /**
     * Deadline in milliseconds of System.currentTimeMillis, compared with wall-clock time on every
     * tick.
     */
    private long mDeadtime;
    private DeadtimeListener mDeadtimeLister;

    public CountDownDigitalClock(Context context) {
        super(context);
        initClock(context);
    }

    public CountDownDigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        initClock(context);
    }

    private void initClock(Context context) {
        if (mCalendar == null) {
            mCalendar = Calendar.getInstance();
        }

        mFormatChangeObserver = new FormatChangeObserver();

        setFormat();
    }

    @Override
    protected void onAttachedToWindow() {
        mTickerStopped = false;
        super.onAttachedToWindow();
        // Registered on every attach and unregistered on detach, so the observer is active only
        // while the view is in a window.
        getContext().getContentResolver().
                registerContentObserver(Settings.System.CONTENT_URI, true,
                        mFormatChangeObserver);
        setFormat();
        mHandler = new Handler();

        /**
         * requests a tick on the next hard-second boundary
         */
        mTicker = new Runnable() {
            @Override
            public void run() {
                if (mTickerStopped) return;
                String hour, minute, second, title;
                long now = System.currentTimeMillis();
                // Once the deadline passes, the listener fires and no further tick is posted; the
                // listener is called without a null check, so setDeadtimeListener must come first.
                if (now >= mDeadtime) {
                    mDeadtimeLister.onTimeEnd();
                    return;
                }
                // Despite its name this holds the milliseconds remaining.
                long sec = mDeadtime - now;
                if (sec <= 0) {
                    return;
                }
                int deadHour = getDeadHour(sec);
                int deadMin = getDeadMinute(sec);
                int deadSec = getDeadMills(sec);
                // Pads each part to two digits; hours above 99 just show more digits.
                hour = deadHour < 10 ? "0" + deadHour : "" + deadHour;
                minute = deadMin < 10 ? "0" + deadMin : "" + deadMin;
                second = deadSec < 10 ? "0" + deadSec : "" + deadSec;
                title = hour + ":" + minute + ":" + second;
                // For example, 3,725,000 ms left gives 1 hour, leaves 125,000 ms for 2 minutes and
                // 5,000 ms for 5 seconds, so the text is "01:02:05".
                CountDownDigitalClock.this.setText(title);
                CountDownDigitalClock.this.invalidate();
                long nextTime = SystemClock.uptimeMillis();
                // Rounds up to the next multiple of 1000 ms of uptime: 12,345 becomes 13,000 and
                // an exact 12,000 also becomes 13,000, so ticks stay aligned to whole seconds.
                nextTime += 1000 - (nextTime % 1000);
                mHandler.postAtTime(mTicker, nextTime);
            }
        };
    }

    /**
     * Runs one tick right away; mTicker stays null until onAttachedToWindow has run.
     */
    public void start() {
        mTicker.run();
    }

    private int getDeadHour(long sec) {
        // The modulus is 100 days in ms, so a longer remaining time wraps the hours shown.
        sec = sec % (100L * 86400 * 1000);
        int hour = (int) (sec / (3600 * 1000));
        return hour;
    }

    private int getDeadMinute(long sec) {
        sec = sec % (100L * 86400 * 1000);
        // Drops the whole hours so only the milliseconds within the current hour remain.
        sec = sec % (3600 * 1000);
        int minute = (int) (sec / (60 * 1000));
        return minute;
    }

    private int getDeadMills(long sec) {
        sec = sec % (100L * 86400 * 1000);
        sec = sec % (3600 * 1000);
        // Leaves the milliseconds within the current minute; the integer division then truncates
        // them to whole seconds.
        sec = sec % (60 * 1000);
        return (int) (sec / 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mTickerStopped = true;
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
    }

    /**
     * Pulls 12/24 mode from system settings
     */
    private boolean get24HourMode() {
        return DateFormat.is24HourFormat(getContext());
    }

    /**
     * Chooses between the 12- and 24-hour patterns from the system setting, and runs again
     * whenever the observer sees a settings change.
     */
    private void setFormat() {
        if (get24HourMode()) {
            mFormat = m24;
        } else {
            mFormat = m12;
        }
    }

    public void setDeadtime(long deadtime) {
        this.mDeadtime = deadtime;
    }

    public void setDeadtimeListener(DeadtimeListener deadtimeListener) {
        this.mDeadtimeLister = deadtimeListener;
    }

    public interface DeadtimeListener {
        void onTimeEnd();
    }


    private class FormatChangeObserver extends ContentObserver {

        public FormatChangeObserver() {
            // The Handler is bound to the looper of the thread that builds the view, so onChange
            // runs on that thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            setFormat();
        }
    }
}
