/*
 * Abstract banner that inflates a shared container, swaps its stub for the notification layout,
 * wires tap and close handlers, and slides in and out. Callers construct it, call bindData to
 * store the notification and run the two abstract fill hooks, then call show. A tap posts an open
 * event on the application's event bus and hides the banner; close only hides it.
 */
package com.galbeto.sdk.ui.widget.notification;

import android.content.Context;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventOpenNotification;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.widget.ProgressImageSwitcher;

import de.greenrobot.event.EventBus;

import java.util.Collections;

public abstract class NotificationView extends FrameLayout {

	protected DatingApplication application;
	protected EventBus eventBus;
	protected NotificationData data;
	protected ImageView close;
	protected ImageView icon;
	protected TextView text;
	protected TextView screenname;
	protected ProgressImageSwitcher photo;
	/**
	 * Close-button handler: animates the banner away and posts nothing.
	 */
	private OnClickListener hideClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			hide();
		}
	};
	/**
	 * Default tap handler, used when getNotificationClickListener returns null; it sends the data
	 * field with the event, so bindData must have run first.
	 */
	private OnClickListener notificationDefaultClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			BusEventOpenNotification busEventOpenNotification = new BusEventOpenNotification(data);
			eventBus.post(busEventOpenNotification);
			hide();
		}
	};

	/**
	 * Passed to the slide-out animation each time hide() runs; when it is null, no end callback
	 * fires.
	 */
	protected Animation.AnimationListener hideAnimationListener;

	public void setHideAnimationListener(Animation.AnimationListener listener) {
		hideAnimationListener = listener;
	}

	protected abstract void fillUserRelatedData(User user);

	protected abstract void fillNotificationRelatedData(NotificationData data);

	public NotificationView(Context context) {
		super(context);
		initLayout(context);
	}

	private void initLayout(Context context) {
		// The application context must be the app's own Application subclass, or this cast throws
		// ClassCastException.
		application = (DatingApplication) context.getApplicationContext();
		eventBus = application.getEventBus();
		inflate(context, R.layout.notification_container, this);
		initUI();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		initUI();
	}

	/**
	 * Subclasses choose the inner layout by overriding getLayoutId and the tap action by
	 * overriding getNotificationClickListener.
	 */
	protected void initUI() {
		ViewStub notificationStub = (ViewStub) findViewById(R.id.notification_view);
		notificationStub.setLayoutResource(getLayoutId());
		View notificationView = notificationStub.inflate();
		if (getNotificationClickListener() == null) {
			notificationView.setOnClickListener(notificationDefaultClickListener);
		} else {
			notificationView.setOnClickListener(getNotificationClickListener());
		}
		initNotificationDataElements();
	}

	protected void initNotificationDataElements() {
		close = (ImageView) findViewById(R.id.close);
		close.setOnClickListener(hideClickListener);
		icon = (ImageView) findViewById(R.id.icon);
		text = (TextView) findViewById(R.id.text);
		screenname = (TextView) findViewById(R.id.screenname);
		photo = (ProgressImageSwitcher) findViewById(R.id.user_photo);
	}

	protected int getLayoutId() {
		return R.layout.notification_base;
	}

	protected OnClickListener getNotificationClickListener() {
		return null;
	}

	public void show() {
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
		animation.setDuration(500);
		animation.setInterpolator(new DecelerateInterpolator());
		startAnimation(animation);
	}

	/**
	 * Fill-after keeps the final frame, so after 600 ms the banner stays off-screen but still
	 * attached to its parent.
	 */
	public void hide() {
		Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_out_left);
		animation.setDuration(600);
		animation.setFillAfter(true);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(hideAnimationListener);
		startAnimation(animation);
	}

	/**
	 * Stores data first because the tap handler reads it. If the sender's cached user has a vCard,
	 * the photo and name are filled at once. Otherwise a user-info request is sent and those
	 * fields stay empty in this view. The content fill always runs last.
	 */
	public void bindData(NotificationData data) {
		this.data = data;
		final User sender = data.getSender();
		if (sender != null) {
			String senderId = sender.getId();
			// A sender id of "0" carries no user data to show
			if (!senderId.equals("0")) {
				User user = application.getUserManager().findUserById(senderId);
				if (user != null && user.getVCard() != null) {
					fillUserRelatedData(user);
				}
				else {
					// A user who is not yet known locally is wrapped as a bare User carrying only
					// the id for the request.
					if (user == null) user = new User(senderId);
					application.getNetworkManager().requestUserInfo(Collections.singletonList(user), "NotificationView.bindData");
				}
			}
		}
		fillNotificationRelatedData(data);
	}
}
