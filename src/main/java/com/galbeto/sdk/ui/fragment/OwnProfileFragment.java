/*
 * Shows the logged-in user's own profile. On activity creation it inflates the layout and attaches
 * a nested properties fragment that receives a freshly inflated header view. The header is filled
 * only when profile property values exist and the network manager reports a login; otherwise
 * action-bar progress is shown until the login bus event runs init. A remarketing banner is
 * requested when the login index is a multiple of 5 and PROFILE banners are available, and it
 * arrives through bindBannerData. onStart registers for gesture events; onStop unregisters and
 * sends any edited vCard as a profile update.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventGestureDetected;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.ProfileProperty;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.remarketing.IRemarketingBannerContainer;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.fragment.child.OwnPropertiesFragment;
import com.galbeto.sdk.ui.widget.UserRoundedPhoto;

import tn.phoenix.api.data.BannerListData;

/**
 * Own profile UI implementation.
 */
public class OwnProfileFragment extends BaseContentFragment implements IRemarketingBannerContainer {

	public static final String OWN_PROFILE_TAG = "own_profile_fragment";

	/**
	 * Assigned only in the banner branch of onActivityCreated, just before requestBanner, so it is
	 * null whenever no banner was requested.
	 */
	private BannerImageView banner;
	/**
	 * Child properties fragment.
	 */
	protected OwnPropertiesFragment propertiesFragment;

	/**
	 * Header view of the child fragment
	 * {@link OwnProfileFragment#propertiesFragment}.
	 */
	protected View headerView;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onActivityCreated(savedInstanceState);
		injectViewById(R.layout.fragment_own_profile);

		// Must run before init, because initHeader reads the headerView that this call sets.
		placePropertiesFragment();

