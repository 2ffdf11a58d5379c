/*
 * Shows a user profile screen with a header (round photo, name with age, location) above a
 * two-page ViewPager for info and photos, kept in step with a RadioGroup tab bar.
 * onActivityCreated first looks up child fragments the pager may have restored, then runs the base
 * setup, then builds the tabs. The pager adapter creates the info and photos child fragments on
 * demand, or reuses them, and binds the current user to them. Swiping checks the matching radio
 * button, and checking a radio button moves the pager. While started, the fragment turns
 * gesture-drawer listening off, and it reapplies bottom-menu visibility on each resume.
 */
package com.galbeto.sdk.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeGestureDrawerListeningState;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.model.ProfileProperty;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.ui.fragment.child.UserInfoFragmentV2;
import com.galbeto.sdk.ui.widget.UserRoundedPhoto;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.data.Photo;

public class UserProfileFragmentV2 extends BaseUserProfileFragment {

    /**
     * Filled either by restoreFragments from the pager's tags or by
     * createPhotosFragment/getUserInfoFragment when the adapter first asks for the page; null
     * until one of those runs.
     */
    protected SquareUserPhotoGridFragment photosFragment;
    protected UserInfoFragmentV2 propertiesFragment;
    protected ViewPager pager;
    protected RadioGroup tabHost;
    /**
     * Last value given to setActionsAvailable; onResume feeds it back into setBottomMenuVisible so
     * the menu state survives a pause.
     */
    protected boolean isActionAvailable;

    /**
     * Set by the first requestUserInfo call; after that the base request is repeated only while
     * the user has no photo entries.
     */
    private boolean isInitialized;

    /**
     * Page positions; TAB_TITLE_ARRAY lists titles in the same order (info at 0, photos at 1), and
     * its length is the adapter's page count.
     */
    private final int TAB_INFO = 0;
    private final int TAB_PHOTOS = 1;
    private int[] TAB_TITLE_ARRAY = {R.string.info, R.string.user_profile_photos};

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs before the base setup so the child-fragment fields already hold any fragments the
        // FragmentManager re-attached.
        restoreFragments();
        super.onActivityCreated(savedInstanceState);
        initTabs();

        // With no profile property values loaded yet, waits for the current-user event; onEvent
        // processes the data and then unregisters, so this listener fires once.
        if (ProfileProperty.getValuesSize() == 0) {
            getApplication().getEventBus().register(this, BusEventCurrentUserInfoReceived.class);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_profile_v2;
    }

    @Override
    protected void init() {
        super.init();
        initHeader();
    }

    protected void restoreFragments() {
        // These tags match the pager's own naming, so after recreation the re-attached pages are
        // found, e.g. photos at index 1 looks up "android:switcher:" + R.id.pager + ":1".
        photosFragment = (SquareUserPhotoGridFragment) getChildFragmentManager().findFragmentByTag(makeFragmentName(getPhotosTabIndex()));
        propertiesFragment = (UserInfoFragmentV2) getChildFragmentManager().findFragmentByTag(makeFragmentName(getInfoTabIndex()));
    }

    protected String makeFragmentName(int index) {
        return "android:switcher:" + R.id.pager + ":" + index;
    }

    /**
     * With a user, the base request runs on the first call or when the user has no photos; with no
     * user, it opens search instead. Either way isInitialized ends up true.
     */
    protected void requestUserInfo(String requestOrigin) {
        if (user != null) {
            if (!isInitialized || user.getPhotoEntries().size() == 0) {
                super.requestUserInfo("UserProfileFragmentV2.requestUserInfo; Origin = " + requestOrigin);
            }
        } else {
            getFragmentMediator().showSearch();
        }
        isInitialized = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Drawer gesture listening stays off for as long as the fragment is started; onStop posts
        // the matching event that turns it back on.
        getApplication().getEventBus().post(new BusEventChangeGestureDrawerListeningState(false));
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplication().getEventBus().post(new BusEventChangeGestureDrawerListeningState(true));
    }

