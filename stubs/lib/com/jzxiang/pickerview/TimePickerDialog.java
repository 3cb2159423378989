// Stand-in for the wheel date/time picker library's dialog (com.jzxiang.pickerview.TimePickerDialog), which is
// not served here. It is a support DialogFragment built with TimePickerDialog.Builder that picks a
// date (Type.YEAR_MONTH_DAY) or a date with hour and minute (Type.ALL) using Android's own
// DatePicker/TimePicker widgets in spinner form, below a bar holding the cancel button, the title
// and the sure button. It starts at currentMillseconds and never returns a time earlier than
// minMillseconds. Sure calls OnDateSetListener.onDateSet and dismisses; cancel only dismisses.
// The wheel-only settings (unit texts, cyclic, wheel colours and text size) are stored but the
// system widgets draw with their own look.
package com.jzxiang.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.jzxiang.pickerview.data.Type;
import com.jzxiang.pickerview.listener.OnDateSetListener;

import java.util.Calendar;

public class TimePickerDialog extends DialogFragment {

    private Builder mConfig;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;

    public TimePickerDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without a builder: plain defaults and no callback.
        if (mConfig == null) {
            mConfig = new Builder();
        }
        setStyle(STYLE_NO_TITLE, 0);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        bar.setBackgroundColor(mConfig.themeColor);
        TextView cancel = barText(context, mConfig.cancelString);
        TextView title = barText(context, mConfig.titleString);
        title.setGravity(Gravity.CENTER);
        TextView sure = barText(context, mConfig.sureString);
        bar.addView(cancel, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(sure, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(bar, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(Math.max(mConfig.currentMillseconds, mConfig.minMillseconds));

        LinearLayout pickers = new LinearLayout(context);
        pickers.setOrientation(LinearLayout.VERTICAL);
        pickers.setGravity(Gravity.CENTER_HORIZONTAL);
        mDatePicker = Build.VERSION.SDK_INT >= 21
                // No default style: the system widget then falls back to its spinner form.
                ? new DatePicker(context, null, 0, 0) : new DatePicker(context);
        mDatePicker.setCalendarViewShown(false);
        if (mConfig.minMillseconds > 0) {
            mDatePicker.setMinDate(mConfig.minMillseconds);
        }
        mDatePicker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH),
                start.get(Calendar.DAY_OF_MONTH));
        pickers.addView(mDatePicker, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (mConfig.type == Type.ALL) {
            mTimePicker = Build.VERSION.SDK_INT >= 21
                    ? new TimePicker(context, null, 0, 0) : new TimePicker(context);
            mTimePicker.setIs24HourView(true);
            mTimePicker.setCurrentHour(start.get(Calendar.HOUR_OF_DAY));
            mTimePicker.setCurrentMinute(start.get(Calendar.MINUTE));
            pickers.addView(mTimePicker, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        root.addView(pickers, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mConfig.callBack != null) {
                    mConfig.callBack.onDateSet(TimePickerDialog.this, getSelectedMillis());
                }
                dismiss();
            }
        });
        return root;
    }

    private TextView barText(Context context, String text) {
        TextView tv = new TextView(context);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        tv.setPadding(padding, padding, padding, padding);
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setText(text);
        return tv;
    }

    /**
     * Date from the date picker; hour and minute from the time picker for Type.ALL (seconds
     * cleared), otherwise the time of day of the start value. Never earlier than minMillseconds.
     */
    @SuppressWarnings("deprecation")
    private long getSelectedMillis() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(mConfig.currentMillseconds);
        c.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        if (mTimePicker != null) {
            c.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
            c.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        return Math.max(c.getTimeInMillis(), mConfig.minMillseconds);
    }

    public static class Builder {
        private OnDateSetListener callBack;
        private String cancelString = "取消";
        private String sureString = "确定";
        private String titleString = "";
        private String yearText = "";
        private String monthText = "";
        private String dayText = "";
        private String hourText = "";
        private String minuteText = "";
        private boolean cyclic = true;
        private long minMillseconds;
        private long currentMillseconds = System.currentTimeMillis();
        private int themeColor = 0xFF2196F3;
        private Type type = Type.ALL;
        private int wheelItemTextNormalColor = 0xFF999999;
        private int wheelItemTextSelectorColor = 0xFF404040;
        private int wheelItemTextSize = 12;

        public Builder setCallBack(OnDateSetListener listener) {
            this.callBack = listener;
            return this;
        }

        public Builder setCancelStringId(String left) {
            this.cancelString = left;
            return this;
        }

        public Builder setSureStringId(String right) {
            this.sureString = right;
            return this;
        }

        public Builder setTitleStringId(String title) {
            this.titleString = title;
            return this;
        }

        public Builder setYearText(String year) {
            this.yearText = year;
            return this;
        }

        public Builder setMonthText(String month) {
            this.monthText = month;
            return this;
        }

        public Builder setDayText(String day) {
            this.dayText = day;
            return this;
        }

        public Builder setHourText(String hour) {
            this.hourText = hour;
            return this;
        }

        public Builder setMinuteText(String minute) {
            this.minuteText = minute;
            return this;
        }

        public Builder setCyclic(boolean cyclic) {
            this.cyclic = cyclic;
            return this;
        }

        public Builder setMinMillseconds(long millseconds) {
            this.minMillseconds = millseconds;
            return this;
        }

        public Builder setCurrentMillseconds(long millseconds) {
            this.currentMillseconds = millseconds;
            return this;
        }

        public Builder setThemeColor(int color) {
            this.themeColor = color;
            return this;
        }

        public Builder setType(Type type) {
            this.type = type;
            return this;
        }

        public Builder setWheelItemTextNormalColor(int color) {
            this.wheelItemTextNormalColor = color;
            return this;
        }

        public Builder setWheelItemTextSelectorColor(int color) {
            this.wheelItemTextSelectorColor = color;
            return this;
        }

        public Builder setWheelItemTextSize(int size) {
            this.wheelItemTextSize = size;
            return this;
        }

        public TimePickerDialog build() {
            TimePickerDialog dialog = new TimePickerDialog();
            dialog.mConfig = this;
            return dialog;
        }
    }
}
