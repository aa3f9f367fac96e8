package com.glide.io.utils;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher doing nothing, for listeners that override only the callbacks they need.
 */
public class TextWatcherAdapter implements TextWatcher {

    /**
     * Every callback is empty, so a subclass overriding only one of them gets no behaviour from
     * the others.
     */
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
