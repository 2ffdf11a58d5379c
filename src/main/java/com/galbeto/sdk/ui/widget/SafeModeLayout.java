/*
 * Lets the user pick a safe mode by dragging a seek bar whose positions map to the SafeMode
 * constants, highlighting the matching label and showing its description as the thumb moves.
 * Releasing the thumb applies the mode and sends it to the network manager. The exception is FULL
 * when a payment URL exists: that choice is parked and the payment page opens instead. A payment
 * success event received over the event bus while the view is attached then applies the parked
 * mode.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.manager.PaymentManager;

import tn.phoenix.api.data.SafeMode;

public class SafeModeLayout extends RelativeLayout {

    private SeekBar seekBar;
    private TextView description;
    private ViewGroup valuesRoot;

    /**
     * Last mode applied through setSafeMode; the seek bar snaps back to it when a FULL choice is
     * diverted to payment.
     */
    private SafeMode safeMode;
    /**
     * FULL selection waiting on payment; set only in onStopTrackingTouch and cleared once onEvent
     * applies it.
     */
    private SafeMode pendingMode;

    private DatingApplication application;

    protected SafeModeLayout() {
        super(null);
    }

    /**
     * The mode names over a seek bar with one step per mode, and the chosen mode's description.
     * Full safe mode behind a payment waits as pendingMode until the payment succeeds.
     */
    public SafeModeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        application = (DatingApplication) context.getApplicationContext();
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        valuesRoot = new LinearLayout(context);
        // Labels are added in SafeMode.values() order, so child index i matches ordinal i, which
        // refreshSelectedValue relies on.
        for (SafeMode mode : SafeMode.values()) {
            TextView value = new TextView(context);
            value.setText(mode.name());
            // Zero width with weight 1 gives each label an equal share of the row.
            valuesRoot.addView(value, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        seekBar = new SeekBar(context);
        // One step of 50 per mode: for example, three constants give a range of 0..100 with modes
        // at 0, 50 and 100.
        seekBar.setMax((SafeMode.values().length - 1) * 50);
        description = new TextView(context);
        column.addView(valuesRoot);
        column.addView(seekBar);
        column.addView(description);
        addView(column, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Updates the highlight and description continuously while dragging, without
                // applying or sending the mode.
                refreshSelectedValue();
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                SafeMode mode = getNearestMode();
                if (mode == SafeMode.FULL && application.getPaymentManager().isPaymentUrlExist(PaymentManager.PaidFeature.SAFE_MODE)) {
                    pendingMode = mode;
                    // Snaps the thumb back to the last applied mode, or to position 0 when none
                    // has been set yet, until payment succeeds.
                    seekBar.setProgress(safeMode == null ? 0 : safeMode.ordinal() * 50);
                    application.getPaymentManager().showPaymentPage(PaymentManager.PaidFeature.SAFE_MODE);
                } else {
                    // setSafeMode moves the thumb from wherever it was released to the mode's
                    // exact step before the request goes out.
                    setSafeMode(mode);
                    requestChangeMode(mode);
                }
            }
        });
        // Initializes the highlight and description for progress 0 before any mode is set.
        refreshSelectedValue();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to attachment, so payment events only reach onEvent while the view
        // is on screen.
        application.getEventBus().register(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        application.getEventBus().unregister(this);
    }

    public void setSafeMode(SafeMode safeMode) {
        if (safeMode != null) {
            this.safeMode = safeMode;
            // each mode occupies a step of 50 on the seek bar
            int position = safeMode.ordinal() * 50;
            seekBar.setProgress(position);
            refreshSelectedValue();
        }
    }

    private void refreshSelectedValue() {
        SafeMode mode = getNearestMode();
        for (int i = 0; i < valuesRoot.getChildCount(); i++) {
            // Exactly one label is selected: the one whose index equals the nearest mode's
            // ordinal.
            valuesRoot.getChildAt(i).setSelected(i == mode.ordinal());
        }
        description.setText(getDescription(mode));
    }

    private int getDescription(SafeMode mode) {

        int description = 0;

        switch (mode) {

            case FULL:
                description = R.string.safe_mode_full_description;
                break;
            case OFF:
                description = R.string.safe_mode_off_description;
                break;
            case BASIC:
                description = R.string.safe_mode_basic_description;
                break;
        }

        return description;

    }

    private SafeMode getNearestMode() {
        // Rounds to the closest step: progress 74 gives 1.48 and mode index 1, while 75 gives 1.5
        // and rounds up to index 2.
        float pickedStep = seekBar.getProgress() / 50.f;
        int post = Math.round(pickedStep);
        return SafeMode.values()[post];
    }

    public void requestChangeMode(SafeMode mode) {
        application.getNetworkManager().requestChangeSafeMode(mode);
    }

    public void onEvent(BusEventPaymentSuccess event) {
        // Ignored unless a FULL choice was diverted to payment; clearing it afterwards keeps later
        // payment events from re-applying it.
        if (pendingMode != null) {
            setSafeMode(pendingMode);
            requestChangeMode(pendingMode);
            pendingMode = null;
        }
    }
}
