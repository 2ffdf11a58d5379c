/*
 * Favorites screen that hosts a FavoritesGridFragment in its container, reusing one already
 * attached under the same tag instead of adding another. While started, it shows the bottom
 * navigation menu and listens for gesture events, opening the left menu on a RIGHT gesture.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventGestureDetected;
import com.galbeto.sdk.ui.fragment.child.FavoritesGridFragment;

public class FavoritesFragment extends BaseContentFragment {

	public static final String FAVORITES_FRAGMENT_TAG = "FavoritesFragment";
	private FavoritesGridFragment favoritesGridFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The layout must be in place before the grid is put into favorites_main_container.
		injectViewById(R.layout.fragment_favorites);
		// The lookup by tag finds a grid already present after recreation, so a new one is added
		// only when none exists.
		favoritesGridFragment = (FavoritesGridFragment) fragmentManager
				.findFragmentByTag(FAVORITES_FRAGMENT_TAG);
		if (favoritesGridFragment == null) {

			// The column count is passed to getFavoritesGridFragment, which ignores it here;
			// overriding that method lets a subclass supply a different grid.
			int columnCount = getResources().getInteger(
					R.integer.Search_Grid_Column_Count);

			favoritesGridFragment = getFavoritesGridFragment(columnCount);
			fragmentManager.beginTransaction()
					.replace(R.id.favorites_main_container, favoritesGridFragment,
							FAVORITES_FRAGMENT_TAG).commit();
		}
	}

	protected FavoritesGridFragment getFavoritesGridFragment(int columnCount) {
		return new FavoritesGridFragment();
	}

	@Override
	public void onStart() {
		super.onStart();
		getApplication().getFragmentMediator().showBottomMenuNavigation();
		// Gesture events arrive only between this registration and the unregister call in onStop.
		getApplication().getEventBus().register(this,
				BusEventGestureDetected.class);
	}

	@Override
	public void onStop() {
		super.onStop();
		getApplication().getEventBus().unregister(this);
	}

	@Override
	public String getTagForFragment() {
		return FAVORITES_FRAGMENT_TAG;
	}

	@Override
	public String getTitle() {
		return getString(R.string.navigation_favorites);
	}

	@Override
	public int getActionBarTitleView() {
		return R.layout.action_bar_title_without_menu;
	}

	public void onEvent(BusEventGestureDetected event) {

		// Only RIGHT has an effect; every other gesture type is ignored.
		switch (event.getType()) {
		case RIGHT:
			openLeftMenu();
			break;
		default:
			break;
		}
	}
}
