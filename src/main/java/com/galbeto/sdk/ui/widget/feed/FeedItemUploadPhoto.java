/*
 * Draws a feed item for an uploaded photo with actions, counters and one square photo loaded from
 * the event's attachment. bindActivity binds both sections, sets the photo's click listener and
 * then requests the image. A photo tap opens the photo screen for the activity and posts
 * BusEventFeedItemClicked.
 */
package com.galbeto.sdk.ui.widget.feed;

import android.content.Context;
import android.view.View;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.feed.BusEventFeedItemClicked;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.ui.widget.SquareProgressImageSwitcher;

import tn.phoenix.api.data.feed.event.FeedAttachUploadPhoto;

public class FeedItemUploadPhoto extends BaseFeedListItem{

    private FeedActionsSection actionsSection;
    private FeedEventCountersSection countersSection;

    private SquareProgressImageSwitcher photoView;

    public FeedItemUploadPhoto(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.item_feed_upload_photo;
    }

    @Override
    protected String getStatus(SDKFeedActivity activity) {
        // A fixed title; unlike the status and pinboard items it takes no pronoun.
        return getContext().getString(R.string.feed_title_upload_photo);
    }

    @Override
    protected void init() {
        super.init();

        actionsSection = (FeedActionsSection) findViewById(R.id.actions_section);
        countersSection = (FeedEventCountersSection) findViewById(R.id.event_counters);

        photoView = (SquareProgressImageSwitcher) findViewById(R.id.item_photo);
    }

    @Override
    public void bindActivity(SDKFeedActivity activity) {
        super.bindActivity(activity);

        actionsSection.bindActivity(activity);
        countersSection.bindActivity(activity);

        photoView.setOnClickListener(photoClickListener);

        // Must follow super.bindActivity, because loadPhoto reads the inherited activity field
        // rather than the argument.
        loadPhoto();
    }

    private void loadPhoto() {
        // The attach of this event type is cast to a single upload-photo attachment, and its URL
        // is passed straight to the image request.
        FeedAttachUploadPhoto photo = (FeedAttachUploadPhoto) activity.getEvent().getAttach();
        application.getResourceManager().requestImage(photoView, photo.getPhotoUrl());
    }


    private View.OnClickListener photoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Passes the whole activity, not only the photo, with false as the second argument.
            application.getFragmentMediator().showFeedPhoto(activity, false);
            application.getEventBus().post(new BusEventFeedItemClicked(activity));
        }
    };
}
