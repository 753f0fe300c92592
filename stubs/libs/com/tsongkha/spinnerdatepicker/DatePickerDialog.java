// Stand-in for spinnerdatepicker 2.x's DatePickerDialog: an AlertDialog holding the spinner DatePicker, with OK and
// Cancel; OK calls OnDateSetListener.onDateSet with the picked year, month (0-based) and day. With the title shown,
// the title follows the picked date.
package com.tsongkha.spinnerdatepicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import java.text.DateFormat;
import java.util.Calendar;

public class DatePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    public interface OnDateSetListener {
        void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth);
    }

    private final DatePicker datePicker;
    private final OnDateSetListener callBack;
    private final boolean isTitleShown;

    DatePickerDialog(Context context, int spinnerTheme, OnDateSetListener callBack, Calendar defaultDate,
                     Calendar minDate, Calendar maxDate, boolean isDayShown, boolean isTitleShown) {
        super(context);
        this.callBack = callBack;
        this.isTitleShown = isTitleShown;

        Context pickerContext = spinnerTheme != 0 ? new ContextThemeWrapper(context, spinnerTheme) : context;
        datePicker = new DatePicker(pickerContext, isDayShown);
        datePicker.init(defaultDate, minDate, maxDate, new android.widget.DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(android.widget.DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                updateTitle(year, monthOfYear, dayOfMonth);
            }
        });
        setView(datePicker);
        setButton(BUTTON_POSITIVE, context.getText(android.R.string.ok), this);
        setButton(BUTTON_NEGATIVE, context.getText(android.R.string.cancel), this);
        updateTitle(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == BUTTON_POSITIVE && callBack != null) {
            datePicker.commit();
            callBack.onDateSet(datePicker, datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
        }
    }

    private void updateTitle(int year, int monthOfYear, int dayOfMonth) {
        if (!isTitleShown) return;
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);
        setTitle(DateFormat.getDateInstance(DateFormat.LONG).format(calendar.getTime()));
    }
}
