/*
 * A two-wheel picker for an age range, with ages 18 to 79. Ages are kept as zero-based wheel
 * indexes (age minus 18), both in the arguments and in the saved state, so a recreated dialog
 * reopens on the last chosen positions. Each wheel's listener moves the other wheel so that start
 * never passes end. The positive button turns the indexes back into ages and hands them to the
 * callback set through setAgeRangeContract, then dismisses. The callback lives only in a field and
 * is not written to the saved state.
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
import com.galbeto.sdk.ui.adapter.WheelNumericAdapter;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.WheelView;

public class AgeRangeDialog extends DialogFragment {

    /**
     * Receives ages in years, not wheel indexes.
     */
    public interface AgeRangeContract {
        public void onPositiveButtonClicked( int fromYears, int toYears );
    }

    /**
     * The same keys serve the arguments and the saved state, and both store indexes, not ages.
     */
    private static final String ARG_START_AGE = "startAge";
    private static final String ARG_END_AGE   = "endAge";

    /**
     * Index 0 stands for age 18, so index 7 is age 25.
     */
    private int startAgeIndex;
    private int endAgeIndex;

    private AgeRangeContract ageRangeContract;


    /**
     * Ages become indexes here: a start of 25 and an end of 40 are stored as 7 and 22.
     */
    public static AgeRangeDialog newInstance( Context context, int startAge, int endAge ) {
        AgeRangeDialog fragment = new AgeRangeDialog();
        Bundle args = new Bundle();
        args.putInt( ARG_START_AGE, startAge - 18 );
        args.putInt( ARG_END_AGE, endAge - 18 );
        fragment.setArguments( args );
        return fragment;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // Saved state takes precedence, so positions picked before recreation win over the first
        // arguments.
        Bundle args = savedInstanceState;
        if ( args == null ) {
            args = getArguments();
        }
        startAgeIndex = args.getInt( ARG_START_AGE );
        endAgeIndex = args.getInt( ARG_END_AGE );
        this.setStyle( DialogFragment.STYLE_NO_TITLE, R.style.Dialog );
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
        outState.putInt( ARG_START_AGE, startAgeIndex );
        outState.putInt( ARG_END_AGE, endAgeIndex );
        super.onSaveInstanceState( outState );
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.dialog_age_range, container, false );


        final WheelView wheelStartAge = ( WheelView ) view.findViewById( R.id.age_range_wheel_start_age );
        final WheelView wheelEndAge = ( WheelView ) view.findViewById( R.id.age_range_wheel_end_age );

        // The range 18 to 79 gives 62 entries, indexes 0 to 61, so index 61 shows 79.
        wheelStartAge.setViewAdapter( new WheelNumericAdapter( getActivity(), 18, 79, startAgeIndex ) );
        wheelStartAge.setCurrentItem( startAgeIndex );

        // Keeps start no higher than end: moving start to index 30 while end sits at 20 moves the
        // end wheel to 30 as well.
        final OnWheelChangedListener startAgeListener = new OnWheelChangedListener() {
            @Override
            public void onChanged( WheelView wheel, int oldValue, int newValue ) {
                startAgeIndex = newValue;
                if ( wheelEndAge.getCurrentItem() < startAgeIndex ) {
                    wheelEndAge.setCurrentItem( newValue );
                }
            }

        };
        wheelStartAge.addChangingListener( startAgeListener );

        wheelEndAge.setViewAdapter( new WheelNumericAdapter( getActivity(), 18, 79, endAgeIndex ) );
        wheelEndAge.setCurrentItem( endAgeIndex );

        // The mirror rule: moving end below start pulls the start wheel down to the new end index.
        final OnWheelChangedListener endAgeListener = new OnWheelChangedListener() {
            @Override
            public void onChanged( WheelView wheel, int oldValue, int newValue ) {
                endAgeIndex = newValue;
                if ( wheelStartAge.getCurrentItem() > endAgeIndex ) {
                    wheelStartAge.setCurrentItem( newValue );
                }
            }

        };
        wheelEndAge.addChangingListener( endAgeListener );

        Button btnPositive = ( Button ) view.findViewById( R.id.dialog_positive_button );
        btnPositive.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                // Indexes 7 and 22 come back as ages 25 and 40; the dialog dismisses even when no
                // callback is set.
                if ( ageRangeContract != null ) {
                    int fromAge = startAgeIndex + 18;
                    int toAge = endAgeIndex + 18;
                    ageRangeContract.onPositiveButtonClicked( fromAge, toAge );
                }
                dismiss();
            }
        } );

        Button btnNegative = ( Button ) view.findViewById( R.id.dialog_negative_button );
        btnNegative.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View view ) {
                dismiss();
            }
        } );


        return view;
    }

    public void setAgeRangeContract( AgeRangeContract ageRangeContract ) {
        this.ageRangeContract = ageRangeContract;
    }
}
