/*
 * Builds a list of a user's profile properties and shows it through UserPropertiesAdapter, with
 * one of two banners alongside it. bindUser stores the user and its VCard and rebuilds the list
 * once the fragment has a view. initListView returns early until a user, its VCard and the view
 * are all present. The base list fragment's createItems and createAdapter hooks lead to
 * generateUserPropertiesList and createInfoAdapter. Each row builder can return null, and
 * addPropertyItem drops null rows. Row values pass through PropertyHelper with a "not given"
 * string as the default. On every fifth login index, when profile banners are available, a
 * remarketing banner is requested and the looking-for banner is hidden; otherwise the remarketing
 * banner is hidden and the looking-for banner is set up.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.ProfileProperty;
import com.galbeto.sdk.model.PropertyHelper;
import com.galbeto.sdk.model.PropertyItem;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.remarketing.IRemarketingBannerContainer;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.adapter.UserPropertiesAdapter;
import com.galbeto.sdk.ui.fragment.AbstractListFragment;
import com.galbeto.sdk.ui.widget.banner.LookingForBanner;
import com.galbeto.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.BannerListData;

public class UserInfoFragment extends AbstractListFragment<PropertyItem> implements IRemarketingBannerContainer {

    protected User user;
    /**
     * Cached from the user in bindUser; every row builder reads it, so rows can only be built
     * after bindUser.
     */
    protected VCard vCard;
    protected View footerDummy;
    /**
     * Filled in later through bindBannerData after requestBanner has been called.
     */
    private BannerImageView remarketingBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_user_info, container, false);
    }

    @Override
    protected void initListView() {
        // Returns until all three are present, so a call made before bindUser or before the view
        // exists does nothing.
        if (user == null || user.getVCard() == null || getView() == null) {
            return;
        }
        super.initListView();
        remarketingBanner = (BannerImageView) getView().findViewById(R.id.remarketing_banner);

        LookingForBanner lookingForBanner = getLookingForBanner();
        RemarketingManager remarketingManager = application.getRemarketingManager();
        // Login indices 0, 5 and 10 give remainder 0 and may show the remarketing banner; index 7
        // gives remainder 2 and shows the looking-for banner. Only one of the two banners stays
        // visible.
        if (application.getPreferenceManager().getLoginIndex() % 5 == 0
                && remarketingManager.isBannersAvailable(RemarketingManager.RemarketingPlacement.PROFILE)) {
            remarketingManager.requestBanner(this, RemarketingManager.RemarketingPlacement.PROFILE);
            if (lookingForBanner != null) lookingForBanner.setVisibility(View.GONE);
        } else {
            if (remarketingBanner != null) remarketingBanner.setVisibility(View.GONE);
            initLookingForBanner();
        }
    }

    /**
     * Kept as a separate method so subclasses can change how the banner is found; initListView
     * null-checks its result.
     */
    protected LookingForBanner getLookingForBanner() {
        return (LookingForBanner) getView().findViewById(R.id.looking_for_banner);
    }

    @Override
    public void bindBannerData(BannerListData banner) {
        // Callback from RemarketingManager after requestBanner; it uses remarketingBanner as
        // assigned in initListView.
        remarketingBanner.bindBannerData(banner);
    }

    @Override
    protected List<PropertyItem> createItems() {
        return generateUserPropertiesList();
    }

    public void bindUser(User user) {
        this.user = user;
        // The user must be non-null, because its VCard is read at once.
        vCard = user.getVCard();

        if(isAdded() && getView() != null){
            initListView();
        }
    }

    @Override
    protected BaseAdapter createAdapter() {
        return createInfoAdapter();
    }

    protected void initLookingForBanner() {
        LookingForBanner lookingForBanner = (LookingForBanner) getView().findViewById(R.id.looking_for_banner);
        // Users without looking-for data get a banner bound to the payment manager's looking-for
        // URL; users who have it get the banner hidden.
        if (!isLookingForExists()) {
            String lookingForUrl = application.getPaymentManager().getLookingForUrl();
            lookingForBanner.bindPaymentUrl(lookingForUrl);
        } else {
            lookingForBanner.hideBanner();
        }
    }

    protected boolean isLookingForExists() {
        // Looking-for data counts as present when its location is non-empty or its starting age is
        // positive. For example, age 0 with an empty location counts as absent.
        return vCard.getLookingFor() != null && (!TextUtils.isEmpty(vCard.getLookingFor().getLocation()) || vCard.getLookingFor().getAgeFrom() > 0);
    }

    @Override
    protected AdapterView.OnItemClickListener getOnListItemClickListener() {
        // No item click handling is supplied for property rows.
        return null;
    }

    protected BaseAdapter createInfoAdapter() {
        return new UserPropertiesAdapter(getActivity(), items);
    }

    public void setFooterDummyHeight(int dummyViewHeight) {
        // The null check covers calls made before onActivityCreated has found the spacer.
        if (footerDummy != null) {
            footerDummy.getLayoutParams().height = dummyViewHeight;
            footerDummy.requestLayout();
        }
    }

    /**
     * Resolves the label from its resource id and returns null only when checkForEmpty returns
     * null; that row is then skipped by addPropertyItem.
     */
    protected PropertyItem getPropertyItem(int descId, String value, int drawableId) {
        PropertyItem item = null;
        String description = getString(descId);
        value = checkForEmpty(value);
        if (value != null) {
            item = new PropertyItem(description, value, drawableId);
        }
        return item;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the starting height from the mediator; later changes arrive through
        // setFooterDummyHeight.
        footerDummy = getView().findViewById(R.id.footer_dummy);
        setFooterDummyHeight(application.getFragmentMediator().getBottomMenuHeight());
    }

    protected void addPropertyItem(List<PropertyItem> list, PropertyItem item) {
        if (item != null) list.add(item);
    }

    protected PropertyItem getDescriptionItem() {
        // The emptiness check runs before the trim, so a description of only spaces passes the
        // check and reaches checkForEmpty as "".
        return !TextUtils.isEmpty(vCard.getDescription()) ? getPropertyItem(R.string.description, vCard.getDescription().trim(), R.drawable.ic_profile_description) : null;
    }

    protected PropertyItem getBirthDateItem() {
        // A birth date of 0 means unset, and the row is left out.
        return vCard.getBirthDate() != 0 ? getPropertyItem(R.string.birth_date, Utils.formatBirthdayTime(vCard.getBirthDate(), application), R.drawable.ic_profile_birth_date) : null;
    }

    protected PropertyItem getHeightItem() {
        return getPropertyItem(R.string.height, getPropertyValue(ProfileProperty.PropertyType.ABOUT_HEIGHT, vCard), R.drawable.ic_profile_hight);
    }

    protected PropertyItem getBodyItem() {
        // Any gender other than MALE gets the female body icon.
        int resId = vCard.getGender() == Gender.MALE ? R.drawable.ic_profile_body_male : R.drawable.ic_profile_body_female;
        return getPropertyItem(R.string.body, getPropertyValue(ProfileProperty.PropertyType.ABOUT_BUILD, vCard), resId);
    }

    protected PropertyItem getSexualOrientationItem() {
        return getPropertyItem(R.string.orientation, getPropertyValue(ProfileProperty.PropertyType.ABOUT_ORIENTATION, vCard), R.drawable.ic_profile_orientation);
    }

    protected PropertyItem getMaritalStatusItem() {
        return getPropertyItem(R.string.marital_status, getPropertyValue(ProfileProperty.PropertyType.ABOUT_FAMILY_STATUS, vCard), R.drawable.ic_profile_marital_status);
    }

    protected PropertyItem getSmokeItem() {
        return getPropertyItem(R.string.smoke, getPropertyValue(ProfileProperty.PropertyType.ABOUT_SMOKER, vCard), R.drawable.ic_profile_smoke);
    }

    protected PropertyItem getDrinkItem() {
        return getPropertyItem(R.string.drink, getPropertyValue(ProfileProperty.PropertyType.ABOUT_DRINK, vCard), R.drawable.ic_profile_drink);
    }

    protected PropertyItem getChildrenItem() {
        return getPropertyItem(R.string.children, getPropertyValue(ProfileProperty.PropertyType.ABOUT_CHILDREN, vCard), R.drawable.ic_profile_children);
    }

    /**
     * Only called when getLookingFor() is non-null. A starting age of 0 leaves the row out; ages
     * 25 and 35 give the value "25 - 35".
     */
    protected PropertyItem getLookingForAgeItem() {
        PropertyItem propertyItem = null;
        int lookingForAgeFrom = vCard.getLookingFor().getAgeFrom();
        int lookingForAgeTo = vCard.getLookingFor().getAgeTo();
        if (lookingForAgeFrom != 0) {
            String value = lookingForAgeFrom + " - " + lookingForAgeTo;
            propertyItem = getPropertyItem(R.string.match_age, value, R.drawable.ic_profile_match);
        }
        return propertyItem;
    }

    protected PropertyItem getMilesFromItem() {
        String value;
        String location = vCard.getLookingFor().getLocation();
        // An empty location shows the "not given" text; otherwise the miles_from format receives
        // the distance and then the location.
        if (TextUtils.isEmpty(location)) {
            value = application.getString(R.string.self_profile_property_not_given);
        } else {
            value = String.format(application.getString(R.string.miles_from), vCard.getLookingFor().getDistance(), location);
        }
        return getPropertyItem(R.string.looking_for, value, R.drawable.ic_profile_looking_for);
    }

    /**
     * Rows appear in the order added here. The two looking-for rows are built only when the VCard
     * has looking-for data, since their builders read it without a null check.
     */
    public List<PropertyItem> generateUserPropertiesList() {
        List<PropertyItem> list = new ArrayList<PropertyItem>();
        addPropertyItem(list, getDescriptionItem());
        addPropertyItem(list, getBirthDateItem());
        addPropertyItem(list, getHeightItem());
        addPropertyItem(list, getBodyItem());
        addPropertyItem(list, getSexualOrientationItem());
        addPropertyItem(list, getMaritalStatusItem());
        addPropertyItem(list, getSmokeItem());
        addPropertyItem(list, getDrinkItem());
        addPropertyItem(list, getChildrenItem());
        if (vCard.getLookingFor() != null) {
            addPropertyItem(list, getLookingForAgeItem());
            addPropertyItem(list, getMilesFromItem());
        }
        return list;
    }


    protected String getPropertyValue(ProfileProperty.PropertyType propertyType, VCard vCard){
        // Properties the helper cannot find a value for show this "not given" text.
        final String defaultValue = application.getString(R.string.self_profile_property_not_given);
        return PropertyHelper.getUserInfoValue(propertyType, vCard, defaultValue);
    }

    protected String checkForEmpty(String value){
        String defaultValue = application.getString(R.string.self_profile_property_not_given);
        return PropertyHelper.checkForEmpty(value, defaultValue);
    }

}
