/*
 * Shows another user's profile as two child fragments stacked in one frame: the basics underneath
 * and an opaque info layer on top that can be shown or hidden. The containers are built in code
 * inside the injected profile layout, once, by whichever of onActivityCreated or initViews finds
 * the layout first. Info visibility is kept in isInfoVisible and saved across recreation. It is
 * changed by the toggle event, a right swipe and the back key, all through setInfoVisible, which
 * keeps the container, the menu's Info button and the footer spacing in step. Bottom menu
 * visibility follows setActionsAvailable and is applied again on resume.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventGestureDetected;
import com.galbeto.sdk.events.BusEventUserTextsReceivedType;
import com.galbeto.sdk.events.navigation.BusEventToggleUserInfo;
import com.galbeto.sdk.ui.fragment.child.UserBasicsFragment;
import com.galbeto.sdk.ui.fragment.child.UserInfoFragment;

/**
 * Another member's profile: the user's photo, name, location and description
 * (UserBasicsFragment), with the property list (UserInfoFragment) shown over it by the bottom
 * menu's Info button. The bottom menu (message, wink, favourites, info, SMS chat) shows while
 * communication with the user is allowed.
 */
public class UserProfileFragment extends BaseUserProfileFragment {

    /**
     * Child fragment tags, used to find the children restored after recreation instead of adding a
     * second copy.
     */
    private static final String TAG_BASICS = "user_profile_basics";
    private static final String TAG_INFO = "user_profile_info";
    private static final String STATE_INFO_VISIBLE = "state_info_visible";

    protected UserBasicsFragment basicsFragment;
    protected UserInfoFragment infoFragment;
    protected View infoContainer;
    protected boolean isActionAvailable;
    private boolean isInfoVisible;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The profile layout is injected into this stub later; the id lets initViews find it.
        ViewStub contentPane = (ViewStub) view.findViewById(R.id.base_content_pane);
        if (contentPane != null) {
            contentPane.setInflatedId(R.id.fragment_root);
        }
        // Only stored here; initViews applies it later through setInfoVisible.
        if (savedInstanceState != null) {
            isInfoVisible = savedInstanceState.getBoolean(STATE_INFO_VISIBLE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The containers must exist before restored child fragments create their views.
        createContainers();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(STATE_INFO_VISIBLE, isInfoVisible);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void initViews() {
        createContainers();
        // No info container means the profile layout is not there yet, so the children have
        // nowhere to go.
        if (infoContainer == null) {
            return;
        }
        // After recreation the child fragment manager has already restored the children, so look
        // them up by tag before creating new ones.
        if (basicsFragment == null) {
            basicsFragment = (UserBasicsFragment) getChildFragmentManager().findFragmentByTag(TAG_BASICS);
        }
        if (infoFragment == null) {
            infoFragment = (UserInfoFragment) getChildFragmentManager().findFragmentByTag(TAG_INFO);
        }
        if (basicsFragment == null || infoFragment == null) {
            if (basicsFragment == null) {
                basicsFragment = new UserBasicsFragment();
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.user_basics, basicsFragment, TAG_BASICS).commit();
            }
            if (infoFragment == null) {
                infoFragment = new UserInfoFragment();
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.info_root, infoFragment, TAG_INFO).commit();
            }
        }
        basicsFragment.bindUser(user);
        infoFragment.bindUser(user);
        // Applies the restored or current visibility to the container and the bottom menu.
        setInfoVisible(isInfoVisible);
    }

    /**
     * Adds the two child containers to the injected profile layout once.
     */
    private void createContainers() {
        // The user_basics check means the containers are built once; later calls only refresh
        // infoContainer, which becomes null when there is no view.
        if (getView() == null || getView().findViewById(R.id.user_basics) != null) {
            infoContainer = getView() == null ? null : getView().findViewById(R.id.info_root);
            return;
        }
        ViewGroup root = (ViewGroup) getView().findViewById(R.id.fragment_root);
        if (root == null) {
            // The profile layout was not injected (no activity); there is nothing to show.
            return;
        }
        FrameLayout frame = new FrameLayout(getActivity());

        FrameLayout basics = new FrameLayout(getActivity());
        basics.setId(R.id.user_basics);
        frame.addView(basics, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        FrameLayout info = new FrameLayout(getActivity());
        info.setId(R.id.info_root);
        // Opaque, so the property list covers the photo while it shows.
        info.setBackgroundColor(0xFFFFFFFF);
        // Clickable so taps on the info layer stop there and do not reach the basics view beneath.
        info.setClickable(true);
        frame.addView(info, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        root.addView(frame, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        infoContainer = info;
    }

    /**
     * Visibility is recorded even without a container and applied by initViews once one exists. On
     * showing, the info list's spacer is also reset from getFooterDummyHeight.
     */
    protected void setInfoVisible(boolean visible) {
        isInfoVisible = visible;
        if (infoContainer != null) {
            infoContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        // Null when no user profile bottom menu is found, in which case only the container
        // changes.
        BottomMenuUserProfile menu = getFragmentMediator().findBottomMenuUserProfile();
        if (menu != null) {
            menu.setInfoButtonState(visible);
        }
        if (visible && infoFragment != null) {
            infoFragment.setFooterDummyHeight(getFooterDummyHeight());
        }
    }

    public void onEvent(BusEventToggleUserInfo event) {
        setInfoVisible(!isInfoVisible);
    }

    public void onEvent(BusEventUserTextsReceivedType event) {
        // The user's texts (description and the like) arrived; the child views show them again.
        if (user != null && basicsFragment != null && infoFragment != null) {
            basicsFragment.bindUser(user);
            infoFragment.bindUser(user);
        }
    }

    public void onEvent(BusEventGestureDetected event) {
        // A right swipe closes the info layer first; only when the layer is already closed does it
        // open the left menu.
        if (event.getType() == BusEventGestureDetected.GestureType.RIGHT) {
            if (isInfoVisible) {
                setInfoVisible(false);
            } else {
                openLeftMenu();
            }
        }
    }

    @Override
    protected void onWinkStateChanged(boolean isWink) {
        // Any wink change rebinds the whole menu from user.
        bindBottomMenu();
    }

    @Override
    protected void onFavoriteStateChanged(boolean isFavorite) {
        super.onFavoriteStateChanged(isFavorite);
        bindBottomMenu();
    }

    /** The bottom menu's wink and favourite buttons follow the user's state, as when it was bound. */
    private void bindBottomMenu() {
        BottomMenuUserProfile menu = getFragmentMediator().findBottomMenuUserProfile();
        if (menu != null) {
            menu.bindUser(user);
        }
    }

    @Override
    protected void setActionsAvailable(boolean actionsAvailable) {
        isActionAvailable = actionsAvailable;
        applyBottomMenu();
    }

    /**
     * Shows or hides the menu, then resets the info list's spacer from getFooterDummyHeight.
     */
    private void applyBottomMenu() {
        if (isActionAvailable) {
            showBottomMenu();
        } else {
            getFragmentMediator().hideBottomMenu();
        }
        if (infoFragment != null) {
            infoFragment.setFooterDummyHeight(getFooterDummyHeight());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Applied only once the user and the user's vCard are loaded.
        if (user != null && user.getVCard() != null) {
            applyBottomMenu();
        }
    }

    @Override
    public boolean onBackPressed() {
        // Back closes the info layer first and consumes the key; only with the layer closed does
        // it fall through to the base class.
        if (isInfoVisible) {
            setInfoVisible(false);
            return true;
        }
        return super.onBackPressed();
    }
}
