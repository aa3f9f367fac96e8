/*
 * Wraps a switch under a title read from the android:text attribute of the InputView styleable;
 * isChecked, setChecked and setOnCheckedChangeListener pass straight through to that switch, and
 * there is no required flag or validation.
 */
package com.glide.io.views.input;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.glide.io.R;
import com.glide.io.databinding.LayoutSwitchInputViewBinding;

/**
 * A titled on/off switch.
 */
public class SwitchInputView extends LinearLayout {

    private final LayoutSwitchInputViewBinding binding;

    public SwitchInputView(Context context) {
        this(context, null);
    }

    public SwitchInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LayoutSwitchInputViewBinding.inflate(LayoutInflater.from(context), this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InputView);
        binding.tvTitle.setText(a.getText(R.styleable.InputView_android_text));
        a.recycle();
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        // A new listener replaces any earlier one, and it also fires when setChecked changes the
        // state from code, not only when the user taps.
        binding.switchView.setOnCheckedChangeListener(listener);
    }

    public boolean isChecked() {
        return binding.switchView.isChecked();
    }

    public void setChecked(boolean checked) {
        binding.switchView.setChecked(checked);
    }
}
