/*
 * A titled text field: getText returns the content trimmed, setText and setInputType act on the
 * inner edit text, and validate shows or clears the required error on it. binding is protected,
 * open to subclasses.
 */
package com.glide.io.views.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.glide.io.R;
import com.glide.io.databinding.LayoutTextInputViewBinding;

/**
 * A titled text field; when required, validate() refuses it empty.
 */
public class TextInputView extends LinearLayout {

    protected final LayoutTextInputViewBinding binding;
    private boolean required;

    public TextInputView(Context context) {
        this(context, null);
    }

    public TextInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        binding = LayoutTextInputViewBinding.inflate(LayoutInflater.from(context), this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        binding.tvTitle.setText(a.getText(R.styleable.InputView_android_text));
        a.recycle();
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setInputType(int inputType) {
        binding.editText.setInputType(inputType);
    }

    public String getText() {
        // Trimmed, so a field holding only spaces reads as empty and fails a required check; for
        // example, "  abc " gives "abc".
        return binding.editText.getText().toString().trim();
    }

    public void setText(String text) {
        binding.editText.setText(text);
    }

    /**
     * @return false, with the error shown on the field, when the field is required and empty.
     */
    public boolean validate() {
        // A field that is not required is always valid, whatever it holds; on every valid call the
        // error is cleared, so an old message does not linger.
        if (required && getText().isEmpty()) {
            binding.editText.setError(getContext().getString(R.string.binding_field_required));
            return false;
        }
        binding.editText.setError(null);
        return true;
    }
}