		// Both conditions are needed: with no property values, or while logged out, the header is
		// left empty and the login event handler calls init later.
		if(ProfileProperty.getValuesSize() > 0 && getApplication().getNetworkManager().isLoggedIn()) {
			init();
		} else {
			showActionBarProgress(false);
		}
		RemarketingManager remarketingManager = getApplication().getRemarketingManager();
		// Login index 10 gives 10 % 5 == 0 and a banner is requested, 7 gives 2 and is skipped,
		// and index 0 also passes.
		if (
				getApplication().getPreferenceManager().getLoginIndex() % 5 == 0
						&& remarketingManager.isBannersAvailable(RemarketingManager.RemarketingPlacement.PROFILE)
				) {
			banner = (BannerImageView) getView().findViewById(R.id.remarketing_banner);
			remarketingManager.requestBanner(this, RemarketingManager.RemarketingPlacement.PROFILE);
		}
		setFooterDummyHeight();

	}

	/**
	 * Sets the last footer height to the Bottom navigation bar height.
	 */
	private void setFooterDummyHeight() {
		View footerDummy = getView().findViewById(R.id.footer_dummy);
		// The layout may lack this view, in which case the footer sizing is skipped.
		if (footerDummy != null) {
			footerDummy.getLayoutParams().height =
					getApplication().getFragmentMediator().getBottomMenuHeight();
			footerDummy.requestLayout();
		}
	}

	@Override
	public void bindBannerData(BannerListData bannerData) {
		// Relies on the banner field having been set in onActivityCreated before requestBanner was
		// called.
		banner.bindBannerData(bannerData);
		banner.requestLayout();
	}

	/**
	 * Creates or gets from the memory the {@link OwnProfileFragment#propertiesFragment}
	 * child fragment and adds it as the nested fragment.
	 */
	protected void placePropertiesFragment() {

		// After recreation the child fragment manager may already hold the restored child, so it
		// is looked up before a new one is created, which avoids stacking two instances in the
		// container.
		propertiesFragment = (OwnPropertiesFragment) getChildFragmentManager().findFragmentById(R.id.own_properties_root);
		if (propertiesFragment == null) {
			propertiesFragment = createPropertiesFragment();
			getChildFragmentManager().beginTransaction().replace(R.id.own_properties_root, propertiesFragment).commit();
		}
		// A new header is inflated on every call and handed to whichever child instance was found
		// or created.
		headerView = getHeaderView();
		if (headerView != null) {
			propertiesFragment.setHeaderView(headerView);
		}
	}

	/**
	 * Creates the child fragment for properties.
	 *
	 * @return a new instance of the child properties fragment.
	 */
	protected OwnPropertiesFragment createPropertiesFragment() {
		return new OwnPropertiesFragment();
	}

	@Override public void onEvent(BusEventLogin event) {
		super.onEvent(event);
		// Clears the progress shown in onActivityCreated when the user was not yet logged in.
		hideActionBarProgress();
		init();
	}

	/**
	 * Shows the bottom navigation menu and initiates the UI.
	 */
	protected void init() {
		getFragmentMediator().showBottomMenuNavigation();
		initUI();
	}

	/**
	 * Fills the view with data.
	 */
	protected void initUI() {
		initHeader();
	}

	/**
	 * Initiates header view and fills it with data.
	 *
	 */
	protected void initHeader() {
		UserRoundedPhoto userPhoto = (UserRoundedPhoto) headerView.findViewById(R.id.own_profile_user_photo);
		User currentUser = getApplication().getUserManager().getCurrentUser();
		userPhoto.bindData(currentUser);
		TextView username = (TextView) headerView.findViewById(R.id.own_profile_name);
		TextView location = (TextView) headerView.findViewById(R.id.own_profile_location);

		// Only FEMALE and MALE change the background; any other gender keeps the layout's default.
		switch (currentUser.getVCard().getGender()){
			case FEMALE:
				headerView.setBackgroundResource(R.drawable.bg_own_profile_header_female);
				break;
			case MALE:
				headerView.setBackgroundResource(R.drawable.bg_own_profile_header_male);
				break;
		}

		VCard vCard = currentUser.getVCard();
		username.setText(vCard.getScreenName());
		location.setText(vCard.getLocationString());

		headerView.setOnClickListener(uploadPhotosListener);
	}

	/**
	 * A listener for the header view. Opens the "Own photos" screen.
	 */
	private View.OnClickListener uploadPhotosListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			trackClickAction(GATracking.Label.GALLERY_BUTTON);
			fragmentMediator.showOwnPhotos();
		}
	};

	/**
	 * Gets the header view.
	 *
	 * @return the view to be
	 *         passed to the child
	 *         {@link com.galbeto.sdk.ui.fragment.OwnProfileFragment#propertiesFragment}
	 *         fragment.
	 */
	protected View getHeaderView() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		// Inflated with no parent, so the child properties fragment decides where the header is
		// attached.
		return inflater.inflate(R.layout.list_item_own_profile_header, null);
	}

	@Override public String getTagForFragment() {
		return OWN_PROFILE_TAG;
	}

	/**
	 * Creates options menu for the current screen.
	 */
	@Override protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
		super.createOptionsMenu(menu, inflater);
		// Drops items added by the superclass or other fragments, so only the settings menu
		// remains.
		menu.clear();

		inflater.inflate(R.menu.menu_settings, menu);
	}

	@Override public void onStart() {
		super.onStart();
		getApplication().getEventBus().register(this, BusEventGestureDetected.class);

		getApplication().getTrackingManager().trackPageView(GATracking.Pages.PROFILE_SELF);
	}

	@Override public void onStop() {
		super.onStop();
		getApplication().getEventBus().unregister(this);
		// Runs on every stop, so edits are sent when the user leaves the screen.
		saveChanges();
	}

	@Override public boolean onOptionsItemSelected(MenuItem item) {
		// Every item opens settings, whatever its id.
		getFragmentMediator().showSettings();
		return super.onOptionsItemSelected(item);
	}

	@Override public String getTitle() {
		return "";
	}

	public void onEvent(BusEventGestureDetected event) {
		switch (event.getType()) {
		// Only a right swipe opens the left menu; other gesture types are ignored.
		case RIGHT:
			openLeftMenu();
			break;
		default:
			break;
		}
	}

	private void saveChanges(){

		if (propertiesFragment != null && propertiesFragment.isPropertiesChanged()) {
			// Copies the current user and swaps in the child's vCard copy, so the stored user
			// stays unchanged until the update request is handled.
			User newUser = new User(getApplication().getUserManager().getCurrentUser());
			newUser.setVCard(propertiesFragment.getUserVCardCopy());

			getApplication().getNetworkManager().requestProfileUpdate(newUser);
		}
	}

	protected void trackClickAction(GATracking.Label labelEnum) {
		getApplication().getTrackingManager().trackEvent(
				GATracking.Category.SELF_PROFILE,
				GATracking.Action.CLICK,
				labelEnum
		);
	}
}
