/*
 * Shows a feed activity's likes, pins and comments as three list sections, one visible at a time,
 * above a sender widget for new comments, and applies server results to them. The activity must be
 * passed in through setActivity before onActivityCreated runs; without it the fragment pops itself
 * off the back stack. Sections are built once and rebound to the new views whenever the view is
 * recreated, and lastOpenedSession lets the same section reappear. Between onStart and onStop the
 * fragment is registered for eight action types, each handled by one onServerAction overload:
 * fetches append a page to a section, a sent comment is inserted at the top, and like or pin
 * changes for this activity refresh a section title.
 */
package com.galbeto.sdk.ui.fragment.child;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventFeedCountersChanged;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.model.feed.BaseFeedActionsListSection;
import com.galbeto.sdk.model.feed.FeedCommentsListSection;
import com.galbeto.sdk.model.feed.FeedLikesListSection;
import com.galbeto.sdk.model.feed.FeedPinsListSection;
import com.galbeto.sdk.ui.widget.SenderSection;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.feed.AddLikeEventAction;
import tn.phoenix.api.actions.feed.AddPinEventAction;
import tn.phoenix.api.actions.feed.GetFeedCommentsAction;
import tn.phoenix.api.actions.feed.GetFeedLikesAction;
import tn.phoenix.api.actions.feed.GetFeedPinsAction;
import tn.phoenix.api.actions.feed.SendEventCommentAction;
import tn.phoenix.api.actions.feed.UnLikeEventAction;
import tn.phoenix.api.actions.feed.UnPinEventAction;
import tn.phoenix.api.data.feed.action.FeedComment;
import tn.phoenix.api.data.feed.action.FeedLike;
import tn.phoenix.api.data.feed.action.FeedPin;
import tn.phoenix.api.data.payment.CommunicationBannerData;

public class SendCommentFragment extends Fragment {

    private DatingApplication application;
    private SDKFeedActivity feedActivity;

    /**
     * Holds the sections in creation order (likes, pins, comments). It is filled only once, so a
     * recreated view reuses the same section objects and whatever they have already loaded.
     */
    private List<BaseFeedActionsListSection> sections = new ArrayList<BaseFeedActionsListSection>();
    /**
     * Section shown last. It is kept across view recreation so onActivityCreated can show it again
     * instead of falling back to comments.
     */
    private BaseFeedActionsListSection lastOpenedSession;

