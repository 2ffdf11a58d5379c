/*
 * Base for banners that show the sender's small photo and vCard screen name, then apply the
 * notification's title and body; subclasses supply only the icon.
 */
package com.galbeto.sdk.ui.widget.notification;

import android.content.Context;
import android.text.TextUtils;

import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;

public abstract class BaseAppNotificationView extends NotificationView {
	public BaseAppNotificationView(Context context) {
		super(context);
	}

	abstract protected int getIconResId();

	@Override
	protected void fillUserRelatedData(User user) {
		photo.bindSmallPhoto(user.getVCard().getPhoto());
		photo.setVisibility(VISIBLE);
		icon.setVisibility(GONE);
		screenname.setText(user.getVCard().getScreenName());
	}

	@Override
	protected void fillNotificationRelatedData(NotificationData data) {
		// Runs after the user fill, so a non-empty title overwrites the screen name; a null or
		// empty title hides the field instead.
		if (TextUtils.isEmpty(data.getTitle())) screenname.setVisibility(GONE);
		else screenname.setText(data.getTitle());

		if (TextUtils.isEmpty(data.getBody())) text.setVisibility(GONE);
		else text.setText(data.getBody());

		icon.setImageResource(getIconResId());
	}
}
