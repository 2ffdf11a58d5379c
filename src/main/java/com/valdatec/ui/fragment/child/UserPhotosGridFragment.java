/*
 * Shows a gender-specific stub image in the square photo grid's empty view whenever that view is
 * made visible.
 */
package com.valdatec.ui.fragment.child;

import android.widget.ImageView;

import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.ui.fragment.SquareUserPhotoGridFragment;
import com.valdatec.R;

public class UserPhotosGridFragment extends SquareUserPhotoGridFragment {

    @Override
    protected void setEmptyViewVisible(boolean isVisible) {
        super.setEmptyViewVisible(isVisible);

        if (isVisible) {
            int stubResId = R.drawable.photo_stub_small_female_v2;

            // Only MALE picks the male stub. Every other gender value keeps the female default.
            stubResId = user.getVCard().getGender() == Gender.MALE ? R.drawable.photo_stub_small_male_v2
                    : stubResId;

            ((ImageView) emptyView).setImageResource(stubResId);
        }
    }

}
