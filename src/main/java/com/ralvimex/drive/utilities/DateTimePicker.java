/*
 * Shows a non-cancelable dialog with a date picker and a time picker, keeps the choice between a
 * minimum and a maximum Calendar, and hands the picked moment to a DatePickerListener. The
 * constructor builds and wires the whole dialog, so show() can be called right after it. The date
 * listener snaps any date outside the range back to the nearest bound. The time listener clamps
 * the time only on the minimum or maximum day, using the bound parts cached in the mMin* and mMax*
 * fields. OK builds a fresh Calendar from both pickers; cancel only dismisses the dialog, with no
 * callback.
 */
package com.ralvimex.drive.utilities;

import android.annotation.SuppressLint;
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

public class DateTimePicker implements View.OnClickListener {
    Calendar calendar;
    /**
     * finalCalender is the result built on OK. timeCalender gives the hour and minute the time
     * picker opens at, and returns to after each date change.
     */
    Calendar finalCalender, timeCalender;
    int mYear;
    int mDay;
    int mMonth;
    int mMaxDay;
    int mMaxMonth;
    int mMaxYear;
    int mMinDay;
    int mMinMonth;
    int mMinYear;
    int mMaxMinutes;
    int mMaxHour;
    int mMinMinutes;
    int mMinHour;
    private Context mContext;
    private Dialog dialog;
    private DatePicker mDatePicker;
    private TimePicker mTimePicker;
    private Calendar mMinimumDate, mMaximumDate;
    private DatePickerListener<Calendar> pickerListener;

    /**
     * Last time accepted by the time listener, already clamped to the bounds.
     */
    private int currentHour = 0, currentMinute = 0;
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm aaa", Locale.getDefault());

    public DateTimePicker(Context mContext, Calendar mMinimumDate, Calendar mMaximumDate, DatePickerListener<Calendar> pickerListener) {
        this.mContext = mContext;
        this.mMinimumDate = mMinimumDate;
        this.mMaximumDate = mMaximumDate;
        this.pickerListener = pickerListener;

        initializeView();
    }

    private void initializeView() {
        // Opens at the current time, or at the minimum when now lies outside the range. In that
        // case timeCalender is the caller's mMinimumDate object itself.
        timeCalender = Calendar.getInstance();
        if (timeCalender.before(mMinimumDate) || timeCalender.after(mMaximumDate))
            timeCalender = mMinimumDate;

        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog_date_time_picker, null);

        dialog.setContentView(view);

        mDatePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        mTimePicker = (TimePicker) dialog.findViewById(R.id.timePicker);

        int mMinuteMinDate = mMinimumDate.get(Calendar.YEAR);
        int mMinuteMinTime = mMinimumDate.get(Calendar.DAY_OF_MONTH);
        int mMinuteminDate = mMinimumDate.get(Calendar.MONTH);
        int mMinuteMinMinute = mMinimumDate.get(Calendar.MINUTE);

        // The months cached here are 1-based (Calendar.MONTH plus one), so the time listener
        // compares them with getMonth() + 1, not with getMonth().
        mMinMonth = mMinimumDate.get(Calendar.MONTH) + 1;
        mMinDay = mMinimumDate.get(Calendar.DAY_OF_MONTH);
        mMinYear = mMinimumDate.get(Calendar.YEAR);
        mMinMinutes = mMinimumDate.get(Calendar.MINUTE);
        mMinHour = mMinimumDate.get(Calendar.HOUR_OF_DAY);

        mMaxMonth = mMaximumDate.get(Calendar.MONTH) + 1;
        mMaxDay = mMaximumDate.get(Calendar.DAY_OF_MONTH);
        mMaxYear = mMaximumDate.get(Calendar.YEAR);
        mMaxMinutes = mMaximumDate.get(Calendar.MINUTE);
        mMaxHour = mMaximumDate.get(Calendar.HOUR_OF_DAY);

        mTimePicker.setCurrentHour(timeCalender.get(Calendar.HOUR_OF_DAY));
        mTimePicker.setCurrentMinute(timeCalender.get(Calendar.MINUTE));

