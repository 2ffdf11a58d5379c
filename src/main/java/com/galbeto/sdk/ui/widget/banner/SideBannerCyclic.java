/*
 * Side-menu banner that keeps one banner layout and a hidden remarketing image in place and only
 * switches what is visible. For unpaid users it cycles membership artwork and text as the left
 * menu is opened. A stored counter, incremented on each open, picks one of five numbered drawable
 * and string resources by name, and closing the menu refreshes the content so the next open shows
 * the next one. Paid users see the remarketing image, the features banner or nothing, in the order
 * the superclass decides, and side-menu state events are handled besides the superclass ones.
 */
package com.galbeto.sdk.ui.widget.banner;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.events.BusEventSideMenuStateChanged;
import com.galbeto.sdk.manager.PreferenceManager;

public class SideBannerCyclic extends SideBanner {

    private PreferenceManager preferenceManager;

    private LinearLayout container;
    private TextView bannerText;

    /**
     * Resource names are numbered from 1, not 0.
     */
    private final int FIRST_BANNER_FILE_INDEX = 1;
    private final int MEMBERSHIP_BANNERS_COUNT = 5;

    /**
     * With one show per banner, the index moves by one on every counted open.
     */
    private final int SHOWS_PER_BANNER = 1;
    // assigned in init(), which runs from the superclass constructor
    private int showsPerCycle;

    public SideBannerCyclic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SideBannerCyclic(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SideBannerCyclic(Context context) {
        super(context);
    }

    @Override
    protected void init(Context context) {
        // Fields set here have no initializers, so values stored while the superclass constructor
        // runs are not overwritten afterwards; the constant counts are compile-time constants and
        // already usable.
        showsPerCycle = getShowsPerCycle();
        application = (DatingApplication) context.getApplicationContext();
        preferenceManager = application.getPreferenceManager();
        if (application.getNetworkManager().isLoggedIn()) {
            initUI();
        }
    }

    /**
     * Overridable cycle length; by default it equals the five membership banners.
     */
    protected int getShowsPerCycle() {
        return MEMBERSHIP_BANNERS_COUNT;
    }

    @Override
    protected void initUI() {
        removeAllViews();
        inflateBanner();
        addRemarketingBanner();
        updateBanner();
    }

    private void inflateBanner() {
        View bannerView = inflate(getContext(), R.layout.section_sidemenu_banner, this);
        bannerText = (TextView) bannerView.findViewById(R.id.banner_text);
        container = (LinearLayout) bannerView.findViewById(R.id.banner_container_layout);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        application.getEventBus().register(this, BusEventSideMenuStateChanged.class);
    }

    //region events

    @Override
    public void onEvent(BusEventPaymentZonesReceived event) {
        updateBanner();
    }

    @Override
    public void onEvent(BusEventLogin event) {
        // A null container means initUI has not run because the user was logged out at
        // construction, so the first login builds the whole view and later logins only update it.
        if (container == null) {
            initUI();
        } else {
            updateBanner();
        }
    }

    public void onEvent(BusEventSideMenuStateChanged event) {
        if (event.getSideView() != null) {
            // Only the drawer at the start edge counts. Opening it bumps the show counter and
            // closing it redraws with the new index, e.g. a counter of 4 becomes 5 on open and the
            // close then shows banner 1.
            boolean isLeftMenuState = ((DrawerLayout.LayoutParams)event.getSideView().getLayoutParams()).gravity == Gravity.START;
            if (isLeftMenuState) {
                if (event.hasOpenedMenu()) {
                    preferenceManager.incLeftMenuBannerShowCounter();
                } else {
                    updateBanner();
                }
            }
        }
    }

    //endregion

    private void updateBanner() {
        // The remarketing image is hidden first so that only the remarketing case shows it; the
        // image must already exist from initUI.
        hideRemarketingBanner();
        switch (getBannerType()) {
            case MEMBERSHIP:
                setBannerContent(getBannerBackgroundId(), getBannerTextId());
                setOnClickListener(membershipClickListener);
                break;

            case REMARKETING:
                removeBanner();
                showRemarketingBanner();
                break;

            case FEATURES:
                setBannerContent(getFeaturesBannerBackgroundId(), R.string.left_menu_banner_feature);
                setOnClickListener(featuresClickListener);
                break;

            default:
                removeBanner();
                break;
        }
    }

    protected int getFeaturesBannerBackgroundId() {
        return R.drawable.bg_side_menu_banner_feature;
    }

    /**
     * The resource is looked up by name at run time, e.g. index 3 gives bg_side_menu_banner_3;
     * getIdentifier returns 0 when no resource has that name.
     */
    private int getBannerBackgroundId() {
        int bannerResId = application.getResources().getIdentifier("bg_side_menu_banner_" + getBannerIndexNumber(),
                "drawable", application.getPackageName());
        return bannerResId;
    }

    protected int getBannerTextId() {
        int bannerResId = application.getResources().getIdentifier("left_menu_banner_membership_" + getBannerIndexNumber(),
                "string", application.getPackageName());
        return bannerResId;
    }

    protected int getBannerIndexNumber() {
        int leftMenuBannerShowCount = preferenceManager.getLeftMenuBannerShowCounter();
        // Example: a counter of 12 with five shows per cycle gives 12 % 5 = 2, then 2 / 1 = 2,
        // plus 1 makes index 3.
        int showsInCurrentCycle = leftMenuBannerShowCount % showsPerCycle;
        return  FIRST_BANNER_FILE_INDEX + showsInCurrentCycle / SHOWS_PER_BANNER;
    }

    private void setBannerContent(int bgResId, int textResId) {
        // The string is parsed as HTML, and the container is made visible again in case
        // removeBanner hid it earlier.
        final String text = application.getText(textResId).toString();
        bannerText.setText(Html.fromHtml(text), TextView.BufferType.SPANNABLE);
        container.setBackgroundResource(bgResId);
        container.setVisibility(View.VISIBLE);
    }

    private void removeBanner() {
        // The null check covers a layout that was never inflated.
        if (container != null) {
            container.setVisibility(View.GONE);
        }
    }

    @Override
    protected void addRemarketingBanner() {
        // The superclass adds the image and requests its content; it is hidden straight away so
        // updateBanner decides visibility.
        super.addRemarketingBanner();
        hideRemarketingBanner();
    }

    private void showRemarketingBanner() {
        remarketingBanner.setVisibility(View.VISIBLE);
    }

    private void hideRemarketingBanner() {
        remarketingBanner.setVisibility(View.GONE);
    }
}
