/*
 * Keeps one DateTime, with seconds and milliseconds zeroed, in step with a date picker and a
 * 24-hour time picker. Changes from either picker go through changeTo, which clamps to the minimal
 * date, pushes the result back into both pickers and then notifies the listener. setDate and
 * setMinDate update the pickers without notifying.
 */
package com.glide.io.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import org.joda.time.DateTime;

/**
 * Picks a date and a time (24 h) at once, never before its minimal date; tells its listener each change the user makes.
 */
public class GlideDateTimePicker extends LinearLayout implements DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {

    public interface OnDateTimeChangedListener {
        void onDateTimeChanged(GlideDateTimePicker dateTimePicker, DateTime date);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private DateTime date = new DateTime().withSecondOfMinute(0).withMillisOfSecond(0);
    private DateTime minDate;
    /**
     * True while showDate pushes values into the pickers, whose own change callbacks then fire;
     * the callbacks ignore them, so updates from code don't reach the listener or loop back into
     * setDate.
     */
    private boolean showingDate;
    private OnDateTimeChangedListener onDateTimeChangedListener;

    public GlideDateTimePicker(Context context) {
        this(context, null);
    }

    public GlideDateTimePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        datePicker = new DatePicker(context);
        timePicker = new TimePicker(context);
        timePicker.setIs24HourView(true);
        addView(datePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(timePicker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        showDate();
        timePicker.setOnTimeChangedListener(this);
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        // With a minimum of 14:30 and a pick of 14:00 on that day, the date becomes 14:30, and
        // showDate moves the time picker back.
        this.date = minDate != null && date.isBefore(minDate) ? minDate : date;
        showDate();
    }

    public void setMinDate(DateTime minDate) {
        this.minDate = minDate;
        // The day picker's limit is the start of the minimal day, so that day stays selectable and
        // the time is checked in setDate.
        datePicker.setMinDate(minDate.withTimeAtStartOfDay().getMillis());
        if (date.isBefore(minDate)) {
            setDate(minDate);
        }
    }

    public void setOnDateTimeChangedListener(OnDateTimeChangedListener onDateTimeChangedListener) {
        this.onDateTimeChangedListener = onDateTimeChangedListener;
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        if (!showingDate) {
            // DatePicker months count from 0 and Joda's from 1, so March arrives as 2 and is
            // stored as 3; the time of day is kept.
            changeTo(date.withDate(year, monthOfYear + 1, dayOfMonth));
        }
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        if (!showingDate) {
            changeTo(date.withTime(hourOfDay, minute, 0, 0));
        }
    }

    private void changeTo(DateTime newDate) {
        setDate(newDate);
        if (onDateTimeChangedListener != null) {
            // The listener gets the clamped date, which can differ from what the user picked.
            onDateTimeChangedListener.onDateTimeChanged(this, date);
        }
    }

    private void showDate() {
        showingDate = true;
        datePicker.init(date.getYear(), date.getMonthOfYear() - 1, date.getDayOfMonth(), this);
        timePicker.setCurrentHour(date.getHourOfDay());
        timePicker.setCurrentMinute(date.getMinuteOfHour());
        showingDate = false;
    }
}
