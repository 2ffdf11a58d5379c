/*
 * Shows the phone number and user ID passed in the fragment arguments, each placed after its label
 * string from resources. Only the values get a typeface style, read from an integer resource, and
 * a highlight colour; the labels stay plain. The text is built in onActivityCreated because it
 * needs the inflated view from onCreateView.
 */
package com.galbeto.sdk.ui.dialog;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;

public class CancelSubscriptionDialog extends DialogFragment {

    /**
     * Callers must put string values under both keys in the arguments before the dialog is shown.
     */
    public static final String KEY_PHONE   = "key_phone";
    public static final String KEY_USER_ID = "user_id";

    private DatingApplication application;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate( R.layout.dialog_cancel_subscription, container, false );
        return view;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        // The no-title style is set before super.onCreate.
        this.setStyle( DialogFragment.STYLE_NORMAL, R.style.DialogNoTitle );
        super.onCreate( savedInstanceState );
    }

    @Override
    public void onActivityCreated( Bundle savedInstanceState ) {
        super.onActivityCreated( savedInstanceState );

        application = ( DatingApplication ) getActivity().getApplication();

        initUI();
    }

    /**
     * getView is non-null here because onActivityCreated follows onCreateView.
     */
    private void initUI() {
        setCancelable( true );
        Bundle args = getArguments();

        Resources res = getResources();

        SpannableStringBuilder strBuilder = new SpannableStringBuilder( getString(
                R.string.cancel_subscription_phone_number ) );

        TextView textView = ( TextView ) getView().findViewById( R.id.dialog_cancel_payment_phone_number );

        // Each span runs from 0 to the value's length, so it covers the whole value and nothing of
        // the label.
        Spannable spanText = new SpannableString( args.getString( KEY_PHONE ) );
        spanText.setSpan( new StyleSpan( res.getInteger( R.integer.Billing_History_Dialog_Phone_Style ) ),
                ( int ) 0, spanText.length(), ( int ) 0 );

        spanText.setSpan( new ForegroundColorSpan( res.getColor( R.color.Dialog_Cancel_Subscription_Text_Highlight ) ),
                ( int ) 0, spanText.length(), ( int ) Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        // The space separates label and value; appending a Spannable to the builder carries its
        // spans, so only the value ends up styled.
        strBuilder.append( " " ).append( spanText );

        textView.setText( strBuilder );

        // The same steps for the user ID; the two spans are added in the other order, and the
        // styling comes out the same.
        strBuilder = new SpannableStringBuilder( getString(
                R.string.cancel_subscription_user_id ) );

        textView = ( TextView ) getView().findViewById( R.id.dialog_cancel_payment_phone_user_id );

        spanText = new SpannableString( args.getString( KEY_USER_ID ) );
        spanText.setSpan( new ForegroundColorSpan( res.getColor( R.color.Dialog_Cancel_Subscription_Text_Highlight ) ),
                ( int ) 0, spanText.length(), ( int ) Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );

        spanText.setSpan( new StyleSpan( res.getInteger( R.integer.Billing_History_Dialog_Phone_Style ) ),
                ( int ) 0, spanText.length(), ( int ) 0 );


        strBuilder.append( " " ).append( spanText );

        textView.setText( strBuilder );
    }


}