    private BaseFeedActionsListSection commentsSection;
    private BaseFeedActionsListSection likesSection;
    private BaseFeedActionsListSection pinsSection;
    private SenderSection sendCommentSection;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_comments_likes_pins, container, false);
    }

    /**
     * The clicked view must carry its section as its tag. A tag of any other type makes the cast
     * fail.
     */
    private View.OnClickListener sectionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            BaseFeedActionsListSection section = (BaseFeedActionsListSection) v.getTag();
            showSection(section);
        }
    };

    /**
     * Sends the typed message as a comment on the current activity; the subject argument is not
     * used. The input is cleared and progress shown at once, and the progress is hidden again when
     * the SendEventCommentAction result arrives.
     */
    private SenderSection.SenderClickListener senderClickListener = new SenderSection.SenderClickListener() {
        @Override
        public void onSendClick(String subject, String message) {
            application.getNetworkManager().requestAddCommentToEvent(feedActivity, message);

            sendCommentSection.clear();

            application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
            application.getFragmentMediator().hideKeyboard();
        }

        @Override
        public String getIdentifier() {
            // The sender widget is identified by the id of the activity's event.
            return feedActivity.getEvent().getId();
        }
    };

    /**
     * Shows the section that equals the argument and hides every other one. The argument is
     * recorded as last opened even when it matches no entry in sections, in which case all
     * sections end up hidden.
     */
    private void showSection(BaseFeedActionsListSection section) {

        for (BaseFeedActionsListSection sectionItem : sections) {
            if (sectionItem.equals(section)) {
                sectionItem.showSection();
            } else {
                sectionItem.hideSection();
            }
        }

        lastOpenedSession = section;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        application = (DatingApplication) getActivity().getApplication();

        // With no activity there is nothing to show, so the fragment removes itself by popping the
        // back stack.
        if (feedActivity == null) {
            getFragmentManager().popBackStack();
        } else {
            initGroups();

            initUI();

            if (lastOpenedSession == null) {
                // start from comments
                showSection(commentsSection);
            } else {
                // show latest visible section
                showSection(lastOpenedSession);
            }
        }

    }

    private void initUI() {
        sendCommentSection = (SenderSection) getView().findViewById(R.id.comment_section);
        sendCommentSection.setSenderClickListener(senderClickListener);
    }

    /**
     * Creates the sections only on the first call. Every call, including later ones after the view
     * is recreated, binds them to the current layout's list and header views, because the earlier
     * views belonged to a destroyed layout.
     */
    private void initGroups() {
        if (sections.isEmpty()) {
            likesSection = new FeedLikesListSection(application, feedActivity, sectionClickListener);
            sections.add(likesSection);

            pinsSection = new FeedPinsListSection(application, feedActivity, sectionClickListener);
            sections.add(pinsSection);

            commentsSection = new FeedCommentsListSection(application, feedActivity, sectionClickListener);
            sections.add(commentsSection);
        }

        likesSection.setSectionList((ListView) getView().findViewById(R.id.list_likes));
        likesSection.setSectionHeader(getView().findViewById(R.id.header_likes));

        pinsSection.setSectionList((ListView) getView().findViewById(R.id.list_pins));
        pinsSection.setSectionHeader(getView().findViewById(R.id.header_pins));

        commentsSection.setSectionList((ListView) getView().findViewById(R.id.list_comments));
        commentsSection.setSectionHeader(getView().findViewById(R.id.header_comments));

    }


    /**
     * The loading flag is cleared whether or not the request succeeded. On success the page is
     * recorded and the comments are appended, so when page 2 arrives lastLoadedPage becomes 2 and
     * its items follow those of page 1. A null list updates only the page number.
     */
    public void onServerAction(GetFeedCommentsAction action) {
        commentsSection.setLoadingState(false);

        if (action.isSuccess()) {
            commentsSection.lastLoadedPage = action.getPage();

            List<FeedComment> comments = action.getResponse().getData().getComments();
            if (comments != null) {
                commentsSection.getActionList().addAll(comments);
                commentsSection.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same flow as for comments, applied to the likes section.
     */
    public void onServerAction(GetFeedLikesAction action) {
        likesSection.setLoadingState(false);

        if (action.isSuccess()) {
            likesSection.lastLoadedPage = action.getPage();
            List<FeedLike> likes = action.getResponse().getData().getLikes();
            if (likes != null) {
                likesSection.getActionList().addAll(likes);
                likesSection.notifyDataSetChanged();
            }
        }
    }

    /**
     * Same flow as for comments, applied to the pins section.
     */
    public void onServerAction(GetFeedPinsAction action) {
        pinsSection.setLoadingState(false);

        if (action.isSuccess()) {
            pinsSection.lastLoadedPage = action.getPage();
            List<FeedPin> pins = action.getResponse().getData().getPins();
            if (pins != null) {
                pinsSection.getActionList().addAll(pins);
                pinsSection.notifyDataSetChanged();
            }
        }
    }

    /**
     * Progress is hidden first for every outcome, matching the show in senderClickListener. On
     * success with no behaviour banner, the returned comment goes to index 0 so the newest is
     * first, and a counters-changed event is posted. With a banner the comment is not added, and a
     * non-empty banner action opens the payment page.
     */
    public void onServerAction(SendEventCommentAction action) {
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());

        if (action.isSuccess()) {
            CommunicationBannerData bannerData = action.getResponse().getData().getBehaviourBanner();
            if (bannerData == null) {
                FeedComment comment = action.getResponse().getData().getComment();
                if (comment != null) {
                    commentsSection.getActionList().add(0, comment);
                    commentsSection.notifyDataSetChanged();
                    application.getEventBus().post(new BusEventFeedCountersChanged());
                }
            } else {
                String paymentAction = bannerData.getAction();
                if (!TextUtils.isEmpty(paymentAction)) {
                    application.getPaymentManager().showPaymentPage(paymentAction);
                }
            }
        }
    }

    public void setActivity(SDKFeedActivity feedActivity) {
        this.feedActivity = feedActivity;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering here pairs with the registration in onStart, so results are handled only
        // while the fragment is started.
        application.getNetworkManager().unregisterServerActions(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers for every action type that has an onServerAction overload below.
        application.getNetworkManager().registerServerAction(this,
                GetFeedCommentsAction.class, SendEventCommentAction.class,
                GetFeedLikesAction.class, GetFeedPinsAction.class,
                AddLikeEventAction.class, UnLikeEventAction.class,
                AddPinEventAction.class, UnPinEventAction.class);

    }

    /**
     * Only events for this fragment's activity count; likes on other activities are ignored. Only
     * the title is refreshed, and the list is not reloaded.
     */
    public void onServerAction(AddLikeEventAction action) {
        if (action.isSuccess() && action.getActivity().equals(feedActivity)) {
            likesSection.refreshSectionTitle();
        }
    }

    public void onServerAction(UnLikeEventAction action) {
        if (action.isSuccess() && action.getActivity().equals(feedActivity)) {
            likesSection.refreshSectionTitle();
        }
    }

    /**
     * Same filter as for likes, refreshing the pins section title.
     */
    public void onServerAction(AddPinEventAction action) {
        if (action.isSuccess() && action.getActivity().equals(feedActivity)) {
            pinsSection.refreshSectionTitle();
        }
    }

    public void onServerAction(UnPinEventAction action) {
        if (action.isSuccess() && action.getActivity().equals(feedActivity)) {
            pinsSection.refreshSectionTitle();
        }
    }
}
