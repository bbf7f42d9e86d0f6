package com.renrilia.auon;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.Button;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * Date picker that writes the chosen date into dateButton. Set dateButton before the dialog is
 * shown, or onDateSet throws.
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener
{
    public Button dateButton;
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        //use the current date as the default date in the date picker
        final Calendar c = Calendar.getInstance(); //get an instance of a Calendar object set to the current date and time to get the year, month, and day
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        //create a new DatePickerDialog instance and return it
        return new DatePickerDialog
                (
                        getActivity(), //the context of the dialog
                        this,  // the listener
                        year, //initially selected year
                        month,  //initially selected month
                        day  //initially selected day
                );
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        // Calendar months are 0-based, hence the +1. Month 2 and day 5 produce "3-5-" followed by
        // the year.
        dateButton.setText((month+1) +"-"+day+"-"+year);
    }
}
