/*
 * Bottom menu with like, skip and an optional profile button. Each click logs a tracking event and
 * posts an action event on the bus for whichever screen listens. A boolean resource decides
 * whether button labels are hidden, and getMenuViews hands the base class the buttons in like,
 * profile, skip order.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.actions.BusEventActionLike;
import com.galbeto.sdk.events.actions.BusEventActionProfile;
import com.galbeto.sdk.events.actions.BusEventActionSkip;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.ui.widget.NavigationButton;

import java.util.ArrayList;
import java.util.List;

public class BottomMenuLikeOrNot extends BaseBottomMenuFragment {

    private NavigationButton profileButton;
    private NavigationButton likeButton;
    private NavigationButton skipButton;

    /**
     * Filled lazily by getMenuViews, then reused.
     */
    private List<View> menuItems;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        menuItems = new ArrayList<View>();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_bottom_menu_like_or_not, container, false);
    }

    @Override
    protected void initUI() {

        initProfileButton();

        likeButton = ((NavigationButton) getView().findViewById(R.id.like_or_not_button_like));
        likeButton.setOnClickListener(likeButtonClickListener);

        skipButton = ((NavigationButton) getView().findViewById(R.id.like_or_not_button_skip));
        skipButton.setOnClickListener(skipButtonClickListener);

        if (shouldHideLabels()) {
            if (profileButton != null) {
                profileButton.hideLabel();
            }
            likeButton.hideLabel();
            skipButton.hideLabel();
        }
    }

    /**
     * Protected so subclasses can change the profile button; initUI and getMenuViews check
     * profileButton for null before using it.
     */
    protected void initProfileButton() {
       profileButton = ((NavigationButton) getView().findViewById(R.id.like_or_not_button_profile));
       profileButton.setOnClickListener(profileButtonClickListener);
    }

    protected boolean shouldHideLabels() {
        return getResources().getBoolean(R.bool.like_or_not_hide_menu_labels);
    }

    @Override
    protected List<View> getMenuViews() {

        // The list is built once and cached, so this must run after initUI has found the buttons,
        // or null views would be kept.
        if (menuItems.size() == 0) {
            menuItems.add(likeButton);
            if (profileButton != null) {
                menuItems.add(profileButton);
            }
            menuItems.add(skipButton);
        }

        return menuItems;
    }

    /**
     * Each listener logs its own tracking category and label before posting; the profile button
     * posts BusEventActionProfile.
     */
    private View.OnClickListener profileButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            trackingManager.trackEvent(GATracking.Category.BOTTOM_MENU_USER_PROFILE,
                    GATracking.Action.CLICK,
                    GATracking.Label.LIKE_OR_NOT_PROFILE_BUTTON);
            eventBus.post(new BusEventActionProfile());
        }
    };

    private View.OnClickListener likeButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            trackingManager.trackEvent(GATracking.Category.BOTTOM_MENU_LIKE,
                    GATracking.Action.CLICK,
                    GATracking.Label.LIKE_BUTTON);
            eventBus.post(new BusEventActionLike());
        }
    };

    private View.OnClickListener skipButtonClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            trackingManager.trackEvent(GATracking.Category.BOTTOM_MENU_SKIP_PROFILE,
                    GATracking.Action.CLICK,
                    GATracking.Label.SKIP_BUTTON);
            eventBus.post(new BusEventActionSkip());
        }
    };
}
