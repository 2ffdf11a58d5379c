/*
 * Lets the user pick Facebook photos to add to their profile, limited so the profile holds at most
 * 20 photos, and hands the chosen ones to the Facebook manager for upload. Setup sends two
 * requests: one to the server for the upload status of the user's Facebook photos, and one to
 * Facebook for the photos themselves. When the photos arrive, a background thread waits up to ten
 * seconds on a latch that the status response releases. It then filters out photos already
 * uploaded and fills the grid on the main thread. The selected list is shared with the grid
 * adapter, so selection changes appear after notifyDataSetChanged.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventFacebookPhotoUploaded;
import com.galbeto.sdk.events.BusEventFacebookPhotosDownloaded;
import com.galbeto.sdk.manager.FacebookManager;
import com.galbeto.sdk.model.FacebookPhoto;
import com.galbeto.sdk.ui.adapter.FacebookPhotosGridAdapter;
import com.galbeto.sdk.ui.dialog.DefaultDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import tn.phoenix.api.actions.FacebookPhotoStatusUploadAction;
import tn.phoenix.api.data.PhotoUploadStatusData;

public class UploadPhotoFromFbFragment extends BaseContentFragment {

	private final String FRAGMENT_TAG = "upload_photo_from_fb_fragment";
	private final String NO_PHOTO_DIALOG_FRAGMENT_TAG = "no_photo_dialog_tag";
	private final int WAIT_TIMEOUT = 10; // seconds
	@Override
	public String getTagForFragment() {
		return FRAGMENT_TAG;
	}

	private FacebookManager facebookManager;

	private GridView gridView;
	/**
	 * The list handed to the adapter; select-all takes photos from it, and the empty-grid check
	 * reads its size.
	 */
	private List<FacebookPhoto> photosList = new ArrayList<>();
	private FacebookPhotosGridAdapter facebookPhotosGridAdapter;
	/**
	 * The same instance is given to the adapter, so it is only ever changed in place (add, remove,
	 * clear) and never reassigned.
	 */
	private List<FacebookPhoto> selectedPhotosList = new ArrayList<>();
	/**
	 * Holds only statuses marked uploaded from the server response; these are later matched
	 * against Facebook photo ids.
	 */
	private List<PhotoUploadStatusData.PhotoUploadStatus> uploadedPhotosList = new ArrayList<>();
	private Button addSelectedButton;
	private View noPhotosBlockView;

	/**
	 * True means the next tap on the action selects; false means it deselects.
	 */
	private boolean doSelectAll = true;

	/**
	 * A count of one, released by onServerAction whether the request succeeded or not. It is never
	 * reset, so any later wait returns at once.
	 */
	private final CountDownLatch latchWaitForStatuses = new CountDownLatch(1);

	/**
	 * Paired with onStop, so bus events and server action callbacks are registered only while the
	 * fragment is started.
	 */
	public void onStart() {
		super.onStart();
		getApplication().getEventBus().register(this, BusEventFacebookPhotosDownloaded.class, BusEventFacebookPhotoUploaded.class);
		getApplication().getNetworkManager().registerServerAction(this, FacebookPhotoStatusUploadAction.class);
	}

	public void onStop() {
		getApplication().getEventBus().unregister(this, BusEventFacebookPhotosDownloaded.class, BusEventFacebookPhotoUploaded.class);
		getApplication().getNetworkManager().unregisterServerAction(this, FacebookPhotoStatusUploadAction.class);
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_upload_photo_from_fb, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);
		fragmentMediator.hideBottomMenu();
		init();
	}

	@Override
	public String getTitle() {
		return getResources().getString(R.string.add_photos);
	}

	protected void initManagers() {
		facebookManager = getApplication().getFacebookManager();
	}

	/**
	 * Managers are set up first because both the view setup and the photo request use
	 * facebookManager.
	 */
	protected void init() {
		initManagers();
		initPhotosView();
		// The response comes back through onServerAction, which fills uploadedPhotosList and
		// releases the latch.
		getApplication().getNetworkManager().requestFacebookPhotoUploadSuccess();
		facebookManager.requestUserPhotos();
	}

	protected void initPhotosView() {
		gridView = (GridView) getView().findViewById(R.id.photos_grid);
		facebookPhotosGridAdapter = new FacebookPhotosGridAdapter(activity, photosList, selectedPhotosList);
		gridView.setAdapter(facebookPhotosGridAdapter);
		gridView.setOnItemClickListener(itemClickListener);

		addSelectedButton = (Button) getView().findViewById(R.id.fb_add_photos);
		addSelectedButton.setOnClickListener(addSelectedClickListener);

		noPhotosBlockView = getView().findViewById(R.id.fb_no_photos_block);
	}

	View.OnClickListener addSelectedClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// An empty selection only shows a hint; otherwise the upload is handed off and the
			// fragment leaves the back stack at once.
			if (!selectedPhotosList.isEmpty()) {
				facebookManager.uploadPhotosWithProgress(selectedPhotosList);
				activity.getSupportFragmentManager().popBackStack();
			} else {
				Toast.makeText(getActivity(), getString(R.string.fb_choose_photos), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Toggles the check mark on the tapped cell. A new selection is refused once the selection
	 * size reaches the free slots. For example, with 18 photos on the profile there are 2 slots,
	 * so a third tap shows the toast.
	 */
	protected void selectPhoto(View view, FacebookPhoto photo) {
		ImageView checkMark = (ImageView) view.findViewById(R.id.check_mark);
		if (selectedPhotosList.contains(photo)) {
			setPhotoSelected(checkMark, false);
			selectedPhotosList.remove(photo);
		} else {
			if (selectedPhotosList.size() < getAvailablePhotosCount()) {
				setPhotoSelected(checkMark, true);
				selectedPhotosList.add(photo);
			} else {
				Toast.makeText(getApplication(), R.string.no_more_photos_available, Toast.LENGTH_SHORT).show();
			}
		}
	}

	private int getAvailablePhotosCount() {
		// The result is negative if the profile already has more than 20 photos, and then no photo
		// can be selected.
		int currentPhotosCount = getApplication().getUserManager().getCurrentUser().getPhotoEntries().size();
		// 20 photos is the maximum for user
		return 20 - currentPhotosCount;
	}

	private void setPhotoSelected(ImageView view, boolean selected) {
		if (selected) {
			view.setImageResource(R.drawable.checkbox_fb_checked);
		} else {
			view.setImageResource(R.drawable.checkbox_fb_normal);
		}
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FacebookPhoto photo = (FacebookPhoto) facebookPhotosGridAdapter.getItem(position);
			selectPhoto(view, photo);
		}
	};

	@Override
	protected void createOptionsMenu(final Menu menu, MenuInflater inflater) {
		super.createOptionsMenu(menu, inflater);
		// The menu is cleared first so items added by the parent call don't appear next to this
		// screen's items.
		menu.clear();
		inflater.inflate(R.menu.menu_fb_photo_upload, menu);
		final MenuItem item = menu.findItem(R.id.action_select_all);
		View v = MenuItemCompat.getActionView(item);
		// The item has a custom action view, so clicks on that view are sent to
		// onOptionsItemSelected by hand.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onOptionsItemSelected(item);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final boolean result;
		int itemId = item.getItemId();
		if (itemId == R.id.action_select_all) {
			if (doSelectAll) {
				selectedPhotosList.clear();
				if (getAvailablePhotosCount() > 0) {
					// With 50 Facebook photos and 15 on the profile there are 5 slots, so the
					// first 5 photos are selected. With no slots left, the toggle state stays
					// unchanged.
					selectedPhotosList.addAll(photosList.subList(0, Math.min(photosList.size(), getAvailablePhotosCount())));
					((TextView) MenuItemCompat.getActionView(item)).setText(R.string.deselect_all);
					doSelectAll = false;
				} else {
					//no more photos available
					Toast.makeText(getApplication(), R.string.no_more_photos_available, Toast.LENGTH_SHORT).show();
				}
			} else {
				selectedPhotosList.clear();
				((TextView) MenuItemCompat.getActionView(item)).setText(R.string.select_all);
				doSelectAll = true;
			}
			// Needed because the selection list was changed directly and the adapter redraws its
			// check marks from it.
			facebookPhotosGridAdapter.notifyDataSetChanged();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	public int getActionBarTitleView() {
		return R.layout.action_bar_title;
	}

	//BUS EVENTS

	public void onEvent(final BusEventFacebookPhotosDownloaded event) {
		// The wait runs on a separate thread so the latch does not block the thread that delivers
		// the event; all view work is then posted to the main looper.
		Runnable waitTask = new Runnable() {
			@Override
			public void run() {
				try {
					// The await result is ignored, so after ten seconds without a status response
					// the photos are shown with only the statuses collected so far.
					latchWaitForStatuses.await(WAIT_TIMEOUT, TimeUnit.SECONDS);
					Handler handler = new Handler(Looper.getMainLooper());
					handler.post(new Runnable() {
						@Override
						public void run() {
							// filterUploadedPhotos removes entries from the event's own list and
							// passes that same list on.
							facebookPhotosGridAdapter.setData(filterUploadedPhotos(event.getPhotosList()));
							facebookPhotosGridAdapter.notifyDataSetChanged();
							BusEventChangeProgressVisibility visibilityEvent = BusEventChangeProgressVisibility.getEventHideProgress();
							getApplication().getEventBus().post(visibilityEvent);
							if (photosList.size() == 0) {
								noPhotosBlockView.setVisibility(View.VISIBLE);
								showNoPhotosDialog();
							} else {
								noPhotosBlockView.setVisibility(View.GONE);
							}
						}
					});
				} catch (InterruptedException e) {
					// If the thread is interrupted, the grid is never filled and the progress
					// indicator is not hidden.
					e.printStackTrace();
				}
			}
		};
		new Thread(waitTask).start();
	}

	private void showNoPhotosDialog() {
		String dialogMessage = getResources().getString(R.string.all_fb_photos_have_been_uploaded);
		getDialogHelper()
				.showDefaultDialog(NO_PHOTO_DIALOG_FRAGMENT_TAG,
						new DefaultDialog.DefaultDialogContract() {

							@Override
							public void onPositiveButtonClicked(String inputText) {
								// The only button leaves the screen, because there is nothing left
								// to pick.
								activity.onBackPressed();
							}

							// @formatter:off

						}, null, dialogMessage, false, new DefaultDialog.ButtonType[]{DefaultDialog.ButtonType.POSITIVE});

		// @formatter:on
	}

	@SuppressWarnings("unused")
	public void onServerAction(FacebookPhotoStatusUploadAction action) {
		if (action.isSuccess()) {
			PhotoUploadStatusData data = action.getResponse().getData();
			if (data != null && data.getUploadStatus() != null && !data.getUploadStatus().isEmpty()) {
				for (PhotoUploadStatusData.PhotoUploadStatus status : data.getUploadStatus()) {
					if (status.isUploaded()) {
						uploadedPhotosList.add(status);
					}
				}
			}
		}
		// Counted down on failure and on empty data as well, so the waiting thread goes on right
		// away rather than timing out.
		latchWaitForStatuses.countDown();
	}

	/**
	 * A photo is dropped when its id, written as a string, equals an uploaded status's Facebook
	 * photo id. For example, photo id 123 matches status id "123". Matches are collected in a set
	 * first so the list is not changed while it is being iterated.
	 */
	private List<FacebookPhoto> filterUploadedPhotos(List<FacebookPhoto> photos) {
		if (uploadedPhotosList.size() != 0) {
			Set<FacebookPhoto> toRemove = new HashSet<>();
			for (PhotoUploadStatusData.PhotoUploadStatus status : uploadedPhotosList) {
				for (FacebookPhoto photo : photos) {
					if (status.isUploaded() && String.valueOf(photo.getId()).equals(status.getFbPhotoId())) {
						toRemove.add(photo);
					}
				}
			}
			photos.removeAll(toRemove);
		}

		return photos;
	}


}
