/*
 * A titled date field: tapping the text field opens a DatePickerDialog, and the picked day comes
 * back through setDate, which stores it, shows it in the locale's medium date format and clears
 * any error. The bounds given to setMinDate and setMaxDate both limit the picker and are checked
 * again by validate, which shows the first failing rule on the field. The bounds and the required
 * flag are read at the moment the picker opens or validate runs, so they should be set before
 * either.
 */
package com.glide.io.views.input;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.glide.io.R;
import com.glide.io.databinding.LayoutDateInputViewBinding;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * A titled date field that opens a date picker; validate() refuses it empty when required, and
 * refuses a date before its minimum or after its maximum.
 */
public class DateInputView extends LinearLayout {

    private final LayoutDateInputViewBinding binding;
    /**
     * Null until a date is picked or set; validate treats null as an empty field.
     */
    private Calendar date;
    private Calendar minDate;
    private Calendar maxDate;
    private boolean required;

    public DateInputView(Context context) {
        this(context, null);
    }

    public DateInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflated with attachToParent true, so the layout's views become children of this
        // vertical LinearLayout.
        binding = LayoutDateInputViewBinding.inflate(LayoutInflater.from(context), this, true);
        // The title comes from the android:text attribute of the InputView styleable, and the
        // TypedArray is recycled right after that single read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        binding.tvTitle.setText(a.getText(R.styleable.InputView_android_text));
        a.recycle();
        binding.editText.setOnClickListener(v -> showPicker());
    }

    private void showPicker() {
        // The picker opens on the current date, else on the maximum, else on today; with no date
        // and a maximum set, it opens on the maximum, which lies inside the allowed range.
        Calendar shown = date != null ? date : maxDate != null ? maxDate : Calendar.getInstance();
        DatePickerDialog dialog = new DatePickerDialog(getContext(), (picker, year, month, day) -> {
            Calendar picked = Calendar.getInstance();
            // clear() drops every field of the current instant, so after set(year, month, day) the
            // stored date is midnight of the picked day with no time part left over.
            picked.clear();
            picked.set(year, month, day);
            setDate(picked);
        }, shown.get(Calendar.YEAR), shown.get(Calendar.MONTH), shown.get(Calendar.DAY_OF_MONTH));
        // Bounds go to the picker as epoch milliseconds, so days outside them cannot be chosen
        // there.
        if (minDate != null) {
            dialog.getDatePicker().setMinDate(minDate.getTimeInMillis());
        }
        if (maxDate != null) {
            dialog.getDatePicker().setMaxDate(maxDate.getTimeInMillis());
        }
        dialog.show();
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setMinDate(Calendar minDate) {
        this.minDate = minDate;
    }

    public void setMaxDate(Calendar maxDate) {
        this.maxDate = maxDate;
    }

    public Calendar getDate() {
        return date;
    }

    public void setDate(Calendar date) {
        this.date = date;
        // Null empties the text; the error is cleared because a new value replaces whatever
        // validate last judged.
        binding.editText.setText(date == null ? "" : DateFormat.getDateInstance(DateFormat.MEDIUM).format(date.getTime()));
        binding.editText.setError(null);
    }

    /**
     * @return false, with the error shown on the field, when the date is missing though required,
     * before the minimum date or after the maximum date.
     */
    public boolean validate() {
        // 0 means no error, so a missing date on a field that is not required leaves it at 0 and
        // passes.
        int error = 0;
        if (date == null) {
            error = required ? R.string.binding_field_required : 0;
        } else if (minDate != null && date.before(minDate)) {
            error = R.string.binding_date_too_early;
        } else if (maxDate != null && date.after(maxDate)) {
            error = R.string.binding_date_too_late;
        }
        // Sets or clears the error on every call, so a field that has become valid loses its old
        // message.
        binding.editText.setError(error == 0 ? null : getContext().getString(error));
        return error == 0;
    }
}
