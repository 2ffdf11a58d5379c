/*
 * Turns changes in the mail, wink, visitor and ask-for-photo lists into NotificationData entries,
 * stores them in the inherited items list, and shows them either as an in-app bus event or as a
 * status bar notification. Login attaches the list observers and cancels the authorization
 * reminder alarms; logout detaches the observers, clears the items and schedules a login reminder.
 * An entry whose sender has no cached vCard waits in pendingNotifications while user info is
 * requested, and UserInfoReceiver finishes it when the vCard arrives. With no UI, the sender's
 * photo is loaded first, and bitmapLoadedListener then shows the status bar notification.
 * Subscription flags, loaded from preferences and refreshed from the server, decide which types
 * are processed.
 */
package com.galbeto.sdk.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventShowNotification;
import com.galbeto.sdk.model.AskForActivity;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.model.Visitor;
import com.galbeto.sdk.model.Wink;
import com.galbeto.sdk.receiver.AuthorizeRemindersReceiver;
import com.galbeto.sdk.ui.activity.AuthActivity;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.ui.widget.notification.NotificationViewFactory;
import com.galbeto.sdk.util.AdvancedObservable;
import com.galbeto.sdk.util.AdvancedObserver;
import com.galbeto.sdk.util.AdvancedObserverableList;
import com.galbeto.sdk.util.Debug;
import com.galbeto.sdk.util.Utils;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import tn.phoenix.api.actions.NotificationSubscriptionsAction;
import tn.phoenix.api.data.notification.NotificationSubscriptionsData;


public class NotificationManager extends BasicNotificationManager<NotificationData> {

	/**
	 * REMIND_TO_REGISTER and REMIND_TO_LOGIN do two jobs: each is the preference key under which
	 * an alarm's start time is stored, and each is the value put under EXTRAS_KEY_TYPE in the
	 * reminder broadcast intent.
	 */
	public static String REMIND_TO_REGISTER = "remind_to_register";
	public static String REMIND_TO_LOGIN = "remind_to_login";
	public static String EXTRAS_KEY_TYPE = "extras_key_type";

	/**
	 * Created lazily in processPendingNotifications the first time an entry waits for a User, and
	 * registered with userManager. UserInfoReceiver unregisters it and nulls it once
	 * pendingNotifications becomes empty.
	 */
	private UserInfoReceiver userInfoReceiver;
	/**
	 * The types of entries from items that getActivities adds to the activity list.
	 */
	protected List<NotificationData.NotificationType> allowedActivityTypes = new ArrayList<>();

	/**
	 * Every mail status bar notification is posted under this one id, so a newer mail notification
	 * replaces the one already shown.
	 */
	private final int MAILBOX_NOTIFICATION_ID = 13547;
	/**
	 * The two reminder ids serve as request codes for the reminder alarm broadcasts and as the
	 * status bar ids of SHOW_SIGN_UP and SHOW_LOGIN. This lets cancelRemindAuthorizationAlarms
	 * clear the alarm and the visible notification together.
	 */
	private final int REMIND_REGISTRATION_NOTIFICATION_ID = 2001;
	private final int REMIND_LOGIN_NOTIFICATION_ID = 2002;
	/**
	 * The longest title or body, in characters, that checkNotificationString keeps before cutting
	 * the text and adding "...".
	 */
	private final int NOTIFICATION_STRING_LENGTH = 30;

	protected Context context;
	protected DatingApplication application;
	private PreferenceManager preferenceManager;
	/**
	 * Null until preferences or a NotificationSubscriptionsAction response supplies it. While it
	 * is null, every is...NotificationEnabled check returns false, so the observers drop every
	 * change.
	 */
	private NotificationSubscriptionsData notificationSubscriptions;

	// <Mailbox>
	private AdvancedObserver<List<MailMessage>> mailObserver = new AdvancedObserver<List<MailMessage>>() {
		// Added mails become new notifications, and removed mails drop their matching entries from
		// items. When both deltas are null the call is a full update, and entries for mails that
		// are now read are removed. Removal matches freshly built NotificationData objects against
		// the stored ones by equality.
		@Override
		public void update(
				AdvancedObservable<List<MailMessage>> observable,
				List<MailMessage> allData, List<MailMessage> addedData,
				List<MailMessage> removedData) {

			if (isMailNotificationEnabled()) {
				if (addedData != null && addedData.size() > 0) {
					List<NotificationData> notifications = createMailNotifications(addedData);
					// createMailNotifications keeps only unread INBOX mails. If every added mail
					// is read or in another folder, the list is empty, and
					// processMultipleNotifications logs an error and returns.
					processMultipleNotifications(notifications, NotificationData.NotificationType.MAIL);
				}
				if (removedData != null && removedData.size() > 0) {
					List<NotificationData> obsoleteNotifications = createMailNotifications(removedData);
					items.removeAll(obsoleteNotifications);
				}
				// full update: remove notifications of mails that are already read
				if (addedData == null && removedData == null && allData != null) {
					List<NotificationData> obsoleteNotifications = new ArrayList<>();
					for (MailMessage mail : allData) {
						if (!mail.isUnread()) {
							// The id is built from the mail id with the same formula
							// createMailNotification uses, so this placeholder lines up with the
							// stored entry of the same mail.
							int notificationId = generateNotificationId(
									NotificationData.NotificationType.MAIL, mail);
							obsoleteNotifications.add(new NotificationData(notificationId,
									NotificationData.NotificationType.MAIL));
						}
					}
					items.removeAll(obsoleteNotifications);
				}
			}


		}
	};

	// </Mailbox>
	// <Wink>
	private AdvancedObserver<List<Wink>> winkObserver = new AdvancedObserver<List<Wink>>() {

		// Works like the mail observer but has no full-update branch, so winks that become read
		// stay in items.
		@Override
		public void update(AdvancedObservable<List<Wink>> observable,
						   List<Wink> allData, List<Wink> addedData, List<Wink> removedData) {

			if (isWinkNotificationEnabled()) {
				if (addedData != null && addedData.size() > 0) {
					List<NotificationData> newNotifications = createWinkNotification(addedData);
					processMultipleNotifications(newNotifications, NotificationData.NotificationType.WINK);
				}
				if (removedData != null && removedData.size() > 0) {
					List<NotificationData> obsoleteNotifications = createWinkNotification(removedData);
					items.removeAll(obsoleteNotifications);
				}
			}

		}
	};

	/**
	 * The subscription flags are not checked here. createAskForNotification checks the flag for
	 * each ask-for type and returns null when that type is disabled, and createAskForNotifications
	 * leaves those nulls out.
	 */
	private AdvancedObserver<List<AskForActivity>> askForPhotoObserver = new AdvancedObserver<List<AskForActivity>>() {

		@Override
		public void update(
				AdvancedObservable<List<AskForActivity>> observable,
				List<AskForActivity> allData, List<AskForActivity> addedData,
				List<AskForActivity> removedData) {

			if (addedData != null && addedData.size() > 0) {
				List<NotificationData> newNotifications = createAskForNotifications(addedData);
				// If every added item belongs to a disabled type, the list is empty, and
				// processMultipleNotifications logs an error and returns without notifying.
				processMultipleNotifications(newNotifications, NotificationData.NotificationType.ASK_FOR_PHOTO);
			}
			if (removedData != null && removedData.size() > 0) {
				List<NotificationData> obsoleteNotifications = createAskForNotifications(removedData);
				items.removeAll(obsoleteNotifications);
			}

		}
	};

