/*
 * Side-menu banner that picks one of four contents from the current user and payment state and
 * rebuilds itself on login and payment-zone events. Unpaid users get a membership banner; paid
 * users get a remarketing image if one is available, otherwise a features banner if the side-menu
 * payment URL exists, otherwise nothing. Membership and features banners are inflated layouts with
 * a gender-specific background and a click listener on the whole view. A tap checks that the
 * side-menu payment zone has a URL, closes the side menu through the event bus, then opens the
 * payment page.
 */
package com.galbeto.sdk.ui.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCloseSideMenu;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.remarketing.RemarketingManager;

public class SideBanner extends RelativeLayout {

    protected DatingApplication application;
    protected BannerImageView remarketingBanner;
    /**
     * Assigned only in onAttachedToWindow, so the click listeners that use it expect the view to
     * have been attached.
     */
    protected PaymentManager paymentManager;

    protected View.OnClickListener membershipClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            if (canShowPaymentPage()) {
                // Tracking, closing the menu and opening the page all happen only when the zone
                // has a URL.
                application.getPaymentManager().trackPaymentAction(GATracking.Label.PAYMENT_LEFT_MENU_FULL_MEMBERSHIP);
                application.getEventBus().post(BusEventCloseSideMenu.getInstance()); // side menu must be closed
                showPhoenixPaymentPage();

            }
        }
    };

    protected View.OnClickListener featuresClickListener = new OnClickListener() {
        @Override
        public void onClick(View view) {
            // The open event is tracked on every tap, even when no payment URL exists; the
            // features label is tracked only after the page has been shown.
            application.getTrackingManager().trackEvent(GATracking.Category.PAYMENT, GATracking.Action.OPEN, GATracking.Label.LEFT_MENU);
            if (canShowPaymentPage()) {
                application.getEventBus().post(BusEventCloseSideMenu.getInstance());
                showPhoenixPaymentPage();
                paymentManager.trackPaymentAction(GATracking.Label.PAYMENT_LEFT_MENU_FEATURES);
            }
        }
    };

    /**
     * EMPTY has no case in initUI, so it leaves the banner with no children.
     */
    protected enum BannerType {
        MEMBERSHIP, REMARKETING, FEATURES, EMPTY;
    }

    public SideBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public SideBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public SideBanner(Context context) {
        super(context);

        init(context);
    }

    protected void init(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        // The UI is built only for a logged-in user; otherwise the banner stays empty until a
        // login event runs initUI.
        if (application.getNetworkManager().isLoggedIn()) {
            initUI();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears any earlier registration of this view before registering for the two events.
        application.getEventBus().unregister(this);
        application.getEventBus().register(this, BusEventPaymentZonesReceived.class, BusEventLogin.class);

        paymentManager = application.getPaymentManager();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        application.getEventBus().unregister(this);
    }

    protected void initUI() {
        // Each rebuild removes the previous content first, so repeated events do not stack
        // banners.
        removeAllViews();
        switch (getBannerType()) {
            case REMARKETING:
                addRemarketingBanner();
                break;

            case MEMBERSHIP:
                inflateMembershipBanner();
                break;

            case FEATURES:
                inflateFeaturesBanner();
                break;
        }
    }

    protected void inflateMembershipBanner() {
        // inflate with this as root adds the layout to this view and returns this view, so the
        // background lookup searches the whole banner; MALE picks the male drawable and any other
        // gender the female one.
        View v = inflate(getContext(), R.layout.banner_membership, this);
        setOnClickListener(membershipClickListener);
        Gender gender = application.getUserManager().getCurrentUser().getVCard().getGender();
        int bgId = gender.equals(Gender.MALE) ? R.drawable.bg_banner_payment_page_male_selector : R.drawable.bg_banner_payment_page_female_selector;
        setBackgroundImage(v, bgId);
    }

    protected void addRemarketingBanner() {
        // A new image view is created on each rebuild, and the remarketing manager is asked to
        // fill it for the menu placement.
        remarketingBanner = new BannerImageView(getContext());
        addView(remarketingBanner);
        application.getRemarketingManager().requestBanner(remarketingBanner, RemarketingManager.RemarketingPlacement.MENU);
    }

    protected void inflateFeaturesBanner() {
        // Same steps as the membership banner, with the features layout and drawables.
        View v = inflate(getContext(), R.layout.banner_buy_features, this);
        setOnClickListener(featuresClickListener);
        Gender gender = application.getUserManager().getCurrentUser().getVCard().getGender();
        int bgId = gender.equals(Gender.MALE) ? R.drawable.bg_banner_buy_features_male_selector : R.drawable.bg_banner_buy_features_female_selector;
        setBackgroundImage(v, bgId);
    }

    private void setBackgroundImage(View parent, int resId) {
        // The inflated layout must contain a view with the banner_background id.
        ImageView bg = (ImageView) parent.findViewById(R.id.banner_background);
        bg.setImageResource(resId);
    }

    public void onEvent(BusEventPaymentZonesReceived event) {
        initUI();
    }

    public void onEvent(BusEventLogin event) {
        initUI();
    }

    private boolean canShowPaymentPage() {
        return paymentManager.isPaymentUrlExist(paymentManager.getSideMenuPaymentZone());
    }

    private void showPhoenixPaymentPage() {
        paymentManager.showPaymentPage(paymentManager.getSideMenuPaymentZone());
    }

    /**
     * The checks run in order, so remarketing and features are offered only to paid users; e.g. a
     * paid user with no remarketing banner but a side-menu URL gets FEATURES.
     */
    protected BannerType getBannerType() {
        if (!application.getUserManager().getCurrentUser().getVCard().isPaid()) {
            return BannerType.MEMBERSHIP;
        } else if (application.getRemarketingManager().isSideMenuBannerAvailable()) {
            return BannerType.REMARKETING;
        } else if (application.getPaymentManager().isPaymentUrlExist(PaymentManager.PaidFeature.SIDE_MENU)) {
            return BannerType.FEATURES;
        } else {
            return BannerType.EMPTY;
        }
    }
}
