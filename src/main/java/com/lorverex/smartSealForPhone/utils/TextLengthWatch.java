package com.lorverex.smartSealForPhone.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

import com.lorverex.smartSealForPhone.application.SmartSeal;

/**
 * Shows a long toast every time the text changes while its length is at or above maxLength,
 * including edits made at the limit.
 */
public class TextLengthWatch implements TextWatcher {

    private int maxLength;

    public TextLengthWatch(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.toString().length()>=maxLength) {
            Toast.makeText(SmartSeal.getInstance(), "最大字数为" + maxLength, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }

}
