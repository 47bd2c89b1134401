package com.quarelia.sqlitemasterpro2;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.widget.TimePicker;

import com.quarelia.sqlitemasterpro2.util.DateTimeOps;

import java.util.Date;

/**
 * Shows a 24-hour time picker seeded from the listener and writes the chosen time back to it.
 */
public class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener{
    DateTimeOps mListener=null;

    /**
     * Called before the dialog is shown; when the system recreates the dialog (e.g. on rotation)
     * without it, onCreateDialog takes the host activity as the listener.
     */
    public void setListener(DateTimeOps listener){
        mListener=listener;
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (mListener == null)
            mListener = (DateTimeOps) getActivity();
        // Use the current time as the default values for the picker.
        Date date=mListener.GetCurrentDate();

        // Create a new instance of TimePickerDialog and return it.
        return new TimePickerDialog(getActivity(), this,date.getHours(),date.getMinutes(), true);
    }

    /**
     * Seconds are always reset to 0 because the picker only offers hours and minutes.
     */
    @Override
    public void onTimeSet(TimePicker view, int hour, int minute) {
        mListener.SetCurrentTime(hour,minute,0);
    }
}
