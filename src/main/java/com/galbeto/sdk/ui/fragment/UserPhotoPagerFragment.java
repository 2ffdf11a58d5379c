/*
 * Shows one user's photos in a swipeable, zoomable pager, with a "current/total" counter and
 * optional badges. Setup runs in init, either once the activity is created with a logged-in
 * session or later when a login event arrives. init resolves the user from the arguments, then
 * builds or refreshes the adapter and moves to the selected photo. The adapter re-reads the user's
 * photo list on every refresh, so payment-zone and current-user events only need to call
 * notifyDataSetChanged. Tapping a photo toggles the counter, badges and bottom menu, and photos
 * the payment manager forbids get a banner with upload and purchase buttons.
 */
package com.galbeto.sdk.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.UserProfileBadges;
import com.galbeto.sdk.ui.widget.touchgallery.ZoomGalleryAdapter;
import com.galbeto.sdk.ui.widget.touchgallery.ZoomProgressImageSwitcher;
import com.galbeto.sdk.ui.widget.touchgallery.ZoomableImageView;
import com.galbeto.sdk.ui.widget.util.HalfMotionPagerTransformer;

import java.security.InvalidParameterException;
import java.util.List;

import tn.phoenix.api.data.Photo;

public class UserPhotoPagerFragment extends BaseContentFragment {

    /**
     * Filled with the 1-based current position and the total, e.g. "3/7".
     */
    protected static final String PHOTOS_COUNT_FORMAT = "%s/%s";
    private static final String FRAGMENT_TAG = "user_photos_pager";
    /**
     * Argument key for the id of the photo to open on; when the key is absent it becomes an empty
     * string, and the previous position is kept.
     */
    public static final String EXTRA_SELECTED_PHOTO_ID = "extra_selected_photo_id";
    protected static final String CONFIRM_DIALOG_FRAGMENT_TAG = "remove_photo_confirm_dialog_tag";
    protected User user;
    protected TextView countView;
    protected UserProfileBadges badgesView;
    protected PagerAdapter photoAdapter;
    protected ViewPager photosView;
    /**
     * Drawable shown while a page's photo loads; chosen from the user's gender in
     * initProgressImageId.
     */
    protected int progressImageId;
    /**
     * Zero means no loading text is set on the pages.
     */
    protected int progressTextId;
    private String selectedPhotoId;
    /**
     * Zero-based index of the shown page, updated on every page change and read by the counter;
     * init overrides it only when a selected photo id was passed.
     */
    protected int lastSelectedPosition;

