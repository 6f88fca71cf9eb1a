/*
 * Chains pin fields: the watcher is attached to one field with the whole ordered array. Typing a
 * single character there moves focus to the next field in the array.
 */
package com.elrivia.service.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/** Moves the focus to the next pin field once a digit is typed into the current one. */
public class GenericTextWatcher implements TextWatcher {

    private final View current;
    private final EditText[] fields;

    public GenericTextWatcher(View current, EditText... fields) {
        this.current = current;
        this.fields = fields;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Only a field holding exactly one character moves focus. Clearing it or pasting longer
        // text leaves the focus where it is.
        if (editable.length() != 1) {
            return;
        }
        // Fields are matched by identity. The last field has no successor, so the loop stops
        // before it. With four fields, typing in fields[1] focuses fields[2], while typing in
        // fields[3] does nothing.
        for (int i = 0; i < fields.length - 1; i++) {
            if (fields[i] == current) {
                fields[i + 1].requestFocus();
                return;
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
}
