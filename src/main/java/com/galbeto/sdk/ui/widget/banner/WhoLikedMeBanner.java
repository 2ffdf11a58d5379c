/*
 * Upgrade banner for the who-liked-me feature that starts hidden and is shown by refresh only
 * while that feature is not available to the user. Its button opens the matching payment page and
 * records a tracking label.
 */
package com.galbeto.sdk.ui.widget.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.model.GATracking;

public class WhoLikedMeBanner extends LinearLayout {

    private DatingApplication application;

    public WhoLikedMeBanner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    public WhoLikedMeBanner(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public WhoLikedMeBanner(Context context) {
        super(context);

        init(context);
    }

    public void init(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        // Hidden before inflating, so the banner stays out of sight until refresh decides; the
        // background is a color resource set on the whole view.
        hideBanner();
        initUI();

        int WHO_LIKED_ME_BANNER_BACKGROUND_COLOR = R.color.WhoLikedMe_Banner_BG;
        setBackgroundResource(WHO_LIKED_ME_BANNER_BACKGROUND_COLOR);
    }

    protected void initUI() {
        View containerView = inflate(getContext(), R.layout.section_who_liked_me_banner, this);
        View button = containerView.findViewById(R.id.upgrade_button);
        button.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // Checked again at click time, so a user who has gained the feature in the
                // meantime gets no payment page.
                if (canShowPaymentPage()) {
                    application.getPaymentManager().showPaymentPage(PaymentManager.PaidFeature.WHO_LIKED_ME);
                    application.getPaymentManager().trackPaymentAction(GATracking.Label.PAYMENT_FROM_WHO_LIKED_ME);
                }
            }
        });
    }

    public boolean canShowPaymentPage() {
        // True when the feature is not available; this is the condition both for showing the
        // banner and for opening the payment page.
        return !application.getPaymentManager().isWhoLikedMeAvailable();
    }

    public void showBanner() {
        setVisibility(VISIBLE);
    }

    public void hideBanner() {
        setVisibility(GONE);
    }

    /**
     * Call after the payment state changes; this view has no event subscription of its own.
     */
    public void refresh() {
        if (canShowPaymentPage()) {
            showBanner();
        } else {
            hideBanner();
        }
    }
}
