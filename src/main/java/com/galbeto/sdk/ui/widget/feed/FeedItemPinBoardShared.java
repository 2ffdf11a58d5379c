/*
 * Draws a feed item for a shared pinboard: header, actions with the comment part hidden, counters,
 * and a row of photos built from the event's attachments. bindActivity passes the activity to the
 * actions and counters sections, then rebuilds the photo row. Clicking the header opens the user's
 * pinboard and clicking a photo opens that photo; both listeners read the inherited activity field
 * and then post BusEventFeedItemClicked. The title is a format string filled with a gendered
 * pronoun.
 */
package com.galbeto.sdk.ui.widget.feed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.feed.BusEventFeedItemClicked;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;
import com.galbeto.sdk.ui.widget.UserPhotoSection;
import com.galbeto.sdk.util.Utils;

import java.util.List;

import tn.phoenix.api.data.feed.event.FeedAttachSharedPinBoard;

public class FeedItemPinBoardShared extends BaseFeedListItem {

    /**
     * Divisor in getPhotoSize: the usable width is split into this many equal square cells.
     */
    private final int PHOTOS_COUNT = 3;

    private FeedActionsSection actionsSection;
    private FeedEventCountersSection countersSection;

    public FeedItemPinBoardShared(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        actionsSection = (FeedActionsSection) findViewById(R.id.actions_section);
        // Shared-pinboard items never show the comment control; the counters section is still
        // shown.
        actionsSection.setCommentSectionVisibility(false);

        countersSection = (FeedEventCountersSection) findViewById(R.id.event_counters);
    }

    @Override
    public void bindActivity(SDKFeedActivity activity) {
        super.bindActivity(activity);

        actionsSection.bindActivity(activity);
        countersSection.bindActivity(activity);
        bindPhotos(activity);
    }

    @Override
    protected void initHeader(SDKFeedActivity activity) {
        super.initHeader(activity);

        // The header and the user photo get different listeners: the header opens the pinboard,
        // the photo uses the inherited userClickListener.
        findViewById(R.id.item_header_root).setOnClickListener(headerClickListener);

        UserPhotoSection photoSection = (UserPhotoSection) findViewById(R.id.user_photo);
        photoSection.setOnClickListener(userClickListener);
    }

    @SuppressWarnings("unchecked")
    private void bindPhotos(SDKFeedActivity activity) {
        ViewGroup photosRoot = (ViewGroup) findViewById(R.id.photos_root);
        // Clearing first matters because bindActivity can run again on the same view; without it
        // new photos would be appended after the old ones.
        photosRoot.removeAllViews();

        LayoutInflater layoutInflater = LayoutInflater.from(application);
        // Unchecked cast: the attach of this event type is taken to be a list of shared-pinboard
        // attachments.
        List<FeedAttachSharedPinBoard> photos = (List<FeedAttachSharedPinBoard>) activity.getEvent().getAttach();

        // A null list hides the whole row; an empty list leaves it visible with no children.
        if (photos != null) {
            photosRoot.setVisibility(View.VISIBLE);
            int photoSize = getPhotoSize();

            for (FeedAttachSharedPinBoard item : photos) {
                // Inflating with the parent but without attaching gives the photo layout params of
                // the parent's type, so the width and height below can be set before addView.
                ProgressImageSwitcher userPhoto = (ProgressImageSwitcher) layoutInflater.inflate(
                        R.layout.section_shared_pinboard_photo,
                        photosRoot,
                        false);

                userPhoto.getLayoutParams().width = photoSize;
                userPhoto.getLayoutParams().height = photoSize;
                photosRoot.addView(userPhoto);

                // The placeholder image and loading text stay until the image request fills the
                // view.
                userPhoto.setProgressImage(R.drawable.search_dummy_small);
                userPhoto.setProgressText(R.string.loading);
                application.getResourceManager().requestImage(userPhoto, item.getPhotoUrl());

                userPhoto.setOnClickListener(itemClickListener);
                // The tag carries the attachment so the single shared itemClickListener knows
                // which photo was tapped.
                userPhoto.setTag(item);
            }
        } else {
            photosRoot.setVisibility(View.GONE);
        }
    }

    /**
     * Square cell size in pixels, with integer division: a 1080 px screen and 30 px padding give
     * (1080 - 30) / 3 = 350, and a 1081 px screen also gives 350.
     */
    private int getPhotoSize() {
        int screenWidth = Utils.getScreenWidth(application);
        int leftPadding = getResources().getDimensionPixelSize(R.dimen.Feed_Item_SharePinBoard_Padding);
        return (screenWidth - leftPadding) / PHOTOS_COUNT;
    }

    private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            application.getFragmentMediator().showUserPinBoard(activity.getSdkUser(), activity);
            application.getEventBus().post(new BusEventFeedItemClicked(activity));
        }

    };

    @Override
    protected int getLayoutId() {
        return R.layout.item_feed_pinboard_shared;
    }

    /**
     * MALE picks the "his" string; any other value, including null, picks "her", and the pronoun
     * fills the shared-pinboard title format.
     */
    @Override
    protected String getStatus(SDKFeedActivity activity) {
        int i;
        Gender gender = activity.getSdkUser().getVCard().getGender();
        if (gender == Gender.MALE) {
            i = R.string.feed_title_his;
        }else{
            i = R.string.feed_title_her;
        }
        String pronoun = getContext().getString(i);
        String status = String.format(getContext().getString(R.string.feed_title_shared_pinboard), pronoun);
        return status;
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag was set in bindPhotos, so this cast holds only for views made there.
            FeedAttachSharedPinBoard item = (FeedAttachSharedPinBoard) view.getTag();
            application.getFragmentMediator().showFeedPhoto(item);
            application.getEventBus().post(new BusEventFeedItemClicked(activity));
        }
    };
}
