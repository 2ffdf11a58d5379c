/*
 * Base list item for one feed activity. init inflates the subclass layout. bindActivity stores the
 * activity and then fills a shared header with the photo preview, the screen name and age, a
 * status text from the subclass, and a relative time. Tapping the header opens the poster's
 * profile and posts a BusEventFeedItemClicked on the event bus.
 */
package com.galbeto.sdk.ui.widget.feed;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.feed.BusEventFeedItemClicked;
import com.galbeto.sdk.model.SDKFeedActivity;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.UserPhotoSection;

public abstract class BaseFeedListItem extends LinearLayout {
	protected DatingApplication application;
	protected SDKFeedActivity activity;
    
    /**
     * Reads the stored activity, so it only works after bindActivity has run.
     */
    protected View.OnClickListener userClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Looks the user up again by id, so the profile receives the user manager's instance
            // rather than the one held by the activity.
            User user = application.getUserManager().findUserById(activity.getSdkUser().getId());
			application.getFragmentMediator().showUserProfile(user);
            application.getEventBus().post(new BusEventFeedItemClicked(activity));
        }
    };
    
	public BaseFeedListItem(Context context) {
		super(context);
		// init runs during construction, before subclass field initializers, so subclasses
		// overriding it must not depend on their own initialized fields.
		init();
	}

	protected void init() {
		inflate(getContext(), getLayoutId(), this);
		application = (DatingApplication) getContext().getApplicationContext();
	}

	protected void initHeader(SDKFeedActivity activity) {
        User user = activity.getSdkUser();

        UserPhotoSection photoSection = (UserPhotoSection) findViewById(R.id.user_photo);
        application.getResourceManager().requestPhotoPreview(photoSection,
                user.getVCard().getPhoto());

		TextView userName = (TextView) findViewById(R.id.feed_item_user_name);
		userName.setText(user.getVCard().getScreenName()
			+ ", " + user.getVCard().getAge());

		TextView status = (TextView) findViewById(R.id.feed_item_status);
		status.setText(getStatus(activity));

		TextView time = (TextView) findViewById(R.id.feed_item_time);
		time.setText(getDateString(activity.getEvent().getDate().getTime()));

        findViewById(R.id.item_header_root).setOnClickListener(userClickListener);
	}

	protected abstract String getStatus(SDKFeedActivity activity);

	public void bindActivity(SDKFeedActivity activity) {
		// The activity is stored before the header is built, because the header's click listener
		// reads it.
		this.activity = activity;
		initHeader(activity);
	}

	protected abstract int getLayoutId();

	protected String getDateString(long date) {
		// Turns a date in milliseconds, as given by Date.getTime, into a relative time string.
		return application.getDateTimeUtils().getTimeDiffString(date);
	}
}
