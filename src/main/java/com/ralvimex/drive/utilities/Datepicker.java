/*
 * Shows a non-cancelable, date-only dialog and reports the chosen date to a DatePickerListener
 * when OK is pressed. It reuses the date-and-time layout with the time picker hidden. The date
 * picker opens at the minimum date, and its change listener snaps any date outside the minimum and
 * maximum back to the nearest bound. The constructor builds everything before show() is called;
 * cancel closes the dialog without a callback.
 */
package com.ralvimex.drive.utilities;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.lorralin.rydecaptain.R;
import com.ralvimex.drive.interfaces.DatePickerListener;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Datepicker implements View.OnClickListener {
    Calendar finalCalender;
    int mYear;
    int mDay;
    int mMonth;

    private Context mContext;
    private Dialog dialog;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private Calendar mMinimumDate, mMaximumDate;
    private DatePickerListener<Calendar> pickerListener;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aaa", Locale.getDefault());

    public Datepicker(Context mContext, Calendar mMinimumDate, Calendar mMaximumDate, DatePickerListener<Calendar> pickerListener) {
        // Sets the JVM-wide default locale to English, which affects locale-dependent formatting
        // anywhere in the process, not only in this dialog; initializeView sets it again.
        Locale.setDefault(Locale.ENGLISH);
        this.mContext = mContext;
        this.mMinimumDate = mMinimumDate;
        this.mMaximumDate = mMaximumDate;
        this.pickerListener = pickerListener;

        initializeView();
    }

    private void initializeView() {
        Locale.setDefault(Locale.ENGLISH);
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_date_time_picker, null);

        dialog.setContentView(view);

        dialog.setCancelable(false);
        mDatePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        mTimePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
        // Hiding the time picker leaves only the date part of the shared layout as input.
        mTimePicker.setVisibility(View.GONE);

        // Unlike in DateTimePicker, mMonth here holds the 0-based Calendar.MONTH value, because it
        // is passed straight to DatePicker.init.
        mYear = mMinimumDate.get(Calendar.YEAR);
        mDay = mMinimumDate.get(Calendar.DAY_OF_MONTH);
        mMonth = mMinimumDate.get(Calendar.MONTH);
        mDatePicker.init(mYear, mMonth, mDay, new DatePicker.OnDateChangedListener() {

            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                      int dayOfMonth) {
                // These are the same bound checks as in DateTimePicker: a year, month or day
                // beyond a bound, with the larger units equal, moves the picker to that bound's
                // full date. Example: the maximum is in month index 5 of some year. Picking month
                // index 7 of that year snaps to the maximum date.
                if (year < mMinimumDate.get(Calendar.YEAR)) {
                    view.updateDate(mMinimumDate.get(Calendar.YEAR), mMinimumDate.get(Calendar.MONTH), mMinimumDate.get(Calendar.DAY_OF_MONTH));
                }
                if (monthOfYear < mMinimumDate.get(Calendar.MONTH) && year == mMinimumDate.get(Calendar.YEAR)) {
                    view.updateDate(mMinimumDate.get(Calendar.YEAR), mMinimumDate.get(Calendar.MONTH), mMinimumDate.get(Calendar.DAY_OF_MONTH));
                }
                if (dayOfMonth < mMinimumDate.get(Calendar.DAY_OF_MONTH) && year == mMinimumDate.get(Calendar.YEAR) && monthOfYear == mMinimumDate.get(Calendar.MONTH)) {
                    view.updateDate(mMinimumDate.get(Calendar.YEAR), mMinimumDate.get(Calendar.MONTH), mMinimumDate.get(Calendar.DAY_OF_MONTH));
                }

                if (year > mMaximumDate.get(Calendar.YEAR)) {
                    view.updateDate(mMaximumDate.get(Calendar.YEAR), mMaximumDate.get(Calendar.MONTH), mMaximumDate.get(Calendar.DAY_OF_MONTH));
                }
                if (monthOfYear > mMaximumDate.get(Calendar.MONTH) && year == mMaximumDate.get(Calendar.YEAR)) {
                    view.updateDate(mMaximumDate.get(Calendar.YEAR), mMaximumDate.get(Calendar.MONTH), mMaximumDate.get(Calendar.DAY_OF_MONTH));
                }
                if (dayOfMonth > mMaximumDate.get(Calendar.DAY_OF_MONTH) && year == mMaximumDate.get(Calendar.YEAR) && monthOfYear == mMaximumDate.get(Calendar.MONTH)) {
                    view.updateDate(mMaximumDate.get(Calendar.YEAR), mMaximumDate.get(Calendar.MONTH), mMaximumDate.get(Calendar.DAY_OF_MONTH));
                }

            }
        });
        dialog.findViewById(R.id.btn_cancel).setOnClickListener(this);
        dialog.findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            dialog.dismiss();
        } else {
            // Only day, month and year are set, so the returned Calendar carries the hour, minute
            // and seconds of the moment OK was pressed.
            finalCalender = Calendar.getInstance();
            finalCalender.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
            finalCalender.set(Calendar.MONTH, mDatePicker.getMonth());
            finalCalender.set(Calendar.YEAR, mDatePicker.getYear());
            pickerListener.onDateSelected(finalCalender);
            dialog.dismiss();
        }
    }
}
