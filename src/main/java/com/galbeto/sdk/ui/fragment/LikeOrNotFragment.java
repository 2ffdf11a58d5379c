/*
 * Shows a queue of users one at a time, each as a swipeable photo pager, and lets the viewer like,
 * skip or open the profile through event-bus actions. Gallery pages are requested by an offset
 * kept in the user manager, and successful responses are appended to likeOrNotUsers. showNextUser
 * advances currentUserIndex, converts that entry into openedUser and slides a snapshot of the
 * previous photo off screen. At positive multiples of PAYMENT_BANNER_INTERVAL a payment banner
 * replaces the photo counter and intercepts like and profile. Listeners and server actions are
 * registered in onStart and released in onStop, and the list and index are saved as JSON.
 */
package com.galbeto.sdk.ui.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeGestureDrawerListeningState;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventUsersSearchType;
import com.galbeto.sdk.events.actions.BusEventActionLike;
import com.galbeto.sdk.events.actions.BusEventActionProfile;
import com.galbeto.sdk.events.actions.BusEventActionSkip;
import com.galbeto.sdk.listener.SimpleAnimatorListener;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.ui.adapter.LikeOrNotPhotosAdapter;
import com.galbeto.sdk.ui.widget.banner.LikeOrNotPaymentBanner;
import com.galbeto.sdk.ui.widget.touchgallery.ZoomGalleryViewPager;
import com.galbeto.sdk.ui.widget.util.ParallaxPagerTransformer;
import com.galbeto.sdk.util.GsonUtil;
import com.galbeto.sdk.util.images.LikeOrNotImagePreloader;
import com.google.gson.reflect.TypeToken;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.AddUserLikeAction;
import tn.phoenix.api.actions.LikeOrNotGalleryAction;
import tn.phoenix.api.actions.PaymentZoneAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.data.LikeOrNotGalleryData;
import tn.phoenix.api.data.LikeOrNotUser;

public class LikeOrNotFragment extends BaseContentFragment {


	/**
	 * Compared with the gallery offset, not the user index, so the remarketing dialog can appear
	 * when the offset is 17, 34 and so on.
	 */
	final protected int REMARKETING_BANNER_INTERVAL = 17;
	/**
	 * With a payment URL present, the banner shows at user indices 7, 14, 21 and so on; index 0
	 * never qualifies.
	 */
	final protected int PAYMENT_BANNER_INTERVAL = 7;

	/**
	 * Renders the 1-based photo position over the total, e.g. "2/5".
	 */
	private final String PHOTOS_COUNT_FORMAT = "%s/%s";

	private final String EXTRAS_SAVE_GALLERY = "extras_save_gallery";
	private final String EXTRAS_CURRENT_USER_INDEX = "extras_current_user_index";
	private final String EXTRAS_OPENED_PHOTO_INDEX = "extras_opened_photo_index";
	/**
	 * With 20 users loaded, the next page is requested when the index reaches exactly 15, because
	 * the check is an equality.
	 */
	private final int LOAD_MORE_GALLERY_USERS_OFFSET = 5;
	protected ZoomGalleryViewPager photosView;
	protected LikeOrNotPhotosAdapter photoAdapter;

	/**
	 * Holds users in arrival order and is only appended to; currentUserIndex points into it, and
	 * the preloader is built from this same list reference.
	 */
	private List<LikeOrNotUser> likeOrNotUsers = new ArrayList<LikeOrNotUser>();

	protected User openedUser;

	protected TextView countView;

	/**
	 * Starts at -1 so the first increment in showNextUser lands on index 0; -1 therefore means no
	 * user has been shown.
	 */
	private int currentUserIndex = -1;

	protected View bottomMenuContainer;
	protected int lastSelectedPhotoIndex;
	/**
	 * Records whether this fragment has asked the mediator for the like-or-not bottom menu, so
	 * processBottomMenu does not repeat the request.
	 */
	private boolean isBottomMenuVisible;

