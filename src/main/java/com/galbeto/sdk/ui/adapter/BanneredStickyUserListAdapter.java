/*
 * A sticky-header version of the bannered list. It wraps a StickySearchListAdapter, shares that
 * adapter's user list and inserts a remarketing banner row every bannerInterval positions once
 * banner data is bound. Each call that takes a list position turns it into a user index with
 * getItemIndexInAdaptersQueue before asking the wrapped adapter. Section positions are turned back
 * into list positions with getItemPositionByUserPosition. Unlike BanneredSimpleHeadersListAdapter,
 * this constructor asks for banners itself, and banner rows get a blank header and a null item.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.listener.UserClickListener;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.remarketing.IRemarketingBannerContainer;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.remarketing.SearchBannerImageView;

import java.util.Random;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

import tn.phoenix.api.data.BannerListData;
import tn.phoenix.api.data.RemarketingBanner;

public class BanneredStickyUserListAdapter extends StickySearchListAdapter implements IRemarketingBannerContainer, StickyListHeadersAdapter {

    private final int TYPE_BANNER_ITEM = 1;
    private final int TYPE_USER_ITEM = 0;
    private DatingApplication application;
    private StickySearchListAdapter wrappedAdapter;
    private BannerListData bannersData;
    private RemarketingManager.RemarketingPlacement placement;
    private RemarketingManager remarketingManager;
    private int bannerInterval;
    private Random random = new Random();

    public BanneredStickyUserListAdapter(Context context, StickySearchListAdapter wrappedAdapter, RemarketingManager.RemarketingPlacement placement) {
        super(context, wrappedAdapter.getUsers());
        application = (DatingApplication) context.getApplicationContext();
        this.wrappedAdapter = wrappedAdapter;
        this.placement = placement;
        remarketingManager = application.getRemarketingManager();
        bannerInterval = remarketingManager.getSearchBannersInterval();
        // Asks for banners as soon as the adapter exists. Banner data reaches the list only
        // through bindBannerData.
        updateBanners();
    }

    public void updateBanners() {
        if (remarketingManager.isBannersAvailable(placement)) {
            remarketingManager.requestBanner(BanneredStickyUserListAdapter.this, placement);
        }
    }

    @Override
    public int getCount() {
        if (bannersData == null || bannersData.getBannersList().isEmpty()) {
            return wrappedAdapter.getCount();
        } else {
            // The list ends on the last user's row. With 12 users and an interval of 5 there are 2
            // banners and 14 rows.
            int users = wrappedAdapter.getCount();
            // An empty user list gives 0 rows, so a banner never appears on its own.
            return users == 0 ? 0 : getItemPositionByUserPosition(users - 1) + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (bannersData == null || bannersData.getBannersList().isEmpty()) {
            return TYPE_USER_ITEM;
        }

        // With an interval of 5, positions 5, 10 and 15 are banners and position 0 never is.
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
            return null;
        } else {
            return wrappedAdapter.getItem(getItemIndexInAdaptersQueue(position));
        }
    }

    /**
     * Sections come from the wrapped adapter; only positions pass through the banner offset.
     */
    @Override
    public int getPositionForSection(int section) {
        return getItemPositionByUserPosition(wrappedAdapter.getPositionForSection(section));
    }

    @Override
    public int getSectionForPosition(int position) {
        // A banner position maps to the user just before it. With an interval of 5, position 5
        // gives 5 - 1 = 4, so that banner sits in user 4's section.
        return wrappedAdapter.getSectionForPosition(getItemIndexInAdaptersQueue(position));
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Subtracts the banners at or before the position. With an interval of 5, position 13 has 2 of
     * them and maps to user 11.
     */
    private int getItemIndexInAdaptersQueue(int position) {
        int bannersNum = 0;
        if (bannersData != null && !bannersData.getBannersList().isEmpty()) {
            bannersNum = position / bannerInterval;
        }
        return position - bannersNum;
    }

    /**
     * Inverse of getItemIndexInAdaptersQueue. With an interval of 5, user 7 sits at 8,
     * and position 8 maps back to 8 - 1 = 7.
     */
    public int getItemPositionByUserPosition(int userPos) {
        // Users below the interval keep their positions. After that, each further bannerInterval -
        // 1 users add one banner, so with an interval of 5 user 11 sits at 11 + 1 + 6 / 4 = 13.
        if (bannersData != null && !bannersData.getBannersList().isEmpty())
            return userPos < bannerInterval ? userPos
                    : userPos + 1 + (userPos - bannerInterval) / (bannerInterval - 1);
        else
            return userPos;
    }

    private View getBannerView(View convertView) {
        // A recycled banner view is reused. A new banner view copies the minimum height of the
        // recycled row, if any.
        SearchBannerImageView bannerView;
        if (convertView instanceof SearchBannerImageView) {
            bannerView = (SearchBannerImageView) convertView;
        } else {
            bannerView = new SearchBannerImageView(application);
            if (convertView != null) {
                int h = convertView.getMeasuredHeight();
                bannerView.setMinimumHeight(h);
            }
        }
        // The background color is set on every bind, including on reused banner views.
        bannerView.setBackgroundColor(bannerView.getResources().getColor(R.color.Search_Banner_Background_Color));
        bannerView.removeImageLoadingListener();
        // A banner is picked at random each time the row is drawn.
        int index = random.nextInt(bannersData.getBannersList().size());
        RemarketingBanner banner = (RemarketingBanner) bannersData.getBannersList().get(index);
        bannerView.bindBanner(banner);
        return bannerView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        View header;
        if (getItemViewType(position) == TYPE_BANNER_ITEM) {
            // A banner gets a new empty header view with no tag on every call, and the recycled
            // header is not reused.
            header = new View(context);
            header.setTag(null);
        } else {
            header = wrappedAdapter.getHeaderView(getItemIndexInAdaptersQueue(position), convertView, parent);
        }
        return header;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (getItemViewType(position) == TYPE_BANNER_ITEM) {
            view = getBannerView(convertView);
        } else {
            View convView = convertView;
            // A recycled view that has no tag is not passed on, so the wrapped adapter creates its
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
        // Storing the data and calling notifyDataSetChanged makes getCount add the banner rows. An
        // empty banner list removes them again.
        this.bannersData = bannersData;
        notifyDataSetChanged();
    }

}
