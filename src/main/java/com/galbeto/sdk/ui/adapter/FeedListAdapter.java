/*
 * Maps a list of SDKFeedActivity entries to rows whose class depends on each event's activity
 * type. getItemViewType and getViewTypeCount both derive from the FeedEvent.ActivityType enum, so
 * the list view only hands back a recycled row built for the same type. getView then binds the
 * activity and sets the row's time view visibility from the hiding flag.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.ui.widget.feed.BaseFeedListItem;
import com.galbeto.sdk.ui.widget.feed.FeedItemPinBoardShared;
import com.galbeto.sdk.ui.widget.feed.FeedItemUpdateStatus;
import com.galbeto.sdk.ui.widget.feed.FeedItemUploadPhoto;
import com.galbeto.sdk.ui.widget.feed.FeedItemUserOnline;
import com.galbeto.sdk.ui.widget.feed.FeedItemUserRegistered;

import java.util.List;

import tn.phoenix.api.data.feed.event.FeedEvent;

/**
 * Базовый класс адаптера списка фидов.
 * 
 */
public class FeedListAdapter extends BaseAdapter {

  private List<SDKFeedActivity> items;
  private boolean isTimeHiding;
  private Context context;

  public FeedListAdapter(Context context, List<SDKFeedActivity> data) {
    this.items = data;
    this.context = context;
  }

  /**
   * Takes effect for rows bound after the call, because the flag is only read in getView.
   */
  public void setTimeHiding(boolean hide) {
    isTimeHiding = hide;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public SDKFeedActivity getItem(int index) {
    return items.get(index);
  }

  @Override
  public long getItemId(int index) {
    return index;
  }

  @Override
  public int getItemViewType(int position) {
    SDKFeedActivity item = getItem(position);
    // The enum ordinal is used as the view type, which stays in the range 0 to count-1 that the
    // list view requires; for example, the third enum constant gives type 2.
    return item.getEvent().getActivityType().ordinal();
  }

  @Override
  public int getViewTypeCount() {
    // One slot per enum constant, matching the ordinal range returned by getItemViewType.
    return FeedEvent.ActivityType.values().length;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    final SDKFeedActivity activity = getItem(position);

    // A recycled row can be bound as is, because the view type scheme means it was built for this
    // activity type; only new rows go through the switch.
    BaseFeedListItem row = (BaseFeedListItem) convertView;
    if (row == null) {
      switch (activity.getEvent().getActivityType()) {
      case UPLOAD_PHOTO:
        row = new FeedItemUploadPhoto(context);
        break;
      case USER_REGISTERED:
        row = new FeedItemUserRegistered(context);
        break;
      case USER_ONLINE:
        row = new FeedItemUserOnline(context);
        break;
      case UPDATE_STATUS:
        row = new FeedItemUpdateStatus(context);
        break;

        case SHARED_PINBOARD:
        row = new FeedItemPinBoardShared(context);
        break;
      }
    }
    
    row.bindActivity(activity);
    // Applied on every bind because a recycled row may carry the previous setting. INVISIBLE
    // rather than GONE keeps the time view's space, so rows keep their size whether times are
    // hidden or shown.
    int timeVisibility = isTimeHiding? View.INVISIBLE : View.VISIBLE;
    View timeView = row.findViewById(R.id.feed_item_time);
    timeView.setVisibility(timeVisibility);
    return row;
  }

}