	/**
	 * Read from resources in onCreate, so it is set before any slide animator is built.
	 */
	protected int USER_ANIMATION_DURATION;

	/**
	 * Receives a bitmap of the pager's current frame just before the adapter switches users; that
	 * bitmap is what slides away.
	 */
	protected ImageView tmpPhotoHolder;

	private LikeOrNotPaymentBanner paymentBanner;
	private LikeOrNotImagePreloader likeOrNotImagePreloader;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		USER_ANIMATION_DURATION = (int)getApplication().getResources().getInteger(R.integer.LikeOrNot_HideOldUser_Duration);
	}	

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Views are bound here but only looked up in init, which needs a logged-in session.
		injectViewById(R.layout.fragment_like_or_not);

		likeOrNotImagePreloader = new LikeOrNotImagePreloader(likeOrNotUsers);
		
		// Paired with removal in onDetach.
		getFragmentMediator().addBottomMenuHeightChangedListener(bottomMenuLayoutListener);
		// When not logged in, init waits for BusEventLogin, so view fields stay null until then.
		if (getApplication().getNetworkManager().isLoggedIn()) {
			init();
		}
		getApplication().getTrackingManager().trackPageView(GATracking.Pages.LIKE_OR_NOT);

	}

	@Override
	public void onDetach() {
		super.onDetach();
		getFragmentMediator().removeBottomMenuHeightChangedListener(bottomMenuLayoutListener);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops the cached views so toggleControlsVisibility rebuilds them against the next view
		// hierarchy.
		controlViews = null;
	}

	private FragmentMediator.BottomMenuHeightChangeListener bottomMenuLayoutListener = new FragmentMediator.BottomMenuHeightChangeListener() {
		@Override
		public void OnHeightChanged(int height) {
			// The callback can arrive while no view exists; the passed height is ignored and the
			// mediator's current height is re-read.
			if (getView() != null) {
				updateDummyView(getFragmentMediator().getBottomMenuHeight());
			}
		}
	};

	/**
	 * Keeps the placeholder view's height equal to the bottom menu's height; requestLayout makes
	 * the new height take effect.
	 */
	protected  void updateDummyView(int height){
		View dummyView = getView().findViewById(R.id.bottom_menu_dummy);
		dummyView.getLayoutParams().height = height;
		dummyView.requestLayout();
	}

	@Override
	public void onStart() {
		super.onStart();
		// Applies the current menu height at every start, not only when it changes.
		bottomMenuLayoutListener.OnHeightChanged(getFragmentMediator().getBottomMenuHeight());
		getApplication().getNetworkManager().registerServerAction(this, LikeOrNotGalleryAction.class, AddUserLikeAction.class, ProfileAction.class, PaymentZoneAction.class);
		getApplication().getEventBus().register(this, BusEventActionLike.class, BusEventActionProfile.class, BusEventActionSkip.class, BusEventUsersSearchType.class);
		// Turns off drawer gesture listening while this screen is started; onStop turns it back
		// on.
		getApplication().getEventBus().post(new BusEventChangeGestureDrawerListeningState(false));


		// With no user yet, the menu stays hidden until a gallery response arrives; a restored
		// user gets the menu immediately.
		if (openedUser == null) {
			hideBottomMenu();
			loadMoreUsers();
		} else {
			processBottomMenu();
		}
		updateDummyView(getFragmentMediator().getBottomMenuHeight());
	}


	@Override
	public void onStop() {
		super.onStop();
		getApplication().getEventBus().unregister(this);
		getApplication().getNetworkManager().unregisterServerActions(this);
		// Undoes everything onStart set up, and stops preloads so none continue while the fragment
		// is stopped.
		hideBottomMenu();
		getApplication().getEventBus().post(new BusEventChangeGestureDrawerListeningState(true));
		getApplication().getAnimationManager().resetPhotoPagerControlsVisibility(controlViews);
		likeOrNotImagePreloader.stopAllPreloads();
	}

	/**
	 * Binds views and the adapter, then, if a user was restored, fills the adapter with that
	 * user's photos and rechecks the banner.
	 */
	protected void init() {		

		paymentBanner = (LikeOrNotPaymentBanner)getView().findViewById(R.id.payment_banner);
		tmpPhotoHolder = (ImageView) getView().findViewById(R.id.temp_photo_container);
		countView = (TextView) getView().findViewById(R.id.photos_counter);

		photosView = (ZoomGalleryViewPager) getView().findViewById(R.id.user_gallery_photos);
		photoAdapter = createAdapter(getApplication());

		photosView.setAdapter(photoAdapter);
		photosView.setOnPageChangeListener(pageChangeListener);
		// Keeps two pages on each side of the current one alive.
		photosView.setOffscreenPageLimit(2);

		photoAdapter.setOnClickListener(onUserPhotoClick);

		updateCounter();
		// Restores the photo position from saved state.
		photosView.setCurrentItem(lastSelectedPhotoIndex);

		if (openedUser != null) {
			if (openedUser.getPhotoEntries() != null) {
				photoAdapter.setItems(openedUser.getPhotoEntries());
			}

			if (openedUser.getVCard() != null) {
				photoAdapter.setCurrentUserGender(openedUser.getVCard().getGender());
			}

			photoAdapter.notifyDataSetChanged();
			checkBannerVisibility();
		} 
		photosView.setPageTransformer(false, new ParallaxPagerTransformer());
	}

	private void checkBannerVisibility() {
		if(needToShowPaymentBanner()){
			showPaymentBanner();
		}
	}

	private View.OnClickListener onUserPhotoClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			toggleControlsVisibility();
		}
	};

	private void toggleControlsVisibility() {
		// Control views are built on the first tap and cached until onDestroyView.
		if (controlViews == null) {
			controlViews = getControlViews();
		}
		getApplication().getAnimationManager().togglePhotoPagerControlsVisibility(controlViews);
	}


	private View[] controlViews;

	/**
	 * The bottom menu container is looked up in the activity, not in this fragment's view.
	 */
	protected View[] getControlViews(){
		View bottomMenuContainer = getActivity().findViewById(R.id.bottom_menu_container);
		return new View[]{countView, bottomMenuContainer};
	}

	protected LikeOrNotPhotosAdapter createAdapter(Context context) {
		return new LikeOrNotPhotosAdapter(context);
	}

	@Override
	public void onEvent(BusEventLogin event) {
		super.onEvent(event);
		init();
	}

	/**
	 * While the banner is visible, like opens the payment page instead of liking.
	 */
	public void onEvent(BusEventActionLike event) {
		if(isPaymentBannerVisible()){
			paymentBanner.showPaymentPage();
		}else{
			onLikeUser();
		}

	}

	private void requestNewGallery() {		
		getApplication().getNetworkManager().requestLikeOrNotGallery(getCurrentGalleryOffset());
	}

	/**
	 * The offset lives in the user manager and grows by one for each user advanced past.
	 */
	protected int getCurrentGalleryOffset() {
		return getApplication().getUserManager().getCurrentLikeOrNotOffset();
	}

	public void onEvent(BusEventActionProfile event) {
		if(isPaymentBannerVisible()){
			paymentBanner.showPaymentPage();
		}else{
			openUserProfile();
		}
	}

	public void onEvent(BusEventActionSkip event) {
		onSkipUser();
	}

	private void onSkipUser() {
		trackAction(GATracking.Label.SKIP_BUTTON);

		// A skip while the banner is visible only slides the banner away; the next skip advances.
		if (isPaymentBannerVisible()) {
			animateHideBanner();
		} else {
			if (openedUser != null) {
				// The skip is sent to the server only when a user is open, and the next user is
				// shown without waiting for a response.
				getApplication().getNetworkManager().requestSkipUserLike(openedUser.getId());
			}

			showNextUser();
		}

	}

	private boolean isPaymentBannerVisible() {
		return paymentBanner.getVisibility() == View.VISIBLE;
	}


	public void onEvent(BusEventUsersSearchType event) {
		showNextUser();
	}

	public void onServerAction(AddUserLikeAction action) {
		// Hides the progress posted by onLikeUser; a failure hides the menu and shows the empty
		// view.
		getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());

		if (action.isSuccess()) {
			onLikeSucceed(action);
		} else {
			processServerError();
		}
	}

	public void onServerAction(PaymentZoneAction action){
		if(action.isSuccess()){
			// A payment zone update can make the banner due for the current index.
			checkBannerVisibility();
		}
	}

	/**
	 * Subclasses can override this to react to a successful like before or instead of advancing.
	 */
	protected void onLikeSucceed(AddUserLikeAction action){
		showNextUser();
	}

	public void onServerAction(LikeOrNotGalleryAction action) {

		getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());

		if (action.isSuccess()) {
			// Empty or failed responses fall through to processServerError.
			processBottomMenu();
			updateDummyView(getFragmentMediator().getBottomMenuHeight());
			LikeOrNotGalleryData currentUserGallery = action.getResponse().getData();

			if (currentUserGallery.isEmptyGallery() == false) {				
				// Nothing is shown yet and all loaded users are used up, so show the first new one
				boolean needShowNext = openedUser == null && likeOrNotUsers.size() - 1 == getCurrentUserIndex();

				// Example: with nothing loaded the index is -1 and the size 0, so needShowNext is
				// true; after appending, showNextUser moves to index 0.
				likeOrNotUsers.addAll(currentUserGallery.getUserGallery());

				if (needShowNext) {
					showNextUser();
				}	

			} else {				
				processServerError();
			}
		} else {
			processServerError();
		}			

	}

	private void processServerError() {
		hideBottomMenu();
		showEmptyView();

	}
	private boolean needToShowPaymentBanner(){
		boolean needShowBanner = isPaymentUrlExists();
		// The non-short-circuit & still evaluates the index test when no URL exists; index 14 with
		// a URL gives true, index 0 gives false.
		return needShowBanner & ((currentUserIndex > 0) && ((currentUserIndex % PAYMENT_BANNER_INTERVAL) == 0));
	}

	private boolean isPaymentUrlExists(){
		return getApplication().getPaymentManager().isPaymentUrlExist(PaymentManager.PaidFeature.LIKE_OR_NOT);
	}

	/**
	 * Converts the entry at the current index; a user with no photos is skipped by a nested
	 * showNextUser call.
	 */
	protected void updateLikeOrNotUser() {
		hideEmptyView();
		LikeOrNotUser likeOrNotUser = likeOrNotUsers.get(getCurrentUserIndex());
		openedUser = getApplication().getUserManager().convertLikeOrNotUser(likeOrNotUser);			
		if (userIsValid(openedUser) == false) {				
			showNextUser();
		} else {

			// A snapshot is taken only when the pager has a page at its current item, so the first
			// user has nothing to slide away.
			if (photoAdapter.getCount() > photosView.getCurrentItem()) {
				ViewHelper.setTranslationX(tmpPhotoHolder, 0);
				// Destroying first makes the rebuilt cache reflect the current frame rather than
				// an older one.
				photosView.destroyDrawingCache();
				photosView.buildDrawingCache();
				Bitmap bmp = photosView.getDrawingCache();
				tmpPhotoHolder.setImageBitmap(bmp);
			}

			// The snapshot starts sliding before the adapter swaps, so it covers the change to the
			// new photos.
			animateUserChange();
			photoAdapter.setItems(openedUser.getPhotoEntries());
			photoAdapter.setCurrentUserGender(openedUser.getVCard().getGender());
			photoAdapter.notifyDataSetChanged();
			photosView.setCurrentItem(0);
			updateCounter();				
			checkBannerVisibility();
		}
		// Options are invalidated for both valid and skipped users.
		getActivity().supportInvalidateOptionsMenu();
	}

	public void animateHideBanner() {
		// Slides the banner left by tmpPhotoHolder's width; at the end the counter returns and the
		// translation is reset so the banner reappears in place.
		ObjectAnimator animator = getUserChangeAnimator(paymentBanner);
		animator
		.addListener(new SimpleAnimatorListener() {
			@Override
			public void onAnimationEnd(Animator animation) {					
				countView.setVisibility(View.VISIBLE);
				paymentBanner.hideBanner();
				resetViewAfterAnimation(paymentBanner);
			}
		});
		animator.start();
	}

	private void showPaymentBanner() {
		// The counter is hidden while the banner shows; updateCounter makes it visible again.
		countView.setVisibility(View.GONE);	
		paymentBanner.showBanner();
	}

	private boolean userIsValid(User user) {
		// A user counts as valid only with at least one photo entry.
		return user != null && user.getPhotoEntries() != null && user.getPhotoEntries().isEmpty() == false;
	}

	private void animateUserChange() {
		// Resets the translation to 0 so each slide starts from the original position.
		resetViewAfterAnimation(tmpPhotoHolder);
		getUserChangeAnimator(tmpPhotoHolder).start();
	}


	protected ObjectAnimator getUserChangeAnimator(View view){
		// The distance always comes from tmpPhotoHolder's width, even when the banner is the
		// animated view.
		return ObjectAnimator.ofFloat(view, "translationX", -tmpPhotoHolder.getWidth()).setDuration(USER_ANIMATION_DURATION);
	}

	protected void resetViewAfterAnimation(View view){
		ViewHelper.setTranslationX(view, 0f);
	}

	protected void showNextUser() {

		// Advances only if a later loaded user exists; at the end of the list only the prefetch
		// and dialog checks run.
		if (likeOrNotUsers.isEmpty() == false && getCurrentUserIndex() < likeOrNotUsers.size() - 1) {

			// Incremented for every advance, including users skipped for having no photos.
			getApplication().getUserManager().setCurrentLikeOrNotOffset(getCurrentGalleryOffset() + 1);

			increaseCurrentUserIndex();
			int shownIndex = getCurrentUserIndex();
			updateLikeOrNotUser();

			likeOrNotImagePreloader.onUserIndexChanged(getCurrentUserIndex());
			// A skipped user's nested showNextUser call has already run the checks below.
			if (getCurrentUserIndex() != shownIndex || userIsValid(openedUser) == false) {
				return;
			}
		} 

		// Prefetches while users remain, so the queue can continue after the last loaded user.
		if (getCurrentUserIndex() == likeOrNotUsers.size() - LOAD_MORE_GALLERY_USERS_OFFSET) {
			loadMoreUsers();

		}				


		// Shown with the viewer's own id.
		if (needShowDialog()) {
			getDialogHelper().showRemarketingDialog(RemarketingManager.RemarketingPlacement.VIEW_PROFILE, getApplication().getUserManager().getCurrentUserId(), true);
		}

	}

	protected void increaseCurrentUserIndex() {
		currentUserIndex++;
	}

	private int getCurrentUserIndex() {
		return currentUserIndex;
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Each page change updates the counter and tells the preloader which user and photo
			// are showing.
			lastSelectedPhotoIndex = position;
			updateCounter();
			likeOrNotImagePreloader.onPhotoChanged(getCurrentUserIndex(), position);
		}	
	};

	private void updateCounter() {
		countView.setVisibility(View.VISIBLE);
		countView.setText(getCountString(lastSelectedPhotoIndex));	
	}

	private String getCountString(int position) {
		// Converts to 1-based; an invalid user shows "0/0".
		position++;					
		if (userIsValid(openedUser) == false) {
			position = 0;
		}

		int totalPhotos = 0;

		if (userIsValid(openedUser)) {				
			totalPhotos = openedUser.getPhotoEntries().size();
		}

		String counter = String.format(PHOTOS_COUNT_FORMAT, position, totalPhotos);
		return counter;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {	
		// The photo index is always saved; the gallery and user index are saved only when users
		// are loaded.
		outState.putInt(EXTRAS_OPENED_PHOTO_INDEX, lastSelectedPhotoIndex);

		if (likeOrNotUsers.isEmpty() == false) {
			String gallery = GsonUtil.getGson().toJson(likeOrNotUsers);
			outState.putString(EXTRAS_SAVE_GALLERY, gallery);
			outState.putInt(EXTRAS_CURRENT_USER_INDEX, getCurrentUserIndex());
		}	
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState == null) {			
			return;
		}

		lastSelectedPhotoIndex = savedInstanceState.getInt(EXTRAS_OPENED_PHOTO_INDEX);

		if (savedInstanceState.containsKey(EXTRAS_SAVE_GALLERY)) {				
			String gallery = savedInstanceState.getString(EXTRAS_SAVE_GALLERY);
			Type listType = new TypeToken<List<LikeOrNotUser>>() {}.getType();
			// Restores the saved users and reopens the user at the saved index.
			List<LikeOrNotUser>  restoredUsers =  GsonUtil.getGson().fromJson(gallery, listType);
			likeOrNotUsers.addAll(restoredUsers);

			currentUserIndex = savedInstanceState.getInt(EXTRAS_CURRENT_USER_INDEX);
			LikeOrNotUser likeOrNotUser = likeOrNotUsers.get(getCurrentUserIndex());
			openedUser = getApplication().getUserManager().convertLikeOrNotUser(likeOrNotUser);
		}

		// With nothing restored, a fresh gallery page is requested.
		if (likeOrNotUsers.isEmpty()) {
			loadMoreUsers();
		}

	}

	private void loadMoreUsers() {

		// Shows progress while leaving the UI enabled, unlike the like request.
		getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
		requestNewGallery();
	}


	private void openUserProfile() {
		trackAction(GATracking.Label.LIKE_OR_NOT_PROFILE_BUTTON);
		getFragmentMediator().showUserProfile(openedUser);
	}

	@Override
	public String getTitle() {
		return getString(R.string.side_navigation_like_or_not);
	}

	protected void showEmptyView() {
		getView().findViewById(R.id.empty_view).setVisibility(View.VISIBLE);	

	}

	protected void hideEmptyView() {
		// Brings the menu back when an earlier error had hidden it.
		if (getFragmentMediator().isBottomMenuVisible() == false) {
			processBottomMenu();
		}
		getView().findViewById(R.id.empty_view).setVisibility(View.GONE);	
	}

	private boolean needShowDialog() {	

		// Example: at offset 34 the dialog shows if remarketing banners are available and the
		// current user has photos.
		return (getCurrentGalleryOffset() > 0 && (getCurrentGalleryOffset() % REMARKETING_BANNER_INTERVAL) == 0)
				&& getApplication().getRemarketingManager().isBannersAvailable(RemarketingManager.RemarketingPlacement.VIEW_PROFILE) && userIsValid(openedUser);
	}

	@Override
	public int getActionBarTitleView() {
		return R.layout.action_bar_title_without_menu;
	}

	protected void onLikeUser() {
		trackAction(GATracking.Label.LIKE_BUTTON);


		// Advancing waits for AddUserLikeAction; without an open user it advances immediately.
		if (openedUser != null) {
			getApplication().getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
			getApplication().getNetworkManager().requestAddUserLike(openedUser.getId());
		} else {
			showNextUser();
		}
	}

	protected void trackAction(GATracking.Label label) {
		getApplication().getTrackingManager().trackEvent(GATracking.Category.LIKE_OR_NOT, GATracking.Action.CLICK, label);
	}

	protected void processBottomMenu() {
		// hideBottomMenu clears the flag, so the next call shows the menu again.
		if (isBottomMenuVisible == false) {			
			fragmentMediator.showBottomMenuLikeOrNot();
			isBottomMenuVisible = true;
		}		
	}


	private void hideBottomMenu() {	
		getFragmentMediator().hideBottomMenu();
		isBottomMenuVisible = false;
	}	

}
