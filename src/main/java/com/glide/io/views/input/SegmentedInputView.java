/*
 * A titled single choice: init pairs the segmented control's titles with the values they stand for
 * by position, getSelectedValue maps the first selected index back to its value, and
 * setSelectedValue maps a value to its index. validate shows the required error on the title, and
 * any change of selection clears that error. init must run before a selection is read or set,
 * since values starts empty.
 */
package com.glide.io.views.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.glide.io.R;
import com.glide.io.databinding.LayoutSegmentedInputViewBinding;

import java.util.Collections;
import java.util.List;

/**
 * A titled choice of one value among a few (e.g. the civility); when required, validate() refuses
 * it with nothing chosen.
 */
public class SegmentedInputView extends LinearLayout {

    private final LayoutSegmentedInputViewBinding binding;
    /**
     * Empty until init, so setSelectedValue finds no index and selects nothing.
     */
    private List<String> values = Collections.emptyList();
    private boolean required;

    public SegmentedInputView(Context context) {
        this(context, null);
    }

    public SegmentedInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        binding = LayoutSegmentedInputViewBinding.inflate(LayoutInflater.from(context), this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        binding.tvTitle.setText(a.getText(R.styleable.InputView_android_text));
        a.recycle();
        // Clears a shown required error as soon as the selection changes, without waiting for the
        // next validate.
        binding.segmentedControl.setOnSelectionChangedListener(indexes -> binding.tvTitle.setError(null));
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    /**
     * Shows the given titles, one per value.
     */
    public void init(List<? extends CharSequence> titles, List<String> values) {
        // Must be in the same order as titles: index i of the control stands for values.get(i).
        this.values = values;
        binding.segmentedControl.init(titles, false);
    }

    public String getSelectedValue() {
        List<Integer> indexes = binding.segmentedControl.getSelectedIndexes();
        // Only the first selected index counts; for example, indexes [2] with values [a, b, c]
        // gives c, and no selection gives null.
        return indexes.isEmpty() ? null : values.get(indexes.get(0));
    }

    public void setSelectedValue(String value) {
        int index = values.indexOf(value);
        // A value not in the list, or null, gives index -1 and clears the selection rather than
        // keeping the previous one.
        binding.segmentedControl.setSelectedIndexes(index < 0 ? Collections.emptyList() : Collections.singletonList(index));
    }

    /**
     * @return false, with the error shown, when a value is required and none is chosen.
     */
    public boolean validate() {
        boolean valid = !required || getSelectedValue() != null;
        binding.tvTitle.setError(valid ? null : getContext().getString(R.string.binding_field_required));
        return valid;
    }
}
