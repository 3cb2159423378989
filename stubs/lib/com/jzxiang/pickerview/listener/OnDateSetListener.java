// Stand-in for the picker library's callback (com.jzxiang.pickerview.listener.OnDateSetListener), which is not
// served here. TimePickerDialog calls it when the sure button is pressed.
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {

    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
