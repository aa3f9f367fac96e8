/*
 * Form field for a date and time. Tapping the text box opens a DateTimePickerDialog bounded by the
 * min and max given to setParameters. The chosen moment is checked against those bounds in whole
 * minutes. An out-of-range pick shows errorMessage as a toast and is dropped. An accepted pick is
 * stored in mSelectedDateTime and written into the field as a formatted date.
 */
package com.glide.io.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.glide.io.R;
import com.glide.io.utils.DateHelper;
import com.glide.io.utils.ThemeUtils;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

public class FormInputDateViewGeneric extends RelativeLayout  {


    public EditTextCompatTint etDate;

    public String errorMessage;

    public DateTime minDateTime;
    public DateTime mSelectedDateTime;
    public DateTime maxDateTime;


    public FormInputDateViewGeneric(Context context) {
        super(context);
        initView();
    }

    public FormInputDateViewGeneric(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public FormInputDateViewGeneric(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }


    private void initView() {

        inflate(getContext(), R.layout.ui_input_date_time, this);

        this.etDate = findViewById(R.id.et_date);

        etDate.setOnClickListener(onClickDateListener);
    }

    public EditText getEtDate() {
        return this.etDate;
    }

    public final OnClickListener onClickDateListener = v -> showDatePicker(getContext());


    public DateTime getmSelectedDateTime() {
        return mSelectedDateTime;
    }

    /**
     * With no minimum set, the Joda epoch (1970-01-01 UTC) is used, and that default is kept in
     * the field. The picker opens on the last accepted date, or on the minimum when there is none.
     */
    private void showDatePicker(Context context) {
        if (minDateTime == null) {
            minDateTime = new DateTime(0L);
        }

        DateTimePickerDialog dialog = new DateTimePickerDialog(this.getContext(), 1);
        dialog.setMinDate(minDateTime.toDate());
        if (maxDateTime != null) {
            dialog.setMaxDate(maxDateTime.toDate());
        }
        dialog.setDate((mSelectedDateTime == null) ? minDateTime.toDate() : mSelectedDateTime.toDate());
        dialog.setIcon(new BitmapDrawable(getContext().getResources(), ThemeUtils.getTintedBitmapFromRes(getContext(), R.drawable.ic_date_black_24dp)));
        dialog.setOnDateChangedListener(date -> {
            DateTime selectedDateTime = new DateTime(date);
            // minutesBetween counts whole minutes, truncating toward zero. A pick 30 seconds
            // before the minimum therefore yields 0 and is accepted; only picks a full minute or
            // more early are rejected.
            if (Minutes.minutesBetween(minDateTime, selectedDateTime).getMinutes() < 0) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                return;
            }
            // No upper bound is enforced when maxDateTime is null. A pick 59 seconds past the
            // maximum still passes, for the same truncation reason.
            if (maxDateTime != null && Minutes.minutesBetween(maxDateTime, selectedDateTime).getMinutes() > 0) {
                Toast.makeText(getContext(), errorMessage, Toast.LENGTH_SHORT).show();
                return;
            }

                    mSelectedDateTime = selectedDateTime;
                    etDate.setText(DateHelper.prettyDateTime(getContext(), mSelectedDateTime));

        });
        dialog.show();
    }


    /**
     * Call this before the user taps the field so the bounds and message are in place. It does not
     * clear mSelectedDateTime, so an earlier pick that now falls out of range stays shown. A null
     * min is replaced by the epoch when the picker opens.
     */
    public void setParameters(String hint,
                              DateTime minDateTime,
                              DateTime maxDateTime,
                              String error){

        etDate.setHint(hint);
        this.minDateTime = minDateTime;
        this.errorMessage = error;
        this.maxDateTime = maxDateTime;
    }
}
