/*
 * The clock registers for minute ticks and for time and time-zone changes only while attached.
 * Each of those events, each attach and each format change re-runs onTimeChanged, which picks a
 * pattern from the device's 12/24-hour setting and formats the current time into the text.
 */
package com.zalrara.batterymodule.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView showing the current time in a date format pattern, updated every minute: the 24-hour
 * pattern when the device uses 24-hour time, else the 12-hour one; when only one is set, that one
 * (as android.widget.TextClock does, which needs API 17).
 */
public class DigitalClock extends TextView {
    private static final String DEFAULT_FORMAT_12_HOUR = "h:mm a";
    private static final String DEFAULT_FORMAT_24_HOUR = "H:mm";
    private CharSequence mFormat12;
    private CharSequence mFormat24;

    /**
     * Kept in a field so that the very instance registered on attach is the one unregistered on
     * detach.
     */
    private final BroadcastReceiver mTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onTimeChanged();
        }
    };

    public DigitalClock(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFormat12Hour(CharSequence format) {
        mFormat12 = format;
        onTimeChanged();
    }

    public void setFormat24Hour(CharSequence format) {
        mFormat24 = format;
        onTimeChanged();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(mTimeReceiver, filter);
        // ACTION_TIME_TICK arrives only at the next minute boundary, so the text is filled at once
        // rather than left empty until then.
        onTimeChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        getContext().unregisterReceiver(mTimeReceiver);
    }

    private void onTimeChanged() {
        CharSequence format;
        if (DateFormat.is24HourFormat(getContext())) {
            // With 24-hour time on, only mFormat12 = "hh:mm" set gives "09:05"; nothing set gives
            // "H:mm", i.e. "9:05".
            format = mFormat24 != null ? mFormat24 : mFormat12 != null ? mFormat12 : DEFAULT_FORMAT_24_HOUR;
        } else {
            format = mFormat12 != null ? mFormat12 : mFormat24 != null ? mFormat24 : DEFAULT_FORMAT_12_HOUR;
        }
        // The pattern letters are Android DateFormat's: h 12-hour, H 24-hour, mm minutes, a AM/PM.
        setText(DateFormat.format(format, System.currentTimeMillis()));
    }
}
