/*
 * Base for push-style banners that show the sender's photo but not the screen name, then fill
 * title, body and a subclass icon.
 */
package com.galbeto.sdk.ui.widget.notification;

import android.content.Context;
import android.text.TextUtils;

import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;

public abstract class BasePushNotificationView extends NotificationView {
	public BasePushNotificationView(Context context) {
		super(context);
	}

	abstract protected int getIconResId();

	@Override
	protected void fillUserRelatedData(User user) {
		photo.bindSmallPhoto(user.getVCard().getPhoto());
		photo.setVisibility(VISIBLE);
		icon.setVisibility(GONE);
	}

	@Override
	protected void fillNotificationRelatedData(NotificationData data) {
		if (TextUtils.isEmpty(data.getTitle())) screenname.setVisibility(GONE);
		else screenname.setText(data.getTitle());

		// The body is trimmed only for the check, so whitespace-only text such as " " also hides
		// the field, while real text is shown untrimmed.
		if (data.getBody() == null || TextUtils.isEmpty(data.getBody().trim())) text.setVisibility(GONE);
		else text.setText(data.getBody());

		icon.setImageResource(getIconResId());
	}
}
