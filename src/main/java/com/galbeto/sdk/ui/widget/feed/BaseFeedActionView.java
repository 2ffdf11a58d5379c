/*
 * Base row for one action on a feed entry, such as a comment, like or pin. init inflates the
 * subclass layout, finds the shared photo, name and time views, and makes the whole row open the
 * acting user's profile. bindAction fills those views from the action's user and date. It must run
 * before the row is clicked, because the click listener reads the user it stores.
 */
package com.galbeto.sdk.ui.widget.feed;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.UserPhotoSection;

import tn.phoenix.api.data.feed.action.BaseFeedAction;

public abstract class BaseFeedActionView extends RelativeLayout {

	protected UserPhotoSection userPhoto;
	private TextView userNameView;
	private TextView timeView;
	protected DatingApplication application;

    private tn.phoenix.api.data.User user;

	/**
	 * Uses the user manager's known user when there is one, and otherwise converts the API user.
	 * This way the profile opens even for users the manager does not hold.
	 */
	private OnClickListener itemClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
            User sdkUser = application.getUserManager().findUserById(user.getId());
            if (sdkUser == null) {
                sdkUser = application.getUserManager().convertPhoenixUser(user);
            }
            application.getFragmentMediator().showUserProfile(sdkUser);
		}
	};

	public BaseFeedActionView(Context context) {
		super(context);
		// init runs inside the constructor, before subclass field initializers. A subclass field
		// set in an overriding init must therefore have no initializer, or that assignment would
		// be overwritten.
		init();
	}

	protected void init() {
		inflate(getContext(), getLayoutId(), this);

		userPhoto = (UserPhotoSection) findViewById(R.id.item_feed_action_user_photo);
		userNameView = (TextView) findViewById(R.id.item_feed_action_user_name);
		timeView = (TextView) findViewById(R.id.item_feed_action_user_time);
		application = (DatingApplication) getContext().getApplicationContext();
		setOnClickListener(itemClickListener);
		setBackgroundColor(getResources().getColor(R.color.Feed_List_Item_Background));
	}

	protected abstract int getLayoutId();

	public void bindAction(BaseFeedAction action) {
        user = action.getUser();
        application.getResourceManager().requestImage(userPhoto,
                user.getPhotos().getPrimaryPhotoUrl());


		// Shows the user as login and age, for example "name, 27".
		userNameView.setText(user.getLogin() + ", " + user.getAge());
		// The action's date in milliseconds is turned into a relative time string by the date
		// utilities.
		timeView.setText(getDateString(action.getDate().getTime()));
	}

    private String getDateString(long date) {
        return application.getDateTimeUtils().getTimeDiffString(date);
    }
}
