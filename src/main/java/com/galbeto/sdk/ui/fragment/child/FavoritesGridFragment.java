/*
 * Grid of the user's friends, filled from the user manager and kept current by an observer that is
 * added in onActivityCreated and removed in onDestroy. A remarketing banner for the PROFILE
 * placement is requested during UI setup and hidden whenever the no-matches view shows. The grid
 * padding step also sizes a footer spacer to the bottom menu height, and the empty view offers a
 * button that opens search.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.ui.adapter.FavoritesGridAdapter;
import com.galbeto.sdk.ui.adapter.UsersGridAdapter;
import com.galbeto.sdk.ui.fragment.BaseUserGridFragment;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;

import java.util.List;

public class FavoritesGridFragment extends BaseUserGridFragment {
    private BannerImageView remarketingBanner;

    /**
     * Ignores the added and removed lists and hands the full current friends list to the grid on
     * each change.
     */
    private AdvancedObserver<List<User>> friendsObserver = new AdvancedObserver<List<User>>() {
        @Override
        public void update(AdvancedObservable<List<User>> topic, List<User> data, List<User> added,
                           List<User> removed) {
            setData(data);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorites_grid, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The current friends are set before the observer is added, so the grid has data even if
        // no change is ever reported.
        setData(application.getUserManager().getFriends());
        application.getUserManager().addFriendsObserver(friendsObserver);
        application.getTrackingManager().trackPageView(GATracking.Pages.FRIENDS);
    }

    @Override
    protected void initUI() {
        super.initUI();
        RemarketingManager remarketingManager = application.getRemarketingManager();

        remarketingBanner = (BannerImageView) getView().findViewById(R.id.remarketing_banner);
        // A banner is requested only when the remarketing manager reports banners for the PROFILE
        // placement; otherwise the view stays without one.
        if (remarketingManager.isBannersAvailable(RemarketingManager.RemarketingPlacement.PROFILE)) {
            remarketingManager.requestBanner(remarketingBanner, RemarketingManager.RemarketingPlacement.PROFILE);
        }
    }

    @Override
    protected void refreshGridViewPadding() {
        super.refreshGridViewPadding();
        setFooterDummyHeight();
    }

    /**
     * Gives the spacer the bottom menu's height so the last grid row can scroll clear of the menu;
     * layouts without a footer_dummy view are skipped.
     */
    private void setFooterDummyHeight() {
        View footerDummy = getView().findViewById(R.id.footer_dummy);
        if (footerDummy != null) {
            footerDummy.getLayoutParams().height = application.getFragmentMediator().getBottomMenuHeight();
            footerDummy.requestLayout();
        }
    }

    @Override
    protected void setNoMatchesViewVisible(boolean visible) {
        super.setNoMatchesViewVisible(visible);
        // The banner can still be null if this runs before initUI has found it.
        if (remarketingBanner != null) {
            remarketingBanner.setVisibility(visible ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        application.getUserManager().deleteFriendsObserver(friendsObserver);
    }

    @Override
    protected UsersGridAdapter getAdapter() {
        // Uses the base class's items and columnCount, so the adapter follows the base grid's data
        // and column setup.
        return new FavoritesGridAdapter(getActivity(), items, columnCount);
    }

    @Override
    protected void initNoMatchesView() {
        super.initNoMatchesView();
        View startSearchView = getView().findViewById(R.id.start_search_button);
        startSearchView.setOnClickListener(startSearchClickListener);
    }

    @Override
    protected GridView getGridView() {
        return (GridView) getView().findViewById(R.id.favorites_grid);
    }

    private View.OnClickListener startSearchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            application.getFragmentMediator().showSearch();
        }
    };
}
