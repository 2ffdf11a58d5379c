/*
 * Turns incoming push intents into either an in-app event or a status bar notification, and
 * manages the messaging registration token. handleNotification maps the intent's type extra to a
 * PushAction, checks the per-type setting, and fills a message object from the extras. It then
 * posts a BusEventShowNotification when the app has UI, or builds and shows a system notification
 * otherwise. Both paths first load an optional image and go on whether or not it loads. The field
 * currentAction, set by handleNotification, is read later by the enable check, the notification
 * data and the cancelling, while receivedNotifications keeps one shown notification id per action
 * type.
 */
package com.galbeto.sdk.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventOpenNotification;
import com.galbeto.sdk.events.BusEventShowNotification;
import com.galbeto.sdk.gcm.BasePushMessage;
import com.galbeto.sdk.gcm.PushNotificationDataFactory;
import com.galbeto.sdk.model.NotificationData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.activity.MainActivity;
import com.galbeto.sdk.util.Debug;
import com.galbeto.sdk.util.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PushMessageManager {

    /**
     * Created lazily by getInstance; the context from the first call is the one kept for the life
     * of the process.
     */
    private static PushMessageManager instance;

    /**
     * Maps an action value such as "mail" to the id string of the notification last shown for it,
     * so there is at most one entry per type.
     */
    private HashMap<String, String> receivedNotifications = new HashMap<String, String>();
    public static String GCM_SECRET_TOKEN = "YOUR_GCM_SECRET_TOKEN";

    protected Context context;
    private DatingApplication application;
    /**
     * Extra name that marks an intent as coming from a push; trackAction only reports a click when
     * it is present.
     */
    private final String keyIsPush;
    private PreferenceManager preferenceManager;
    private NetworkManager networkManager;
    private ResourceManager resourceManager;
    private android.app.NotificationManager notificationManager;
    private PushNotificationDataFactory pushNotificationDataFactory;
    /**
     * Set by every handleNotification call and read by the later steps, including the image
     * callbacks, which is why the background path copies it before loading.
     */
    private PushAction currentAction;

    // Executing registration task in async
    private AsyncTask registerGCMTask = new AsyncTask() {
        // Runs off the main thread because the registration call blocks on a network round trip.
        protected Object doInBackground(Object[] params) {
            registerGCM();
            return null;
        }
    };

    /**
     * Each value string matches the "type" extra sent with a push.
     */
    public enum PushAction {
        ACTION_TYPE_WINK("wink"),
        ACTION_TYPE_MAIL("mail"),
        ACTION_TYPE_VIEW("view"),
        ACTION_TYPE_MATCHES("matches"),;

        private String value;

        /**
         * Compares each constant's own non-null value, so a null argument matches nothing;
         * getAction("mail") gives ACTION_TYPE_MAIL, while getAction(null) or getAction("foo")
         * falls back to ACTION_TYPE_MATCHES.
         */
        public static PushAction getAction(String value) {
            PushAction result = null;

            for (PushAction action : values()) {
                if (action.value.equals(value))
                    result = action;
            }

            if (result == null)
                result = ACTION_TYPE_MATCHES;

            return result;
        }

        PushAction(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static PushMessageManager getInstance(Context context) {
        if (instance == null)
            instance = new PushMessageManager(context);
        return instance;
    }

    /**
     * Requires the application context to be a DatingApplication, since the cast and every manager
     * lookup go through it.
     */
    protected PushMessageManager(Context context) {
        this.context = context;
        this.application = (DatingApplication) context.getApplicationContext();
        // The key is the app prefix from the settings followed by "is_push", so apps with
        // different prefixes use different extra names.
        this.keyIsPush = application.getApplicationSettings().getAppPrefix() + "is_push";

        preferenceManager = application.getPreferenceManager();
        networkManager = application.getNetworkManager();
        resourceManager = application.getResourceManager();
        pushNotificationDataFactory = new PushNotificationDataFactory(context);

        // Subscribes onEvent so opening an in-app notification is tracked like a push click.
        application.getEventBus().register(this, BusEventOpenNotification.class);

        String regId = preferenceManager.getGCMToken();

        // register for a GCM registration id if none is stored yet
        if (TextUtils.isEmpty(regId)) {
            registerGCMTask.execute();
        }
    }

    public String getPushKey() {
        return keyIsPush;
    }

    /**
     * Stores the returned token in preferences; on an IOException nothing is stored, so the next
     * construction sees an empty token and tries again.
     */
    public void registerGCM() {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            String regId = gcm.register("YOUR_GCM_SENDER_ID");
            application.getPreferenceManager().setGCMToken(regId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void unregisterGCM() {
        try {
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
            gcm.unregister();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Intent of the activity opened from a notification **/
    protected Intent getPushIntent() {
        return new Intent(context, MainActivity.class);
    }

    /**
     * Entry point for a received push; every extra is logged before processing.
     */
    public void handleNotification(Intent intent) {

        Debug.logD(PushMessageManager.class.getSimpleName(), "Got keys: ");
        for (String key : intent.getExtras().keySet()) {
            Debug.logD(PushMessageManager.class.getSimpleName(), "key=" + key + ", value=" + intent.getExtras().get(key));
        }

        String type = intent.getStringExtra("type");
        currentAction = PushAction.getAction(type);

        // A disabled type stops here, before any message object or notification is built.
        if (!isNotificationEnabled(currentAction))
            return;

        BasePushMessage pushMessage = pushNotificationDataFactory.getPushData(currentAction);
        String message = intent.getStringExtra("message");
        // The message may carry HTML, which is reduced to plain text for the notification body.
        pushMessage.setMessage(Utils.getPlainTextFromHtml(message));
        String tc = intent.getStringExtra("tc");
        pushMessage.setTc(tc);
        String userId = intent.getStringExtra("userID");
        pushMessage.setUserId(userId);
        String imageURL = intent.getStringExtra("image");
        pushMessage.setImageURL(imageURL);
        // try to get custom title, if it was sent
        String title = getTitleFromIntent(intent);

        if (!TextUtils.isEmpty(title))
            pushMessage.setTitle(title);
        else
            pushMessage.setTitle(pushMessage.getTitle());

        // With UI showing, the push becomes a bus event for the app to display; otherwise it goes
        // to the system notification area.
        boolean isAppInFront = application.isHaveUI();
        if (isAppInFront)
            processPushNotificationInUI(pushMessage);
        else
            processPushNotificationInBackground(intent, pushMessage);


    }

    /**
     * Only mail, view and wink have user settings; matches and any unknown type are always
     * enabled.
     */
    protected boolean isNotificationEnabled(PushAction action) {
        boolean result;
        switch (currentAction) {
            case ACTION_TYPE_MAIL:
                result = application.getNotificationManager().isMailNotificationEnabled();
                break;
            case ACTION_TYPE_VIEW:
                result = application.getNotificationManager().isVisitorNotificationEnabled();
                break;
            case ACTION_TYPE_WINK:
                result = application.getNotificationManager().isWinkNotificationEnabled();
                break;
            default:
                result = true;
        }
        return result;
    }

    private void processPushNotificationInUI(BasePushMessage pushMessage) {

        // A user not in the cache is stood up from the id alone so the event still has a sender.
        User user = application.getUserManager().findUserById(pushMessage.getUserId());

        if (user == null)
            user = new User(pushMessage.getUserId());

        final NotificationData data = createNotificationData(pushMessage, pushMessage.getTitle(), pushMessage.getMessage(), user, pushMessage.getTc());

        // The event is posted after the image attempt in both callbacks, so a failed download only
        // drops the picture.
        if (!TextUtils.isEmpty(pushMessage.getImageURL())) {
            resourceManager.requestBitmap(pushMessage.getImageURL(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    data.setPicture(loadedImage);
                    sendEvent(data);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    sendEvent(data);
                }
            });
        } else {
            sendEvent(data);
        }
    }

    private void sendEvent(NotificationData data) {
        BusEventShowNotification event = new BusEventShowNotification(data);
        application.getEventBus().post(event);
    }

    private String getTitleFromIntent(Intent intent) {
        return intent.getStringExtra("title");
    }

    /**
     * Reuses the incoming push intent as the tap target, so its original extras travel to the
     * opened activity as well.
     */
    private void processPushNotificationInBackground(Intent intent, BasePushMessage pushMessage) {

        // Points the intent at the class from getPushIntent, which subclasses can override to open
        // another activity.
        intent.setClassName(context, getPushIntent().getComponent().getClassName());

        Bundle bundle = new Bundle();
        bundle.putString("userID", pushMessage.getUserId());
        bundle.putString("tc", pushMessage.getTc());
        // The whole message is attached as a serializable extra under "data" for the opened screen
        // to read.
        bundle.putSerializable("data", pushMessage);
        intent.putExtras(bundle);

        // The resource large icon is the fallback picture; a loaded image replaces it later.
        Bitmap iconLargeBitmap = BitmapFactory.decodeResource(context.getResources(), pushMessage.getLargeIconRes());
        final String notificationId = String.valueOf(pushMessage.getNotificationId());

        // The title is passed as both ticker and content title.
        final Notification notification = createNotification(notificationId, pushMessage.getTitle(), pushMessage.getTitle(), pushMessage.getMessage(),
                intent, iconLargeBitmap,
                pushMessage.getSmallIconRes());

        assignNotificationAlert(notification, pushMessage);

        if (!TextUtils.isEmpty(pushMessage.getImageURL())) {
            // A later push may change currentAction before the image arrives, so the value for
            // this push is kept in a final local for the callback.
            final PushAction action = currentAction;
            // The picture is set on this push's own notification, which is shown with or without it.
            resourceManager.requestBitmap(pushMessage.getImageURL(), new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (loadedImage != null)
                        notification.largeIcon = loadedImage;
                    showNotification(notification, notificationId, action);
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    showNotification(notification, notificationId, action);
                }
            });
        } else
            showNotification(notification, notificationId, currentAction);
    }

    /**
     * Hook for subclasses to change sound or light; ORing keeps any defaults already set and adds
     * vibration.
     */
    protected void assignNotificationAlert(Notification notification, BasePushMessage message) {
        notification.defaults |= Notification.DEFAULT_VIBRATE;
    }


    /**
     * @param iconSmall     Use R.drawable.xyz_iconId
     */
    private Notification createNotification(String currentNotificationId, String ticker, String title, String message, Intent contentIntent,
                                            Bitmap iconLarge, int iconSmall) {

        // The hash of the id string is the request code, so a repeated id reuses and, through
        // FLAG_UPDATE_CURRENT, refreshes the same PendingIntent instead of stacking a new one.
        PendingIntent pendingIntent = getPendingIntent(currentNotificationId.hashCode(), contentIntent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setContentIntent(pendingIntent);
        builder.setTicker(ticker);
        builder.setWhen(System.currentTimeMillis());
        builder.setSmallIcon(iconSmall);
        builder.setLargeIcon(iconLarge);
        builder.setContentTitle(title);
        builder.setContentText(message);
        builder.setAutoCancel(true);
        // The app name appears as the sub text under the message.
        builder.setSubText(application.getString(R.string.app_name));

        return builder.build();
    }

    private NotificationData createNotificationData(BasePushMessage pushMessage, String ticker, String message, User user, String tc) {
        // Maps the current action's value, such as "wink", to the matching notification type.
        NotificationData.NotificationType notificationType = NotificationData.NotificationType.getTypeByAction(currentAction.getValue());

        NotificationData data = new NotificationData(pushMessage.getNotificationId(), notificationType, ticker, message);

        data.setSender(user);
        data.setPushId(tc);

        return data;
    }

    protected PendingIntent getPendingIntent(int currentNotificationId, Intent contentIntent) {
        return PendingIntent.getActivity(context, currentNotificationId, contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void showNotification(Notification notification, String currentNotificationId, PushAction action) {
        // Must be assigned before cancelNotifications, which calls cancel on this field.
        notificationManager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // LED color and timing come from resources so apps can tune them without code changes.
        notification.ledARGB = context.getResources().getColor(R.color.Notification_LED);
        // Replaces all flags set by the builder, which is why auto-cancel is set again here
        // alongside the light flag.
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
        notification.ledOnMS = context.getResources().getInteger(R.integer.Notification_LED_OnMS);
        notification.ledOffMS = context.getResources().getInteger(R.integer.Notification_LED_OffMS);

        // Cancel the previous notification of this push's type
        cancelNotifications(action);

        // Put overwrites the previous id for this type, keeping one entry per action.
        receivedNotifications.put(action.getValue(), currentNotificationId);

        // Uses the same id hash as the PendingIntent request code, so a later cancel with that
        // hash removes this notification.
        notificationManager.notify(currentNotificationId.hashCode(), notification);
    }

    /**
     * Reports a click to the server only when the intent carries the push marker, using the "tc"
     * extra as the push id.
     */
    public void trackAction(Intent intent) {

        if (intent.hasExtra(keyIsPush)) {
            String id = intent.getStringExtra("tc");
            Debug.logD(PushMessageManager.class.getSimpleName(), "Tracking push action, id=" + id);
            networkManager.requestTrackPushNotificationClick(id);
        }

        String action = intent.getStringExtra("type");
        Debug.logD(PushMessageManager.class.getSimpleName(), "handleAction: " + action);
    }

    public void sendGCMRegId(String regId) {

        // Null or empty tokens are skipped so no empty registration is sent.
        if (TextUtils.isEmpty(regId))
            return;

        networkManager.requestSendGCMRegId(regId);
    }

    public void cancelNotifications(PushAction action) {

        PushAction targetAction;

        // if action is null, the notification of the current action type is cancelled
        targetAction = action != null ? action : currentAction;

        // Looks for the single entry whose key equals the target action's value.
        Iterator<Map.Entry<String, String>> iterator = receivedNotifications.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry pairs = iterator.next();

            if (((String) pairs.getKey()).equals(targetAction.getValue())) {
                // The loop breaks right after this removal, so the iterator is never advanced once
                // the map has changed.
                receivedNotifications.remove(pairs.getKey());
                notificationManager.cancel(((String) pairs.getValue()).hashCode());
                break;
            }
        }
    }


    /**
     * Only notifications that came from a push carry a push id, so other opened notifications are
     * not reported.
     */
    public void onEvent(BusEventOpenNotification event) {
        NotificationData notificationData = event.getNotificationData();
        if (notificationData.getPushId() != null)
            networkManager.requestTrackPushNotificationClick(notificationData.getPushId());
    }
}
