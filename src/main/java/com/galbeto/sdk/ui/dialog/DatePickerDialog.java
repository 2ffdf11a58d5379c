/*
 * A year, month and day wheel picker that edits one Calendar in place and returns its time in
 * milliseconds through the callback set by setDatePickerContract. initDatePicker packs the
 * starting time, the maximum year and the span of years into the arguments, where a zero for any
 * of them means use the default. onCreate restores these from the saved state or the arguments,
 * and onSaveInstanceState writes them back. The wheels are built in onActivityCreated by
 * initDatePickerView, and each wheel's listener writes into calendar. A change of year or month
 * rebuilds the day wheel through checkDays. Subclasses can swap the layout through getLayoutId and
 * the adapters through the two createWheelNumericAdapter overloads.
 */
package com.galbeto.sdk.ui.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.adapter.WheelArrayAdapter;
import com.galbeto.sdk.ui.adapter.WheelNumericAdapter;

import java.text.DateFormatSymbols;
import java.util.Calendar;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class DatePickerDialog extends DialogFragment {

    public interface DatePickerContract {
        public void onPositiveButtonClicked( long timeInMillis );
        public void onNegativeButtonClicked();
    }

    /**
     * Keys shared by the arguments and the saved state.
     */
    protected static final String ARG_CALENDAR = "timeInMillis";
    protected static final String MAX_YEAR = "max_year";
    protected static final String MIN_YEAR_SHIFT = "min_year_shift";

    protected Calendar calendar;
    private int maxYear;
    /**
     * The default span: a maximum year Y gives a first year of Y - 100.
     */
    private int minYearShift = 100;

    private DatePickerContract datePickerContract;

    /**
     * A zero argument means use the default: time 0 keeps the current moment, maxYear 0 is worked
     * out when the view is built, and minYearDiff 0 falls back to 100.
     */
    public static DatePickerDialog newInstance( long timeInMillis, int maxYear, int minYearDiff ) {
        DatePickerDialog fragment = new DatePickerDialog();
        initDatePicker( fragment, timeInMillis, maxYear, minYearDiff );
        return fragment;
    }


    protected static void initDatePicker( DatePickerDialog datePickerDialog,
                                           long timeInMillis,
                                           int maxYear,
                                           int minYearShift ) {
        Bundle args = new Bundle();
        Calendar calendar = Calendar.getInstance();
        if(timeInMillis != 0)
            calendar.setTimeInMillis( timeInMillis );
        // The whole Calendar is stored as a Serializable, so the time of day and the time zone
        // travel with it.
        args.putSerializable( ARG_CALENDAR, calendar );
        if(maxYear != 0)
            args.putInt( MAX_YEAR, maxYear );
        if(minYearShift != 0)
            args.putInt( MIN_YEAR_SHIFT, minYearShift );
        datePickerDialog.setArguments( args );
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        Bundle args = savedInstanceState;
        if ( args == null ) {
            args = getArguments();
        }
        calendar = (Calendar) args.getSerializable( ARG_CALENDAR );
        // A missing MAX_YEAR reads as 0, which initDatePickerView resolves.
        maxYear = args.getInt( MAX_YEAR );
        // With no shift stored, the field's initial value of 100 is kept.
        minYearShift = args.getInt( MIN_YEAR_SHIFT, minYearShift );

        this.setStyle( DialogFragment.STYLE_NO_TITLE, R.style.Dialog );
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putSerializable( ARG_CALENDAR, calendar );
        outState.putInt( MAX_YEAR, maxYear );
        outState.putInt( MIN_YEAR_SHIFT, minYearShift );
        super.onSaveInstanceState( outState );
    }

    protected int getLayoutId() {
        return R.layout.dialog_date_picker;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate( getLayoutId(), container, false );
        return view;
    }

    public void initDatePickerView(){
        View view = getView();
        final WheelView yearWheel = ( WheelView ) view.findViewById( R.id.date_picker_wheel_year );
        final WheelView monthWheel = ( WheelView ) view.findViewById( R.id.date_picker_wheel_month );
        final WheelView dayWheel = ( WheelView ) view.findViewById( R.id.date_picker_wheel_day );

        final int year = calendar.get( Calendar.YEAR );
        // Worked out the first time the view is built and then saved, so with current year Y the
        // last year offered stays Y - 18 when the dialog is recreated.
        if ( maxYear == 0 ) {
            maxYear = Calendar.getInstance().get( Calendar.YEAR ) - 18;
        }
        final int minYear = maxYear - minYearShift;
        // The wheel index is an offset from minYear. With minYear M, a stored year of M+85 sits at
        // index 85. A year outside the range is moved to the nearest end of the wheel.
        final int yearIndex = Math.max( 0, Math.min( maxYear - minYear, year - minYear ) );
        // Moves calendar onto the year the wheel shows; a stored year of minYear - 5 gets index 0
        // and is shifted forward by 5 years.
        calendar.add( Calendar.YEAR, minYear + yearIndex - year );
        yearWheel.setViewAdapter( createWheelNumericAdapter( getActivity(), minYear, maxYear, yearIndex ) );
        yearWheel.setCurrentItem( yearIndex );
        final OnWheelChangedListener yearListener = new OnWheelChangedListener() {
            @Override
            public void onChanged( WheelView wheel, int oldValue, int newValue ) {
                // Wheel index back to a year: index 0 is minYear.
                int year = minYear + newValue;
                // from the 1st, so that a day past the new month's end does not roll the calendar over
                calendar.set( Calendar.DAY_OF_MONTH, 1 );
                calendar.set( Calendar.YEAR, year );
                // checkDays builds an adapter from getActivity, so it is skipped once the fragment
                // is detached.
                if(getActivity() != null)
                    checkDays( dayWheel, calendar );
            }
        };
        yearWheel.addChangingListener( yearListener );

        // Read after the year adjustment above, so the month matches the shifted calendar.
        int mCurMonth = calendar.get( Calendar.MONTH );
        DateFormatSymbols symbols = new DateFormatSymbols();
        // getMonths can return 13 names, the last one empty for the Gregorian calendar; the loop
        // keeps only the first 12 so that wheel index i matches Calendar.MONTH i.
        String[] invalidMonths = symbols.getMonths();
        String[] months = new String[12];
        int k = 0;
        for ( int i = 0; i < invalidMonths.length; i++ ) {
            if ( i < 12 ) {
                months[ k ] = invalidMonths[ i ];
                k++;
            }
        }
        // The String[] overload returns a WheelArrayAdapter for the month names.
        monthWheel.setViewAdapter( createWheelNumericAdapter( getActivity(), months, mCurMonth ) );
        monthWheel.setCurrentItem( mCurMonth );
        final OnWheelChangedListener monthListener = new OnWheelChangedListener() {
            @Override
            public void onChanged( WheelView wheel, int oldValue, int newValue ) {
                int month = newValue;
                // The same reset to the 1st as in the year listener; checkDays then puts back the
                // day the wheel shows, cut to the new month's length.
                calendar.set( Calendar.DAY_OF_MONTH, 1 );
                calendar.set( Calendar.MONTH, month );
                checkDays( dayWheel, calendar );
            }
        };
        monthWheel.addChangingListener( monthListener );

        int curDay = calendar.get( Calendar.DAY_OF_MONTH );
        // The day wheel runs from 1 to the month's last day, so wheel index = day - 1.
        int daysCount = calendar.getActualMaximum( Calendar.DAY_OF_MONTH );
        dayWheel.setViewAdapter( createWheelNumericAdapter( getActivity(), 1, daysCount, curDay - 1 ) );
        dayWheel.setCurrentItem( curDay - 1 );
        final OnWheelChangedListener dayListener = new OnWheelChangedListener() {
            @Override
            public void onChanged( WheelView wheel, int oldValue, int newValue ) {
                // Wheel index back to a day of the month: index 0 is the 1st.
                int curDay = newValue + 1;
                calendar.set( Calendar.DAY_OF_MONTH, curDay );
            }
        };
        dayWheel.addChangingListener( dayListener );

        Button btnPositive = ( Button ) view.findViewById( R.id.dialog_positive_button );
        btnPositive.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if ( datePickerContract != null ) {
                    // Only date fields were changed, so the time of day from the starting calendar
                    // is kept in the result.
                    datePickerContract.onPositiveButtonClicked( calendar.getTimeInMillis() );
                }
                dismiss();
            }
        } );

        Button btnNegative = ( Button ) view.findViewById( R.id.dialog_negative_button );
        btnNegative.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                if ( datePickerContract != null ) {
                    datePickerContract.onNegativeButtonClicked();
                }
                dismiss();
            }
        } );
    }

    protected WheelNumericAdapter createWheelNumericAdapter( Context context, int minValue, int maxValue, int curValue ) {
        return new WheelNumericAdapter( context, minValue, maxValue, curValue );
    }

    protected WheelArrayAdapter createWheelNumericAdapter( Context context, String[] items, int curValue ) {
        return new WheelArrayAdapter( context, items, curValue );
    }

    /**
     * Rebuilds the day wheel for the calendar's current month and puts the kept day back into
     * calendar. Example: day 31 is shown and the month changes to a 28-day February, so maxValue
     * is 28, day is 28, the wheel scrolls with animation to index 27, and calendar's day becomes
     * 28.
     */
    private void checkDays( WheelView wheel, Calendar calendar ) {
        int maxValue = calendar.getActualMaximum( Calendar.DAY_OF_MONTH );
        // the day the wheel shows (its index + 1), cut to the month's length
        int day = Math.min( maxValue, wheel.getCurrentItem() + 1 );
        wheel.setViewAdapter( createWheelNumericAdapter( getActivity(), 1, maxValue, day - 1 ) );
        wheel.setCurrentItem( day - 1, true );
        calendar.set( Calendar.DAY_OF_MONTH, day );
    }

    /**
     * Held only in a field and not written to the saved state.
     */
    public void setDatePickerContract( DatePickerContract datePickerContract ) {
        this.datePickerContract = datePickerContract;
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        // Built here because initDatePickerView needs getView, which is set only after
        // onCreateView.
        initDatePickerView();
    }
}
