package com.quarelia.sqlitemasterpro2;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;

import com.quarelia.sqlitemasterpro2.util.DateTimeOps;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    DateTimeOps mListener                                                       = null;

    public void setListener(DateTimeOps l)                                      { mListener = l;}

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the listener's current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        // Recreated by the system (e.g. on rotation) without setListener: the host activity is the listener.
        if (mListener == null)
            mListener = (DateTimeOps) getActivity();
        Date dt = mListener.GetCurrentDate();
        // Date.getYear() counts from 1900 and getMonth() is zero-based, the same base
        // DatePickerDialog expects, so only the year is adjusted.
        int year = dt.getYear() + 1900;
        int month = dt.getMonth();
        int day = dt.getDate();

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    /**
     * Keeps the time of day from the listener's current date and replaces only the calendar date.
     */
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Date dt = mListener.GetCurrentDate();
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        Date curDate = new Date();

        // The picker's month is zero-based; the string format needs 1 to 12, so one is added.
        String date_str = Utils.getDateString(day, month +1, year);
        String time_str = Utils.getTimeString(dt.getHours(), dt.getMinutes(), dt.getSeconds());
        String ds = date_str + " " + time_str;
        try {
            // If parsing fails, curDate stays as the current system time, and that value is still
            // passed to the listener.
            curDate = sdf.parse(ds);
        } catch (ParseException e) {
            ;
        }
        mListener.SetCurrentDate(curDate);
    }
}