    /**
     * Views whose visibility is toggled by a tap on a photo; cleared when the view is destroyed.
     */
    private View[] controlViews;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutId(), container, false);
        return view;
    }

    /**
     * Subclasses may supply another layout, but it must still hold the ids that init looks up, and
     * the pager itself is looked up in the activity.
     */
    protected int getLayoutId() {
        return R.layout.fragment_user_photos_pager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Subclasses that return true from hasBottomMenu keep the bottom menu.
        if (!hasBottomMenu()) {
            hideBottomMenu();
        }

        // Without a session nothing is set up here; the login event handler runs init instead.
        if (getApplication().getNetworkManager().isLoggedIn()) {
            init();
        }
    }

    protected void hideBottomMenu() {
        getFragmentMediator().hideBottomMenu();
    }

    protected boolean hasBottomMenu() {
        return false;
    }

    @Override
    public void onEvent(BusEventLogin event) {
        super.onEvent(event);
        // The adapter survives a repeated init, because initPhotoRelatedInfo creates it only while
        // it is null.
        init();
    }

    /**
     * processExtras must come first, because bindData and initProgressImageId both read user; it
     * throws InvalidParameterException when no user can be resolved.
     */
    protected void init() {
        processExtras();
        countView = (TextView)getView().findViewById(R.id.user_profile_photos_count);
        badgesView = (UserProfileBadges)getView().findViewById(R.id.user_badges);
        if (badgesView != null) {
            badgesView.bindData(user);
        }
        initProgressImageId();
        initProgressTextId();
        initPhotoRelatedInfo();
    }

    protected void initProgressImageId() {
        // Any other gender, including a null one, falls back to the female stub.
        if (user.getVCard().getGender() == Gender.MALE) {
            progressImageId = R.drawable.pager_photo_stub_small_male;
        } else {
            progressImageId = R.drawable.pager_photo_stub_small_female;
        }
    }

    protected void initProgressTextId() {
        progressTextId = R.string.loading;
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreenView();
        // Registered on every start and removed in onStop, so these events refresh the pages only
        // while the fragment is started.
        getApplication().getEventBus().register(this,
                BusEventPaymentZonesReceived.class, BusEventCurrentUserInfoReceived.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplication().getEventBus().unregister(this);
        // controlViews is still null here if no photo was tapped since the view was created.
        getApplication().getNetworkManager().unregisterServerActions(this);
        getApplication().getAnimationManager().resetPhotoPagerControlsVisibility(controlViews);
    }

    @Override
    public int getActionBarTitleView() {
        // Only the current user's own gallery gets the title layout with a menu; other users, and
        // the case before user is set, get the plain one.
        if (user != null && getApplication().getUserManager().isCurrentUser(user)) {
            return R.layout.action_bar_title;
        } else {
            return R.layout.action_bar_title_without_menu;
        }
    }

    protected void trackScreenView() {
        getApplication().getTrackingManager().trackPageView(GATracking.Pages.PHOTO_GALLERY);
    }

    @Override
    public boolean isOwnActionBarTitle() {
        return false;
    }

    protected void initPhotoRelatedInfo() {
        // Looked up through the activity, not the fragment's own view.
        photosView = (ViewPager)getActivity().findViewById(R.id.user_profile_photos);

        // On a repeated init, the existing adapter re-reads the user's photo list instead of being
        // rebuilt.
        if (photoAdapter == null) {
            photoAdapter = createPhotosAdapter();
        } else {
            photoAdapter.notifyDataSetChanged();
        }
        photosView.setAdapter(photoAdapter);
        photosView.setOnPageChangeListener(pageChangeListener);
        // Keeps two pages bound on each side of the current one, so neighbours are ready while
        // swiping.
        photosView.setOffscreenPageLimit(2);
        photosView.setPageTransformer(false, getPageTransformer());
        // An empty id means no selection was passed, so lastSelectedPosition keeps its previous
        // value.
        if (selectedPhotoId != null && !selectedPhotoId.equals("")) {
            lastSelectedPosition = findSelectedPosition();
        }
        if (countView != null) {
            countView.setText(getCountString(lastSelectedPosition));
        }
        photosView.setCurrentItem(lastSelectedPosition);
    }

    protected PagerAdapter createPhotosAdapter() {
        return new PhotoAdapter(getApplication(), getUser().getPhotoEntries());
    }

    protected ViewPager.PageTransformer getPageTransformer() {
        return new HalfMotionPagerTransformer();
    }

    /**
     * Linear search by photo id; when no photo matches, the result is 0, so the pager opens on the
     * first page.
     */
    private int findSelectedPosition() {
        int count = 0;
        for (int i = 0; i < getUser().getPhotoEntries().size(); i++) {
            Photo photo = getUser().getPhotoEntries().get(i);
            if (photo.getPhotoId().equals(selectedPhotoId)) {
                count = i;
                break;
            }
        }
        return count;
    }


    /**
     * The user is resolved before the photo id is read, and a null user aborts setup after both
     * are read.
     */
    protected void processExtras() {
        user = getUserFromArguments();
        Bundle intent = getArguments();
        if (intent != null && intent.containsKey(EXTRA_SELECTED_PHOTO_ID)) {
            selectedPhotoId = intent.getString(EXTRA_SELECTED_PHOTO_ID);
        } else {
            selectedPhotoId = "";
        }

        if (user == null) {
            throw new InvalidParameterException("No user!");
        }
    }

    /**
     * Prefers the user manager's cached copy with the same id over the copy parcelled into the
     * arguments, falling back to the parcelled copy when none is found.
     */
    protected User getUserFromArguments() {
        User gotUser = (User)getArguments().getParcelable(User.class.getName());
        User savedUser = getApplication().getUserManager().findUserById(gotUser.getId());
        return savedUser != null ? savedUser : gotUser;
    }

    protected User getUser() {
        return user;
    }

    @Override
    public String getTagForFragment() {
        return FRAGMENT_TAG;
    }

    @Override
    public String getTitle() {
        String title;
        if (user != null && user.getVCard() != null) {
            title = user.getVCard().getScreenName();
        } else {
            title = getResources().getString(R.string.user_profile_photos);
        }
        return title;
    }

    protected void showMessage(int messageId) {
        String message = getResources().getString(messageId);
        showMessage(message);
    }

    protected void showMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    protected void removePhotoFromPager(Photo photo) {
        ((PhotoAdapter)photoAdapter).removePhoto(photo);
    }

    /**
     * Once the last photo is gone and this fragment is the current content, the fragment pops
     * itself off the back stack.
     */
    protected void processEmptyPhotosList() {
        if (photoAdapter.getCount() == 0 && needSetFragmentAsCurrentContent()) {
            getFragmentManager().popBackStack();
        }
    }

    protected class PhotoAdapter extends ZoomGalleryAdapter {
        /**
         * Fraction of the pager width added to every page, leaving a divider gap between photos.
         */
        protected float pageWidthFactor;
        /**
         * Initialised while the adapter is constructed, so the fragment mediator must already be
         * reachable when createPhotosAdapter runs.
         */
        private int progressBottomPading = getFragmentMediator().getBottomMenuHeight();

        public PhotoAdapter(Context application, List<Photo> items) {
            super(application, items);
            // Example: a 1000px screen and a 20px divider give a factor of 0.02 and a page width
            // of 1020. The 20px overflow then adds another 0.02, so the factor ends near 0.04,
            // about twice the divider ratio.
            int screenWidth = getResources().getDisplayMetrics().widthPixels;
            float dividerWidth = getResources().getDimensionPixelSize(R.dimen.ViewPager_Divider_Width);
            pageWidthFactor = dividerWidth / screenWidth;
            // add the part of the widened page that exceeds the screen width to the factor
            int pageWidth = (int)(screenWidth * (1f + pageWidthFactor));
            if (pageWidth > screenWidth) {
                int difference = (int)(pageWidth - screenWidth);
                pageWidthFactor += (float)difference / (float)screenWidth;
            }
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public float getPageWidth(int position) {
            // With the factor from the example, each page spans about 1.04 pager widths.
            return super.getPageWidth(position) + pageWidthFactor;
        }

        @Override
        public Object instantiateItem(ViewGroup collection, int position) {
            // Each page is inflated fresh and added to the pager; the inflated view also serves as
            // the page's key object.
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.section_viewpager_photo, null, false);
            collection.addView(view);

            ZoomProgressImageSwitcher userPhoto = (ZoomProgressImageSwitcher) view.findViewById(R.id.item_grid_user_photo);
            Photo photo = items.get(position);
            // Tagging the switcher with its Photo links the view back to its data.
            userPhoto.setTag(photo);
            userPhoto.setProgressImage(progressImageId);
            userPhoto.setProgressBottomPadding(progressBottomPading);
            // Skipped when a subclass leaves progressTextId at zero.
            if (progressTextId != 0) {
                userPhoto.setProgressText(progressTextId);
            }
            userPhoto.bindLargePhoto(photo);
            ZoomableImageView image = (ZoomableImageView) userPhoto.findViewById(R.id.image_for_switch);
            image.disableDoubleClick();
            image.setOnClickListener(userPhotoClickListener);

            // The position is passed along with the photo, so whether a photo is blocked can
            // depend on its place in the list.
            if (application.getPaymentManager().viewPhotoIsForbidden(position, photo)) {
                View showPhotosBanner = view.findViewById(R.id.add_photos_banner);
                showPhotosBanner.setVisibility(View.VISIBLE);
                View addPhotoButton = showPhotosBanner.findViewById(R.id.add_photo_button);
                addPhotoButton.setOnClickListener(addMorePhotosClickListener);
                View buyFeatureButton = showPhotosBanner.findViewById(R.id.buy_feature_button);
                buyFeatureButton.setOnClickListener(buyShowAllPhotosFeatureClickListener);
            }

            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Matches the view returned by instantiateItem.
            return view.equals(object);
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        public void removePhoto(Photo photo) {
            // After the removal, notifyDataSetChanged reloads items from the user, and the counter
            // is redrawn with the new total.
            items.remove(photo);
            notifyDataSetChanged();
            updateCounter();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager destroy and re-create every page on each data change,
            // so removed photos and changed payment state show up at once.
            return POSITION_NONE;
        }

        @Override
        public void notifyDataSetChanged() {
            // Reassigned from the user on every refresh, so the pages follow whatever list the
            // user now holds.
            items = getUser().getPhotoEntries();
            super.notifyDataSetChanged();
        }
    }

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            // Stored so that re-init, the counter and getCurrentCountString all use the page shown
            // last.
            lastSelectedPosition = position;
            updateCounter();
        }
    };

    protected void updateCounter() {
        countView.setText(getCountString(lastSelectedPosition));
    }

    protected String getCountString(int currentPosition) {
        // Converts to 1-based; an empty list shows "0/0" instead of "1/0".
        int curPosition = currentPosition + 1;
        if (getUser().getPhotoEntries().size() == 0) {
            curPosition = 0;
        }
        return String.format(PHOTOS_COUNT_FORMAT, curPosition, getUser()
                .getPhotoEntries().size());
    }

    public String getCurrentCountString() {
        return getCountString(lastSelectedPosition);
    }

    protected View.OnClickListener userPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleControlsVisibility();
        }
    };

    private void toggleControlsVisibility() {
        // Built lazily on the first tap and cleared in onDestroyView, so a recreated view collects
        // fresh references.
        if (controlViews == null) {
            controlViews = getControlViews();
        }
        getApplication().getAnimationManager().togglePhotoPagerControlsVisibility(controlViews);
    }

    protected View.OnClickListener addMorePhotosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getApplication().getFragmentMediator().showPhotoUpload();
        }
    };

    protected View.OnClickListener buyShowAllPhotosFeatureClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getApplication().getPaymentManager().showPaymentPage(PaymentManager.PaidFeature.SHOW_SEXY_PHOTOS);
        }
    };

    protected View[] getControlViews() {
        View bottomMenuContainer = null;
        // The bottom menu container is included only if it is visible when the array is built;
        // otherwise that slot stays null.
        if (getFragmentMediator().isBottomMenuVisible())
            bottomMenuContainer = getActivity().findViewById(R.id.bottom_menu_container);
        return new View[] {
                this.countView,
                this.badgesView,
                bottomMenuContainer};
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops references to views of the destroyed hierarchy; the next tap rebuilds the array.
        this.controlViews = null;
    }

    /**
     * Redraws every page so the forbidden-photo banners follow the newly received payment zones.
     */
    protected void onEvent(@SuppressWarnings("unused") BusEventPaymentZonesReceived event) {
        notifyDataSetChanged();
    }

    protected void onEvent(@SuppressWarnings("unused") BusEventCurrentUserInfoReceived event) {
        notifyDataSetChanged();
    }

    private void notifyDataSetChanged() {
        // Events can arrive before init has created the adapter, in which case there is nothing to
        // refresh.
        if (photoAdapter != null) {
            photoAdapter.notifyDataSetChanged();
        }
    }
}
