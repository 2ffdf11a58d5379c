/*
 * Opens DatePickerDialog on a started FragmentActivity with a January 1990 date, turns the month
 * wheel to February and presses the positive button. It then formats the millisecond value handed
 * to the DatePickerContract. Day 15 stays 15, and day 31 becomes 28, the last day of February
 * 1990.
 */
package com.galbeto.sdk.ui.dialog;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.galbeto.sdk.R;

import kankan.wheel.widget.WheelView;

/** The birthday picker: a new month keeps the day the wheel shows, cut to the month's end. */
@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    @Test
    public void aNewMonthKeepsTheDayOrCutsItToTheMonthsEnd() {
        assertEquals("1990-02-15", februaryPickedFrom(15));
        assertEquals("1990-02-28", februaryPickedFrom(31));
    }

    private static String februaryPickedFrom(int dayInJanuary) {
        Calendar start = Calendar.getInstance();
        // clear() drops the time and any other fields, so only year, month and day make up the
        // start value.
        start.clear();
        start.set(1990, Calendar.JANUARY, dayInJanuary);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DatePickerDialog picker = DatePickerDialog.newInstance(start.getTimeInMillis(), 0, 0);
        // A one-element array lets the anonymous contract hand the clicked value back to this
        // method.
        final long[] picked = new long[1];
        picker.setDatePickerContract(new DatePickerDialog.DatePickerContract() {
            @Override
            public void onPositiveButtonClicked(long timeInMillis) {
                picked[0] = timeInMillis;
            }

            @Override
            public void onNegativeButtonClicked() {
            }
        });
        picker.show(host.getSupportFragmentManager(), "date");
        // Runs the show transaction now, so getView on the next line returns the dialog's view
        // instead of null.
        host.getSupportFragmentManager().executePendingTransactions();
        ((WheelView) picker.getView().findViewById(R.id.date_picker_wheel_month)).setCurrentItem(Calendar.FEBRUARY);
        picker.getView().findViewById(R.id.dialog_positive_button).performClick();
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(picked[0]));
    }
}
