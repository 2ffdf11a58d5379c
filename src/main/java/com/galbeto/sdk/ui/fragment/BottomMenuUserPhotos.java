/*
 * Builds the photo upload bottom menu with the shared BottomMenuNavigation helpers. Each tap
 * records a tracking event and then posts an upload event on the bus. startPulseAnimation scales
 * every menu button at once and only works while the fragment has a view.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoCamera;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoFacebook;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoGallery;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.ui.widget.NavigationButton;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom menu of the own photos screen: take a photo, pick one from the gallery, or import from
 * Facebook. A tap posts the upload event that OwnProfilePhotosFragment handles.
 */
public class BottomMenuUserPhotos extends BaseBottomMenuFragment {

    /**
     * Length in milliseconds of one grow-and-shrink cycle.
     */
    private static final long PULSE_DURATION = 400;
    private static final int PULSE_REPEATS = 3;

    private NavigationButton buttonCamera;
    private NavigationButton buttonGallery;
    private NavigationButton buttonFacebook;
    private final List<View> menuItems = new ArrayList<View>(3);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = BottomMenuNavigation.createMenuLayout(inflater.getContext());
        buttonCamera = BottomMenuNavigation.addButton(root, android.R.drawable.ic_menu_camera, getString(R.string.photo_upload_camera));
        buttonGallery = BottomMenuNavigation.addButton(root, android.R.drawable.ic_menu_gallery, getString(R.string.photo_upload_gallery));
        buttonFacebook = BottomMenuNavigation.addButton(root, android.R.drawable.ic_menu_upload, getString(R.string.photo_upload_facebook));
        // The view can be rebuilt while the fragment lives on. Clearing drops the old view's
        // buttons so getMenuViews refills the list from the new ones.
        menuItems.clear();
        return root;
    }

    @Override
    protected void initUI() {
        buttonCamera.setOnClickListener(clickListener);
        buttonGallery.setOnClickListener(clickListener);
        buttonFacebook.setOnClickListener(clickListener);
    }

    @Override
    protected List<View> getMenuViews() {
        if (menuItems.isEmpty()) {
            menuItems.add(buttonCamera);
            menuItems.add(buttonGallery);
            menuItems.add(buttonFacebook);
        }
        return menuItems;
    }

    /**
     * Pulses the upload buttons a few times to draw the eye to them.
     */
    public void startPulseAnimation() {
        // Before onCreateView or after the view is destroyed there are no buttons to animate.
        if (getView() == null) {
            return;
        }
        AnimatorSet set = new AnimatorSet();
        List<com.nineoldandroids.animation.Animator> animators = new ArrayList<com.nineoldandroids.animation.Animator>();
        for (View button : getMenuViews()) {
            animators.add(pulse(button, "scaleX"));
            animators.add(pulse(button, "scaleY"));
        }
        // All animators start together, so both axes of every button scale in step.
        set.playTogether(animators);
        set.start();
    }

    private ObjectAnimator pulse(View view, String property) {
        // Runs from 1 to 1.2 and back to 1, so each button ends at its normal size.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, 1f, 1.2f, 1f);
        animator.setDuration(PULSE_DURATION);
        // The repeat count counts extra runs only: 3 - 1 = 2 repeats gives three pulses, about
        // 1200 ms in total.
        animator.setRepeatCount(PULSE_REPEATS - 1);
        animator.setRepeatMode(ValueAnimator.RESTART);
        return animator;
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each branch records the tracking event before posting.
            if (v == buttonCamera) {
                trackingManager.trackEvent(GATracking.Category.BOTTOM_MENU_PHOTO_UPLOAD,
                        GATracking.Action.CLICK, GATracking.Label.CAMERA_BUTTON);
                eventBus.post(new BusEventUploadPhotoCamera());
            } else if (v == buttonGallery) {
                trackingManager.trackEvent(GATracking.Category.BOTTOM_MENU_PHOTO_UPLOAD,
                        GATracking.Action.CLICK, GATracking.Label.GALLERY_BUTTON);
                eventBus.post(new BusEventUploadPhotoGallery());
            } else if (v == buttonFacebook) {
                trackingManager.trackEvent(GATracking.Category.BOTTOM_MENU_PHOTO_UPLOAD,
                        GATracking.Action.CLICK, GATracking.Label.FACEBOOK_BUTTON);
                eventBus.post(new BusEventUploadPhotoFacebook());
            }
        }
    };
}
