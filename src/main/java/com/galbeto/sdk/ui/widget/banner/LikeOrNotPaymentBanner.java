/*
 * Shows an upgrade banner whose picture and HTML text depend on whether the current user's vCard
 * is paid: unpaid users see the membership variant and paid users the features variant. Tapping
 * any child view opens the like-or-not payment page. While attached, the view listens on the
 * application event bus for payment-zone and login events and redraws on each, so showBanner only
 * needs to be called once.
 */
package com.galbeto.sdk.ui.widget.banner;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventPaymentZonesReceived;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.model.GATracking;

public class LikeOrNotPaymentBanner extends RelativeLayout {

    private TextView bannerText;
    private ImageView bannerBg;

    private DatingApplication application;

    public LikeOrNotPaymentBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.banner_like_or_not, this);
        bannerText = (TextView) findViewById(R.id.payment_banner_text);
        bannerBg = (ImageView) findViewById(R.id.banner_background);
        application = (DatingApplication) context.getApplicationContext();
        assignClickListeners(this);
    }

    /**
     * Walks the inflated tree depth-first and gives every descendant the same upgrade listener, so
     * a tap on the text or the background opens the payment page; the root layout itself is not
     * given the listener.
     */
    private void assignClickListeners(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View v = viewGroup.getChildAt(i);
            assignClickListenerToView(v);
            if (v instanceof  ViewGroup) {
                assignClickListeners((ViewGroup) v);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration is tied to window attachment and undone in onDetachedFromWindow, so a
        // detached banner receives no events.
        application.getEventBus().register(this, BusEventPaymentZonesReceived.class, BusEventLogin.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        application.getEventBus().unregister(this);
        super.onDetachedFromWindow();
    }

    private void assignClickListenerToView(View v) {
        v.setOnClickListener(upgradeClickListener);
    }

    /**
     * Resolves the variant afresh on each call, so the image and text switch after a purchase or a
     * new login; the string resource is parsed as HTML before display.
     */
    public void refreshState() {
        BannerType bannerType = getBannerType();
        bannerBg.setImageResource(bannerType.bgResId);
        String text = getResources().getString(bannerType.textResId);
        bannerText.setText(Html.fromHtml(text));
    }

    /**
     * Showing also records a tracking action for the variant chosen at that moment, e.g. an unpaid
     * user logs the full-membership label.
     */
    public void showBanner() {
        setVisibility(VISIBLE);
        refreshState();
        trackBannerShow();
    }

    public void hideBanner() {
        setVisibility(GONE);
    }

    private View.OnClickListener upgradeClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            showPaymentPage();
        }
    };

    private void trackBannerShow() {
        // Both enum values have a case, so each show logs exactly one label.
        switch (getBannerType()) {
            case MEMBERSHIP:
                application.getPaymentManager().trackPaymentAction(GATracking.Label.PAYMENT_LIKEORNOT_FULL_MEMBERSHIP);
                break;
            case FEATURES:
                application.getPaymentManager().trackPaymentAction(GATracking.Label.PAYMENT_LIKEORNOT_FEATURES);
                break;
        }
    }

    public void onEvent(BusEventPaymentZonesReceived event) {
        refreshState();
    }

    public void onEvent(BusEventLogin event) {
        refreshState();
    }

    public void showPaymentPage() {
        application.getPaymentManager().showPaymentPage(PaymentManager.PaidFeature.LIKE_OR_NOT);
    }

    protected BannerType getBannerType() {
        // An unpaid vCard yields MEMBERSHIP and a paid one FEATURES; the current user is read on
        // every call, so a logged-in user is needed.
        return !application.getUserManager().getCurrentUser().getVCard().isPaid() ? BannerType.MEMBERSHIP : BannerType.FEATURES;
    }

    /**
     * Pairs each variant with its text string and its background drawable resource.
     */
    private enum BannerType {
        MEMBERSHIP(R.string.banner_payment_like_or_not_membership, R.drawable.bg_lon_banner_full),
        FEATURES(R.string.banner_payment_like_or_not_features, R.drawable.bg_lon_banner_features);

        int textResId;
        int bgResId;

        BannerType(int textResId, int bgResId) {
            this.textResId = textResId;
            this.bgResId = bgResId;
        }
    }
}
