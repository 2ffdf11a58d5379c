/*
 * Lists matched users with photo, screen name and location, keeping a view holder in each row's
 * tag. When a match's user has no vCard yet, getView looks for a loaded copy in the user manager,
 * stores it back into the list and binds it. If no loaded copy exists, it shows a loading state
 * with empty text and asks the network manager for the user's info. setData copies the given
 * entries into the adapter's own list.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.MatchesUser;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.UserPhotoSection;

import java.util.ArrayList;
import java.util.List;

public class MatchesListAdapter extends BaseAdapter {

  protected DatingApplication application;
  protected LayoutInflater inflater;
  /**
   * Owned by the adapter. setData copies entries into it, so later changes to the caller's list do
   * not reach the adapter.
   */
  private List<MatchesUser> matchesList = new ArrayList<MatchesUser>();

  public MatchesListAdapter(Context context) {
    application = (DatingApplication) context.getApplicationContext();
    inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  @Override
  public int getCount() {
    return matchesList.size();
  }

  @Override
  public MatchesUser getItem(int position) {
    return matchesList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return 0;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder viewHolder;
    if (convertView == null) {
      convertView = inflater.inflate(R.layout.list_item_matches, parent, false);

      viewHolder = getViewHolder(convertView);

      convertView.setTag(viewHolder);
    } else {
      viewHolder = (ViewHolder) convertView.getTag();
    }

    MatchesUser matchUser = getItem(position);
    
    // A null entry leaves the row as it was last bound, since nothing is cleared before returning.
    if (matchUser == null)
      return convertView;

    if (matchUser.getUser().getVCard() == null) { // vCard not loaded yet
      // The user manager may hold a copy of this user, found by id, whose vCard has arrived since
      // the list was built.
      User user = application.getUserManager().findUserById(matchUser.getUser().getId());
      if (user != null && user.getVCard() != null) {
        fillUserData(viewHolder, user);
        // Writing the found user back means later binds of this position take the vCard branch
        // below without another lookup.
        matchesList.get(position).setUser(user);
      } else {
        // Clearing the photo state, name and location stops a recycled row from showing the
        // previous user while this one loads.
        if (viewHolder.userPhotoSection != null) {
          viewHolder.userPhotoSection.setCurrentStateLoading();
        }
        viewHolder.name.setText("");
        viewHolder.location.setText("");
        
        // Requests the missing info for the entry's own user object, passing this call site as a
        // label. Nothing in this adapter rebinds the row when the info arrives.
        application.getNetworkManager().requestUserInfo(matchUser.getUser(), "MatchesListAdapter.getView");
      }
    } else {
      User user = matchUser.getUser();
      fillUserData(viewHolder, user);
    }

    return convertView;

  }

  private void fillUserData(ViewHolder viewHolder, User user) {
    bindScreenName(viewHolder, user);
    viewHolder.userPhotoSection.bindData(user);
    viewHolder.location.setText(user.getVCard().getLocationString());
  }

  /**
   * Protected so subclasses can change how the name is shown.
   */
  protected void bindScreenName(ViewHolder viewHolder, User user) {
    viewHolder.name.setText(user.getVCard().getScreenName());
  }

  /**
   * Does not call notifyDataSetChanged; callers must do so for the list view to show the new
   * entries.
   */
  public void setData(List<MatchesUser> matchesList) {
    this.matchesList.clear();
    this.matchesList.addAll(matchesList);
  }

  private ViewHolder getViewHolder(View convertView) {
    ViewHolder viewHolder = new ViewHolder();

    viewHolder.userPhotoSection = (UserPhotoSection) convertView
        .findViewById(R.id.user_photo_section);
    viewHolder.location = (TextView) convertView.findViewById(R.id.matches_location);
    viewHolder.time = (TextView) convertView.findViewById(R.id.matches_time);
    viewHolder.name = (TextView) convertView.findViewById(R.id.matches_screenname);

    return viewHolder;
  }

  public class ViewHolder {
    public UserPhotoSection userPhotoSection;
    TextView location;
    public TextView name;
    public TextView time;
  }

}
