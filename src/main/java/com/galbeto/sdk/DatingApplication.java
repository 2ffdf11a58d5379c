/*
 * Application subclass that builds the app-wide managers when the process starts and hands them
 * out through getters. Some managers are created eagerly in onCreate, some lazily on the first
 * getter call, and the rest come from getInstance singletons tied to this context. Subclasses swap
 * implementations by overriding the protected create* hooks. It also drives a repeating alarm that
 * starts the activity service: setHaveUI switches it between an exact schedule while a UI is shown
 * and an inexact four-hour schedule otherwise, and a login event cancels it.
 */
package com.galbeto.sdk;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.SystemClock;

import com.crashlytics.android.Crashlytics;
import com.galbeto.sdk.database.DatabaseManager;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.manager.AnimationManager;
import com.galbeto.sdk.manager.AskForManager;
import com.galbeto.sdk.manager.BaseLeftMenuManager;
import com.galbeto.sdk.manager.ChatManager;
import com.galbeto.sdk.manager.ContactsManager;
import com.galbeto.sdk.manager.FacebookManager;
import com.galbeto.sdk.manager.FeatureManager;
import com.galbeto.sdk.manager.FeedManager;
import com.galbeto.sdk.manager.FlirtCastManager;
import com.galbeto.sdk.manager.GeoSearchManager;
import com.galbeto.sdk.manager.GooglePlusManager;
import com.galbeto.sdk.manager.LocationManager;
import com.galbeto.sdk.manager.MailManager;
import com.galbeto.sdk.manager.MatchesManager;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.NotificationManager;
import com.galbeto.sdk.manager.NotificationViewManager;
import com.galbeto.sdk.manager.PaymentManager;
import com.galbeto.sdk.manager.PreferenceManager;
import com.galbeto.sdk.manager.PushMessageManager;
import com.galbeto.sdk.manager.RateTheAppPopupManager;
import com.galbeto.sdk.manager.ResourceManager;
import com.galbeto.sdk.manager.SearchManager;
import com.galbeto.sdk.manager.TrackingManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.manager.VisitorsManager;
import com.galbeto.sdk.manager.WhoLikedMeManager;
import com.galbeto.sdk.manager.WinkManager;
import com.galbeto.sdk.model.MemoryListener;
import com.galbeto.sdk.model.UIStatusListener;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.galbeto.sdk.service.ActivityService;
import com.galbeto.sdk.settings.ApplicationSettings;
import com.galbeto.sdk.settings.ServerSettings;
import com.galbeto.sdk.ui.DialogHelper;
import com.galbeto.sdk.ui.FragmentMediator;
import com.galbeto.sdk.util.DateTimeUtils;
import com.galbeto.sdk.util.Debug;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatingApplication extends Application {

    private final String TAG = "DatingApplication";

    /**
     * Request code of the service PendingIntent; together with the same Intent it identifies the
     * handle that scheduling and cancelling act on.
     */
    private final int ACTIVITY_SERVICE_REQUEST_CODE = 12345;

    private EventBus eventBus;

    protected FragmentMediator fragmentMediator;

    /**
     * Flag that indicates is there on Activity on the top or not
     */
    protected boolean haveUI = false;

    /**
     * CopyOnWriteArrayList lets listeners be added while setHaveUI is iterating, because each loop
     * walks a snapshot and cannot throw ConcurrentModificationException.
     */
    protected List<UIStatusListener> uiStatusListeners = new CopyOnWriteArrayList<UIStatusListener>();

    protected DatabaseManager databaseManager;

    private FlirtCastManager flirtCastManager;

    private WinkManager winkManager;

    private VisitorsManager visitorsManager;

    private MatchesManager matchesManager;

    protected NotificationManager notificationManager;

    private WhoLikedMeManager whoLikedMeManager;

    private GeoSearchManager geoSearchManager;

    /**
     * Copy-on-write for the same reason as uiStatusListeners: onLowMemory iterates a snapshot.
     */
    private List<MemoryListener> memoryListeners = new CopyOnWriteArrayList<MemoryListener>();

    private LocationManager locationManager;

    private BaseLeftMenuManager leftMenuManager;

    private FeedManager newsFeedManager;

    private PaymentManager paymentManager;

    private AskForManager askForManager;

    protected AlarmManager alarmManager;

    protected PendingIntent activityServiceIntent;

    private RateTheAppPopupManager rateTheAppPopupManager;

    private ResourceManager resourceManager;


    private TrackingManager trackingManager;

    private SearchManager searchManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Crashlytics is started first so that failures in the rest of onCreate are reported.
        Crashlytics.start(this);
        // The intent must exist before any alarm is set or cancelled, because the alarm starters
        // and onEvent all pass it to AlarmManager.
        activityServiceIntent = createActivityServiceIntent();
        eventBus = EventBus.getDefault();
        trackingManager = createTrackingManager();
        // alarmManager must be assigned before setHaveUI or onEvent runs, since both call it
        // without a null check.
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Overridable hook so a subclass can install its own DatabaseManager; it runs before the
        // managers constructed below.
        createDatabaseManager();

        resourceManager = new ResourceManager(this);

        locationManager = new LocationManager(this);
        winkManager = new WinkManager(this);

        visitorsManager = new VisitorsManager(this);
        matchesManager = new MatchesManager(this);
        whoLikedMeManager = new WhoLikedMeManager(this);

        createNotificationManager();

        flirtCastManager = new FlirtCastManager(this);

        rateTheAppPopupManager = new RateTheAppPopupManager(this);

        // Create fragmentMediator only if it is still null
        if (fragmentMediator == null) {
            // The field is protected, so a subclass that assigns it before calling
            // super.onCreate() keeps its own mediator and the factory is skipped.
            fragmentMediator = createFragmentMediator();
        }

        searchManager = createSearchManager();
        paymentManager = createPaymentManager();

        // Registered last, after alarmManager and the intent exist, so a login event arriving at
        // once can cancel the alarm; only BusEventLogin is delivered, to onEvent.
        eventBus.register(this, BusEventLogin.class);
    }

    protected FragmentMediator createFragmentMediator() {
        return new FragmentMediator(this);
    }

    protected void createNotificationManager() {
        notificationManager = new NotificationManager(this);
    }

    protected void createDatabaseManager() {
        databaseManager = new DatabaseManager(this);
    }

    /**
     * EventBus finds this handler by its onEvent name and BusEventLogin parameter type.
     */
    public void onEvent(BusEventLogin event) {
        // on login, stop the periodic activity service alarm
        alarmManager.cancel(activityServiceIntent);
    }

    public void startActivityServiceInActiveMode() {
        // Exact repeating alarm whose first trigger is now, repeating every
        // ApplicationSettings.ACTIVITY_CHECK_INTERVAL ms; ELAPSED_REALTIME does not wake the
        // device. Setting an alarm for the same PendingIntent replaces the background-mode alarm.
        alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), ApplicationSettings.ACTIVITY_CHECK_INTERVAL,
                activityServiceIntent);
    }

    public void startActivityServiceInBackgroundMode() {
        // Inexact repeat of 4 × 3,600,000 = 14,400,000 ms, which the system may batch with other
        // alarms; it replaces any active-mode alarm for the same intent.
        alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), AlarmManager.INTERVAL_HOUR * 4,
                activityServiceIntent);
    }

    private PendingIntent createActivityServiceIntent() {
        Intent contentIntent = new Intent(this, getActivityServiceClass());
        // Marks service starts that come from this alarm, as distinct from other ways the service
        // may be started.
        contentIntent.putExtra("startFromApp", true);
        // FLAG_CANCEL_CURRENT cancels any existing PendingIntent with the same request code and
        // intent, so the one returned here is the only valid handle.
        return PendingIntent.getService(this, ACTIVITY_SERVICE_REQUEST_CODE, contentIntent, PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * Subclasses may return their own service class; it has to be a Service, since the intent is
     * wrapped with PendingIntent.getService.
     */
    protected Class getActivityServiceClass() {
        return ActivityService.class;
    }

    public boolean isHaveUI() {
        return haveUI;
    }

    /**
     * Updates the UI flag. When an Activity is on the top, sockets are connected (if logged in) and the activity
     * service runs in active mode; otherwise it runs in background mode and sockets are disconnected. Listeners
     * are notified on every change.
     */
    public void setHaveUI(boolean hasUI) {
        // Calls that repeat the current value do nothing, so listeners see only real changes and
        // the alarm is not rescheduled needlessly.
        if (haveUI != hasUI) {
            haveUI = hasUI;
            if (hasUI) {
                // Sockets connect only for a logged-in user, while going to background disconnects
                // them in every case.
                if (getNetworkManager().isLoggedIn()) {
                    getNetworkManager().connectSockets();
                }
                startActivityServiceInActiveMode();
            } else {
                startActivityServiceInBackgroundMode();
                getNetworkManager().disconnectSockets();
            }

            // Listeners run after the alarm and sockets have been switched, so they observe the
            // new state.
            for (UIStatusListener listener : uiStatusListeners) {
                listener.onUIStatusChange(hasUI);
            }
        }
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public void addUIStatusListener(UIStatusListener listener) {
        uiStatusListeners.add(listener);
    }

    @Override
    public void onLowMemory() {
        Debug.logE(TAG, "onLowMemory");

        // Listeners free their own memory first; then the image loader's memory cache is cleared
        // and a collection is requested.
        for (MemoryListener listener : memoryListeners) {
            listener.onLowMemory();
        }

        ImageLoader.getInstance().clearMemoryCache();
        System.gc();

        super.onLowMemory();
    }

    /**
     * Getters such as this one return a per-context singleton on every call instead of a field, so
     * they work even before onCreate.
     */
    public PreferenceManager getPreferenceManager() {
        return PreferenceManager.getInstance(this);
    }

    public DateTimeUtils getDateTimeUtils() {
        return DateTimeUtils.getInstance(this);
    }

    public FlirtCastManager getFlirtCastManager() {
        return flirtCastManager;
    }

    /**
     * Final getters cannot be overridden; a subclass changes the instance through the matching
     * create hook instead.
     */
    public final DatabaseManager getDatabaseManager() {
        return databaseManager;
    }

    public FacebookManager getFacebookManager() {
        return FacebookManager.getInstance(this);
    }

    public GooglePlusManager getGooglePlusManager() {
        return GooglePlusManager.getInstance(this);
    }

    public MailManager getMailManager() {
        return MailManager.getInstance(this);
    }

    public NetworkManager getNetworkManager() {
        return NetworkManager.getInstance(this);
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    public final PaymentManager getPaymentManager() {
        return paymentManager;
    }

    /**
     * Built on the first call and reused after that; it stays null in the field until some caller
     * asks for it.
     */
    public GeoSearchManager getGeoSearchManager() {
        if (geoSearchManager == null) {
            geoSearchManager = new GeoSearchManager(this);
        }
        return geoSearchManager;
    }

    public LocationManager getLocationManager() {
        return locationManager;
    }

    public final NotificationManager getNotificationManager() {
        return notificationManager;
    }

    public WinkManager getWinkManager() {
        return winkManager;
    }

    public VisitorsManager getVisitorsManager() {
        return visitorsManager;
    }

    public MatchesManager getMatchesManager() {
        return matchesManager;
    }

    public WhoLikedMeManager getWhoLikedMeManager() {
        return whoLikedMeManager;
    }

    public ApplicationSettings getApplicationSettings() {
        return ApplicationSettings.getInstance(this);
    }

    public ServerSettings getServerSettings() {
        return ServerSettings.getInstance(this);
    }

    public UserManager getUserManager() {
        return UserManager.getInstance(this);
    }

    public FeatureManager getFeatureManager() {
        return FeatureManager.getInstance(this);
    }

    /**
     * Returns the instance built in onCreate by createTrackingManager, so it is null if called
     * before onCreate.
     */
    public final TrackingManager getTrackingManager() {
        return trackingManager;
    }

    protected TrackingManager createTrackingManager() {
        return new TrackingManager(this);
    }

    public PushMessageManager getPushMessageManager() {
        return PushMessageManager.getInstance(this);
    }

    public AlarmManager getAlarmManager() {
        return alarmManager;
    }

    public final FragmentMediator getFragmentMediator() {
        return fragmentMediator;
    }

    public SearchManager getSearchManager() {
        return searchManager;
    }

    /**
     * Lazy creation through the factory means the exception below is thrown only when a left menu
     * is first requested, not at startup.
     */
    public final BaseLeftMenuManager getLeftMenuManager() {
        if (leftMenuManager == null) {
            leftMenuManager = createLeftMenuManager();
        }
        return leftMenuManager;
    }

    protected BaseLeftMenuManager createLeftMenuManager() {
        // Every application subclass that uses a left menu must override this method; the base
        // class provides no default.
        throw new IllegalStateException("You have to create left menu manager for each application");
    }

    public NotificationViewManager getNotificationViewManager() {
        return NotificationViewManager.getInstance(this);
    }

    public ChatManager getChatManager() {
        return ChatManager.getInstance(this);
    }

    public RemarketingManager getRemarketingManager() {
        return RemarketingManager.getInstance(this);
    }

    public DialogHelper getDialogHelper() {
        return DialogHelper.getInstance(this);
    }

    public AnimationManager getAnimationManager() {
        return AnimationManager.getInstance();
    }

    public ContactsManager getContactsManager() {
        return ContactsManager.getInstance(this);
    }

    public FeedManager getNewsFeedManager() {
        if (newsFeedManager == null) {
            newsFeedManager = new FeedManager(this);
        }
        return newsFeedManager;
    }

    /**
     * Unlike most hooks, this one returns the shared PaymentManager singleton rather than a new
     * instance.
     */
    protected PaymentManager createPaymentManager() {
        return PaymentManager.getInstance(this);
    }

    protected SearchManager createSearchManager() {
        return new SearchManager(this);
    }

    public AskForManager getAskForManager() {
        if (askForManager == null) {
            askForManager = new AskForManager(this);
        }
        return askForManager;
    }

    /**
     * Created eagerly in onCreate, so it is null until onCreate has run.
     */
    public RateTheAppPopupManager getRateTheAppPopupManager() {
        return rateTheAppPopupManager;
    }
}
