/*
 * Shows a two-tab own-profile screen: a radio-group tab strip and a ViewPager holding an info
 * child and a photos child, kept in sync both ways, beneath a header with the avatar, the name
 * with age, and the location. restoreFragments runs before super.onActivityCreated and looks up
 * children already added under the pager's tags, so the lazy getters reuse them instead of
 * creating duplicates. onStart registers for photo-upload, photos-refreshed and current-user-info
 * events, disables the gesture drawer and hides or shows the bottom menu; onStop re-enables the
 * drawer. Edited properties are sent as a profile update through saveChanges.
 */
package com.galbeto.sdk.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeGestureDrawerListeningState;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventFacebookPhotoUploaded;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.actions.BusEventOwnPhotosRefreshed;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoCamera;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoFacebook;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoGallery;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.fragment.child.OwnProfileV2PhotosFragment;
import com.galbeto.sdk.ui.fragment.child.OwnPropertiesFragmentV2;
import com.galbeto.sdk.ui.widget.UserRoundedPhoto;

public class OwnProfileFragmentV2 extends BaseOwnProfileFragment
		{

	/**
	 * Pager positions of the two tabs; other code reads them only through the overridable index
	 * getters.
	 */
	protected final int TAB_INFO = 0;
	protected final int TAB_PHOTOS = 1;

	/**
	 * Replace this method if you want to change tab names in OwnProfile screen.
	 *
	 */
	protected int[] getTabTitleArray() {
		return TAB_TITLE_ARRAY;
	}

	/**
	 * Title order must match the tab indices: position 0 is info and position 1 is photos.
	 * getCount uses this length, and any extra position gets the info fragment from
	 * getFragmentForPosition.
	 */
	private int[] TAB_TITLE_ARRAY = new int[] {
			R.string.info, R.string.user_profile_photos
	};

	protected ViewPager pager;
	/**
	 * Photo count recorded by the last initHeader, compared in the photos-refreshed handler to
	 * detect a change of main photo.
	 */
	protected int lastPhotosCount;
	
	protected ViewPager.SimpleOnPageChangeListener pageChangeListener =
			new ViewPager.SimpleOnPageChangeListener() {

				/**
				 * On page selected in ViewPager.
				 *
				 * @param position selected position.
				 */
				@Override public void onPageSelected(int position) {
					onPageChanged(position);
				}
			};

	private RadioGroup tabHost;
	private RadioGroup.OnCheckedChangeListener onTabSelectedListener = new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			OwnProfileFragmentV2.this.onCheckedTabChanged(group,checkedId);
		}
	};

	@Override public void onActivityCreated(Bundle savedInstanceState) {
		// Fields are restored first so that they point at already-added children before the
		// adapter's lazy getters can create new ones.
		restoreFragments();
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Overwrite this method if you want to show bottom menu on this screen.
	 *
	 */
	protected boolean hasBottomMenu() {
		return false;
	}

	@Override protected void init() {
		// Overrides the base init, so the bottom menu is not shown here; onStart decides that
		// through hasBottomMenu.
		initUI();
	}

	/**
	 * Replace this method if you want to change layout file or add new layout.
	 *
	 */
	@Override protected int getLayoutId() {
		return R.layout.fragment_own_profile_v2;
	}

	@Override
	protected void initUI() {
		initTabs();
		initHeader();
		initViewPagerSensitivity();
	}

	protected void restoreFragments(){
		// Both lookups return null on first creation, when nothing has been added under these tags
		// yet.
		photosFragment = (OwnProfilePhotosFragment)getChildFragmentManager().findFragmentByTag(makeFragmentName(getPhotosTabIndex()));
		propertiesFragment = (OwnPropertiesFragmentV2) getChildFragmentManager().findFragmentByTag(makeFragmentName(getInfoTabIndex()));
	}

	/**
	 * Creates unique TAG for nested fragment.
	 *
	 */
	protected String makeFragmentName(int index) {
		// Reproduces the "android:switcher:<viewId>:<position>" tag that FragmentPagerAdapter
		// gives the fragments it adds; for example, photos index 1 yields the pager id followed by
		// ":1". Changing the pager id or this format stops restoreFragments from finding existing
		// children.
		return "android:switcher:" + R.id.pager + ":" + index;
	}

	/**
	 * Saves changes in user info.
	 * 
	 */
	@Override
	protected void saveChanges() {
		if (propertiesFragment != null && propertiesFragment.isPropertiesChanged()) {
			User newUser = new User(getApplication().getUserManager().getCurrentUser());
			newUser.setVCard(propertiesFragment.getUserVCardCopy());
			getApplication().getNetworkManager().requestProfileUpdate(newUser);
		}
	}

	@Override
	public int getActionBarTitleView() {
		return R.layout.action_bar_title_without_menu;
	}
	
	@Override
	protected void onUserInfoReceived() {
		// Null if the photos page has never been created or restored.
		if(photosFragment != null){
			photosFragment.refreshPhotoList();
		}
		initHeader();
	}
	
	/**
	 * The header view which shows in every tab.
	 *
	 */
	protected void initHeader() {
		User currentUser = getApplication().getUserManager().getCurrentUser();
		View headerView = getView().findViewById(R.id.header_root);

		initHeaderPhoto(headerView);
		
		TextView username = (TextView) headerView.findViewById(R.id.own_profile_name);
		TextView location = (TextView) headerView.findViewById(R.id.own_profile_location);
		VCard vCard = currentUser.getVCard();

		// Shows the screen name followed by a comma and the age.
		username.setText(vCard.getScreenName()+", "+String.valueOf(vCard.getAge()));
		location.setText(vCard.getLocationString());
		// Recorded here so the photos-refreshed handler can compare it against the new count.
		lastPhotosCount = currentUser.getVCard().getPhotoCount();
	}

	protected void initHeaderPhoto(View headerView) {
		User currentUser = getApplication().getUserManager().getCurrentUser();

		UserRoundedPhoto headerAvatar = (UserRoundedPhoto) headerView.findViewById(R.id.own_profile_user_photo);
		headerAvatar.setOnClickListener(photoClickListener);

		headerAvatar.bindData(currentUser);
	}

	/**
	 * A listener for the main photo in header view.
	 *
	 */
	protected View.OnClickListener photoClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// tabHost is null until initTabs runs. Checking the photos radio button fires
			// onCheckedTabChanged, which moves the pager.
			if(OwnProfileFragmentV2.this.tabHost != null) {
				trackClickAction(GATracking.Label.GALLERY_BUTTON);
				OwnProfileFragmentV2.this.tabHost.check(R.id.tab_photos);
			}
		}
	};
	
	/**
	 * {@link OwnProfileFragmentV2#pageChangeListener}
	 * listener implementation.
	 * 
	 * @param position selected position
	 */
	protected void onPageChanged(int position) {
		// Tab and pager listeners trigger each other, and the cycle ends because RadioGroup.check
		// and ViewPager.setCurrentItem do not re-notify when the target is already selected.
		tabHost.check(getTabResId(position));
		pager.requestLayout();
	}

	protected void onCheckedTabChanged(RadioGroup group, int checkedId){
		if (checkedId == R.id.tab_photos ) {
			pager.setCurrentItem( getPhotosTabIndex() );
		} else {
			// Any checked id other than photos, including the info tab, shows the info page.
			pager.setCurrentItem( getInfoTabIndex() );
		}
	}

	protected int getTabResId(int position) {
		// A position matching neither tab index yields 0.
		int tabId = 0;
		if (position == getPhotosTabIndex()) {
			tabId = R.id.tab_photos;
		} else if (position == getInfoTabIndex()) {
			tabId = R.id.tab_info;
		}
			return tabId;
	}

	protected void initTabs() {

		RadioButton rbPhotos = (RadioButton) getView().findViewById(R.id.tab_photos);
		rbPhotos.setText(getString(R.string.user_profile_photos).toUpperCase());

		RadioButton rbInfo = (RadioButton) getView().findViewById(R.id.tab_info);
		rbInfo.setText(getString(R.string.info).toUpperCase());

		tabHost = (RadioGroup) getView().findViewById(R.id.tab_host);

		tabHost.setOnCheckedChangeListener(onTabSelectedListener);

		// A new adapter is built on every call, including the call made after login.
		PagerAdapter adapter = new UserInfoPagerAdapter(getChildFragmentManager());
		pager = (ViewPager) getView().findViewById(R.id.pager);
		pager.setOnPageChangeListener(pageChangeListener);
		pager.setAdapter(adapter);
	}

	private void initViewPagerSensitivity() {
		pager.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops parent views from intercepting the gesture, so horizontal swipes stay with
				// the pager; returning false still lets the pager process the touch itself.
				pager.getParent().requestDisallowInterceptTouchEvent(true);
				return false;
			}
		});
	}

	protected class UserInfoPagerAdapter extends FragmentPagerAdapter {

		public UserInfoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// FragmentPagerAdapter calls this only when no fragment exists yet under that
			// position's tag.
			return getFragmentForPosition(position);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return getActivity().getString(getTabTitleArray()[position]).toUpperCase();
		}

		@Override
		public int getCount() {
			return getTabTitleArray().length;
		}
	}

	protected Fragment getFragmentForPosition(int position) {
		Fragment fragment;

		// Every position other than the photos index receives the info fragment.
		if (position == getPhotosTabIndex()) {
			fragment = getPhotosFragment();
		} else {
			fragment = getUserInfoFragment();
		}

		return fragment;
	}

	private OwnProfilePhotosFragment photosFragment;

	protected Fragment getPhotosFragment() {
		// Cached, so the adapter and onActivityResult share one instance.
		if (photosFragment == null) {
			photosFragment = createPhotosFragment();
		}
		return photosFragment;
	}

	protected OwnProfilePhotosFragment createPhotosFragment() {
		OwnProfilePhotosFragment fragment = new OwnProfileV2PhotosFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}

	/**
	 * Child {@link android.support.v4.app.Fragment} which
	 * contains listing of properties for the current user.
	 */
	protected OwnPropertiesFragmentV2 propertiesFragment;

	/**
	 * Returns user properties fragment.
	 *
	 * @return user properties fragment instance.
	 */
	protected Fragment getUserInfoFragment() {
		if (propertiesFragment == null) {
			propertiesFragment = createPropertiesFragment();
		}
		return propertiesFragment;
	}

	@Override public String getTitle() {
		return "";
	}

	protected OwnPropertiesFragmentV2 createPropertiesFragment() {
		return new OwnPropertiesFragmentV2();
	}
	
	@Override public void onStart() {
		super.onStart();
		getApplication().getEventBus().register(this,
                BusEventUploadPhotoCamera.class,
                BusEventUploadPhotoGallery.class,
                BusEventUploadPhotoFacebook.class,
                BusEventFacebookPhotoUploaded.class,
				BusEventOwnPhotosRefreshed.class
		);

		// Unregister first so the user info event is not registered twice.
		getApplication().getEventBus().unregister(this, BusEventCurrentUserInfoReceived.class);
		getApplication().getEventBus().register(this, BusEventCurrentUserInfoReceived.class);
		
		// Disables the gesture drawer while this screen is visible; onStop posts true to turn it
		// back on.
		getApplication().getEventBus().post(new BusEventChangeGestureDrawerListeningState(false));

		if(hasBottomMenu()){
			showBottomMenu();
		} else {
			getApplication().getFragmentMediator().hideBottomMenu();
		}
	}

	protected void showBottomMenu(){
		getApplication().getFragmentMediator().showBottomMenuNavigation();
	}

	@Override public void onStop() {
		super.onStop();
		getApplication().getEventBus().post(new BusEventChangeGestureDrawerListeningState(true));
	}

	/**
	 * Handling own profile event when own photos refreshed.
	 */
	private void onEvent(BusEventOwnPhotosRefreshed event) {
		User currentUser = getApplication().getUserManager().getCurrentUser();

		// Rebuilds the header when the first photo has just appeared (0 before, 1 now) or when
		// none remain (0 now). A change from 2 to 3 photos leaves the header as it is.
		if (
				(
						lastPhotosCount == 0 && currentUser.getVCard().getPhotoCount() == 1
				) || (
						currentUser.getVCard().getPhotoCount() == 0
				)
				) {
			// Clears the cached main photo so the avatar is reloaded rather than showing the old
			// image.
			getApplication().getUserManager().clearUserMainPhotoCache();

			initHeader();
		}
	}

	/**
	 * Passes the activity result to the photos fragment.
	 *
	 * @param requestCode received request code.
	 * @param resultCode received result code.
	 * @param data received extra data.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		((OwnProfilePhotosFragment)getPhotosFragment()).onActivityResult(
				getApplication(),
				requestCode,
				resultCode,
				data
		);
	}

	private void trackClickAction(GATracking.Label labelEnum) {
		getApplication().getTrackingManager().trackEvent(
				GATracking.Category.SELF_PROFILE,
				GATracking.Action.CLICK,
				labelEnum
		);
	}

	public void onEvent(BusEventCurrentUserInfoReceived event) {
		// Refreshes the header with the newly received user data.
		initHeader();
	}
	
	/**
	 * Initiates the tabs again after login.
	 */
	@Override public void onEvent(BusEventLogin event) {
		super.onEvent(event);
		// Rebuilds the tabs and the pager adapter once the user is logged in.
		initTabs();
	}

	/**
	 * Replace this method if you want to change this tab index.
     */
	protected int getPhotosTabIndex() {
		return TAB_PHOTOS;
	}

	/**
	 * Replace this method if you want to change this tab index.
     */
	protected int getInfoTabIndex() {
		return TAB_INFO;
	}
	
}
