/*
 * Keeps its checked state in its own field and draws it with the platform checkbox drawables; a
 * tap on the root view toggles it. An error that validate() set on the title is cleared as soon as
 * the box is checked.
 */
package com.glide.io.views.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.glide.io.R;
import com.glide.io.databinding.LayoutCheckmarkInputViewBinding;

/**
 * A checkmark with its text (e.g. accepting the terms of use), toggled by a tap; when required,
 * validate() refuses it unchecked.
 */
public class CheckmarkInputView extends LinearLayout {

    private final LayoutCheckmarkInputViewBinding binding;
    private boolean checked;
    private boolean required;

    public CheckmarkInputView(Context context) {
        this(context, null);
    }

    public CheckmarkInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LayoutCheckmarkInputViewBinding.inflate(LayoutInflater.from(context), this, true);
        // Uses the InputView styleable shared with the other inputs and reads only its text, which
        // becomes the title.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        binding.tvTitle.setText(a.getText(R.styleable.InputView_android_text));
        a.recycle();
        binding.getRoot().setOnClickListener(v -> setChecked(!checked));
        // Starts unchecked with the matching image drawn.
        setChecked(false);
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        binding.image.setImageResource(checked ? android.R.drawable.checkbox_on_background
                : android.R.drawable.checkbox_off_background);
        // Unchecking does not raise an error; one appears only when validate() runs again.
        if (checked) {
            binding.tvTitle.setError(null);
        }
    }

    /**
     * @return false, with the error shown, when the checkmark is required and unchecked.
     */
    public boolean validate() {
        // When not required, the box is valid whether it is checked or not.
        boolean valid = !required || checked;
        binding.tvTitle.setError(valid ? null : getContext().getString(R.string.binding_field_required));
        return valid;
    }
}
