/*
 * Wraps another headers search list adapter and inserts a remarketing banner row every
 * bannerInterval positions once banner data is bound. List positions map to the wrapped adapter's
 * indexes by subtracting the banners that come before them. User rows, user counts and the click
 * listener all come from the wrapped adapter. Banner data comes in through bindBannerData, which
 * redraws the list. Until then the rows match the wrapped adapter one to one.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.listener.UserClickListener;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.remarketing.IRemarketingBannerContainer;
import com.galbeto.sdk.remarketing.RemarketingManager;

import java.util.List;
import java.util.Random;

import tn.phoenix.api.data.BannerListData;
import tn.phoenix.api.data.RemarketingBanner;

public class BanneredSimpleHeadersListAdapter extends HeadersSearchListAdapter implements IRemarketingBannerContainer {

    private final int TYPE_BANNER_ITEM = 1;
    private final int TYPE_USER_ITEM = 0;
    private DatingApplication application;
    private HeadersSearchListAdapter wrappedAdapter;
    private BannerImageView bannerView;
    private BannerListData bannersData;
    private RemarketingManager.RemarketingPlacement placement;
    private RemarketingManager remarketingManager;
    /**
     * Read once, at construction, from the remarketing manager. With an interval of 5, the banners
     * sit at positions 5, 10, 15 and so on.
     */
    private int bannerInterval;
    private Random random = new Random();

    public BanneredSimpleHeadersListAdapter(Context context, List<User> users, HeadersSearchListAdapter wrappedAdapter, RemarketingManager.RemarketingPlacement placement) {
        super(context, users);
        application = (DatingApplication) context.getApplicationContext();
        this.wrappedAdapter = wrappedAdapter;
        this.placement = placement;
        remarketingManager = application.getRemarketingManager();
        bannerInterval = remarketingManager.getSearchBannersInterval();
    }

    /**
     * Asks for banners only when the manager reports some for this placement. The constructor does
     * not call this, so the owner has to.
     */
    public void updateBanners() {
        if (remarketingManager.isBannersAvailable(placement)) {
            remarketingManager.requestBanner(this, placement);
        }
    }

    @Override
    public int getCount() {
        if (bannersData == null || bannersData.getBannersList().isEmpty()) {
            return wrappedAdapter.getCount();
        } else {
            // Integer division runs before the cast. Each banner follows bannerInterval - 1 users,
            // so with 12 users and an interval of 5, 11 / 4 = 2 banners, giving 14 rows.
            float banners = (float) ((wrappedAdapter.getCount() - 1) / (bannerInterval - 1));
            return wrappedAdapter.getCount() + (int) banners;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (bannersData == null || bannersData.getBannersList().isEmpty()) {
            return TYPE_USER_ITEM;
        }

        // Position 0 is never a banner.
        if (position > 0 && position % bannerInterval == 0) {
            return TYPE_BANNER_ITEM;
        } else {
            return TYPE_USER_ITEM;
        }
    }

    @Override
    public User getItem(int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_BANNER_ITEM) {
            // Banner rows have no user and return null, so callers of getItem must handle null.
            return null;
        } else {
            return wrappedAdapter.getItem(getItemIndexInAdaptersQueue(position));
        }
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private int getItemIndexInAdaptersQueue(int position) {
        int bannersNum = 0;
        if (bannersData != null && !bannersData.getBannersList().isEmpty()) {
            // Counts the banners before the position. With an interval of 5, position 13 has 13 /
            // 5 = 2 banners before it and maps to user 11.
            bannersNum = position / bannerInterval;
        }
        return position - bannersNum;
    }

    private View getBannerView(View convertView) {
        // A recycled banner view is reused. Otherwise a new banner view is created, taking its
        // minimum height from the recycled row it replaces.
        if (convertView instanceof BannerImageView) {
            bannerView = (BannerImageView) convertView;
        } else {
            bannerView = createBannerView(application);
            if (convertView != null) {
                int h = convertView.getMeasuredHeight();
                bannerView.setMinimumHeight(h);
            }
        }
        bannerView.removeImageLoadingListener();
        // A banner is picked at random on each bind, so the same row can show a different banner
        // on each redraw. The list is not empty here, because a banner type is returned only for
        // non-empty data.
        int index = random.nextInt(bannersData.getBannersList().size());
        RemarketingBanner banner = (RemarketingBanner) bannersData.getBannersList().get(index);
        bannerView.bindBanner(banner);
        return bannerView;
    }

    /**
     * Lets subclasses supply another banner view. The Context argument is ignored and the
     * application context is used instead.
     */
    protected BannerImageView createBannerView(Context context) {
        return new BannerImageView(application);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (getItemViewType(position) == TYPE_BANNER_ITEM) {
            view = getBannerView(convertView);
        } else {
            View convView = convertView;
            // A recycled view that has no tag is not passed on, so the wrapped adapter builds its
            // own row.
            if (convertView != null && convertView.getTag() == null) {
                convView = null;
            }
            view = wrappedAdapter.getView(getItemIndexInAdaptersQueue(position), convView, parent);
        }
        return view;
    }

    @Override
    public void setUserClickListener(UserClickListener userClickListener) {
        wrappedAdapter.setUserClickListener(userClickListener);
    }

    @Override
    public void bindBannerData(BannerListData bannersData) {
        // Storing the new data and calling notifyDataSetChanged makes the list recount its rows
        // with banners. Binding an empty banner list turns banners off again.
        this.bannersData = bannersData;
        notifyDataSetChanged();
    }
}
