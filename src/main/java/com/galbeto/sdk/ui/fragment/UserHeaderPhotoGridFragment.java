/*
 * Shows a user's photos in a square grid, where the first cells are drawn in a separate header
 * view and a footer spacer matches the bottom menu's height. Header cells and grid cells both map
 * to indices in the shared items list. Clicking either kind opens a photo pager, one for the
 * current user's own photos and another for other users.
 */
package com.galbeto.sdk.ui.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.adapter.HeaderSquarePhotoGridAdapter;
import com.galbeto.sdk.ui.adapter.SquarePhotoGridAdapter;

import tn.phoenix.api.data.Photo;

public class UserHeaderPhotoGridFragment extends SquareUserPhotoGridFragment {

	private int headersColumnCount;

	@Override
	protected void initUI() {
		super.initUI();
		// This value is also the offset that turns grid positions into indices in items.
		headersColumnCount = getResources().getInteger(R.integer.UserProfile_Headers_ColumnCount);
	}

	@Override
	protected SquarePhotoGridAdapter getAdapter() {
		HeaderSquarePhotoGridAdapter adapter = new HeaderSquarePhotoGridAdapter(getActivity(), headersColumnCount, getHeader());
		adapter.setProgressImageResource(R.drawable.search_dummy_small);
		return adapter;
	}

	@Override
	protected void initAdapter() {
		super.initAdapter();
		((HeaderSquarePhotoGridAdapter) adapter).setOnHeaderItemClickListener(headerItemClickListener);
		// The adapter's footer is set to zero, and the separate spacer view is sized to the bottom
		// menu instead, or zero when the menu is hidden.
		adapter.setFooterViewHeight(0);
		int footerHeight = 0;
		if (application.getFragmentMediator().isBottomMenuVisible()) {
			footerHeight = application.getFragmentMediator().getBottomMenuHeight();
		}
		updateDummyView(footerHeight);
	}

	/**
	 * Left empty so the parent's padding and spacing setup is skipped for this layout.
	 */
	@Override
	protected void initPaddingAndSpacing() {
	}

	@Override
	protected void initGridView() {
		super.initGridView();
		gridView.setOnItemClickListener(photoClickListener);
	}

	private AdapterView.OnItemClickListener photoClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			// The first headersColumnCount photos sit in the header, so with 3 header columns,
			// grid position 0 opens items[3].
			position += headersColumnCount;
			Photo photo = items.get(position);
			showUserPhoto(photo);
		}
	};

	private HeaderSquarePhotoGridAdapter.OnHeaderItemClickListener headerItemClickListener = new HeaderSquarePhotoGridAdapter.OnHeaderItemClickListener() {
		@Override
		public void onHeaderItemClick(int position) {
			// The header can have more cells than there are photos, so clicks past the end of
			// items are ignored.
			if (position < items.size()) {
				Photo photo = items.get(position);
				showUserPhoto(photo);
			}
		}
	};

	private void showUserPhoto(Photo photo) {
		if (application.getUserManager().isCurrentUser(user)) {
			application.getFragmentMediator().showOwnPhotosPager(photo.getPhotoId());
		} else {
			application.getFragmentMediator().showUserPhotosPager(user, photo.getPhotoId());
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_header_photos_grid;
	}

	private View getHeader() {
		return getView().findViewById(R.id.photos_list_header);
	}

	public void updateDummyView(int newHeight) {
		// Does nothing when the fragment has no view yet or has lost it.
		if (getView() != null) {
			View view = getView().findViewById(R.id.photos_grid_footer);
			view.getLayoutParams().height = newHeight;
			view.requestLayout();
		}
	}
}