	// </Wink>
	// <Visitors>
	private AdvancedObserver<List<Visitor>> visitorsObserver = new AdvancedObserver<List<Visitor>>() {

		// Same flow as the wink observer, for profile visitors.
		@Override
		public void update(AdvancedObservable<List<Visitor>> observable,
						   List<Visitor> allData, List<Visitor> addedData,
						   List<Visitor> removedData) {

			if (isVisitorNotificationEnabled()) {
				if (addedData != null && addedData.size() > 0) {
					List<NotificationData> newNotifications = createVisitorNotification(addedData);
					processMultipleNotifications(newNotifications, NotificationData.NotificationType.VISITOR);
				}
				if (removedData != null && removedData.size() > 0) {
					List<NotificationData> obsoleteNotifications = createVisitorNotification(removedData);
					items.removeAll(obsoleteNotifications);
				}
			}
		}
	};

	// </Visitors>

	private ImageLoadingListener bitmapLoadedListener = new SimpleImageLoadingListener() {
		// A cancelled or failed load is passed on as a completed load with a null bitmap. The
		// notification is still shown, and showStatusbarNotification uses the stub image from
		// getStubId.
		@Override
		public void onLoadingCancelled(String url, View view) {
			onLoadingComplete(url, view, null);
		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason fr) {
			onLoadingComplete(s, view, null);
		}

		@Override
		public void onLoadingComplete(String imageUri, View view
				, Bitmap loadedImage) {
			// Searches the pending entries for the first one whose sender's photo url equals
			// imageUri, gives it the bitmap, and removes it from pending. This is how each photo
			// request from processStatusbarNotification is tied back to its entry.
			super.onLoadingComplete(imageUri, view, loadedImage);
			List<NotificationData> notifications = new ArrayList<>();
			// Iterates over a copy of the pending list. Entries without a sender or vCard throw
			// inside the try and are skipped; one without a photo url matches the load of no url.
			notifications.addAll(pendingNotifications);
			NotificationData notification = null;
			for (Iterator<NotificationData> iterator = notifications.iterator(); iterator
					.hasNext(); ) {
				notification = iterator.next();
				String photoUrl = null;
				try {
					photoUrl = notification.getSender().getVCard().getPhotoUrl();
				} catch (NullPointerException npe1) {
					continue;
				}
				if (TextUtils.equals(photoUrl, imageUri)) {
					notification.setPicture(loadedImage);
					// Removing the entry stops a later load of the same url from matching it
					// again.
					pendingNotifications.remove(notification);
					break;
				}
			}
			// After a match, notification is the entry that has just received its picture.
			showStatusbarNotification(notification);
		}
	};

	private android.app.NotificationManager notificationManager;
	/**
	 * Holds two kinds of entries: those waiting for sender info (pendingObject set) and those
	 * waiting for the sender's photo (pendingObject null). The copy-on-write list lets it be
	 * iterated while entries are added or removed without a ConcurrentModificationException.
	 */
	private List<NotificationData> pendingNotifications;
	private UserManager userManager;
	private NotificationViewFactory notificationViewFactory;