    @Override
    protected void initViews() {
        // Only binds fragments that already exist here; new ones are bound when the adapter
        // creates them.
        if (photosFragment != null)
            initPhotosFragment();

        if (propertiesFragment != null)
            propertiesFragment.bindUser(user);
    }

    @Override
    protected void initManagers() {
        userManager = getApplication().getUserManager();
        eventBus = getApplication().getEventBus();

        getApplication().getNetworkManager().registerServerAction(this, ProfileAction.class);
    }

    @Override
    public void onEvent(BusEventCurrentUserInfoReceived event) {
        super.onEvent(event);
        // processData runs before unregistering, so the single event that arrives is still
        // handled.
        processData();
        getApplication().getEventBus().unregister(this, BusEventCurrentUserInfoReceived.class);
    }

    @Override
    protected void setActionsAvailable(boolean isAvailable) {
        isActionAvailable = isAvailable;
        setBottomMenuVisible(isAvailable);
    }

    protected void setBottomMenuVisible(boolean isVisible) {
        if (isVisible) {
            showBottomMenu();
        } else {
            getFragmentMediator().hideBottomMenu();
        }

        // After any visibility change the info page's footer spacer is resized to the current
        // getFooterDummyHeight value.
        updateDummyView(getFooterDummyHeight());
    }

    @Override
    public void onResume() {
        super.onResume();
        setBottomMenuVisible(isActionAvailable);
    }

    protected void updateDummyView(int newHeight) {
        if (propertiesFragment != null) {
            propertiesFragment.setFooterDummyHeight(newHeight);
        }
    }

    protected void initHeader() {
        // Needs both the fragment's view and user to be set, because user is used without a null
        // check.
        View headerView = getView().findViewById(R.id.header_root);
        initHeaderPhoto(headerView);

        TextView username = (TextView) headerView.findViewById(R.id.user_profile_name);
        TextView location = (TextView) headerView.findViewById(R.id.user_profile_location);
        VCard vCard = user.getVCard();
        username.setText(getHeaderUserName(vCard));
        location.setText(vCard.getLocationString());
    }

    protected void initHeaderPhoto(View headerView) {
        UserRoundedPhoto userPhoto = (UserRoundedPhoto) headerView.findViewById(R.id.user_profile_user_photo);
        userPhoto.setOnClickListener(avatarClickListener);
        // Binds the user only if the widget has none yet, so an already bound photo keeps its
        // user.
        if (userPhoto.getUser() == null) {
            userPhoto.bindData(user);
        }

        if (userPhoto.getCurrentState() == 2) {
            userPhoto.setCurrentStateNormal();
            userPhoto.showUserPhoto(getAvatarPlaceholderResource());
        }
    }

    protected String getHeaderUserName(VCard vCard) {
        // For example, screen name "Ann" and age 30 give "Ann, 30".
        return vCard.getScreenName() + ", " + vCard.getAge();
    }

    protected int getAvatarPlaceholderResource() {
        return R.drawable.search_dummy_small;
    }

