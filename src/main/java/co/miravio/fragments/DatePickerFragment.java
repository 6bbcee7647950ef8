/*
 * Dialog fragment that forwards a chosen date to a DatePickerFragmentListener. newInstance stores
 * the listener. onCreateDialog builds a Holo-themed DatePickerDialog preset to today, with this
 * fragment as its callback. onDateSet then relays the year, month and day through
 * notifyDatePickerListener.
 */
package co.miravio.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import co.miravio.listeners.DatePickerFragmentListener;

import java.util.Calendar;

public final class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
    /**
     * Kept only in a plain field, not in the arguments bundle; while it is null, a chosen date is
     * ignored.
     */
    private DatePickerFragmentListener datePickerListener;

    public DatePickerFragmentListener getDatePickerListener() {
        return datePickerListener;
    }

    public void setDatePickerListener(DatePickerFragmentListener listener) {
        this.datePickerListener = listener;
    }

    protected void notifyDatePickerListener(int year, int month, int day) {
        if(datePickerListener != null) {
            datePickerListener.onDateSet(year, month, day);
        }
    }

    public static DatePickerFragment newInstance(DatePickerFragmentListener listener) {
        DatePickerFragment dialog = new DatePickerFragment();
        dialog.setDatePickerListener(listener);
        return dialog;
    }

    @Override
    @SuppressWarnings("deprecated")
    public Dialog onCreateDialog(Bundle savedInstanceState){
        // Use the current date as the default date in the dialog.
        final Calendar c = Calendar.getInstance();
        final int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based (January is 0), the same convention DatePickerDialog uses,
        // so the value passes straight through and the listener also receives zero-based months.
        final int month = c.get(Calendar.MONTH);
        final int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it.
        return new DatePickerDialog(getActivity(), android.R.style.Theme_Holo_Dialog, this, year, month, day);
    }

    /**
     * Called by DatePickerDialog once the user confirms a date; the DatePicker view itself is not
     * forwarded.
     */
    @Override
    public void onDateSet(DatePicker view, int year, int month, int day){
        // Pass the date chosen by the user on to the listener
        notifyDatePickerListener(year, month, day);
    }
}
