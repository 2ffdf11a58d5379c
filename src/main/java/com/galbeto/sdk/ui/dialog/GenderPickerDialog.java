/*
 * A dialog without a title that asks the user to pick a gender and reports the answer through a
 * callback interface that the host sets. The layout supplies a male radio button plus a positive
 * and a negative button, and onCreateView wires both buttons. Each button's listener passes the
 * result to the contract, if one is set, and then dismisses the dialog. If the contract is missing
 * when a button is pressed, the choice is dropped and the dialog still closes.
 */
package com.galbeto.sdk.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.galbeto.sdk.R;

import tn.phoenix.api.data.Gender;

public class GenderPickerDialog extends DialogFragment {

    private RadioButton radioButtonMale;

    /**
     * Set by the host and may be null. It is not stored in the arguments, so a dialog that the
     * fragment manager recreates starts without one.
     */
    private GenderSelectionContract genderSelectionContract;

    public static GenderPickerDialog newInstance() {
        return new GenderPickerDialog();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The style has to be in place before the dialog itself is built, which happens after
        // onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_gender_selection, container, false);

        // Only the male button is kept, because the female answer is inferred from this one being
        // unchecked.
        radioButtonMale = (RadioButton) root.findViewById(R.id.dialog_radio_male);

        Button positiveButton = (Button) root.findViewById(R.id.dialog_positive_button);
        positiveButton.setOnClickListener(positiveButtonListener);

        Button negativeButton = (Button) root.findViewById(R.id.dialog_negative_button);
        negativeButton.setOnClickListener(negativeButtonListener);

        return root;
    }

    public void setGenderSelectionContract(GenderSelectionContract genderSelectionContract) {
        this.genderSelectionContract = genderSelectionContract;
    }

    private View.OnClickListener positiveButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (genderSelectionContract != null) {
                Gender gender;
                // Any state other than male checked yields FEMALE, including no selection at all.
                if (radioButtonMale.isChecked()) {
                    gender = Gender.MALE;
                } else {
                    gender = Gender.FEMALE;
                }
                genderSelectionContract.onPositiveButtonClicked(gender);
            }

            dismiss();
        }
    };

    private View.OnClickListener negativeButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (genderSelectionContract != null) {
                genderSelectionContract.onNegativeButtonClicked();
            }
            dismiss();
        }
    };

    /**
     * The host's callback: the positive action delivers the chosen gender and the negative one
     * carries no value. Both are called before the dialog dismisses itself.
     */
    public interface GenderSelectionContract {

        void onPositiveButtonClicked(Gender gender);

        void onNegativeButtonClicked();
    }
}
