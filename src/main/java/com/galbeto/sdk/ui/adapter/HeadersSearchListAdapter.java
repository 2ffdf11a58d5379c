/*
 * Binds a list of User objects to search result rows. Each row shows a photo section, an action
 * section, an online-status icon, and text for screen name, age and city. Rows keep a view holder
 * in their tag. createViewHolder and initViewHolder are protected so subclasses can supply a
 * larger holder and wire extra views. Clicks on the name, city or photo resolve the user and reach
 * the UserClickListener, if one is set.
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
import com.galbeto.sdk.listener.UserClickListener;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.SearchListPhotoSection;
import com.galbeto.sdk.ui.widget.SearchListUserActionsSection;

import java.util.List;

public class HeadersSearchListAdapter extends BaseAdapter {

  protected LayoutInflater inflater;
  protected List<User> users;

  public HeadersSearchListAdapter(Context context, List<User> users) {
    inflater = LayoutInflater.from(context);
    this.users = users;
  }

  @Override
  public int getCount() {
    return users.size();
  }

  @Override
  public User getItem(int position) {
    return users.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      // A new row gets a fresh holder, which initViewHolder fills and wires with listeners once;
      // the holder is stored in the tag further down, after binding.
      convertView = inflater.inflate(R.layout.list_item_search_api8, parent, false);
      viewHolder = createViewHolder();
      initViewHolder(convertView, viewHolder);
    } else {
      // Recycled rows reuse the holder stored by the setTag below, so findViewById runs only once
      // per row view.
      viewHolder = (ViewHolder) convertView.getTag();
    }

    User user = users.get(position);

    viewHolder.randomPhotoSection.bindData(user);

    viewHolder.userActions.bindData(user);

    // status icon
    if (user.getVCard().isOnline()) {
      // Online takes priority over recently online, and any other state shows the offline icon.
      viewHolder.status.setImageResource(R.drawable.ic_status_online);
    } else if (user.getVCard().isRecentlyOnline()){
      viewHolder.status.setImageResource(R.drawable.ic_status_recently_online);
    } else {
      viewHolder.status.setImageResource(R.drawable.ic_status_offline);
    }

    String location = user.getVCard().getCity();
    viewHolder.location.setText(location);
    // The user is stored as the tag of the city and name views because headerClickListener reads
    // it back from the clicked view.
    viewHolder.location.setTag(user);
    // Joins screen name and age; for example, screen name "sam" and age 30 give "sam, 30".
    String basics = new StringBuilder(user.getVCard().getScreenName()).append(", ")
        .append(user.getVCard().getAge()).toString();
    viewHolder.basics.setText(basics);
    viewHolder.basics.setTag(user);

    // This first stores the holder on new rows; on recycled rows it sets the same holder again.
    convertView.setTag(viewHolder);

    return convertView;
  }

  protected ViewHolder createViewHolder() {
    return new ViewHolder();
  }

  protected void initViewHolder(View convertView, ViewHolder viewHolder) {
    viewHolder.randomPhotoSection = (SearchListPhotoSection) convertView
        .findViewById(R.id.user_photo_random);
    viewHolder.userActions = (SearchListUserActionsSection) convertView
        .findViewById(R.id.user_actions);
    // Actions from these rows are reported under the SEARCH tracking category.
    viewHolder.userActions.setCategory(GATracking.Category.SEARCH);
    viewHolder.randomPhotoSection.setOnClickListener(userPhotoClickListener);
    viewHolder.randomPhotoSection.setClickable(true);
    // The placeholder image and loading text are set once per row view, since they do not depend
    // on the user.
    viewHolder.randomPhotoSection.setProgressImage(R.drawable.search_dummy_large);
    viewHolder.randomPhotoSection.setProgressText(R.string.loading);
    viewHolder.status = (ImageView) convertView.findViewById(R.id.status_online);
    viewHolder.basics = (TextView) convertView.findViewById(R.id.user_basics);
    viewHolder.basics.setOnClickListener(headerClickListener);
    viewHolder.location = (TextView) convertView.findViewById(R.id.user_location);
    viewHolder.location.setOnClickListener(headerClickListener);
  }

  /**
   * Protected and non-final so subclasses that override createViewHolder can extend it with more
   * views.
   */
  protected class ViewHolder {
    SearchListPhotoSection randomPhotoSection;
    public SearchListUserActionsSection userActions;
    ImageView status;
    TextView basics;
    TextView location;
  }

  protected View.OnClickListener headerClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // The tag was set to the row's user in getView; a view without a user tag is ignored.
      User user = (User) v.getTag();
      if (user != null) {
        if (userClickListener != null)
          userClickListener.onUserClick(user);
      }
    }
  };

  protected View.OnClickListener userPhotoClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      // Unlike the text views, the photo section reports its own bound user, so no tag is needed.
      SearchListPhotoSection photoSection = (SearchListPhotoSection) v;
      User user = photoSection.getUser();
      if (user != null) {
        if (userClickListener != null)
          userClickListener.onUserClick(user);
      }
    }
  };

  protected UserClickListener userClickListener;

  /**
   * Both click listeners read this field at click time, so setting it later also affects rows
   * already created.
   */
  public void setUserClickListener(UserClickListener userClickListener) {
    this.userClickListener = userClickListener;
  }

}