        // DatePicker.init takes a 0-based month, as Calendar.MONTH is, so the value goes in
        // unchanged.
        mDatePicker.init(timeCalender.get(Calendar.YEAR), timeCalender.get(Calendar.MONTH), timeCalender.get(Calendar.DAY_OF_MONTH),
                new DatePicker.OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear,
                                              int dayOfMonth) {
                        // Each check compares the new date with one bound, field by field, and if
                        // the date lies beyond it, moves the picker to that bound's whole date.
                        // Example: the minimum is day 10 of month index 2 and the same year is
                        // chosen. Picking day 20 of month index 1 fails the month test and snaps
                        // to day 10 of month index 2.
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
                        // A later month counts as too late only when the year equals the maximum's
                        // year; a later year is already caught by the year check.
                        if (monthOfYear > mMaximumDate.get(Calendar.MONTH)) {
                            if (year == mMaximumDate.get(Calendar.YEAR)) {
                                view.updateDate(mMaximumDate.get(Calendar.YEAR), mMaximumDate.get(Calendar.MONTH), mMaximumDate.get(Calendar.DAY_OF_MONTH));
                            }
                        }
                        if (dayOfMonth > mMaximumDate.get(Calendar.DAY_OF_MONTH) && year == mMaximumDate.get(Calendar.YEAR) && monthOfYear == mMaximumDate.get(Calendar.MONTH)) {
                            view.updateDate(mMaximumDate.get(Calendar.YEAR), mMaximumDate.get(Calendar.MONTH), mMaximumDate.get(Calendar.DAY_OF_MONTH));
                        }
                        // These keep the arguments as received, before any snap, with the month
                        // made 1-based.
                        mYear = year;
                        mDay = dayOfMonth;
                        mMonth = monthOfYear + 1;
                        // Each date change puts the time picker back to timeCalender's time,
                        // dropping the hour and minute chosen before.
                        mTimePicker.setCurrentHour(timeCalender.get(Calendar.HOUR_OF_DAY));
                        mTimePicker.setCurrentMinute(timeCalender.get(Calendar.MINUTE));


                    }
                });

        mTimePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {

            @Override
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {

                calendar = Calendar.getInstance();

                // flag stays true for a time within range, and belowMin tells the two clamping
                // cases apart. A check applies only when the picked date equals a bound's date, so
                // on any day strictly between the bounds every time is accepted.
                boolean flag = true;
                boolean belowMin = false;
                if ((mDatePicker.getYear() == mMinYear) && (mDatePicker.getDayOfMonth() == mMinDay) && (mDatePicker.getMonth() + 1 == mMinMonth)) {
                    // Example: the minimum is 14:30 on the picked day. Picking 14:10 gives the
                    // same hour with 10 below 30, so the time becomes 14:30.
                    if (hourOfDay < mMinHour || (hourOfDay == mMinHour && minute < mMinMinutes)) {
                        flag = false;
                        belowMin = true;
                    }
                }
                if ((mDatePicker.getYear() == mMaxYear) && (mDatePicker.getDayOfMonth() == mMaxDay) && (mDatePicker.getMonth() + 1 == mMaxMonth)) {
                    if (mMaxHour < hourOfDay || (hourOfDay == mMaxHour && mMaxMinutes < minute)) {
                        flag = false;
                    }
                }

                // A time below the minimum is replaced by the minimum hour and minute, and one
                // above the maximum by the maximum hour and minute.
                if (flag) {
                    currentHour = hourOfDay;
                    currentMinute = minute;
                } else if (belowMin) {
                    currentHour = mMinHour;
                    currentMinute = mMinMinutes;
                } else {
                    currentHour = mMaxHour;
                    currentMinute = mMaxMinutes;
                }
                calendar.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
                calendar.set(Calendar.MONTH, mDatePicker.getMonth());
                calendar.set(Calendar.YEAR, mDatePicker.getYear());
                calendar.set(Calendar.HOUR_OF_DAY, currentHour);
                calendar.set(Calendar.MINUTE, currentMinute);

                // The picker is set to the accepted or clamped hour and minute read back from this
                // calendar, so an out-of-range choice is visibly replaced.
                mTimePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
                mTimePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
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
        // Any view other than btn_cancel is treated as OK.
        if (v.getId() == R.id.btn_cancel) {
            dialog.dismiss();
        } else {
            // Starts from the current moment and overwrites date, hour and minute, so the result
            // keeps the seconds and milliseconds of the click. The listener receives it before the
            // dialog closes.
            finalCalender = Calendar.getInstance();
            finalCalender.set(Calendar.DAY_OF_MONTH, mDatePicker.getDayOfMonth());
            finalCalender.set(Calendar.MONTH, mDatePicker.getMonth());
            finalCalender.set(Calendar.YEAR, mDatePicker.getYear());
            finalCalender.set(Calendar.HOUR_OF_DAY, mTimePicker.getCurrentHour());
            finalCalender.set(Calendar.MINUTE, mTimePicker.getCurrentMinute());
            pickerListener.onDateSelected(finalCalender);
            dialog.dismiss();
        }
    }
}
