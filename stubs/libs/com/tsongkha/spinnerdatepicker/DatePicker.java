// Stand-in for spinnerdatepicker 2.x's DatePicker: the view of the date dialog. It holds Android's own
// android.widget.DatePicker in spinner mode (calendar view hidden; the day spinner hidden when asked) and is what the
// dialog hands to OnDateSetListener.onDateSet.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Calendar;

public class DatePicker extends FrameLayout {

    private final android.widget.DatePicker picker;

    DatePicker(Context context, boolean isDayShown) {
        super(context);
        // Widget.DatePicker is the framework style whose datePickerMode is spinner.
        picker = new android.widget.DatePicker(context, null, 0, android.R.style.Widget_DatePicker);
        picker.setCalendarViewShown(false);
        picker.setSpinnersShown(true);
        if (!isDayShown) {
            View day = picker.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            if (day != null) day.setVisibility(View.GONE);
        }
        addView(picker, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
    }

    void init(Calendar defaultDate, Calendar minDate, Calendar maxDate,
              android.widget.DatePicker.OnDateChangedListener onDateChangedListener) {
        if (minDate != null) picker.setMinDate(minDate.getTimeInMillis());
        if (maxDate != null) picker.setMaxDate(maxDate.getTimeInMillis());
        picker.init(defaultDate.get(Calendar.YEAR), defaultDate.get(Calendar.MONTH),
                defaultDate.get(Calendar.DAY_OF_MONTH), onDateChangedListener);
    }

    int getYear() {
        return picker.getYear();
    }

    int getMonth() {
        return picker.getMonth();
    }

    int getDayOfMonth() {
        return picker.getDayOfMonth();
    }

    void commit() {
        // Takes in a value still being typed into a spinner.
        picker.clearFocus();
    }
}
