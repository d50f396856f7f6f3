/*
 * Limits input length and shows a live count of characters left. attach installs a length filter
 * so the input cannot exceed max, registers this object as the text watcher, and updates the
 * counter at once. Each later edit makes afterTextChanged show max minus the current length; with
 * max 140 and 12 characters typed, the counter reads 128.
 */
package com.elmetia.widget;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Caps an input at a number of characters and shows how many are left in a counter view.
 */
public class TextLimitWatcher implements TextWatcher {
    private TextView counter;
    private int max;

    public TextLimitWatcher(Context context) {
    }

    public void attach(EditText input, TextView counter, int max) {
        this.counter = counter;
        this.max = max;
        // setFilters replaces any filters the input already had, not just adds to them.
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(max) });
        input.addTextChangedListener(this);
        // Called by hand so text already in the input is counted before the first edit.
        afterTextChanged(input.getText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // The counter is null until attach runs, and edits seen before that are ignored.
        if (counter != null) {
            counter.setText(String.valueOf(max - s.length()));
        }
    }
}
