/*
 * Shows a countdown to a deadline as HH:MM:SS text, refreshed once per second by a Runnable that
 * re-posts itself on a Handler, and calls a DeadtimeListener when the deadline is reached. The
 * Runnable is only built in onAttachedToWindow, so the view must be attached before start() runs.
 * setDeadtime and setDeadtimeListener should also be called before start(). Detaching raises a
 * stop flag that ends the chain at its next tick. While attached, a settings observer also keeps
 * mFormat in line with the system hour format.
 */
package com.garrevan.lib.widget.custom;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Calendar;

public class CountDownDigitalClock extends TextView
{
    Calendar mCalendar;
    String mFormat;
    private FormatChangeObserver mFormatChangeObserver;

    private Runnable mTicker;
    private Handler mHandler;

    /**
     * Checked at the start of every tick; true ends the chain of posted ticks. It is reset to
     * false on each attach.
     */
    private boolean mTickerStopped = false;
    /**
     * Deadline in wall-clock milliseconds, compared with System.currentTimeMillis(); left at 0,
     * the first tick finds it already passed and goes straight to the listener.
     */
    private long mDeadtime;
    private DeadtimeListener mDeadtimeLister;

    /**
     * setFormat chooses one of these two patterns for mFormat according to the system 24-hour
     * setting.
     */
    private static final String m12 = "h:mm aa";
    private static final String m24 = "k:mm";

    public CountDownDigitalClock(Context context)
    {
        super(context);
        initClock(context);
    }

    public CountDownDigitalClock(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initClock(context);
    }

    /**
     * Creates the settings observer that, while the view is attached, keeps mFormat following the
     * system 12/24-hour choice whenever any system setting changes.
     */
    private void initClock(Context context)
    {
        if (mCalendar == null)
        {
            mCalendar = Calendar.getInstance();
        }

        mFormatChangeObserver = new FormatChangeObserver();

        setFormat();
    }

    @Override
    protected void onAttachedToWindow()
    {
        mTickerStopped = false;
        super.onAttachedToWindow();
        // Registered with notifyForDescendants true on the whole Settings.System table, so a
        // change to any system setting re-runs setFormat; it is unregistered again on detach.
        getContext().getContentResolver().registerContentObserver(
                        Settings.System.CONTENT_URI, true, mFormatChangeObserver);
        // Each attach makes a fresh Handler and Runnable bound to the attaching thread; ticking
        // does not resume until start() is called again.
        mHandler = new Handler();

        mTicker = new Runnable()
        {
            public void run()
            {
                if (mTickerStopped) return;

                long mCurrentTime = System.currentTimeMillis();
                // Once the deadline has passed, the listener is called and nothing is re-posted,
                // so the chain ends here.
                if (mCurrentTime >= mDeadtime) {
                    mDeadtimeLister.onTimeEnd();
                } else {
                    // For 3,725,000 ms left, the three helpers give 1 hour, 2 minutes and 5
                    // seconds, shown as 01:02:05.
                    long mTimeDistance = mDeadtime - mCurrentTime;

                    if (mTimeDistance > 0) {

                        int deadHour = getDeadHour(mTimeDistance);
                        int deadMinute = getDeadMinute(mTimeDistance);
                        int deadMills = getDeadMills(mTimeDistance);
                        String deadHourStr, deadMinuteStr, deadMillsStr;
                        // Values under 10 get a leading zero so each field has at least two
                        // digits.
                        if (deadHour < 10) deadHourStr = "0" + deadHour;
                        else deadHourStr = deadHour + "";

                        if (deadMinute < 10) deadMinuteStr = "0" + deadMinute;
                        else deadMinuteStr = deadMinute + "";

                        if (deadMills < 10) deadMillsStr = "0" + deadMills;
                        else deadMillsStr = deadMills + "";

                        String deadTimeStr = deadHourStr + ":" + deadMinuteStr + ":" + deadMillsStr;
                        setText(deadTimeStr);
                        invalidate();

                        // Schedule the next tick on the next whole second
                        long now = SystemClock.uptimeMillis();
                        // Rounds up to the next multiple of 1000 on the uptime clock: now 12,345
                        // gives next 13,000, and now exactly 13,000 gives 14,000.
                        long next = now + (1000 - now % 1000);
                        mHandler.postAtTime(mTicker, next);
                    }

                }

            }
        };

    }

    /**
     * Runs the first tick synchronously on the calling thread; later ticks run through mHandler.
     */
    public void start()
    {
        mTicker.run();
    }

    /**
     * Whole hours left, not wrapped at 24, so a 30-hour distance returns 30 and shows as 30 in the
     * text.
     */
    private int getDeadHour(long timeDistance)
    {
        int hour = 3600 * 1000;
        int day = 24 * hour;


        // The whole remaining time is divided by one hour.
        return (int) (timeDistance / hour);

    }

    /**
     * Minutes within the current hour: the remainder after whole hours, divided by 60,000, so
     * always 0 to 59.
     */
    private int getDeadMinute(long timeDistance)
    {
        int hour = 3600 * 1000;
        int day = 24 * hour;

        return (int) ((timeDistance % hour) / (60 * 1000));
    }

    /**
     * Returns whole seconds within the current minute, 0 to 59: what remains after whole hours and
     * minutes, divided by 1000, with leftover milliseconds dropped.
     */
    private int getDeadMills(long timeDistance)
    {
        int hour = 3600 * 1000;
        int day = 24 * hour;

        return (int) (((timeDistance % hour) % (60 * 1000))/1000);
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        // A tick already posted still runs once, sees this flag and returns without posting
        // another.
        mTickerStopped = true;
        getContext().getContentResolver().unregisterContentObserver(mFormatChangeObserver);
    }

    private boolean get24HourMode()
    {
        return android.text.format.DateFormat.is24HourFormat(getContext());
    }

    private void setFormat()
    {
        if (get24HourMode())
        {
            mFormat = m24;
        } else
        {
            mFormat = m12;
        }
    }

    /** 设置倒计时截止时间 */
    public void setDeadtime(long deadtime)
    {
        this.mDeadtime = deadtime;
    }

    /** 接口监听方法，当倒计时结束时触发 */
    public interface DeadtimeListener
    {
        void onTimeEnd();
    }

    public void setDeadtimeListener(DeadtimeListener deadtimeListener)
    {
        this.mDeadtimeLister = deadtimeListener;
    }

    /**
     * Its Handler is created when the view is constructed, binding onChange and the setFormat call
     * to that thread.
     */
    private class FormatChangeObserver extends ContentObserver
    {

        public FormatChangeObserver()
        {
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange)
        {
            setFormat();
        }
    }
}