    protected ViewPager.SimpleOnPageChangeListener pageChangeListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            onPageChanged(position);
        }
    };

    protected void onPageChanged(int position) {
        tabHost.check(getTabResId(position));
        pager.requestLayout();
    }

    /**
     * Any position that is neither the photos tab nor the info tab yields 0.
     */
    protected int getTabResId(int position) {
        int tabId = 0;
        if (position == getPhotosTabIndex()) {
            tabId = R.id.tab_photos;
        } else if (position == getInfoTabIndex()) {
            tabId = R.id.tab_info;
        }
        return tabId;
    }

    private void initViewPagerSensitivity() {
        pager.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // On every touch the parent is asked not to intercept, so horizontal swipes reach
                // the pager rather than an enclosing scroller; returning false keeps the pager's
                // own handling.
                pager.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }

        });
    }

    protected void initTabs() {
        pager = (ViewPager) getView().findViewById(R.id.pager);
        tabHost = (RadioGroup) getView().findViewById(R.id.tab_host);
        PagerAdapter adapter = new UserInfoPagerAdapter(getChildFragmentManager());

        // The page listener goes on before the adapter is set, so page selections made while the
        // pager is being wired already update the tab bar.
        pager.setOnPageChangeListener(pageChangeListener);

        initViewPagerSensitivity();

        pager.setAdapter(adapter);

        RadioButton rbPhotos = (RadioButton) getView().findViewById(R.id.tab_photos);
        rbPhotos.setText(getString(R.string.user_profile_photos).toUpperCase());
        RadioButton rbInfo = (RadioButton) getView().findViewById(R.id.tab_info);
        rbInfo.setText(getString(R.string.info).toUpperCase());

        tabHost.setOnCheckedChangeListener(tabCheckedListener);
    }

    private RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            onCheckedTabChanged(group, checkedId);
        }
    };

    protected void onCheckedTabChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.tab_photos) {
            pager.setCurrentItem(getPhotosTabIndex());
        } else {
            pager.setCurrentItem(getInfoTabIndex());
        }
    }

    /**
     * Page count and titles come from getTabTitleArray; getItem is only called for a position
     * whose tagged fragment is not already in the child FragmentManager.
     */
    protected class UserInfoPagerAdapter extends FragmentPagerAdapter {

        public UserInfoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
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

    /**
     * Every position except the photos index gets the info fragment.
     */
    protected Fragment getFragmentForPosition(int position) {
        Fragment fragment;
        if (position == getPhotosTabIndex()) {
            fragment = getPhotosFragment();
        } else {
            fragment = getUserInfoFragment();
        }
        return fragment;
    }

    protected Fragment getPhotosFragment() {
        Fragment fragment;
        if (photosFragment == null) {
            fragment = createPhotosFragment();
        } else {
            fragment = photosFragment;
        }
        // Safe to call on both paths because createPhotosFragment stores the new instance in
        // photosFragment first; a reused fragment is configured and rebound each time.
        initPhotosFragment();
        return fragment;
    }
    
    protected void initPhotosFragment() {
        int columnCount = getResources().getInteger(R.integer.UserProfile_Photos_Grid_ColumnCount);
        photosFragment.setColumnCount(columnCount);
        photosFragment.bindUser(user);  
        photosFragment.setOnItemClickListener(getPhotoItemClickListener());
    }  

    private AdapterView.OnItemClickListener photoItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid position indexes straight into the user's photo entries, so the grid must
            // list photos in getPhotoEntries order.
            Photo photo = user.getPhotoEntries().get(position);
            getApplication().getFragmentMediator().showUserPhotosPager(user, photo.getPhotoId());
        }
    };

    protected AdapterView.OnItemClickListener getPhotoItemClickListener() {
        return photoItemClickListener;
    }

    protected Fragment getUserInfoFragment() {
        // Created once; the footer height is set only at creation, and later changes arrive
        // through updateDummyView, while the user is rebound on every call.
        if (propertiesFragment == null) {
            propertiesFragment = createUserInfoFragment();
            propertiesFragment.setFooterDummyHeight(getFooterDummyHeight());
        }
        propertiesFragment.bindUser(user);
        return propertiesFragment;
    }

    protected UserInfoFragmentV2 createUserInfoFragment() {
        return new UserInfoFragmentV2();
    }

    protected int[] getTabTitleArray() {
        return TAB_TITLE_ARRAY;
    }

    private View.OnClickListener avatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Checking the radio button fires tabCheckedListener, which moves the pager to the
            // photos page.
            tabHost.check(R.id.tab_photos);
        }
    };

    protected Fragment createPhotosFragment() {
        photosFragment = new SquareUserPhotoGridFragment();
        return photosFragment;
    }

    protected int getPhotosTabIndex() {
        return TAB_PHOTOS;
    }

    protected int getInfoTabIndex() {
        return TAB_INFO;
    }

}
