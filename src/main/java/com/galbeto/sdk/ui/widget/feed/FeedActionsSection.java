/*
 * Action bar with like, comment, pin and delete under a feed activity. bindActivity must run
 * before any click, because every listener reads the stored activity. It re-enables like and pin,
 * mirrors the event's liked and pinned flags, and shows delete only on the current user's own
 * activity and pin only on others'. A click updates its button at once and sends the request
 * through the news feed or network manager. While attached, the view receives like and unlike
 * replies, which settle the like button and re-enable it.
 */
package com.galbeto.sdk.ui.widget.feed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.SDKFeedActivity;

import tn.phoenix.api.actions.feed.AddLikeEventAction;
import tn.phoenix.api.actions.feed.UnLikeEventAction;
import tn.phoenix.api.data.feed.event.FeedEvent;

public class FeedActionsSection extends LinearLayout {
    private DatingApplication application;
    private SDKFeedActivity activity;
    private CheckBox likeButton;
    private CheckBox pinButton;
    private Button deleteButton;
    /**
     * Protected so subclasses can swap the comment handler.
     */
    protected Button commentButton;

    public FeedActionsSection(Context context) {
        super(context);
        init();
    }

    public FeedActionsSection(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FeedActionsSection(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Called from every constructor. getLayoutId is overridable and runs before subclass fields
     * are initialized, so an override must return a constant. The delete button is optional and
     * absent from layouts without one.
     */
    protected void init() {
        inflate(getContext(), getLayoutId(), this);
        application = (DatingApplication) getContext().getApplicationContext();
        likeButton = (CheckBox) findViewById(R.id.feed_action_like);
        likeButton.setOnClickListener(likeClickListener);

        commentButton = (Button) findViewById(R.id.feed_action_comment);
        commentButton.setOnClickListener(commentClickListener);

        pinButton = (CheckBox) findViewById(R.id.feed_action_pin);
        pinButton.setOnClickListener(pinClickListener);

        deleteButton = (Button) findViewById(R.id.feed_action_delete);
        if (deleteButton != null) {
            deleteButton.setOnClickListener(deleteClickListener);
        }
    }

    protected int getLayoutId() {
        return R.layout.section_newsfeed_like_comment_pin;
    }

    public void setDeleteSectionVisibility(boolean isVisible) {
        // Layouts that report no delete button are skipped, since they have no delete section to
        // find.
        if (hasDeleteButton()) {
            int visibility = isVisible ? View.VISIBLE : View.GONE;
            findViewById(R.id.feed_action_section_delete).setVisibility(visibility);
        }
    }

    protected boolean hasDeleteButton() {
        return true;
    }

    /**
     * When false, the like and pin buttons keep their layout text and only their checked state
     * changes.
     */
    protected boolean hasTextOnActions() {
        return true;
    }

    public void setPinSectionVisibility(boolean isVisible){
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        findViewById(R.id.feed_action_section_pin).setVisibility(visibility);
    }

    public void setCommentSectionVisibility(boolean isVisible){
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        findViewById(R.id.feed_action_section_comment).setVisibility(visibility);
    }

    public void bindActivity(SDKFeedActivity activity) {
        this.activity = activity;

        setButtonsEnabled();
        bindButtonsState();
    }

    public void bindButtonsState() {
        setLikeButtonState(activity.getEvent().isLiked());
        setPinButtonState(activity.getEvent().isPinned());
        boolean isCurrentUser = application.getUserManager().isCurrentUser(activity.getSdkUser());
        // Delete appears only on the current user's own activity, and pin only on other users'
        // activities.
        setDeleteSectionVisibility(isCurrentUser);
        setPinSectionVisibility(!isCurrentUser);
    }

    private void setLikeButtonState(boolean isLiked) {
        if (hasTextOnActions()){
            int titleResId = isLiked ? R.string.feed_action_liked : R.string.feed_action_like;
            likeButton.setText(titleResId);
        }
        likeButton.setChecked(isLiked);
    }

    private void setButtonsEnabled() {
        // Rebinding re-enables like and pin, which resets a like button still disabled from a
        // reply that never arrived.
        likeButton.setEnabled(true);
        pinButton.setEnabled(true);
    }

    private void setPinButtonState(boolean isPinned) {
        if (hasTextOnActions()){
            int titleResId = isPinned ? R.string.feed_action_pinned : R.string.feed_action_pin;
            pinButton.setText(titleResId);
        }
        pinButton.setChecked(isPinned);
    }

    private OnClickListener likeClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The choice follows the event's liked flag, not the checkbox, and the button flips
            // immediately before any reply arrives.
            if (activity.getEvent().isLiked()) {
                setLikeButtonState(false);
                application.getNewsFeedManager().unlikeEvent(activity);
            } else {
                setLikeButtonState(true);
                application.getNewsFeedManager().likeEvent(activity);
            }
            // The button stays disabled until a like or unlike reply reaches onServerAction, so
            // repeated taps cannot send a second request first.
            likeButton.setEnabled(false);
        }
    };

    private OnClickListener pinClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // Pinning has no disable step and no reply handler here, so the button keeps the
            // locally set state.
            if (activity.getEvent().isPinned()) {
                setPinButtonState(false);
                application.getNewsFeedManager().unPinEvent(activity);
            } else {
                setPinButtonState(true);
                application.getNewsFeedManager().pinEvent(activity);
            }
        }
    };

    private OnClickListener deleteClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            application.getNetworkManager().requestDeleteFeedEvent(activity);
        }
    };

    private OnClickListener commentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // Only status updates and photo uploads open a detail screen; any other activity type
            // ignores the tap.
            FeedEvent.ActivityType activityType = activity.getEvent().getActivityType();
            if (activityType.equals(FeedEvent.ActivityType.UPDATE_STATUS)) {
                application.getFragmentMediator().showFeedStatus(activity);
            } else if (activityType.equals(FeedEvent.ActivityType.UPLOAD_PHOTO)) {
                application.getFragmentMediator().showFeedPhoto(activity,true);
            }
        }
    };

    /**
     * Sets the state for a reply on this activity, restoring the event's liked flag on failure.
     * The button is re-enabled for every reply, including failures and replies for other
     * activities.
     */
    public void onServerAction(AddLikeEventAction action) {
        if (action.getActivity().equals(activity)) {
            // For a failed like, the button shows whatever liked flag the event still carries.
            setLikeButtonState(action.isSuccess() || activity.getEvent().isLiked());
        }
        likeButton.setEnabled(true);
    }

    /**
     * On success the button shows unliked. On failure it shows the event's current liked flag, for
     * example checked again if the event is still liked. The button is re-enabled for every reply,
     * including replies for other activities.
     */
    public void onServerAction(UnLikeEventAction action) {
        if (action.getActivity().equals(activity)) {
            setLikeButtonState(!action.isSuccess() && activity.getEvent().isLiked());
        }
        likeButton.setEnabled(true);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Replies are delivered only while the view is attached. A reply that arrives while it is
        // detached is missed, and the like button stays disabled until the next bindActivity.
        application.getNetworkManager().registerServerAction(this,
                UnLikeEventAction.class, AddLikeEventAction.class);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        application.getNetworkManager().unregisterServerActions(this);
    }
}
