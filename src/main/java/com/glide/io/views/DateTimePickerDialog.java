/*
 * Dialog for picking a date and time. The result is kept in one calendar, which the two pickers'
 * change callbacks update and the OK button reports. The minute spinner can be limited to steps of
 * a set interval; in that case the picker's minute value is an index that is multiplied or divided
 * by the interval. setDate has to be called before showing, because it fills in the pickers and is
 * the only place this dialog is registered as their change listener. The title is shown in a
 * custom text view in the layout, which the setTitle overrides write to.
 */
package com.glide.io.views;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.glide.io.R;
import com.glide.io.utils.DateHelper;
import com.glide.io.utils.ThemeUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;

public class DateTimePickerDialog extends AlertDialog implements
        DatePicker.OnDateChangedListener, TimePicker.OnTimeChangedListener {
    /**
     * Holds the selected date and time. It starts at the moment of construction, so getDate
     * returns that time until setDate or a picker change updates it.
     */
    public Calendar calendar;
    public DatePicker datePicker;
    public TimePicker timePicker;
    public TextView tvTitle;
    /**
     * Keeps the exact minimum instant passed to setMinDate. The date picker itself only gets that
     * day's midnight.
     */
    public Date minDate;

    public OnDateChangedListener onDateChangedListener;

    /**
     * Minutes per spinner step, at least 1. It is reset to 1 when the spinner cannot be changed,
     * so that the picker's minute value then equals the real minute.
     */
    public int timeInterval;

    @SuppressLint("DefaultLocale")
    public DateTimePickerDialog(Context context, int timeInterval) {
        super(context, resolveDialogTheme(context));

        // Both the spinner setup below and the catch block depend on this. A zero argument makes
        // the division below throw, and the catch then leaves the step at 1.
        this.timeInterval = Math.max(1, timeInterval);

        final Context themeContext = getContext();

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = layoutInflater.inflate(R.layout.layout_date_time_picker, null);
        setView(view);

        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        datePicker = (DatePicker) view.findViewById(R.id.datePicker);
        timePicker = (TimePicker) view.findViewById(R.id.timePicker);

        datePicker.setDescendantFocusability(DatePicker.FOCUS_BLOCK_DESCENDANTS);
        timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);

        // Restrict the minute spinner to steps of the given interval
        try {
            // The minute spinner is looked up through the platform's internal id by reflection.
            // Any failure, such as the id being missing, falls through to the catch block.
            Class<?> rClass = Class.forName("com.android.internal.R$id");
            Field timePickerField = rClass.getField("minute");
            NumberPicker minuteSpinner = (NumberPicker) timePicker.findViewById(timePickerField
                    .getInt(null));
            minuteSpinner.setMinValue(0);
            // The spinner's values become step indexes. For example, an interval of 15 gives
            // indexes 0 to 3, labelled "00", "15", "30" and "45" by the loop below.
            minuteSpinner.setMaxValue((60 / timeInterval) - 1);
            List<String> displayedValues = new ArrayList<>();

            for (int i = 0; i < 60; i += timeInterval) {
                displayedValues.add(String.format("%02d", i));
            }

            minuteSpinner.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            e.printStackTrace();
            this.timeInterval = 1;
        }

        // The neutral button only closes the dialog, so cancelling reports nothing.
        setButton(BUTTON_NEUTRAL, getContext().getString(R.string.cancel), new OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Do nothing
            }
        });
        setButton(BUTTON_POSITIVE, getContext().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        if (onDateChangedListener != null) {
                            onDateChangedListener.onDateChanged(getDate());
                        }
                    }
                });
        // The dialog's buttons exist only once it is shown, so their colour and bold text are set
        // here.
        setOnShowListener(dialog -> {
            AlertDialog alertDialog = (AlertDialog) dialog;
            Button btnCancel = alertDialog.getButton(BUTTON_NEUTRAL);
            Button btnOk = alertDialog.getButton(BUTTON_POSITIVE);

            int colorAccent = ThemeUtils.getColorFromAttribute(themeContext, R.attr.glide_dialog_button_color);

            btnCancel.setTextColor(colorAccent);
            btnOk.setTextColor(colorAccent);
            btnCancel.setTypeface(btnCancel.getTypeface(), Typeface.BOLD);
            btnOk.setTypeface(btnOk.getTypeface(), Typeface.BOLD);

        });

        calendar = Calendar.getInstance();
    }

    @StyleRes
    public static int resolveDialogTheme(@NonNull Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.datePickerDialogTheme,
                outValue, true);
        return outValue.resourceId;
    }

    public Date getDate() {
        return calendar.getTime();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
        // Setting only year, month and day keeps the time of day already in the calendar.
        calendar.set(year, monthOfYear, dayOfMonth);
        setTitle(DateHelper.prettyFullDateTime(getContext(), new DateTime(calendar.getTime())));
    }

    @Override
    public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        // The spinner value is a step index, so it is turned back into minutes. For example, index
        // 2 with a 15-minute interval gives minute 30.
        calendar.set(Calendar.MINUTE, minute * timeInterval);
        setTitle(DateHelper.prettyFullDateTime(getContext(), new DateTime(calendar.getTime())));
    }

    public void setDate(Date date) {
        calendar.setTime(date);
        datePicker.init(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), this);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        // Minutes are rounded down to a step. For example, 37 with a 15-minute interval gives
        // index 2, shown as "30". The calendar itself still holds 37 until the time is changed.
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE) / timeInterval);
        // The 24-hour mode and the time listener are set only here, so the dialog behaves
        // correctly only after setDate.
        timePicker.setIs24HourView(true);
        timePicker.setOnTimeChangedListener(this);
        setTitle(DateHelper.prettyFullDateTime(getContext(), new DateTime(calendar.getTime())));
    }

    public void setMaxDate(Date maxDate) {
        if (maxDate != null) {
            datePicker.setMaxDate(maxDate.getTime());
        }
    }

    public void setMinDate(Date minimalDate) {
        // A null minimum becomes the epoch, which in practice removes the lower limit.
        if (minimalDate == null) {
            minimalDate = new Date(0);
        }
        minDate = new Date(minimalDate.getTime());
        // A second copy is changed so that minDate keeps the exact time. The picker gets the start
        // of that day in local time, so the whole minimum day can still be picked.
        minimalDate = new Date(minimalDate.getTime());
        minimalDate.setHours(0);
        minimalDate.setMinutes(0);
        minimalDate.setSeconds(0);
        datePicker.setMinDate(minimalDate.getTime());
    }

    public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
        this.onDateChangedListener = onDateChangedListener;
    }

    /**
     * Both setTitle overrides write to the layout's title view, because the standard dialog title
     * is turned off.
     */
    @Override
    public void setTitle(CharSequence title) {
        tvTitle.setText(title);
    }

    @Override
    public void setTitle(int titleResourceID) {
        tvTitle.setText(titleResourceID);
    }

    public interface OnDateChangedListener {
        void onDateChanged(Date date);
    }

}
