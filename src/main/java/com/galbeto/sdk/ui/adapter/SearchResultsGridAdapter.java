/*
 * Shows a grid of search users with a payment banner as its footer, counted only while the banner
 * reports itself visible. The banner is built in the constructor and refreshed on every data
 * change, so its visibility follows the current results.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.View;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.banner.SearchPaymentBanner;

import java.util.List;

public class SearchResultsGridAdapter extends UsersGridAdapter {

    private SearchPaymentBanner footerPaymentBanner;

    public SearchResultsGridAdapter(Context context, List<User> users, int columnCount) {
        super(context, users, columnCount);
        // The banner uses the application field set by the superclass constructor, so it is
        // created only after super returns.
        createFooterBanner();
    }

    public boolean isFooterBannerAvailable() {
        // True only while the banner exists and reports itself visible.
        return hasFooterView() && footerPaymentBanner != null
                && footerPaymentBanner.isFooterBannerVisible();
    }

    @Override
    protected boolean hasFooterView() {
        return footerPaymentBanner.isFooterBannerVisible();
    }

    @Override
    public View getFooterView() {
        return footerPaymentBanner;
    }

    private void createFooterBanner() {
        String message = application.getString(R.string.payment_banner_search_text);
        footerPaymentBanner = new SearchPaymentBanner(application, message);
        footerPaymentBanner.refresh();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Refreshes after the base update so the banner matches the new data; skipped while the
        // banner is not yet created.
        if (footerPaymentBanner != null) {
            footerPaymentBanner.refresh();
        }
    }
}
