/*
 * Supplies side-menu rows of two kinds: ordinary menu items with icon, title and counter, and
 * banner rows inflated from a layout id given to the constructor. getItemViewType picks the kind
 * from each item's type, and getView sends the row to the builder for that kind. This keeps
 * recycled views within their own kind. setCounter is protected so subclasses can change how
 * counts are shown.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.manager.BaseLeftMenuManager;
import com.galbeto.sdk.model.SlideMenuItem;

import java.util.List;

/**
 * Базовый класс адаптера бокового меню.
 */
public class HomeMenuAdapter extends BaseAdapter {

  protected List<SlideMenuItem> data;
  private LayoutInflater inflater;
  /**
   * Must equal the number of distinct values getItemViewType returns. TYPE_MENU_ITEM and
   * TYPE_BANNER are 0 and 1, within the range the list view requires.
   */
  private final int TYPES_COUNT = 2;
  private final int TYPE_MENU_ITEM = 0;
  private final int TYPE_BANNER = 1;
  private int bannerLayoutId;

  public HomeMenuAdapter(Context context, List<SlideMenuItem> data, int bannerLayoutId) {
    this.data = data;
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.bannerLayoutId = bannerLayoutId;
  }

  @Override
  public int getItemViewType(int position) {
    // Only the BANNER menu type gets the banner layout; every other type is drawn as an ordinary
    // item.
    SlideMenuItem item = (SlideMenuItem) getItem(position);
    if (item.getType() == BaseLeftMenuManager.LeftMenuItemType.BANNER) {
      return TYPE_BANNER;
    } else {
      return TYPE_MENU_ITEM;
    }
  }

  @Override
  public int getViewTypeCount() {
    return TYPES_COUNT;
  }

  @Override
  public int getCount() {
    return data.size();
  }

  @Override
  public Object getItem(int position) {
    return data.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    int type = getItemViewType(position);
    // The view type also drives recycling, so convertView here was built by the same builder, and
    // the holder cast in getItemView holds.
    return type == TYPE_MENU_ITEM ? getItemView(position, convertView, parent)
        : getBannerView(position, convertView, parent);
  }

  private View getItemView(int position, View convertView, ViewGroup parent) {
    ItemViewHolder holder;

    if (convertView == null) {
      // Inflated with a null parent, so layout parameters declared on the layout's root are not
      // applied.
      convertView = inflater.inflate(R.layout.side_menu_item, null);
      holder = new ItemViewHolder();
      holder.icon = (ImageView) convertView.findViewById(R.id.menu_item_icon_left);
      holder.title = (TextView) convertView.findViewById(R.id.menu_item_title);
      holder.counter = (TextView) convertView.findViewById(R.id.menu_item_counter);
      convertView.setTag(holder);
    } else {
      holder = (ItemViewHolder) convertView.getTag();
    }

    SlideMenuItem item = data.get(position);
    // An icon of -1 means the item has no icon, so the background is cleared.
    if (item.getIcon() != -1)
      holder.icon.setBackgroundResource(item.getIcon());
    else
      holder.icon.setBackgroundResource(0);
    holder.title.setText(item.getTitle());

    setCounter(item, holder);

    return convertView;
  }

  protected void setCounter(SlideMenuItem item, ItemViewHolder holder) {
    // Only positive counts are shown; zero or negative counts hide the view.
    if (item.getCounter() > 0) {
      holder.counter.setText(String.valueOf(item.getCounter()));
      holder.counter.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE keeps the counter's space, so titles line up whether or not a row has a count.
      holder.counter.setVisibility(View.INVISIBLE);
    }
  }

  private View getBannerView(int position, View convertView, ViewGroup parent) {
    // Banner rows have no data to bind, so a recycled banner view is returned unchanged.
    return convertView == null ? inflater.inflate(bannerLayoutId, null)
        : convertView;
  }

  public class ItemViewHolder {
    public ImageView icon;
    public TextView title;
    public TextView counter;

    /**
     * The protected constructor limits creation to this package and subclasses.
     */
    protected ItemViewHolder() {}
  }
}