	/**
	 * Subscribes to login and logout events on the event bus, and to
	 * NotificationSubscriptionsAction responses handled by onServerAction. preferenceManager must
	 * be assigned before the cached subscription data is read on the last line.
	 */
	public NotificationManager(Context c) {
		this.context = c;
		this.notificationManager = (android.app.NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		this.pendingNotifications = new CopyOnWriteArrayList<>();
		this.application = (DatingApplication) context.getApplicationContext();

		this.application.getEventBus().register(this,
				BusEventLogin.class, BusEventLogout.class);

		userManager = this.application.getUserManager();
		preferenceManager = this.application.getPreferenceManager();
		notificationViewFactory = NotificationViewFactory.getInstance(context);
		initAllowedNotificationsType();

		this.application.getNetworkManager().registerServerAction(this, NotificationSubscriptionsAction.class);
		notificationSubscriptions = preferenceManager.getNotificationSubscriptionData();
	}

	/**
	 * Schedules the registration reminder one period from now. The start time is also stored so
	 * that restoreAlarms can schedule it again.
	 */
	public void setRegistrationNotificationAlarm() {
		long period = getRegistrationReminderPeriod();
		long start = System.currentTimeMillis() + period;

		// add alarms which bind to notify windows
		setAlarm(start, REMIND_TO_REGISTER, getRemindRegistrationPendingIntent(context));
	}

	/**
	 * Called on logout. It schedules the login reminder with the period for the current login
	 * reminder index.
	 */
	private void setLoginReminderAlarm() {
		long period = getLoginReminderPeriod();

		long start = System.currentTimeMillis()
				+ period;

		// add alarms which bind to notify windows
		setAlarm(start, REMIND_TO_LOGIN, getRemindLoginPendingIntent(context));
	}

	/**
	 * RTC_WAKEUP fires at a wall-clock time and wakes the device. Calling AlarmManager.set with an
	 * equal PendingIntent replaces the alarm already scheduled, so at most one alarm per reminder
	 * type is pending.
	 */
	private void setAlarm(long start, String key, PendingIntent alarmPendingIntent) {
		application.getAlarmManager().set(android.app.AlarmManager.RTC_WAKEUP,
				start, alarmPendingIntent);
		storeAlarmSchedule(start, key);
	}

	/**
	 * A stored value of 0 means no alarm is scheduled; restoreAlarms schedules only values above
	 * 0.
	 */
	public void storeAlarmSchedule(long time, String alarmKey) {
		application.getPreferenceManager().storeValue(alarmKey, time, false);
	}

	/**
	 * The resource value is treated as seconds: it is multiplied by 1000 and by the interval
	 * multiplier. For example, 3600 with multiplier 2 gives 7,200,000 ms. The product is computed
	 * in int before it is widened to long, so it must stay within the int range.
	 */
	public long getRegistrationReminderPeriod() {
		int registrationRemindIndex = application.getPreferenceManager()
				.getRegistrationRemindIndex();
		int currentAuthorizationReminderInterval = getCurrentAuthorizationReminderInterval(registrationRemindIndex);
		return context.getResources().getInteger(R.integer.Remind_Registration_Period)
				* 1000 * currentAuthorizationReminderInterval;
	}

	public long getLoginReminderPeriod() {
		int loginRemindIndex = application.getPreferenceManager()
				.getLoginRemindIndex();

		int currentAuthorizationReminderInterval = getCurrentAuthorizationReminderInterval(loginRemindIndex);

		return context.getResources()
				.getInteger(R.integer.Remind_Login_Period) * 1000 * currentAuthorizationReminderInterval;
	}

	/**
	 * The index is clamped to the last element, so once reminders pass the end of the array they
	 * keep using the last interval. For example, with 3 intervals, index 5 reads intervals[2].
	 */
	private int getCurrentAuthorizationReminderInterval(int remindIndex) {
		int[] intervals = context.getResources().getIntArray(
				R.array.authorization_intervals);
		return intervals[remindIndex >= intervals.length ? intervals.length - 1
				: remindIndex];
	}

	/**
	 * Raises the stored index by one. Together with the clamping above, successive reminders step
	 * through authorization_intervals and then repeat its last value.
	 */
	public void updateRegistrationReminderInterval() {
		int remindIndex = application.getPreferenceManager()
				.getRegistrationRemindIndex();
		remindIndex++;
		application.getPreferenceManager().setRegistrationRemindIndex(
				remindIndex);
	}

	public void updateLoginReminderInterval() {
		int remindIndex = application.getPreferenceManager()
				.getLoginRemindIndex();
		remindIndex++;
		application.getPreferenceManager()
				.setLoginRemindIndex(remindIndex);
	}

	/**
	 * AlarmManager alarms do not survive a device reboot, so the stored start times are what allow
	 * them to be scheduled again. A stored time that is already past makes the alarm fire right
	 * away.
	 */
	public void restoreAlarms() {
		long registerAlarmStart = application.getPreferenceManager().getLongValue(
				REMIND_TO_REGISTER, false);
		long loginAlarmStart = application.getPreferenceManager().getLongValue(
				REMIND_TO_LOGIN, false);
		if (registerAlarmStart > 0) {
			setAlarm(registerAlarmStart, REMIND_TO_REGISTER,
					getRemindRegistrationPendingIntent(context));
		}
		if (loginAlarmStart > 0) {
			setAlarm(loginAlarmStart, REMIND_TO_LOGIN,
					getRemindLoginPendingIntent(context));
		}
	}

	public PendingIntent getRemindRegistrationPendingIntent(Context context) {
		return getPendingIntent(context, REMIND_TO_REGISTER, REMIND_REGISTRATION_NOTIFICATION_ID);
	}

	public PendingIntent getRemindLoginPendingIntent(Context context) {
		return getPendingIntent(context, REMIND_TO_LOGIN, REMIND_LOGIN_NOTIFICATION_ID);
	}

	/**
	 * Extras do not count when PendingIntents are matched, so the two reminder types are kept
	 * apart only by their request codes. FLAG_UPDATE_CURRENT returns the matching existing
	 * PendingIntent, which is why a newly built one can cancel an earlier alarm.
	 */
	private static PendingIntent getPendingIntent(Context context, String type, int id) {
		Intent contentIntent = new Intent(context,
				AuthorizeRemindersReceiver.class);
		contentIntent.putExtra(EXTRAS_KEY_TYPE, type);
		PendingIntent pi = PendingIntent.getBroadcast(context, id,
				contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		return pi;
	}

	/**
	 * Protected, so a subclass can override it to change which types count as activities.
	 */
	protected void initAllowedNotificationsType() {
		// notifications which will appear in activity box (and list of unread items)
		allowedActivityTypes.add(NotificationData.NotificationType.VISITOR);
		allowedActivityTypes.add(NotificationData.NotificationType.WINK);
		allowedActivityTypes.add(NotificationData.NotificationType.ASK_FOR_PHOTO);
		allowedActivityTypes.add(NotificationData.NotificationType.ASK_FOR_PHOTO_UPLOADED);
	}

	public NotificationSubscriptionsData getNotificationSubscriptions() {
		return notificationSubscriptions;
	}

	/**
	 * Attaches the four list observers only for the logged-in session and cancels both
	 * authorization reminders.
	 */
	public void onEvent(BusEventLogin event) {
		DatingApplication application = (DatingApplication) context
				.getApplicationContext();
		application.getMailManager().addObserver(mailObserver);
		application.getWinkManager().addObserver(winkObserver, true);
		application.getVisitorsManager().addObserver(visitorsObserver);
		cancelRemindAuthorizationAlarms();
		application.getAskForManager()
				.addObserver(askForPhotoObserver, true);
	}

	/**
	 * For each reminder, this cancels the alarm, removes any reminder notification already shown,
	 * and stores 0 so that restoreAlarms does not schedule it again.
	 */
	private void cancelRemindAuthorizationAlarms() {
		application.getAlarmManager().cancel(
				getRemindRegistrationPendingIntent(application));
		notificationManager.cancel(REMIND_REGISTRATION_NOTIFICATION_ID);
		storeAlarmSchedule(0, REMIND_TO_REGISTER);

		application.getAlarmManager().cancel(
				getRemindLoginPendingIntent(application));
		notificationManager.cancel(REMIND_LOGIN_NOTIFICATION_ID);
		storeAlarmSchedule(0, REMIND_TO_LOGIN);
	}

	/**
	 * Detaches the same observers that login attached and replaces items with a new empty list,
	 * which drops every stored entry. It then starts the login reminder.
	 */
	public void onEvent(BusEventLogout event) {
		DatingApplication application = (DatingApplication) context
				.getApplicationContext();
		application.getMailManager()
				.deleteObserver(mailObserver);
		application.getWinkManager()
				.deleteObserver(winkObserver);
		application.getVisitorsManager().deleteObserver(
				visitorsObserver);

		application.getAskForManager().deleteObserver(
				askForPhotoObserver);
		items = new AdvancedObserverableList<>();
		setLoginReminderAlarm();
	}

	/**
	 * Every new entry goes into items. The status bar gets the entry itself when there is just
	 * one, or a new summary NotificationData of that type when there are several. For MAIL the
	 * title and body are always replaced with the multiple-message strings, even for a single
	 * mail; for example, 3 mails give a body formatted with 3.
	 */
	private void processMultipleNotifications(List<NotificationData> newNotifications, NotificationData.NotificationType type) {
		if (newNotifications == null || newNotifications.size() == 0) {

			Debug.logE(NotificationManager.class.getSimpleName(),
					"Something went wrong during notification process");
			return;
		}

		items.addAll(newNotifications);

		NotificationData statusbarNotification;
		if (newNotifications.size() > 1) {
			statusbarNotification = new NotificationData(
					type);
		} else {
			statusbarNotification = newNotifications.get(0);
		}
		if (statusbarNotification.getType() == NotificationData.NotificationType.MAIL) {
			String title = context
					.getResources()
					.getString(
							R.string.notification_mail_title_multiple_message,
							context.getResources().getString(R.string.app_name));
			String body = context.getResources().getString(
					getMultipleMessagegRes(type), newNotifications.size());

			statusbarNotification.setTitle(title);
			statusbarNotification.setBody(body);
		}
		processNotifications(newNotifications, statusbarNotification);

	}

	/**
	 * Returns 0 for types other than MAIL, VISITOR and WINK. In this class it is only called for
	 * MAIL notifications.
	 */
	private int getMultipleMessagegRes(NotificationData.NotificationType type) {

		int result = 0;
		switch (type) {
			case MAIL:
				result = R.string.notification_mail_body_multiple_message;
				break;
			case VISITOR:
				result = R.string.notification_visit_body_multiple_message;
				break;
			case WINK:
				result = R.string.notification_wink_body_multiple_message;
				break;
			default:
				break;
		}

		return result;
	}

	/**
	 * Returns null, not an empty list, when the input is null or empty, so callers must check for
	 * null. Only unread INBOX mails produce entries.
	 */
	public List<NotificationData> createMailNotifications(List<MailMessage> messages) {
		List<NotificationData> notifications = null;
		if (messages == null || messages.size() == 0) {
			Debug.logE(NotificationManager.class.getSimpleName(),
					"mailbox messages are empty, nothing to notify about");
		} else {
			notifications = new ArrayList<>(messages.size());
			for (MailMessage message : messages) {
				if (message.isUnread()
						&& message.getFolder() == MailMessage.MailFolder.INBOX) {
					NotificationData notification = createMailNotification(message);
					notifications.add(notification);
				}
			}
		}
		return notifications;
	}

	/**
	 * A non-null subject is used even when it is empty; in that case the body is not read and no
	 * body text is set. If the sender is cached with a vCard, the title is filled now. Otherwise
	 * the message's own sender object is stored as the pending object, to be filled later by
	 * UserInfoReceiver.
	 */
	public NotificationData createMailNotification(MailMessage message) {
		String text;
		NotificationData n = new NotificationData(
				NotificationData.NotificationType.MAIL);
		n.setId(generateNotificationId(n.type, message));
		if (message.getSubject() != null){
			text = message.getSubject();
		}else {
			text = message.getBody();
		}

		if (!TextUtils.isEmpty(text)) {
			n.setBody(Utils.getPlainTextFromHtml(text));
		}
		n.setTime(message.getTime());
		n.setData(message);
		n.setIsUnread(message.isUnread());

		User pendingUser = message.getSender();
		User sender = userManager.findUserById(pendingUser.getId());
		if (sender != null && sender.getVCard() != null) {
			n = fillMailPendingData(n, sender);
		} else {
			n.setPendingObject(pendingUser);
		}
		return n;
	}

	/**
	 * Does nothing when the user or its vCard is missing and returns n unchanged. Otherwise it
	 * sets the title and sender, and hands the cached user to MailManager.fillPendingUser for the
	 * message itself.
	 */
	private NotificationData fillMailPendingData(NotificationData n,
												 User realUser) {
		if (n != null && realUser != null && realUser.getVCard() != null) {
			String title = context.getResources().getString(
					R.string.notification_mail_title_single_message,
					realUser.getVCard().getScreenName());
			n.setTitle(title);
			n.setSender(realUser);
			MailManager.fillPendingUser((MailMessage) n.getData(), realUser);
		}
		return n;
	}

	/**
	 * Returns null for a null or empty list, and otherwise one entry for every wink.
	 */
	public List<NotificationData> createWinkNotification(List<Wink> winks) {
		List<NotificationData> notifications = null;
		if (winks == null || winks.size() == 0) {
			Debug.logE(NotificationManager.class.getSimpleName(),
					"mailbox messages are empty, nothing to notify about");
		} else {
			notifications = new ArrayList<>(winks.size());
			for (Wink wink : winks) {
				NotificationData notification = createWinkNotification(wink);
				notifications.add(notification);
			}
		}
		return notifications;
	}

	/**
	 * The pending marker is a new User that carries only the sender id, which UserInfoReceiver
	 * compares by id. setSender runs after the fill step, and by then fillWinkPendingData has
	 * replaced the wink's sender with the cached user, so both paths end with the fullest user
	 * known.
	 */
	private NotificationData createWinkNotification(Wink wink) {
		NotificationData n = new NotificationData(
				NotificationData.NotificationType.WINK);
		User pendingUser = new User(wink.getSender().getId());
		User sender = userManager.findUserById(wink.getSender().getId());
		n.setData(wink);

		if (sender != null && sender.getVCard() != null) {
			n = fillWinkPendingData(n, sender);
		} else {
			n.setPendingObject(pendingUser);
		}

		String body = context.getString(R.string.notification_wink_body);

		n.setId(generateNotificationId(n.type, wink));
		n.setBody(body);
		n.setTime(wink.getTime());
		n.setSender(wink.getSender());
		n.setIsUnread(wink.isUnread());

		return n;
	}

	/**
	 * When an item has both flags and both subscriptions are on, the second check wins and the
	 * type is ASK_FOR_PHOTO_UPLOADED. The body text below checks isAskForAPhoto first.
	 */
	private NotificationData createAskForNotification(AskForActivity askFor) {
		NotificationData n = null;


		if (askFor.isAskForAPhoto() && isAskForPhotoNotificationEnabled()) {
			n = new NotificationData(
					NotificationData.NotificationType.ASK_FOR_PHOTO);
		}
		if (askFor.isAskForAPhotoUploaded() && isAskForPhotoUploadedNotificationEnabled()) {
			n = new NotificationData(
					NotificationData.NotificationType.ASK_FOR_PHOTO_UPLOADED);
		}

		if (n == null) {
			// unknown ask-for type or its notifications are disabled
			return null;
		}

		// As with winks, the pending marker carries only the sender id.
		User pendingUser = new User(askFor.getSender().getId());
		User sender = userManager.findUserById(askFor.getSender().getId());
		n.setData(askFor);

		if (sender != null && sender.getVCard() != null) {
			n = fillAskForPhotoPendingData(n, sender);
		} else {
			n.setPendingObject(pendingUser);
		}

		String body = "";
		if (askFor.isAskForAPhoto()) {
			body = context.getString(R.string.notification_ask_for_photo_body);
		} else if (askFor.isAskForAPhotoUploaded()) {
			body = context.getString(R.string.notification_ask_photo_uploaded_body);
		}

		n.setId(generateNotificationId(n.type, askFor));
		n.setBody(body);
		n.setTime(askFor.getTime());
		n.setSender(askFor.getSender());
		n.setIsUnread(askFor.isUnread());

		return n;
	}


	/**
	 * Returns null for empty input. Entries that createAskForNotification rejects as disabled or
	 * unknown are skipped, so the result can be shorter than the input.
	 */
	public List<NotificationData> createAskForNotifications(List<AskForActivity> askForList) {
		List<NotificationData> notifications = null;
		if (askForList == null || askForList.size() == 0) {
			Debug.logE(NotificationManager.class.getSimpleName(),
					"ask for photo messages are empty, nothing to notify about");

		} else {
			notifications = new ArrayList<>(askForList.size());
			for (AskForActivity askForActivity : askForList) {
				NotificationData notification = createAskForNotification(askForActivity);
				if (notification != null) {
					notifications.add(notification);
				}
			}
		}
		return notifications;
	}

	/**
	 * Unlike the other list builders, this one returns an empty list, never null, for null or
	 * empty input. No subscription check is made here.
	 */
	public List<NotificationData> createVisitorNotification(List<Visitor> visitors) {
		List<NotificationData> notifications = new ArrayList<NotificationData>();
		if (visitors != null && visitors.size() > 0) {
			for (Visitor visitor : visitors) {
				NotificationData notification = createVisitorNotification(visitor);
				notifications.add(notification);

			}
		}
		return notifications;
	}

	private NotificationData createVisitorNotification(Visitor visitor) {
		NotificationData n = new NotificationData(
				NotificationData.NotificationType.VISITOR);
		User pendingUser = new User(visitor.getSender().getId());
		User sender = userManager.findUserById(visitor
				.getSender().getId());
		n.setData(visitor);

		if (sender != null && sender.getVCard() != null) {
			n = fillVisitorPendingData(n, sender);
		} else {
			n.setPendingObject(pendingUser);
		}

		String body = context.getString(R.string.notification_visitor_body);

		n.setId(generateNotificationId(n.getType(), visitor));
		n.setBody(body);
		n.setTime(visitor.getTime());
		n.setSender(visitor.getSender());
		n.setIsUnread(visitor.isUnread());

		return n;
	}

	/**
	 * realUser must have a vCard. Both callers ensure this before calling, because the screen name
	 * is read from it. The Visitor's own sender is also replaced, so the stored data carries the
	 * full user.
	 */
	private NotificationData fillVisitorPendingData(NotificationData data,
													User realUser) {
		String title = context.getString(R.string.notification_visitor_title,
				realUser.getVCard().getScreenName());
		data.setTitle(title);
		data.setSender(realUser);
		data.setId(generateNotificationId(data.getType(),
				(Visitor) data.getData()));
		((Visitor) data.getData()).setSender(realUser);
		return data;
	}

	private NotificationData fillWinkPendingData(NotificationData n,
												 User realUser) {
		String title = context.getString(R.string.notification_wink_title,
				realUser.getVCard().getScreenName());
		n.setTitle(title);
		n.setSender(realUser);
		n.setId(generateNotificationId(n.type,
				(Wink) n.getData()));
		((Wink) n.getData()).setSender(realUser);
		return n;
	}

	/**
	 * For a type other than the two ask-for types, the title stays the empty string.
	 */
	private NotificationData fillAskForPhotoPendingData(NotificationData n,
														User realUser) {
		String title = "";
		switch (n.type) {
			case ASK_FOR_PHOTO: {
				title = context.getString(
						R.string.notification_ask_for_photo_title,
						realUser.getVCard().getScreenName());
				break;
			}
			case ASK_FOR_PHOTO_UPLOADED: {
				title = context.getString(
						R.string.notification_ask_photo_uploaded_title,
						realUser.getVCard().getScreenName());
				break;
			}
			default:
				break;
		}

		n.setTitle(title);
		n.setSender(realUser);
		// The data is passed as an Object. generateNotificationId casts it to AskForActivity for
		// both ask-for types.
		n.setId(generateNotificationId(n.type, n.getData()));
		((AskForActivity) n.getData()).setSender(realUser);

		return n;
	}

	/**
	 * The id is the hash of a key times 3, plus the type's hash. Mail uses the message id as its
	 * key, while the other types use the sender id. As a result, two winks from the same sender
	 * get the same id. Enum hashCode is an identity hash, so these ids can differ from one process
	 * run to the next. Types that are not listed get id 0.
	 */
	public int generateNotificationId(NotificationData.NotificationType type, Object value) {
		// we are using values from every item of notification to generate unique id
		int id = 0;

		switch (type) {
			case MAIL:
				id = ((MailMessage) value).getId().hashCode() * 3 + type.hashCode();
				break;
			case VISITOR:
				id = ((Visitor) value).getSender().getId().hashCode() * 3 + type.hashCode();
				break;
			case WINK:
				id = ((Wink) value).getSender().getId().hashCode() * 3 + type.hashCode();
				break;
			case ASK_FOR_PHOTO:
			case ASK_FOR_PHOTO_UPLOADED:
				id = ((AskForActivity) value).getSender().getId().hashCode() * 3 + type.hashCode();
				break;
		}
		return id;
	}

	/**
	 * Wraps a single entry so it can use the list path, with the same entry also serving as the
	 * status bar entry.
	 */
	public void processNotifications(NotificationData notification) {
		List<NotificationData> notifications = new ArrayList<>(1);
		notifications.add(notification);
		processNotifications(notifications, notification);
	}

	/**
	 * Only entries whose sender is known reach addItems. The status bar entry is always handed on,
	 * but processStatusbarNotification ignores it while its pendingObject is set.
	 */
	private void processNotifications(List<NotificationData> notifications, NotificationData statusbarNotification) {
		// defer notifications whose author data is not loaded yet
		addItems(checkNotificationsDataPersistence(notifications));
		processStatusbarNotification(statusbarNotification);
	}

	/**
	 * Ensuring that persistent user for notification is filled correctly
	 * deferring notifications with unfilled user data
	 *
	 * @param notifications
	 * @return notifications which have user initialized
	 */
	private List<NotificationData> checkNotificationsDataPersistence(
			List<NotificationData> notifications) {
		// This changes the caller's list: entries with a pending object are moved out of it and
		// into pendingNotifications. The list returned is that same list with them removed.
		for (Iterator<NotificationData> iterator = notifications.iterator(); iterator
				.hasNext(); ) {
			NotificationData n = iterator.next();

			Object pendingObject = n.getPendingObject();
			if (pendingObject != null) {
				pendingNotifications.add(n);
				iterator.remove();
			}
		}
		// Requests info again for every pending user, not only for the entries just added.
		processPendingNotifications();
		return notifications;
	}

	/**
	 * Collects the User of each entry waiting for sender info; the same user can appear more than
	 * once. Entries waiting for a photo have a null pendingObject and are skipped. The request is
	 * posted to the UI handler even when the list of users is empty.
	 */
	private void processPendingNotifications() {
		final List<User> pendingUsers = new ArrayList<>();
		for (NotificationData n : pendingNotifications) {
			Object pendingObject = n.getPendingObject();
			if (pendingObject != null && pendingObject instanceof User) {
				User pendingUser = (User) pendingObject;
				if (userInfoReceiver == null) {
					userInfoReceiver = new UserInfoReceiver();
					userManager
							.addUserInfoListener(userInfoReceiver);
				}
				pendingUsers.add(pendingUser);
			}
		}

		// request the pending users' info through the UI handler
		DatingApplication application = (DatingApplication) context.getApplicationContext();
		application.getNetworkManager().getUiHandler().post(new Runnable() {
			@Override
			public void run() {
				((DatingApplication) context.getApplicationContext()).getNetworkManager().requestUserInfo(pendingUsers, "NotificationManager.processPendingNotifications");
			}
		});
	}

	/**
	 * Each time a vCard arrives, finishes every pending entry whose pending User has the same id,
	 * then shows each of those entries separately instead of as a summary.
	 */
	private class UserInfoReceiver implements
			UserManager.UserInfoReceiveListener {
		@Override
		public void vCardReceived(User user) {
			User realUser = user;
			List<NotificationData> notifications = new ArrayList<>();

			Set<NotificationData> chatNotifications = new HashSet<>();
			Set<NotificationData> likeNotifications = new HashSet<>();
			List<NotificationData> mailNotifications = new ArrayList<>();
			Set<NotificationData> winkNotifications = new HashSet<>();
			Set<NotificationData> visitorNotifications = new HashSet<>();
			Set<NotificationData> askForPhotoNotifications = new HashSet<>();

			// Works on a snapshot, because entries are removed from pendingNotifications inside
			// the loop.
			notifications.addAll(pendingNotifications);

			for (Iterator<NotificationData> iterator = notifications.iterator(); iterator
					.hasNext(); ) {
				NotificationData n = iterator.next();
				Object pendingObject = n.getPendingObject();
				if (pendingObject != null && pendingObject instanceof User) {
					User pendingUser = (User) pendingObject;
					if (pendingUser.getId().equals(realUser.getId())) {
						// If the received user still has no vCard, entries waiting for that user
						// are dropped from pending without being shown.
						if (realUser.getVCard() == null) {
							pendingNotifications.remove(n);
							continue;
						}
						// Clearing the pending object lets processStatusbarNotification treat the
						// entry as ready.
						n.setPendingObject(null);
						n.setSender(realUser);
						switch (n.type) {
							case MAIL:
								n = fillMailPendingData(n, realUser);
								if (n != null) {
									mailNotifications.add(n);
								}
								break;
							case VISITOR:
								n = fillVisitorPendingData(n, realUser);
								visitorNotifications.add(n);
								break;
							case WINK:
								n = fillWinkPendingData(n, realUser);
								winkNotifications.add(n);
								break;
							case ASK_FOR_PHOTO:
							case ASK_FOR_PHOTO_UPLOADED:
								n = fillAskForPhotoPendingData(n, realUser);
								askForPhotoNotifications.add(n);
								break;
							default:
								break;
						}
					}
				}
			}

			// Finished entries are taken out of pending before they are processed again, so that
			// the emptiness check below sees only entries still waiting. The sets keep one copy of
			// equal entries, while mail uses a list and keeps all of them.
			pendingNotifications.removeAll(chatNotifications);
			pendingNotifications.removeAll(likeNotifications);
			pendingNotifications.removeAll(mailNotifications);
			pendingNotifications.removeAll(winkNotifications);
			pendingNotifications.removeAll(visitorNotifications);
			pendingNotifications.removeAll(askForPhotoNotifications);

			// Entries waiting for a photo also count here, so the listener stays registered until
			// those photos load as well.
			if (pendingNotifications.size() == 0) {
				userManager
						.removeUserInfoListener(userInfoReceiver);
				userInfoReceiver = null;
			}
			for (Iterator<NotificationData> iterator = chatNotifications
					.iterator(); iterator.hasNext(); ) {
				NotificationData chat = iterator.next();
				processNotifications(chat);
			}
			for (Iterator<NotificationData> iterator = likeNotifications
					.iterator(); iterator.hasNext(); ) {
				NotificationData like = iterator.next();
				processNotifications(like);

			}
			for (Iterator<NotificationData> iterator = winkNotifications
					.iterator(); iterator.hasNext(); ) {
				NotificationData wink = iterator.next();
				processNotifications(wink);
			}
			for (Iterator<NotificationData> iterator = visitorNotifications
					.iterator(); iterator.hasNext(); ) {
				NotificationData visitor = iterator.next();
				processNotifications(visitor);
			}
			for (Iterator<NotificationData> iterator = mailNotifications
					.iterator(); iterator.hasNext(); ) {
				NotificationData mail = iterator.next();
				processNotifications(mail);
			}
			for (Iterator<NotificationData> iterator = askForPhotoNotifications
					.iterator(); iterator.hasNext(); ) {
				NotificationData askForPhoto = iterator.next();
				processNotifications(askForPhoto);
			}
			// process others
			processPendingNotifications();
		}
	}

	/**
	 * With a UI, the entry is posted as a bus event. Without one, an entry whose sender has a
	 * vCard is parked in pending while its photo loads, and bitmapLoadedListener shows it
	 * afterwards. A sender without a vCard shows nothing. With no sender, only MAIL and the three
	 * SHOW types go straight to the status bar.
	 */
	private void processStatusbarNotification(NotificationData notification) {
		// skip notifications whose author is still pending
		if (notification != null && notification.getPendingObject() == null) {
			if (!application.isHaveUI()) {
				User author = notification.getSender();
				if (author != null) {
					VCard vCard = author.getVCard();
					if (vCard != null) {

						pendingNotifications.add(notification);
						String photoUrl = vCard.getPhotoUrl();
						((DatingApplication) context
								.getApplicationContext()).getResourceManager()
								.requestBitmap(photoUrl, bitmapLoadedListener);
					}
				} else if (notification.type == NotificationData.NotificationType.MAIL ||
						notification.type == NotificationData.NotificationType.SHOW_ACTIVITIES ||
						notification.type == NotificationData.NotificationType.SHOW_SIGN_UP ||
						notification.type == NotificationData.NotificationType.SHOW_LOGIN
						)
				{

					showStatusbarNotification(notification);
				}
			} else {
				processNotificationInUI(notification);
			}
		}
	}

	/**
	 * Protected, so a subclass can change how a notification is shown while the app has a UI.
	 */
	protected void processNotificationInUI(NotificationData notification) {
		BusEventShowNotification event = new BusEventShowNotification(
				notification);
		application.getEventBus().post(event);
	}

	/**
	 * Returns 0 for types it does not list. showStatusbarNotification replaces a 0 icon with the
	 * chat icon.
	 */
	protected int getNotificationIcon(NotificationData.NotificationType type) {
		int iconRes = 0;
		switch (type) {
			case MAIL:
			case WINK:
				iconRes = R.drawable.ic_notification_chat;
				break;
			case VISITOR:
				iconRes = R.drawable.ic_notification_visitor;
				break;
			case ASK_FOR_PHOTO:
			case ASK_FOR_PHOTO_UPLOADED:
				iconRes = R.drawable.ic_notification_ask_photo;
				break;
			case SHOW_ACTIVITIES:
				iconRes = R.drawable.ic_notification_favorite;
				break;
		}
		return iconRes;
	}

	/**
	 * The MAIL ticker uses the stored title and body without truncation. Each of the other four
	 * types uses its own sender's screen name when a sender is set, which requires that sender to
	 * have a vCard, and otherwise joins the truncated title and body. Any other type gives an
	 * empty ticker.
	 */
	protected String getTickerText(NotificationData notification,
								   String title, String body) {
		String ticker = "";
		switch (notification.getType()) {
			case MAIL:
				ticker = notification.getTitle() + ": " + notification.getBody();
				break;
			case VISITOR:
				ticker = notification.getSender() == null ? title + ": " + body :
						context.getResources().getString(R.string.notification_visitor_ticker,
								notification.getSender().getVCard().getScreenName());
				break;
			case WINK:
				ticker = notification.getSender() == null ? title + ": " + body :
						context.getResources().getString(R.string.notification_wink_ticker,
								notification.getSender().getVCard().getScreenName());
				break;
			case ASK_FOR_PHOTO:
				ticker = notification.getSender() == null ? title + ": " + body :
						context.getResources().getString(R.string.notification_ask_for_photo_ticker,
								notification.getSender().getVCard().getScreenName());
				break;
			case ASK_FOR_PHOTO_UPLOADED:
				ticker = notification.getSender() == null ? title + ": " + body :
						context.getResources().getString(R.string.notification_ask_photo_uploaded_ticker,
								notification.getSender().getVCard().getScreenName());
				break;
		}
		return ticker;
	}

	/**
	 * SHOW_SIGN_UP and SHOW_LOGIN use the app icon as the image. Any type that is not listed
	 * returns 0.
	 */
	protected int getStubId(NotificationData notification) {
		int stubRes = 0;

		switch (notification.type) {
			case MAIL:
			case WINK:
				stubRes = R.drawable.ic_notification_chat_stub;
				break;
			case VISITOR:
				stubRes = R.drawable.ic_notification_visitor_stub;
				break;
			case ASK_FOR_PHOTO:
			case ASK_FOR_PHOTO_UPLOADED:
				stubRes = R.drawable.ic_notification_ask_photo_stub;
				break;
			case SHOW_ACTIVITIES:
				stubRes = R.drawable.ic_notification_favorite_stub;
				break;
			case SHOW_SIGN_UP:
			case SHOW_LOGIN:
				stubRes = R.drawable.icon;
		}
		return stubRes;
	}


	/**
	 * setClass changes the intent that is passed in. The notification id doubles as the request
	 * code with FLAG_UPDATE_CURRENT, so notifications that share an id, such as every mail, share
	 * one PendingIntent whose extras are replaced by the latest ones.
	 */
	private PendingIntent getPendingIntentForNotification(int id, Intent contentIntent, Class startActivityClass) {
		contentIntent.setClass(context, startActivityClass);

		return PendingIntent.getActivity(
				context, id,
				contentIntent, PendingIntent.FLAG_UPDATE_CURRENT
		);
	}

	/**
	 * Overridable hook for the activity that opens when the notification is tapped.
	 */
	protected Class getStartActivityClass() {
		return MainActivity.class;
	}

	/**
	 * Overridable hook for the sign-up and login reminder target.
	 */
	protected Class getAuthActivityClass() {
		return AuthActivity.class;
	}

	@SuppressWarnings("deprecation")
	private void showStatusbarNotification(NotificationData n) {
		Notification notification = new Notification();
		notification.ledARGB = context.getResources().getColor(R.color.Notification_LED);
		// Assigned rather than OR'ed here, because FLAG_AUTO_CANCEL is OR'ed in later and both
		// flags end up set.
		notification.flags = Notification.FLAG_SHOW_LIGHTS;
		notification.ledOnMS = context.getResources().getInteger(R.integer.Notification_LED_OnMS);
		notification.ledOffMS = context.getResources().getInteger(R.integer.Notification_LED_OffMS);
		notification.when = System.currentTimeMillis();
		Intent contentIntent = new Intent();
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// The generated id is the default. MAIL and the two reminder types replace it with fixed
		// ids below.
		int notificationId = n.getId();

		String title = checkNotificationString(n.getTitle());
		String body = checkNotificationString(n.getBody());

		notification.icon = getNotificationIcon(n.type);
		notification.tickerText = getTickerText(n, title, body);

		Class startActivityClass = getStartActivityClass();

		switch (n.type) {
			case MAIL:
				// A fixed id means a new mail notification replaces the previous one instead of
				// stacking beside it.
				notificationId = MAILBOX_NOTIFICATION_ID;
				contentIntent.putExtra("notification_action", "action_mail");
				contentIntent.putExtra(MailMessage.class.getName(), (MailMessage) n.getData());
				break;
			case VISITOR:
				notification.icon = R.drawable.ic_notification_visitor;
				contentIntent.putExtra(User.class.getName(), n.getSender());
				contentIntent.putExtra("notification_action", "action_visitor");
				break;
			case WINK:
				notification.icon = R.drawable.ic_notification_wink;
				contentIntent.putExtra(User.class.getName(), n.getSender());
				contentIntent.putExtra("notification_action", "action_wink");
				break;
			case ASK_FOR_PHOTO:
				notification.icon = R.drawable.ic_notification_ask_photo;
				contentIntent.putExtra(User.class.getName(), n.getSender());
				contentIntent.putExtra("notification_action", "action_ask_for_photo");
				break;
			case ASK_FOR_PHOTO_UPLOADED:
				notification.icon = R.drawable.ic_notification_ask_photo;
				contentIntent.putExtra(User.class.getName(), n.getSender());
				contentIntent.putExtra("notification_action", "action_ask_for_photo_uploaded");
				break;
			case SHOW_ACTIVITIES:
				contentIntent.putExtra("notification_action", "action_activities");
				break;
			case SHOW_SIGN_UP:
				notification.icon = R.drawable.icon;
				notificationId = REMIND_REGISTRATION_NOTIFICATION_ID;
				contentIntent.putExtra("notification_action", "action_sign_up");
				startActivityClass = getAuthActivityClass();
				break;
			case SHOW_LOGIN:
				notification.icon = R.drawable.icon;
				notificationId = REMIND_LOGIN_NOTIFICATION_ID;
				contentIntent.putExtra("notification_action", "action_login");
				startActivityClass = getAuthActivityClass();
				break;
		}
		// Every intent carries the type name as a string, whatever the type.
		contentIntent.putExtra(NotificationData.NotificationType.class.getName(), n.getType()
				.toString());

		notification.contentIntent = getPendingIntentForNotification(
				notificationId, contentIntent, startActivityClass
		);

		RemoteViews contentView = new RemoteViews(context.getPackageName(),
				R.layout.notification_statusbar);
		contentView.setTextViewText(R.id.notification_title, title);
		contentView.setTextViewText(R.id.notification_body, body);

		// The pattern comes from a string resource. The time shown is when the notification is
		// posted, not n.getTime().
		SimpleDateFormat sdf = new SimpleDateFormat(
				context.getString(R.string.time_format));
		contentView.setTextViewText(R.id.notification_time,
				sdf.format(new Date()));
		if (n.getPicture() != null) {
			contentView.setImageViewBitmap(R.id.notification_image,
					n.getPicture());
		} else {
			contentView.setImageViewResource(R.id.notification_image,
					getStubId(n));
		}
		// The per-type icons cover most types. Any type still at 0 falls back to the chat icon,
		// since 0 is not a usable icon resource.
		if (notification.icon == 0) {
			notification.icon = R.drawable.ic_notification_chat;
		}
		contentView.setImageViewResource(R.id.notification_icon,
				notification.icon);

		// Before Gingerbread, the default notification text color is read from an inflated sample
		// notification, with black as the fallback.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) {
			Integer titleColor = findNotificationColor();
			if (titleColor == null) {
				titleColor = context.getResources().getColor(android.R.color.black);
			}
			contentView.setTextColor(R.id.notification_title, titleColor);
			contentView.setTextColor(R.id.notification_body, titleColor);
			contentView.setTextColor(R.id.notification_time, titleColor);
		}
		notification.contentView = contentView;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		try {
			Debug.logD("NotificationManager",
					String.format("notification: id=%d, action=%s",
							notificationId, n.getType(), toString()));
			assignNotificationAlert(notification, n);
			notificationManager.notify(notificationId, notification);
		} catch (Exception e) {
			Debug.logE("NotificationManager", "showContentNotification: ", e);
		}
	}

	/**
	 * Protected hook that a subclass can override to add sound or lights. By default it only adds
	 * vibration.
	 */
	protected void assignNotificationAlert(Notification notification,
										   NotificationData data) {
		notification.defaults |= Notification.DEFAULT_VIBRATE;
	}

	/**
	 * Null passes through unchanged, and a string of exactly 30 characters is kept as it is. For
	 * example, a 35-character title becomes its first 30 characters plus "...", 33 characters in
	 * all.
	 */
	private String checkNotificationString(String value) {
		if (value == null) {
			return value;
		} else if (value.length() > NOTIFICATION_STRING_LENGTH) {
			return value.substring(0, NOTIFICATION_STRING_LENGTH) + "...";
		} else {
			return value;
		}
	}

	/**
	 * Finds current default notification text color for pre-Gingerbread devices
	 * if it's possible
	 *
	 * @return Default text color for notification
	 */
	@SuppressWarnings("deprecation")
	private Integer findNotificationColor() {
		// Build notification object
		final Notification notification = new Notification();
		// The marker is used as both title and text, so the TextView displaying it can be found in
		// the inflated layout and its color read.
		final CharSequence textToSearch = "t_e_x_t_to_s_e_a_r_c_h";
		notification
				.setLatestEventInfo(context, textToSearch, textToSearch, null);
		final LinearLayout layout = new LinearLayout(context);

		// Inflate the notification to a sample view
		final ViewGroup group = (ViewGroup) notification.contentView.apply(
				context, layout);

		return findNotificationColor(textToSearch, group);
	}

	/**
	 * Recursively search enough text color in inflated sample Notification
	 *
	 * @param textToSearch Sample text
	 * @param group        ViewGroup to search for text color
	 * @return Default text color for notification
	 */
	private Integer findNotificationColor(CharSequence textToSearch,
										  ViewGroup group) {
		// The search is depth-first, but it returns straight away with the result of the first
		// nested ViewGroup it meets. Later siblings are not searched, and null is returned if the
		// marker is not inside that first subtree.
		int count = group.getChildCount();
		// Looking for the correct item in group
		for (int i = 0; i < count; i++) {
			if (group.getChildAt(i) instanceof TextView) {
				TextView currentChild = (TextView) group.getChildAt(i);
				String currentChildText = currentChild.getText().toString();
				if (textToSearch.equals(currentChildText)) {
					return currentChild.getTextColors().getDefaultColor();
				}
			} else if (group.getChildAt(i) instanceof ViewGroup) {
				return findNotificationColor(textToSearch,
						(ViewGroup) group.getChildAt(i));
			}
		}
		return null;
	}

	/**
	 * Sorts newest first by time. For example, times 200 and 100 compare as -1, so 200 comes
	 * first. A null entry throws.
	 */
	@Override
	protected Comparator<NotificationData> buildComparator() {
		return new Comparator<NotificationData>() {

			@Override
			public int compare(NotificationData object1,
							   NotificationData object2) {
				if (object1 == null || object2 == null) {
					throw new NullPointerException(
							"Could not compare NotificationData to null");
				}
				return object1.getTime() > object2.getTime() ? -1 : object1
						.getTime() < object2.getTime() ? 1 : 0;
			}
		};
	}


	/**
	 * The indexes refer to positions in getActivities(), which is rebuilt on every call. Indexes
	 * at or past its size are ignored. Only visitor, wink and ask-for entries are deleted, through
	 * their own managers; mail entries are skipped.
	 */
	public void deleteNotifications(List<Integer> notificationsIndexes) {
		List<Wink> winks = new ArrayList<>();
		List<Visitor> visitors = new ArrayList<>();
		List<AskForActivity> askFor = new ArrayList<>();

		List<NotificationData> notificationsToDelete = new ArrayList<>(
				notificationsIndexes.size());
		for (Integer index : notificationsIndexes) {
			if (index < getActivities().size()) {
				notificationsToDelete.add(getActivities().get(index));
			}
		}
		for (NotificationData notification : notificationsToDelete) {
			switch (notification.getType()) {
				case VISITOR:
					visitors.add((Visitor) notification.getData());
					break;
				case WINK:
					winks.add((Wink) notification.getData());
					break;
				case ASK_FOR_PHOTO:
				case ASK_FOR_PHOTO_UPLOADED:
					askFor.add((AskForActivity) notification.getData());
					break;
			}
		}

		application.getWinkManager().deleteWinks(winks);
		application.getVisitorsManager().deleteVisitors(visitors);
		application.getAskForManager().deleteAskFor(askFor);

	}

	/**
	 * Builds entries from the current items of the visitor, wink and ask-for managers, adds the
	 * entries in items whose type is allowed, and removes duplicates through a HashSet, which
	 * loses the order. The wink and ask-for builders return null for empty lists, hence the null
	 * checks.
	 */
	public List<NotificationData> getActivities() {
		List<NotificationData> activities = new ArrayList<>();
		List<NotificationData> visitors = application.getNotificationManager().createVisitorNotification(application.getVisitorsManager().getItems());
		if (visitors != null) {
			activities.addAll(visitors);
		}
		List<NotificationData> winks = application.getNotificationManager().createWinkNotification(application.getWinkManager().getItems());
		if (winks != null) {
			activities.addAll(winks);
		}

		List<NotificationData> askForActivities = application.getNotificationManager().createAskForNotifications(application.getAskForManager().getItems());
		if (askForActivities != null) {
			activities.addAll(askForActivities);
		}
		for (NotificationData data : getItems()) {
			if (allowedActivityTypes.contains(data.getType())) {
				activities.add(data);
			}
		}
		HashSet<NotificationData> hs = new HashSet<>(activities);
		activities.clear();
		activities.addAll(hs);
		hs.clear();

		return activities;
	}

	/**
	 * Same list as getActivities, filtered down to the entries marked unread.
	 */
	public List<NotificationData> getUnreadActivities() {
		List<NotificationData> activities = getActivities();
		List<NotificationData> unreadActivities = new ArrayList<>(activities.size());
		for (NotificationData data : activities) {
			if (data.isUnread()) {
				unreadActivities.add(data);
			}
		}
		return unreadActivities;
	}

	public NotificationViewFactory getNotificationViewFactory() {
		return notificationViewFactory;
	}

	/**
	 * On success, replaces the subscription flags and stores them in preferences for the next
	 * start. On failure, the previous flags stay in effect.
	 */
	public void onServerAction(NotificationSubscriptionsAction action) {
		if (action.isSuccess()) {
			notificationSubscriptions = action.getResponse().getData();
			preferenceManager.setNotificationSubscriptionData(notificationSubscriptions);
		}
	}

	/**
	 * Each of these checks returns false while no subscription data has been loaded.
	 */
	public boolean isMailNotificationEnabled() {
		return notificationSubscriptions != null && notificationSubscriptions.isActivityMessageNotificationEnabled();
	}

	public boolean isWinkNotificationEnabled() {
		return notificationSubscriptions != null && notificationSubscriptions.isActivityWinkNotificationEnabled();
	}

	public boolean isVisitorNotificationEnabled() {
		return notificationSubscriptions != null && notificationSubscriptions.isActivityVisitorNotificationEnabled();
	}

	public boolean isAskForPhotoNotificationEnabled() {
		return notificationSubscriptions != null && notificationSubscriptions.isActivityAskForAPhotoNotificationEnabled();
	}

	public boolean isAskForPhotoUploadedNotificationEnabled() {
		return notificationSubscriptions != null && notificationSubscriptions.isActivityAskForPhotoUploadedNotificationEnabled();
	}

}
