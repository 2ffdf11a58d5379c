/*
 * Feeds a sticky-header list of users in which each user has its own section. getHeaderView builds
 * a header row with online status, screen name with age, and city, while getView builds the body
 * with photo, actions and badges. Header id, section and position all equal the item position, so
 * the indexer maps one to one. Clicks on the header texts or the photo reach the caller's
 * userClickListener with the user taken from the view's tag or the photo section. The animation
 * checks return false here, so rows animate only in subclasses that override them.
 */
package com.galbeto.sdk.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.listener.UserClickListener;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.SearchListPhotoSection;
import com.galbeto.sdk.ui.widget.SearchListUserActionsSection;
import com.galbeto.sdk.ui.widget.UserProfileBadges;
import com.galbeto.sdk.util.WidgetUtil;

import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * Adapter class, needed to bind search information to ListView items
 */
@SuppressWarnings("UnusedDeclaration")
public class StickySearchListAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
    protected final DatingApplication application;
    protected UserClickListener userClickListener;
    protected LayoutInflater inflater;
    protected Context context;

    //animation variables
    protected int lastAnimatedItemPosition;
    /**
     * Along with lastAnimatedItemPosition, records the last position animated by
     * doHeaderAnimationProcess and doAnimationProcess, for overriding checks to compare against.
     */
    protected int lastHeaderAnimatedItemPosition;

    /**
     * Replaced by setUsers without a notify, so the list view sees the change only after
     * notifyDataSetChanged.
     */
    private List<User> users;

    public StickySearchListAdapter(Context context, List<User> users) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.application = (DatingApplication) context.getApplicationContext();
        this.users = users;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    public List<User> getUsers() {
        return users;
    }

    public void setUsers(List<User> users) {
        this.users = users;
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
        ViewHolder holder;

        if (convertView != null){
            // Views tagged with the "empty_header_tag" literal or left untagged are not reused; a
            // new body row is inflated instead.
            if(convertView.getTag() == "empty_header_tag" || convertView.getTag() == null){
                convertView = null;
            }
        }

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.list_item_search_body, parent, false);

            holder.randomPhotoSection = (SearchListPhotoSection) convertView.findViewById(R.id.user_photo_random);
            holder.userActions = (SearchListUserActionsSection) convertView.findViewById(R.id.user_actions);
            holder.userActions.setCategory(GATracking.Category.SEARCH);
            // One listener is shared by all rows; it reads the user from the clicked photo
            // section, so a recycled row reports the user currently bound to it.
            holder.randomPhotoSection.setOnClickListener(userPhotoClickListener);
            holder.randomPhotoSection.setClickable(true);

            // specific progress settings
            int defaultPhotoResource = R.drawable.search_dummy_large;

            holder.randomPhotoSection.setProgressImage(defaultPhotoResource);
            holder.randomPhotoSection.setProgressText(R.string.loading);

            holder.badges = (UserProfileBadges) convertView.findViewById(R.id.user_badges);

            // setting holder as a tag for our View
            convertView.setTag(holder);

        } else {
            // reusing existing holder
            holder = (ViewHolder) convertView.getTag();
        }

        User user = getItem(position);
        if (holder != null) {
            holder.randomPhotoSection.bindData(user);
            holder.userActions.bindData(user);
            holder.badges.bindData(user);

            // Always false in this class, so body animation happens only in subclasses.
            if(needToAnimateItem(position)){
                doAnimationProcess(convertView, position);
            }
        }

        return convertView;
    }

    /**
     * Plays the row animation, then records the position so later checks can skip rows already
     * animated.
     */
    protected void doAnimationProcess(View view, int currentItemPosition){
        animateItem(view);
        lastAnimatedItemPosition = currentItemPosition;
    }

    protected void doHeaderAnimationProcess(View view, int currentItemPosition){
        animateItem(view);
        lastHeaderAnimatedItemPosition = currentItemPosition;
    }

    protected void animateItem(View view){
        WidgetUtil.animateListViewItem(view);
    }

    protected boolean needToAnimateItem(int currentItemPosition){
        return false;
    }

    protected boolean needToAnimateHeaderItem(int currentItemPosition){
        return false;
    }

    public void setUserClickListener(UserClickListener userClickListener) {
        this.userClickListener = userClickListener;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderViewHolder holder;

        if (convertView != null){
            if(convertView.getTag() == "empty_header_tag" || convertView.getTag() == null){
                convertView = null;
            }
        }
        if (convertView == null) {
            holder = new HeaderViewHolder();
            convertView = inflater.inflate(R.layout.list_item_search_header, parent, false);

            holder.status = (ImageView) convertView.findViewById(R.id.status_online);
            holder.basics = (TextView) convertView.findViewById(R.id.user_basics);
            // Both text views share headerClickListener, which finds the user in the view tag set
            // during binding below.
            holder.basics.setOnClickListener(headerClickListener);
            holder.location = (TextView) convertView.findViewById(R.id.user_location);
            holder.location.setOnClickListener(headerClickListener);
            convertView.setTag(holder);
        }
        else {
            holder = (HeaderViewHolder) convertView.getTag();
        }

        User user = getItem(position);
        if (user != null) {
            // Every user shown needs a VCard. The status icon is online first, else recently
            // online, else offline.
            if (user.getVCard().isOnline()) {
                holder.status.setImageResource(R.drawable.ic_status_online);
            }
            else if (user.getVCard().isRecentlyOnline()) {
                holder.status.setImageResource(R.drawable.ic_status_recently_online);
            }
            else {
                holder.status.setImageResource(R.drawable.ic_status_offline);
            }

            holder.location.setText(user.getVCard().getCity());
            // The user is stored as the tag so headerClickListener can hand it on.
            holder.location.setTag(user);

            // Screen name and age joined by a comma and a space, such as "Screenname, 30".
            String basics = new StringBuilder(user.getVCard().getScreenName())
                    .append(", ").append(user.getVCard().getAge()).toString();
            holder.basics.setText(basics);
            holder.basics.setTag(user);

            if(needToAnimateHeaderItem(position)){
                doHeaderAnimationProcess(convertView, position);
            }
        }

        return convertView;
    }

    /**
     * The header id equals the position, so each row gets its own header, matching
     * getSectionForPosition.
     */
    @Override
    public long getHeaderId(int position) {
        // return the same id that provided by getSectionForPosition()
        return position;
    }

    @Override
    public int getPositionForSection(int section) {
        // Identity mapping: section n starts at position n.
        return section;
    }

    @Override
    public int getSectionForPosition(int position) {
        return position;
    }

    @Override
    public Object[] getSections() {
        // One section object per user, in list order.
        return users.toArray();
    }

    protected View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set in getHeaderView; a null tag or a missing listener makes the click do
            // nothing.
            User user = (User) v.getTag();
            if (user != null && userClickListener != null) {
                userClickListener.onUserClick(user);
            }
        }
    };

    protected View.OnClickListener userPhotoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast relies on this listener being attached only to SearchListPhotoSection
            // views, as getView does.
            SearchListPhotoSection photoSection = (SearchListPhotoSection) v;
            User user =  photoSection.getUser();
            if (user != null && userClickListener != null) {
                userClickListener.onUserClick(user);
            }
        }
    };

    // ViewHolders

    class ViewHolder {
        SearchListPhotoSection randomPhotoSection;
        SearchListUserActionsSection userActions;
        UserProfileBadges badges;
    }

    class HeaderViewHolder {
        ImageView status;
        TextView basics;
        TextView location;
    }

}
