/*
 * Footer for search results made of an upgrade banner and a spacer. refresh shows the banner only
 * when the search manager reports a non-empty payment action, and the button opens the payment
 * page for that action and records a search tracking label. When the spacer is enabled, each
 * measure pass sizes it to the bottom menu's height, or zero while that menu is hidden, and the
 * width is forced to the parent's inner width.
 */
package com.galbeto.sdk.ui.widget.banner;

import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.GATracking;

/**
 * Design includes:
 * 1) Upgrade banner that can be visible or hidden.
 * 2) Footer bar sized to the bottom menu height when enabled
 */
public class SearchPaymentBanner extends LinearLayout {

    private DatingApplication application;

    private final String text;

    private View bannerView;
    private View footerView;

    private boolean isFooterViewEnabled;

    /**
     * The application doubles as the view's context; the message text is stored before init
     * because init copies it into the text view.
     */
    public SearchPaymentBanner(DatingApplication application, String text) {
        super(application);
        this.application = application;

        setOrientation(VERTICAL);
        this.text = text;

        init();
    }

    public void init() {
        View rootView = inflate(getContext(), R.layout.footer_payment_banner, this);

        footerView = rootView.findViewById(R.id.footer_view);

        bannerView = rootView.findViewById(R.id.payment_banner);
        TextView messageView = (TextView) rootView.findViewById(R.id.payment_banner_text);
        messageView.setText(text);

        View button = rootView.findViewById(R.id.payment_banner_button);
        button.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) {
                // The action is read again at click time rather than cached, so the page opened
                // matches the current search state.
                application.getPaymentManager().showPaymentPage(application.getSearchManager().getSearchPaymentAction());
                application.getPaymentManager().trackPaymentAction(GATracking.Label.PAYMENT_FROM_SEARCH);
            }
        });
    }

    private void showBanner() {
        bannerView.setVisibility(VISIBLE);

    }

    private void hideBanner() {
        bannerView.setVisibility(GONE);
    }

    /**
     * Takes effect on the next measure pass; this method does not request a layout itself.
     */
    public void setFooterViewEnabled(boolean isEnabled) {
        isFooterViewEnabled = isEnabled;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the parent's width minus its horizontal padding, e.g. 1080 with 16 on each side
        // gives exactly 1048; with no parent yet the width is 0.
        View parent = (View) getParent();
        int width = 0;
        if (parent != null) {
            width = parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight();
        }

        // adjust footer view size if it is enabled
        if (isFooterViewEnabled) {
            final int FOOTER_HEIGHT = getBottomMenuHeight();
            // The height is written into the existing layout params before super.onMeasure, so the
            // spacer is measured with it in the same pass.
            footerView.getLayoutParams().height = FOOTER_HEIGHT;
        }

        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
    }

    public boolean isFooterBannerVisible() {
        return bannerView.getVisibility() == View.VISIBLE;
    }

    public void refresh() {
        String action = application.getSearchManager().getSearchPaymentAction();
        if (!TextUtils.isEmpty(action)) {
            showBanner();
        } else {
            hideBanner();
        }
    }

    /**
     * Returns 0 while the bottom menu is hidden, so the spacer collapses instead of reserving
     * space.
     */
    private int getBottomMenuHeight() {
        int height = application.getFragmentMediator().getBottomMenuHeight();
        if (!application.getFragmentMediator().isBottomMenuVisible()) {
            height = 0;
        }

        return height;
    }
}
