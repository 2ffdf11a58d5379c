/*
 * Presents a feed section's action list as list rows. The section creates each row, and each row
 * is bound to one action. Binding the final row asks the section to load more items unless a
 * request is already pending.
 */
package com.galbeto.sdk.ui.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galbeto.sdk.model.feed.BaseFeedActionsListSection;
import com.galbeto.sdk.ui.widget.feed.BaseFeedActionView;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.feed.action.BaseFeedAction;

/**
 * Базовый класс адаптера списка действий.
 */
public class FeedActionAdapter extends BaseAdapter {
  private List<BaseFeedAction> items = new ArrayList<BaseFeedAction>();
  private BaseFeedActionsListSection section;

  public FeedActionAdapter(BaseFeedActionsListSection section) {
    // The list returned by getActionList replaces the empty initial list as the backing data, so
    // getCount reflects whatever that list holds when the list view asks.
    items = section.getActionList();
    this.section = section;
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public BaseFeedAction getItem(int index) {
    return items.get(index);
  }

  @Override
  public long getItemId(int index) {
    return index;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    // Recycled views are cast straight to BaseFeedActionView, and new rows come from
    // createFeedActionView, so the section decides the row class.
    BaseFeedActionView row = (BaseFeedActionView) convertView;
    if (row == null) {
      row = section.createFeedActionView();
    }

    BaseFeedAction action = getItem(position);
    row.bindAction(action);

    // reaching the last row triggers loading of the next page
    if (position == getCount() - 1 && !section.isLoadMoreItemsRequested()) {
      // The isLoadMoreItemsRequested check stops repeated binds of the last row, for example while
      // scrolling back and forth, from issuing another load request while one is pending.
      section.loadMoreItems();
    }

    return row;
  }

}
