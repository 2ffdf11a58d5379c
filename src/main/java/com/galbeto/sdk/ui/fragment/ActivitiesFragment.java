/*
 * A content fragment that puts an activities list child fragment into its container and opens the
 * left menu when a right gesture event arrives. It listens on the application's event bus only
 * between onStart and onStop. Subclasses can swap in another list fragment by overriding
 * createActivitiesListFragment.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventGestureDetected;
import com.galbeto.sdk.ui.fragment.child.ActivitiesListFragment;

public class ActivitiesFragment extends BaseContentFragment {

    private final String ACTIVITIES_FRAGMENT_TAG = "ActivitiesFragment";
    private Fragment activitiesListFragment;
    public static final String TAG = "NotificationCenterFragment";

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        injectViewById(R.layout.fragment_activities);
        // After the fragment is recreated, the fragment manager may already hold the child under
        // this tag, so it is reused instead of a second one being added.
        activitiesListFragment = fragmentManager.findFragmentByTag(ACTIVITIES_FRAGMENT_TAG);
        if (activitiesListFragment == null) {
            activitiesListFragment = createActivitiesListFragment();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.activities_list_container, activitiesListFragment, ACTIVITIES_FRAGMENT_TAG)
                    .commit();
        }
    }

    protected Fragment createActivitiesListFragment() {
        return new ActivitiesListFragment();
    }

    @Override
    public void onStart() {
        super.onStart();
        // It subscribes only to BusEventGestureDetected, and onStop removes the subscription, so
        // no events are handled while the fragment is stopped.
        getApplication().getEventBus().register(this, BusEventGestureDetected.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplication().getEventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public String getTagForFragment() {
        // This returns TAG, not ACTIVITIES_FRAGMENT_TAG, which is used only for the child list
        // fragment.
        return TAG;
    }

    @Override
    public String getTitle() {
        return getString(R.string.navigation_notification_center);
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }

    public void onEvent(BusEventGestureDetected event) {
        // Only RIGHT opens the left menu, and every other gesture type is ignored.
        switch (event.getType()) {
            case RIGHT:
                openLeftMenu();
				break;
		}
    }
}
