/*
 * Manages one expandable section in a feed activity's detail view. The section has a header (icon,
 * a title with the count, an expand arrow) and a ListView fed by a FeedActionAdapter with an
 * animated loading footer. Subclasses supply the total count, the icon, the plural resource, the
 * row view and a Runnable that requests the next page. setSectionHeader and setSectionList must
 * run before showSection, setLoadingState or notifyDataSetChanged, since those use the views and
 * adapter set there. showSection triggers the first load while lastLoadedPage is 0. loadMoreItems
 * fetches only while fewer actions are held than the count reports.
 */
package com.galbeto.sdk.model.feed;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.ui.adapter.FeedActionAdapter;
import com.galbeto.sdk.ui.widget.feed.BaseFeedActionView;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.data.feed.FeedActivity;
import tn.phoenix.api.data.feed.action.BaseFeedAction;
import tn.phoenix.api.data.feed.event.FeedEvent;

public abstract class BaseFeedActionsListSection {
    protected DatingApplication application;
    protected FeedActivity activity;

    // fields
    private List<BaseFeedAction> actionList = new ArrayList<BaseFeedAction>();
    private ListView sectionList;
    private View sectionHeader;
    private ImageView loadingView;
    /**
     * String resource chosen from the event's activity type and inserted into the header title; it
     * stays 0 for any type other than photo upload or status update.
     */
    private int eventTypeResId;
    /**
     * Last page fetched, with 0 meaning none; the load runnables request lastLoadedPage + 1, and
     * nothing in this class advances it.
     */
    public int lastLoadedPage = 0;
    private boolean loadMoreItemsRequested;
    private View.OnClickListener sectionClickListener;
    private FeedActionAdapter adapter;
    private ImageView expandIndicator;
    private TextView sectionTitleView;

    public BaseFeedActionsListSection(DatingApplication application, FeedActivity activity,
                                      View.OnClickListener sectionClickListener) {
        this.activity = activity;
        this.sectionClickListener = sectionClickListener;
        this.application = application;
        // Resolved once, so the title always uses the activity type read at construction.
        initEventTypeResId();
    }

    private void initEventTypeResId() {
        if (activity.getEvent().getActivityType() == FeedEvent.ActivityType.UPLOAD_PHOTO) {
            eventTypeResId = R.string.comment_event_counter_photo;
        } else if (activity.getEvent().getActivityType() == FeedEvent.ActivityType.UPDATE_STATUS) {
            eventTypeResId = R.string.comment_event_counter_status;
        }
    }

    // getters and setters
    public List<BaseFeedAction> getActionList() {
        return actionList;
    }

    public void setSectionHeader(View sectionHeader) {
        this.sectionHeader = sectionHeader;
        initSectionHeader();
        refreshSectionTitle();
    }

    // - Set up list view: loading footer and adapter
    public void setSectionList(ListView sectionList) {
        this.sectionList = sectionList;

        // The footer is added only when the list has none, so binding the same ListView again does
        // not stack a second spinner; loadingView then keeps its earlier value.
        if (sectionList.getFooterViewsCount() == 0) {
            loadingView = createLoadingView();
            sectionList.addFooterView(loadingView);
        }

        // One adapter per section, reused when the section is bound to another ListView.
        if (adapter == null) {
            adapter = new FeedActionAdapter(this);
        }

        sectionList.setAdapter(adapter);
    }

    private ImageView createLoadingView() {
        LayoutInflater inflater = LayoutInflater.from(sectionList.getContext());

        // The layout root must be an ImageView whose drawable is an AnimationDrawable, or these
        // casts throw ClassCastException; the animation is started once here and left running.
        ImageView loadingView = (ImageView) inflater.inflate(R.layout.section_feed_load_more_progress, null);
        AnimationDrawable frameAnimation = (AnimationDrawable) loadingView.getDrawable();
        frameAnimation.start();

        return loadingView;
    }

    // status - loading/not loading
    public void setLoadingState(boolean isLoading) {
        this.loadMoreItemsRequested = isLoading;
        // INVISIBLE rather than GONE keeps the footer's space in the list while idle.
        int visibility = isLoading ? View.VISIBLE : View.INVISIBLE;
        loadingView.setVisibility(visibility);
    }

    // *** load items ***
    public void loadMoreItems() {
        // Example: a count of 25 with 20 actions held loads another page, while 25 held does
        // nothing; the check looks only at counts, not at isLoadMoreItemsRequested.
        if (canLoadMoreItems()) {
            setLoadingState(true);
            // Runs synchronously on the caller's thread; the runnable only issues the request, so
            // the loading state stays on until setLoadingState(false) is called.
            getLoadMoreRunnable().run();
        }
    }

    public boolean canLoadMoreItems() {
        return actionList.size() < getEventsCount();
    }

    // *** abstract methods ***
    protected abstract int getEventsCount();

    protected abstract Runnable getLoadMoreRunnable();

    // update
    public void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();

        // The count may have changed along with the data, so the header text is rebuilt too.
        refreshSectionTitle();
    }

    public boolean isLoadMoreItemsRequested() {
        return loadMoreItemsRequested;
    }

    // *** abstract methods ***
    protected abstract int getSectionIcon();

    protected void initSectionHeader() {
        sectionHeader.setOnClickListener(sectionClickListener);
        ImageView iconView = (ImageView) sectionHeader.findViewById(R.id.feed_group_action_icon);
        iconView.setImageResource(getSectionIcon());
        // The header's tag holds this section, so a listener receiving the clicked view can read
        // the section from it.
        sectionHeader.setTag(this);
        sectionTitleView = (TextView) sectionHeader.findViewById(R.id.feed_group_header_title);
        expandIndicator = (ImageView) sectionHeader.findViewById(R.id.expand_indicator);
    }

    private String getSectionTitle() {
        return getFormattedGroupTitle(getEventsCount(), eventTypeResId);
    }

    public void setSectionExpanded(boolean sectionExpanded) {
        // Expanded shows the down arrow and collapsed shows the up arrow.
        int indicatorResId = sectionExpanded ? R.drawable.ic_feed_arrow_down : R.drawable.ic_feed_arrow_up;
        expandIndicator.setImageResource(indicatorResId);
    }

    // create feed action view

    public abstract BaseFeedActionView createFeedActionView();

    protected abstract int getSectionPlurals();

    // formatted (header) group title
    private String getFormattedGroupTitle(int counter, int eventTypeResId) {
        Resources resources = application.getResources();
        String people = resources.getQuantityString(R.plurals.feed_counter_people, counter);
        String action = resources.getQuantityString(getSectionPlurals(), counter);
        String formattedCount = application.getNewsFeedManager().getFormattedCount(counter);
        String feedEventTypeString = resources.getString(eventTypeResId);
        return resources.getString(R.string.feed_counter_list_headers,
                formattedCount, people, action, feedEventTypeString);
    }

    public void refreshSectionTitle() {
        // The title is parsed as HTML, so markup in the string resources is rendered.
        sectionTitleView.setText(Html.fromHtml(getSectionTitle()));
    }

    public void showSection() {
        sectionList.setVisibility(View.VISIBLE);
        setSectionExpanded(true);

        // first load
        if (lastLoadedPage == 0) {
            loadMoreItems();
        }
    }

    public void hideSection() {
        // GONE removes the list from layout entirely, unlike the footer's INVISIBLE.
        sectionList.setVisibility(View.GONE);
        setSectionExpanded(false);
    }
}
