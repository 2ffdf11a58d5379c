/*
 * Keeps one shared client to a Phoenix server and turns app requests into action objects that the
 * client executes. The constructor builds that client from the server URL and a user agent and
 * registers this instance for eleven action classes, whose onServerAction handlers below apply the
 * results to the user manager, preferences and event bus. Login runs as a chain: requestLogin
 * sends a LoginAction, its success handler asks for the own profile with afterLogin true, and that
 * profile's handler calls loginSignalAll and connects sockets. Install tracking leads to a version
 * check that can stop all requests, and the UI listener resets the check whenever the app loses
 * its active UI.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventPaymentZonesRequestStarted;
import com.galbeto.sdk.model.FacebookPhoto;
import com.galbeto.sdk.model.LocationEntry;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.MailMessage;
import com.galbeto.sdk.model.RegistrationData;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.UIStatusListener;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.network.CurrentUserInfoListener;
import com.galbeto.sdk.network.OperationCallback;
import com.galbeto.sdk.network.parser.UserProfilePropertiesParseAdapter;
import com.galbeto.sdk.remarketing.IRemarketingBannerContainer;
import com.galbeto.sdk.settings.ServerSettings;
import com.galbeto.sdk.util.Debug;
import com.galbeto.sdk.util.MediaHelper;
import com.galbeto.sdk.util.SecurityHelper;
import com.galbeto.sdk.util.UserProfileAdapter;
import com.facebook.Session;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import tn.phoenix.api.PhoenixAPI;
import tn.phoenix.api.ServerSession;
import tn.phoenix.api.actions.AddFavouriteAction;
import tn.phoenix.api.actions.AddUserLikeAction;
import tn.phoenix.api.actions.BillingHistoryAction;
import tn.phoenix.api.actions.BlockUserAction;
import tn.phoenix.api.actions.BlockedListAction;
import tn.phoenix.api.actions.CancelBillingAction;
import tn.phoenix.api.actions.ChangePrimaryPhotoAction;
import tn.phoenix.api.actions.ChangeSafeModeAction;
import tn.phoenix.api.actions.ErrorHandleAction;
import tn.phoenix.api.actions.FacebookPhotoStatusUploadAction;
import tn.phoenix.api.actions.FacebookPhotoUploadAction;
import tn.phoenix.api.actions.FavoritesActivityAction;
import tn.phoenix.api.actions.FeedAction;
import tn.phoenix.api.actions.FunnelAction;
import tn.phoenix.api.actions.GeoExampleLocationAction;
import tn.phoenix.api.actions.GeoSuggestAction;
import tn.phoenix.api.actions.LikeOrNotGalleryAction;
import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.LogoutAction;
import tn.phoenix.api.actions.MatchesAction;
import tn.phoenix.api.actions.MessagesAction;
import tn.phoenix.api.actions.MessengerAction;
import tn.phoenix.api.actions.MsisdnUpdateAction;
import tn.phoenix.api.actions.NotificationSubscriptionsAction;
import tn.phoenix.api.actions.PasswordReminderAction;
import tn.phoenix.api.actions.PaymentZoneAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.PushRegisterAction;
import tn.phoenix.api.actions.RefreshTokenAction;
import tn.phoenix.api.actions.RegistrationAction;
import tn.phoenix.api.actions.RemarketingBannerAction;
import tn.phoenix.api.actions.RemoveFavouriteAction;
import tn.phoenix.api.actions.RemovePhotoAction;
import tn.phoenix.api.actions.SearchAction;
import tn.phoenix.api.actions.SendFlirtcastAction;
import tn.phoenix.api.actions.SendPhoneContactsAction;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.actions.SkipUserAction;
import tn.phoenix.api.actions.SmsAction;
import tn.phoenix.api.actions.StartOneClickAction;
import tn.phoenix.api.actions.StartSmsChatAction;
import tn.phoenix.api.actions.TrackChatActivity;
import tn.phoenix.api.actions.TrackInstallAction;
import tn.phoenix.api.actions.TrackInstallActionWithoutReferrer;
import tn.phoenix.api.actions.TrackProfileViewAction;
import tn.phoenix.api.actions.TrackPushClickAction;
import tn.phoenix.api.actions.TrackPushDeliveryAction;
import tn.phoenix.api.actions.UnblockUserAction;
import tn.phoenix.api.actions.UpdateEmailAction;
import tn.phoenix.api.actions.UpdateLocationAction;
import tn.phoenix.api.actions.UpdateNotificationSubscriptionsAction;
import tn.phoenix.api.actions.UpdatePasswordAction;
import tn.phoenix.api.actions.UpdatePhoneAction;
import tn.phoenix.api.actions.UpdateProfileAction;
import tn.phoenix.api.actions.UpdateRealEmailAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.actions.VersionCheckAction;
import tn.phoenix.api.actions.WhoLikedMeAction;
import tn.phoenix.api.actions.cancelsubscription.CheckCancelCodeAction;
import tn.phoenix.api.actions.cancelsubscription.CheckEmailAction;
import tn.phoenix.api.actions.cancelsubscription.CheckPasswordAction;
import tn.phoenix.api.actions.cancelsubscription.TakeOffMailHideProfileAction;
import tn.phoenix.api.actions.feed.AddLikeEventAction;
import tn.phoenix.api.actions.feed.AddPinEventAction;
import tn.phoenix.api.actions.feed.DeleteFeedEventAction;
import tn.phoenix.api.actions.feed.GetFeedActivityAction;
import tn.phoenix.api.actions.feed.GetFeedCommentsAction;
import tn.phoenix.api.actions.feed.GetFeedLikesAction;
import tn.phoenix.api.actions.feed.GetFeedPinsAction;
import tn.phoenix.api.actions.feed.GetUserPinBoardAction;
import tn.phoenix.api.actions.feed.SendEventCommentAction;
import tn.phoenix.api.actions.feed.SharePinBoardAction;
import tn.phoenix.api.actions.feed.UnLikeEventAction;
import tn.phoenix.api.actions.feed.UnPinEventAction;
import tn.phoenix.api.actions.feed.UserUpdatesAction;
import tn.phoenix.api.actions.reportUser.GetReportUserReasonsAction;
import tn.phoenix.api.actions.reportUser.ReportUserAction;
import tn.phoenix.api.data.AuthData;
import tn.phoenix.api.data.ContactVCard;
import tn.phoenix.api.data.Gender;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.PhotoLevel;
import tn.phoenix.api.data.Profile;
import tn.phoenix.api.data.SafeMode;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.feed.FeedActivity;
import tn.phoenix.api.data.notification.NotificationSubscriptionsData;
import tn.phoenix.api.messages.ApiMessage;
import tn.phoenix.api.messages.ServerMessage;
import tn.phoenix.api.rpc.DeleteConversationAction;
import tn.phoenix.api.rpc.MarkMailAsReadAction;
import tn.phoenix.api.rpc.RPCAction;
import tn.phoenix.api.rpc.SendMailAction;
import tn.phoenix.api.rpc.SendWinkAction;
import tn.phoenix.api.rpc.chatrooms.BaseRoomMessage;
import tn.phoenix.api.rpc.chatrooms.JoinRoomAction;
import tn.phoenix.api.rpc.chatrooms.LeaveRoomAction;
import tn.phoenix.api.rpc.chatrooms.QuitChatRoomsAction;
import tn.phoenix.api.rpc.chatrooms.RoomHistoryAction;
import tn.phoenix.api.rpc.chatrooms.RoomVCardRequestAction;
import tn.phoenix.api.rpc.chatrooms.RoomsListAction;
import tn.phoenix.api.rpc.chatrooms.SendMessageAction;

public class NetworkManager {
	/**
	 * Set once, lazily, by getInstance and kept for the rest of the process. It is protected, so a
	 * subclass can assign its own instance.
	 */
	protected static NetworkManager instance;

	protected DatingApplication application;

	private EventBus eventBus;

	/**
	 * A copy-on-write list, so iterating over it never fails while listeners are added or removed
	 * at the same time.
	 */
	private List<CurrentUserInfoListener> currentUserInfoListeners;

	private ConnectivityManager connectivityManager;

	protected Context context;

	/**
	 * Users whose profile request is still pending. The requestUserInfo variants add to it, and
	 * onServerAction(ProfileAction) removes entries. requestUserInfo(User, String) checks it with
	 * contains, which uses User.equals, so it does not send a second request for a user already
	 * here.
	 */
	protected List<User> requestedUserList = new ArrayList<User>();

	protected ServerSettings serverSettings;

	/**
	 * Holds the form produced by SecurityHelper.encodeString in setPassword, not the plain text.
	 */
	private String password;

	/**
	 * Set to true by loginSignalAll and back to false by logoutSignalAll.
	 */
	private boolean isLoggedIn;

	/**
	 * True from requestLogin until loginSignalAll finishes. While it is true,
	 * requestCurrentUserInfo(false) sends nothing.
	 */
	private boolean reconnecting;

	/**
	 * A Handler built with no arguments binds to the Looper of the thread that runs the
	 * constructor. The first getInstance call must therefore come from a thread that has a Looper.
	 */
	private Handler uiHandler;

	/**
	 * Contains last network connection status. It is true if network connection
	 * is available and false otherwise
	 */
	private boolean lastNetworkState;

	private PreferenceManager preferenceManager;

	private PhoenixAPI phoenixAPI;

    /**
     * This flag and the next one gate needCheckAppVersion. requestMinAppVersion sets the
     * in-progress flag, the VersionCheckAction handler sets checked, and uiListener clears both.
     */
    private boolean versionChecked;
    private boolean versionCheckInProgress;

	/**
	 * Protected, so the only way in from outside a subclass or this package is getInstance.
	 */
	protected NetworkManager(Context context) {
		this.context = context;
		// The cast throws ClassCastException unless the application object is a DatingApplication.
		// Event bus, settings and preferences are all read from it.
		this.application = (DatingApplication) context
				.getApplicationContext();
		this.eventBus = application.getEventBus();
		this.uiHandler = new Handler();
		this.currentUserInfoListeners = new CopyOnWriteArrayList<CurrentUserInfoListener>();
		this.connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Server settings must be read before the client is built, because serverUrl comes from
		// them.
		this.serverSettings = application.getServerSettings();
		this.preferenceManager = application.getPreferenceManager();

		// getUserAgent runs here, inside the builder chain, so the WebView it creates is made on
		// the constructing thread.
		phoenixAPI = new PhoenixAPI.Builder(application)
				.setServerUrl(serverSettings.serverUrl)
				.setDebug(false)
				.setUserAgent(getUserAgent()).create();

		// Subscribes this instance to the results of eleven action classes. Each class has a
		// matching onServerAction overload in this class.
		phoenixAPI.registerServerAction(this,
				/* API required actions */
				ProfileAction.class, GeoSuggestAction.class,
				UpdateProfileAction.class, LoginAction.class,
				RegistrationAction.class, RefreshTokenAction.class,
				LogoutAction.class, TrackInstallAction.class,
				TrackInstallActionWithoutReferrer.class,
				UpdateNotificationSubscriptionsAction.class,
                VersionCheckAction.class);

        // Field initializers run before the constructor body, so uiListener is already assigned
        // when this line runs.
        application.addUIStatusListener(uiListener);
	}

	/**
	 * The context is used only on the first call. Later calls return the existing instance and
	 * ignore their argument.
	 */
	public static NetworkManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetworkManager(context);
		}
		return instance;
	}

	/**
	 * Builds "<package>/<versionName>" followed by a space and the default WebView user agent. For
	 * versionName 1.2 the result starts with "<package>/1.2 ". If the package lookup fails, only
	 * the space and the WebView agent remain.
	 */
	public String getUserAgent() {
		StringBuilder builder = new StringBuilder();
		try {
			String appVersion = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0).versionName;
			builder.append(context.getPackageName()).append("/")
					.append(appVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A WebView is created only so its default user-agent string can be read.
		WebView webView = new WebView(context);
		WebSettings webSettings = webView.getSettings();
		builder.append(" ").append(webSettings.getUserAgentString());
		return builder.toString();
	}

    /**
     * Does nothing if the client has not been built yet.
     */
    public void registerServerAction(Object subscriber,
                                     Class<? extends ServerAction> eventType,
                                     Class<? extends ServerAction>... moreEvent) {
        if (phoenixAPI != null) {
            phoenixAPI.registerServerAction(subscriber, eventType, moreEvent);
        }
    }

    public void unregisterServerActions(Object subscriber, Class<? extends ServerAction>[] serverActionTypes) {
        phoenixAPI.unregisterServerActions(subscriber, serverActionTypes);
    }

    public void unregisterServerAction(Object subscriber, Class<? extends ServerAction> serverActionType) {
        phoenixAPI.unregisterServerAction(subscriber, serverActionType);
    }

    /**
     * Passes null as the type array. What null covers is decided by the client.
     */
    public void unregisterServerActions(Object subscriber) {
        unregisterServerActions(subscriber, null);
    }

    public void registerRPCAction(Object subscriber, Class<? extends RPCAction> eventType,
                                  Class<? extends RPCAction>... moreEvent) {
        phoenixAPI.registerRPCAction(subscriber, eventType, moreEvent);
    }

    public void registerRoomMessage(Object subscriber, Class<? extends BaseRoomMessage> eventType,
                                    Class<? extends BaseRoomMessage>... moreEvent) {
        phoenixAPI.registerRoomMessage(subscriber, eventType, moreEvent);
    }

    public void unregisterRoomMessages(Object subscriber) {
        phoenixAPI.unregisterRoomMessages(subscriber);
    }

    public void unregisterRPCActions(Object subscriber, Class<? extends RPCAction>[] types) {
        phoenixAPI.unregisterRPCActions(subscriber, types);
    }

    public void unregisterRPCActions(Object subscriber) {
        unregisterRPCActions(subscriber, null);
    }

	public void registerServerMessage(Object subscriber, Class<? extends ServerMessage> eventType) {
		if (phoenixAPI != null) {
			phoenixAPI.registerServerMessage(subscriber, eventType);
		}
	}

    /**
     * Removes any earlier registration for this subscriber and type first, so calling this twice
     * does not add a second one.
     */
    public void registerApiMessage(Object subscriber, Class<? extends ApiMessage> messageType) {
        if (phoenixAPI != null) {
            phoenixAPI.unregisterApiMessage(subscriber, messageType);
            phoenixAPI.registerApiMessage(subscriber, messageType);
        }
    }

    public void unregisterApiMessage(Object subscriber, Class<? extends ApiMessage> messageType) {
        if (phoenixAPI != null) {
            phoenixAPI.unregisterApiMessage(subscriber, messageType);
        }
    }

	/**
	 * Handles both the current user's profile and other users' profiles. Which branch runs is
	 * decided by isOwnProfileRequest.
	 */
	public void onServerAction(ProfileAction action) {
		if (action.isSuccess()) {
			if (action.isOwnProfileRequest()) {
				// Only after the user manager has stored the current user can its id be read back
				// and saved in preferences.
				application.getUserManager().setCurrentUser(
						action.getResponse().getData());

				preferenceManager.setCurrentUserId(application.getUserManager()
						.getCurrentUserId());

				// Profile property dictionaries are filled only when the response carries them;
				// requestCurrentUserInfo asks for them only when afterLogin is true.
				if(action.getResponse().getData().getDictionaries() != null) {
					UserProfilePropertiesParseAdapter.fillProperties(action.getResponse().getData().getDictionaries(), application);
				}

				// requestCurrentUserInfo always tags own-profile requests with a Boolean. Any
				// other non-null tag type would throw ClassCastException here.
				Boolean afterLogin = action.getTag() != null ? (Boolean)action.getTag() : false;
				if(afterLogin) {
					// For the first profile after a login, this completes the login: flags,
					// follow-up requests and the BusEventLogin. Then the socket is connected.
					loginSignalAll();
					connectSockets();
				}
				// Payment zones are requested after every successful own-profile load, not only
				// after a login.
				requestPaymentZones();
				application.getEventBus().post(new BusEventCurrentUserInfoReceived());

			} else{
				// An existing cached User is reused and filled in place. Otherwise a new one is
				// made from the requested id.
				User user = application.getUserManager().findUserById(action.getUserId());
				if(user == null){
					user = new User(action.getUserId());
				}
				user = UserProfileAdapter.createUser(action.getResponse().getData(), user);

				Object tag = action.getTag();
				// requestUserInfo(List) tags each action with the caller's User. That object gets
				// the fresh vCard, so callers holding it see the loaded data.
				if (tag != null && tag instanceof User) {
					User taggedUser = (User) tag;
					taggedUser.setVCard(user.getVCard());
				}
				// The user leaves the pending list before being stored and announced, so a request
				// made during userVCardReceived is not blocked by contains.
				requestedUserList.remove(user);
				application.getUserManager().addUser(user);
				application.getUserManager().userVCardReceived(user);

			}
		} else {
			// clear user from requested list anyway
			Object tag = action.getTag();
			if (tag != null && tag instanceof User)
				requestedUserList.remove(tag);
			if (action.isOwnProfileRequest()) {
			}
		}
	}

	/**
	 * Only lookups with an empty query are stored, as the full region list of a country.
	 * requestSearchLocations always sends an empty query, and typed address lookups are left to
	 * other subscribers.
	 */
	public void onServerAction(GeoSuggestAction action) {
		if (action.isSuccess()) {
			List<String> locations = action.getResponse().getData()
					.getLocations();
			String country = action.getCountry();
			String address = action.getQuery();
			if (TextUtils.isEmpty(address)) {
				saveCountryLocations(country, locations);
			}
		}
	}

	/**
	 * The tag is the User passed to requestProfileUpdate. On success a new User built from it
	 * becomes the current user, and listeners are told.
	 */
	public void onServerAction(UpdateProfileAction action) {
		if (action.isSuccess()) {
			User user = (User) action.getTag();
			application.getUserManager().setCurrentUser(new User(user));
			application.getEventBus().post(new BusEventCurrentUserInfoReceived());
		}
	}

	public void requestTrackInstall(String referrer) {
		ServerAction<ServerResponse> action = new TrackInstallAction(context, referrer);
		executePhoenixAction(action);
		// The flag is set before any answer arrives. onServerAction(TrackInstallAction) sets it
		// back to false if the request fails.
		preferenceManager.setInstallTracked(true);
	}

	public void requestTrackInstallWithoutReferrer() {
		ServerAction<ServerResponse> action = new TrackInstallActionWithoutReferrer(context);
		// Unlike the referrer variant, this flag is stored only on success, in the handler below.
		executePhoenixAction(action);
	}

	public void onServerAction(TrackInstallActionWithoutReferrer action) {
		if(action.isSuccess()) {
			preferenceManager.setInstallWithoutReferrerTracked(true);
		}
        // The version check is requested whether tracking succeeded or not.
        requestMinAppVersion();
	}

	public void onServerAction(TrackInstallAction action) {
		if(!action.isSuccess()) {
			preferenceManager.setInstallTracked(false);
		}
        // Also requests the version check on both outcomes. A failed install track has already
        // cleared its flag.
        requestMinAppVersion();
	}

    /**
     * Marks the check done even when the response failed. A failed response counts as valid, so
     * only an answer that is too old stops the app.
     */
    public void onServerAction(VersionCheckAction action) {
        versionChecked = true;
        versionCheckInProgress = false;

        if(!isValidAppVersion(action)) {
            application.getDialogHelper().showUpdateAppDialog();
            // Showing the update dialog and then stopping the client halts pending and further
            // requests through this client.
            phoenixAPI.stopRequests();
        }
    }

    /**
     * True only when no check has finished or is running, and at least one install-tracked flag is
     * set. Example: install tracked, no check yet → true; after requestMinAppVersion → false until
     * uiListener resets the flags.
     */
    public boolean needCheckAppVersion() {
        return !versionChecked
                && !versionCheckInProgress
                && (preferenceManager.isInstallTracked()
                || preferenceManager.isInstallWithoutReferrerTracked());
    }

    /**
     * Compares the installed versionCode with the server minimum. Example: installed 41, minimum
     * 42 → false, so the update dialog is shown. A failed action, missing data or a package lookup
     * error returns true.
     */
    public boolean isValidAppVersion(VersionCheckAction action) {
        if(action.isSuccess() && action.getResponse() != null
                && action.getResponse().getData() != null ) {
            try {
                PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                int currentVersion = pInfo.versionCode;
                int minVersion = action.getResponse().getData().getMinAppVersion();
                return currentVersion >= minVersion;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

	/**
	 * If the search manager has no entry for the country, the regions are dropped.
	 */
	private void saveCountryLocations(String country, List<String> locations) {
		LocationEntry locationEntryByCountry = application.getSearchManager()
				.getLocationEntryByCountry(country);
		if (locationEntryByCountry != null) {
			locationEntryByCountry.setRegions(locations);
		}
	}

	public boolean checkNetworkStatus() {
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		// Availability requires an active network that is connected. The result is also cached
		// for getLastNetworkState.
		boolean isConnected = activeNetwork != null && activeNetwork.isConnected();
		setLastNetworkState(isConnected);
		return isConnected;
	}

	/**
	 * The session's isAlive check drives requestRegistration.
	 */
	public ServerSession getPhoenixSession() {
		return phoenixAPI.getSession();
	}

	// ------locations---public
	public void requestLocationData() {
		requestSearchLocations();
	}

	/**
	 * Clears the client session first, even when loginData turns out invalid and no login is sent.
	 */
	public void requestLogin(LoginData loginData) {
		phoenixAPI.clearSession();

		// A login goes out only for a non-null, valid LoginData with a non-empty password.
		if (loginData != null && loginData.isValid() && !TextUtils.isEmpty(loginData.getPassword())) {
			if (!TextUtils.isEmpty(loginData.getPassword())) {
				setPassword(loginData.getPassword());
			} else {
				setPassword(preferenceManager.getLoginData().getPassword());
			}
			Debug.logI("NetworkManager", "Trying to login: " + loginData);
			// An email or phone number, when present, takes priority over the login name as the
			// account.
			String account = null;
			if (!TextUtils.isEmpty(loginData.getEmailOrPhone())) {
				account = loginData.getEmailOrPhone();
			} else {
				account = loginData.getLogin();
			}
			LoginAction loginAction = new LoginAction(account,
					loginData.getPassword());
			// The tag carries loginData to onServerAction(LoginAction), which saves it to
			// preferences on success.
			loginAction.setTag(loginData);
			// Set before sending, so background profile refreshes stay blocked until
			// loginSignalAll clears it.
			setReconnecting(true);
			executePhoenixAction(loginAction);
		}
	}

	/**
	 * @param action
	 *            action to execute
	 */
	public void executePhoenixAction(ServerAction action) {
		phoenixAPI.executeAction(action);
	}

	public boolean isLoggedIn() {
		return isLoggedIn;
	}

	public boolean isReconnecting() {
		return reconnecting;
	}

	public void setReconnecting(boolean reconnecting) {
		this.reconnecting = reconnecting;
	}

	/**
	 * Runs once the first own profile after a login has arrived. isLoggedIn is set before the
	 * follow-up requests and events, so listeners of BusEventLogin see the logged-in state.
	 */
	public void loginSignalAll() {
		isLoggedIn = true;
		requestLocationData();
		requestNotificationSubscriptions();
		PreferenceManager pm = application.getPreferenceManager();
		// Counts successful logins in preferences. Each call adds exactly one.
		pm.setLoginIndex(pm.getLoginIndex() + 1);
		eventBus.post(new BusEventLogin());
		// send GCM registration ID only with successful login
		String pushToken = application.getPreferenceManager().getGCMToken();
		application.getPushMessageManager().sendGCMRegId(pushToken);
		// A stored registration time of 0 means none is recorded. It is written once and never
		// overwritten here.
		if (preferenceManager.getRegistrationTime() == 0)
			preferenceManager.setRegistrationTime();

		// Contacts are uploaded only when the send_contacts_enabled resource is true and the
		// contacts manager reports they are needed.
		if (application.getResources().getBoolean(
				R.bool.send_contacts_enabled)) {
			if (application.getContactsManager().needSendContacts()) {
				application.getContactsManager().requestSendContacts();
			}
		}
		// Cleared last, so requestCurrentUserInfo(false) calls made during the steps above are
		// still skipped.
		setReconnecting(false);
	}

	// ------stops---public
	public void stopRequests() {
		phoenixAPI.stopRequests();
	}

	// ------login/logout---public
	public void requestLogout() {

		// The logged-in state is cleared only when the server confirms, in
		// onServerAction(LogoutAction).
		LogoutAction logoutAction = new LogoutAction();
		logoutAction.setUserId(application.getUserManager().getCurrentUserId());
		executePhoenixAction(logoutAction);
	}

	public void onServerAction(LogoutAction action) {
		if (action.isSuccess()) {
			logoutSignalAll();
		}
	}

	/**
	 * Clears the login flag, announces the logout, then blanks the stored password in preferences.
	 */
	public void logoutSignalAll() {
		isLoggedIn = false;
		application.getEventBus().post(new BusEventLogout());
		preferenceManager.setPassword("");
	}

	public void requestRestorePassword(String emailOrPhone) {
		executePhoenixAction(new PasswordReminderAction(emailOrPhone));
	}

	/**
	 * A live session is cleared first, so the registration is not sent inside an existing login.
	 */
	public void requestRegistration(RegistrationData registrationData) {

		if (getPhoenixSession().isAlive())
			phoenixAPI.clearSession();

		// The app's gender is turned into the client's Gender by its index.
		// registrationData.getGender() must not be null, since its index is read before any check.
		Gender sex = Gender
				.valueOfIndex(registrationData.getGender().getIndex());

		// The birthday is sent as a Date built from its millisecond timestamp.
		RegistrationAction action = new RegistrationAction(
				registrationData.getLogin(), registrationData.getPassword(),
				registrationData.getOptionalField(), new Date(
						registrationData.getBirthdayTime()), sex,
				registrationData.getLocation(),
				registrationData.getScreenName(), registrationData.getMsisdn());

		com.galbeto.sdk.model.Gender targetGender = registrationData
				.getTargetGender();

		// Orientation is set only when both genders are known. Same gender and target gender give
		// "homo"; any other pair gives "hetero".
		if (sex != null && targetGender != null) {
			String orientation;

			if (registrationData.getGender().equals(targetGender)) {
				orientation = "homo";
			} else {
				orientation = "hetero";
			}

			action.setOrientation(orientation);
		}
		executePhoenixAction(action);
	}

	/**
	 * request current user profile data
	 */
	public void requestCurrentUserInfo(boolean afterLogin) {
		if(afterLogin || !isReconnecting()){
			ProfileAction profileAction = new ProfileAction();
			profileAction.setRequestProperties(afterLogin);
			// The Boolean tag is read back by onServerAction(ProfileAction) to decide whether to
			// finish the login.
			profileAction.setTag(afterLogin);
            executePhoenixAction(profileAction);
		}
	}

	/**
	 * Sends even if this user is already pending. The action has no tag, so a failed response
	 * cannot clear the entry added here.
	 */
	public void requestUserInfo(String userId, String requestOrigin) {
		ProfileAction action = new ProfileAction(userId, requestOrigin);
		executePhoenixAction(action);
		requestedUserList.add(new User(userId));
	}

    /**
     * Asks for the behaviour banner with the profile. The User is added to the pending list, but
     * the action has no tag.
     */
    public void requestUserInfoWithBehaviourBanner(User user, String requestOrigin) {
        ProfileAction action = new ProfileAction(user.getId(), requestOrigin);
        action.setRequestBehaviourBanner(true);
        executePhoenixAction(action);
        requestedUserList.add(user);
    }

	/**
	 * Skips users already pending; contains compares with User.equals.
	 */
	public void requestUserInfo(User user, String requestOrigin) {
		if (!requestedUserList.contains(user))
			requestUserInfo(Collections.singletonList(user), requestOrigin);
	}

	/**
	 * request specified users data
	 * 
	 * @param users
	 *            user list
	 */
	public void requestUserInfo(List<User> users, String requestOrigin) {
		for (int i = 0; i < users.size(); i++) {
			User user = users.get(i);
			ProfileAction action = new ProfileAction(user.getId(), requestOrigin);
			action.setTag(user);
			executePhoenixAction(action);
			requestedUserList.add(user);
		}
	}

	/**
	 * The path is URL-decoded only to check for an http or https scheme. The undecoded path is
	 * what gets resolved or opened.
	 */
	public void requestPhotoUpload(String path, Photo.FaceCoordinates coords) {
		InputStream photoInput = null;
		String photoName = null;
		try {
			String decodedPath = URLDecoder.decode(path, "UTF-8");
			File file;
			// Without a web scheme, the URI is resolved to a file path, opened as a file, and the
			// file's own name is used.
			if (!decodedPath.contains("http:") && !decodedPath.contains("https:")) {
				path = MediaHelper.getAbsolutePathFromURI(context,
						Uri.parse(path));
				file = new File(path);
				photoInput = new FileInputStream(file);
				photoName = file.getName();
			} else {
				// With a web scheme, the stream comes from the content resolver. The name becomes
				// "<currentUserId>_<millis>.jpg", for example "42_1000.jpg" for user 42 at 1000
				// ms.
				photoInput = context.getContentResolver().openInputStream(
						Uri.parse(path));
				StringBuilder sb = new StringBuilder(
						application.getUserManager().getCurrentUserId());
				sb.append("_").append(System.currentTimeMillis())
						.append(".jpg");
				photoName = sb.toString();
			}

			// The stream is not closed here; it is handed to the upload action.
			UploadPhotoAction uploadPhotoAction = new UploadPhotoAction(photoInput, photoName, coords);
			executePhoenixAction(uploadPhotoAction);
		} catch (Exception e) {
			e.printStackTrace();
			trackPhotoUploadException(e, path);
			application.getEventBus().post(
					BusEventChangeProgressVisibility.getEventHideProgress());
		}
	}

	/**
	 * Reports "Exception='<message>' path=<path>" under the title "PhotoUpload error".
	 */
	public void trackPhotoUploadException(Exception e, String path) {
		StringBuilder builder = new StringBuilder();
		builder.append("Exception='").append(e.getMessage())
				.append("' path=").append(path);
		requestErrorHandle("PhotoUpload error", builder.toString());
	}

	/**
	 * For origin "search" and user 42 the message is "RequestOrigin='search', userId=42'".
	 */
	public void trackBadProfileAction(String userId, String requestOrigin) {
		StringBuilder builder = new StringBuilder();
		builder.append("RequestOrigin='").append(requestOrigin)
				.append("', userId=").append(userId).append("'");
		requestErrorHandle("Bad Profile Action", builder.toString());
	}

	public void requestProfileUpdate(User user) {
		Profile profile = UserProfileAdapter.createProfile(user);
		UpdateProfileAction action = new UpdateProfileAction(profile);
		// The tag lets onServerAction(UpdateProfileAction) install this User as the current user
		// on success.
		action.setTag(user);
		executePhoenixAction(action);
	}

	public void requestLocationUpdate(String location) {
		UpdateLocationAction action = new UpdateLocationAction(location);
		executePhoenixAction(action);
	}

	public void requestPhotoMainUpdate(Photo photo) {
		ChangePrimaryPhotoAction action = new ChangePrimaryPhotoAction(
				photo.getPhotoId());
		// The face coordinates travel with the new primary photo.
		action.setFaceCoords(photo.getCoords());
		executePhoenixAction(action);
	}

	public void requestPhotoRemove(Photo photo) {
		RemovePhotoAction action = new RemovePhotoAction(photo.getPhotoId());
		// The Photo is tagged so handlers of the result can tell which photo was removed.
		action.setTag(photo);
		executePhoenixAction(action);
	}

	// ------remote friend tools---public
	public void requestFriendsList() {
		FavoritesActivityAction action = new FavoritesActivityAction();
		executePhoenixAction(action);
	}

	public void requestBlockedList() {
		executePhoenixAction(new BlockedListAction());
	}

	public void requestFriendAdd(User user) {
		AddFavouriteAction action = new AddFavouriteAction(user.getId());
		executePhoenixAction(action);
	}

	public void requestFriendRemove(User user) {
		RemoveFavouriteAction action = new RemoveFavouriteAction(user.getId());
		executePhoenixAction(action);
	}

	/**
	 * Calls the client directly, which is the same as going through executePhoenixAction.
	 */
	public void requestTrackProfileViewAction(User user) {
		TrackProfileViewAction action = new TrackProfileViewAction(user.getId());
		phoenixAPI.executeAction(action);
	}

	// ----FacebookMethodsWithPhoenix-----
	public void requestFacebookLogin() {
		Session session = Session.getActiveSession();
		if (session != null && session.isOpened()) {
			RegistrationData regData = new RegistrationData();
			// The tag carries the login saved in preferences for handlers of the registration
			// result.
			regData.setLogin(application.getPreferenceManager().getLogin());
			RegistrationAction action = new RegistrationAction(
					session.getAccessToken(), session.getExpirationDate()
							.getTime());
			action.setTag(regData);
			executePhoenixAction(action);
		}
	}

	/**
	 * Sends nothing when no Google Plus token is stored. The same holds for both overloads below.
	 */
	public void requestGooglePlusConnectedUser() {
		String token = preferenceManager.getGooglePlusAuthToken();
		if (!TextUtils.isEmpty(token)) {
			RegistrationAction regAcdion = new RegistrationAction(token);
			executePhoenixAction(regAcdion);
		}
	}

	public void requestGooglePlusConnectedUser(long time, Gender gender) {
		String token = preferenceManager.getGooglePlusAuthToken();
		if (!TextUtils.isEmpty(token)) {
			// The birthday is formatted as year-month-day in the device's default time zone.
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			String dateString = dateFormat.format(new Date(time));
			RegistrationAction regAcdion = new RegistrationAction(token,
					dateString, gender);
			executePhoenixAction(regAcdion);
		}
	}

	public void requestGooglePlusConnectedUser(Gender gender) {
		String token = preferenceManager.getGooglePlusAuthToken();
		if (!TextUtils.isEmpty(token)) {
			RegistrationAction regAcdion = new RegistrationAction(token, gender);
			executePhoenixAction(regAcdion);
		}
	}

	/**
	 * With a null user, it logs, shows a short toast and sends nothing. Otherwise it sends the
	 * wink over RPC, tagged with the user.
	 */
	public void sendWink(User user) {
		if (user == null) {
			Debug.logE("NetworkManager",
					"sendWink(), user is null. Returning.");
			Toast.makeText(context, "Could not send wink, try again later",
					Toast.LENGTH_SHORT).show();
		} else {

			SendWinkAction sendWinkAction = new SendWinkAction(user.getId());
			sendWinkAction.setTag(user);
			phoenixAPI.executeRPCAction(sendWinkAction);
		}
	}

	/**
	 * The constructor takes the address first and the country second, the reverse of this method's
	 * parameters.
	 */
	public void requestLookupAddress(String country, String address) {
		GeoSuggestAction geoSuggestAction = new GeoSuggestAction(address,
				country);
		executePhoenixAction(geoSuggestAction);
	}

	public void requestLookupAddress(String address) {
		// An empty country leaves the lookup unscoped by country.
		requestLookupAddress("", address);
	}

	/**
	 * Asks for all regions of the current user's country with an empty query.
	 * onServerAction(GeoSuggestAction) stores them. It does nothing before a current user exists,
	 * and that user's vCard must not be null.
	 */
	public void requestSearchLocations() {
		User currentUser = application.getUserManager().getCurrentUser();
		if (currentUser != null) {
			String address = "";
			String countryCode = currentUser.getVCard().getCountryCode();
			GeoSuggestAction geoSuggestAction = new GeoSuggestAction(address,
					countryCode);
			executePhoenixAction(geoSuggestAction);
		}
	}

	/**
	 * The SearchData tag lets handlers of the search result know which filters produced it. The
	 * callback parameter is not passed on.
	 */
	private void doRequestUserSearch(SearchData params,
			OperationCallback<List<User>> callback) {
		SearchAction.Builder paramsSearch = createSearchParams(params);

		final SearchAction searchAction = paramsSearch.create();
		searchAction.setTag(params);
		executePhoenixAction(searchAction);
	}

	/**
	 * Combines the filters with paging from the search manager. The offset and page size read here
	 * decide which page the server returns. The country goes through getKeyForLocation before it
	 * is sent.
	 */
	protected SearchAction.Builder createSearchParams(SearchData params) {

		UserManager userManager = application.getUserManager();
		Gender sex = userManager.sdkToPhoenixGender(params.getGender());
		String key = application.getSearchManager().getKeyForLocation(
				params.getCountry());
		int maxResults = application.getSearchManager().getSearchPageSize();
		int offset = application.getSearchManager().getSearchOffset();
		SearchAction.Builder paramsSearch = new SearchAction.Builder(offset,
				maxResults);
		paramsSearch.setGender(sex);
		paramsSearch.setAgeFrom(params.getStartAge());
		paramsSearch.setAgeTo(params.getEndAge());
		paramsSearch.setDistance(params.getDistance());
		paramsSearch.setCountry(key);
		paramsSearch.setLocation(params.getLocation());
		// With no distance chosen, the search covers 100 around the location.
		if (params.getDistance() <= 0) {
			paramsSearch.setDistance(100);
		}

		paramsSearch.setSortType(getSearchType(params));
		paramsSearch.setPhotoLevel(getAllowedPhotoLevel());
		paramsSearch.setAdvancedParams(params.getAdvancedParams());
		paramsSearch.setPhotoSize(application.getResourceManager()
				.getSearchPhotoSize());
		return paramsSearch;
	}

	/**
	 * Counts any mobile network as slow, whatever its real speed. With no active network it
	 * returns false.
	 */
	public boolean isSlowConnection() {
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		boolean isSlow = false;
		if (activeNetwork != null) {
			int type = activeNetwork.getType();
			isSlow = (type == ConnectivityManager.TYPE_MOBILE);
		}
		return isSlow;
	}

	/**
	 * Subclasses can override this to limit search results by photo level.
	 */
	protected PhotoLevel[] getAllowedPhotoLevel() {
		// null means no photo level restriction
		return null;
	}

	/**
	 * based on incoming search params type of search is determined
	 */
	private SearchAction.SortType getSearchType(SearchData params) {
		return params.isOnline() ? SearchAction.SortType.ONLINE
				: params.isOnlyNew() ? SearchAction.SortType.NEW_MEMBERS
						: SearchAction.SortType.DEFAULT;
	}

	/**
	 * sends to server all filters selected by user on Search screen
	 * 
	 * @param params
	 * @param callback
	 */
	public void requestUserSearch(SearchData params,
			OperationCallback<List<User>> callback) {
		// A null argument falls back to the search filters saved in preferences.
		if (params == null) {
			params = preferenceManager.getSearchPreferences();
		}
		doRequestUserSearch(params, callback);

	}

	/**
	 * @param currentPosition
	 *            offset of the gallery page to load
	 */
	public void requestLikeOrNotGallery(int currentPosition) {
		LikeOrNotGalleryAction likeOrNotGalleryAction = new LikeOrNotGalleryAction(
				currentPosition);
		executePhoenixAction(likeOrNotGalleryAction);
	}

	/**
	 * @param skipUserId
	 *            database Id of skipped user
	 */
	public void requestSkipUserLike(String skipUserId) {
		SkipUserAction skipUserAction = new SkipUserAction(skipUserId);
		executePhoenixAction(skipUserAction);
	}

	/**
	 * @param likeUserId
	 *            database Id of liked user
	 */
	public void requestAddUserLike(String likeUserId) {
		AddUserLikeAction addUserLikeAction = new AddUserLikeAction(likeUserId);
		executePhoenixAction(addUserLikeAction);
	}

	public void requestMailMessagesWithPhoenix(String userId, int offset) {
		// Shows the progress indicator before sending. Hiding it is left to whoever handles the
		// result.
		application.getEventBus().post(
				BusEventChangeProgressVisibility
						.getEventShowProgressEnabledUI());
		MessagesAction messagesAction = new MessagesAction();
		messagesAction.setUserId(userId);
		messagesAction.setMessagesOffset(offset);
		// The tag carries the conversation partner's id to the result handler.
		messagesAction.setTag(userId);
		phoenixAPI.executeAction(messagesAction);
	}

	public void requestTrackChatActivityAsRead(String userId) {
		TrackChatActivity trackAction = new TrackChatActivity(userId);
		phoenixAPI.executeAction(trackAction);
		// Refreshes the current user's profile after marking the chat read. It is skipped while a
		// login is in progress.
		requestCurrentUserInfo(false);
	}

	public void requestMailMessageSetAsReadWithPhoenix(String fromUserId) {
		final MarkMailAsReadAction action = new MarkMailAsReadAction(fromUserId);
		phoenixAPI.executeRPCAction(action);
	}

	/**
	 * Sends new message to recipient. Recipient is gotten from this message
	 * 
	 * @param message
	 */
	public void requestMailMessageCompose(MailMessage message) {
		// The message's recipient must not be null. The message itself is tagged for the result
		// handler.
		SendMailAction sendMailAction = new SendMailAction(message
				.getRecipient().getId(), message.getSubject(),
				message.getBody());
		sendMailAction.setTag(message);
		phoenixAPI.executeRPCAction(sendMailAction);
	}

	public void requestScreennameChange(String screenname) {
		// Both screen-name methods send a FunnelAction with the new name as the tag. Only the
		// from-funnel flag tells them apart.
		FunnelAction action = new FunnelAction();
		action.setTag(screenname);
		executePhoenixAction(action);
	}

	public void requestScreenNameChangeFromFunnel(String screenName) {
		FunnelAction action = new FunnelAction();
		action.setFromFunnelDialog(true);
		action.setTag(screenName);
		executePhoenixAction(action);
	}

	public void requestPasswordChange(String newPass) {
		// This local variable hides the field of the same name, but both point to the same
		// application object.
		DatingApplication application = (DatingApplication) context
				.getApplicationContext();
		final String oldPass = application.getPreferenceManager()
				.getSavedPassword();
		// The old password comes from preferences. The new one is tagged for the result handler.
		UpdatePasswordAction action = new UpdatePasswordAction(oldPass, newPass);
		action.setTag(newPass);
		executePhoenixAction(action);
	}

    public void requestNotificationSubscriptions() {
        NotificationSubscriptionsAction action = new NotificationSubscriptionsAction();
        executePhoenixAction(action);
    }

    public void updateNotificationSubscriptions(NotificationSubscriptionsData subscriptions) {
        UpdateNotificationSubscriptionsAction action = new UpdateNotificationSubscriptionsAction(
                subscriptions);
        executePhoenixAction(action);
    }

    /**
     * After a successful update, the subscriptions are fetched again from the server.
     */
    public void onServerAction(UpdateNotificationSubscriptionsAction action) {
        if (action.isSuccess()) {
            requestNotificationSubscriptions();
        }
    }

    /**
     * Both push-tracking requests send the notification id, the secret token in PushMessageManager
     * and the stored push token.
     */
    public void requestTrackPushNotificationReceive(String id) {
        final String secretToken = PushMessageManager.GCM_SECRET_TOKEN;
        final String accessToken = preferenceManager.getGCMToken();
        TrackPushDeliveryAction action = new TrackPushDeliveryAction(id,
                secretToken, accessToken);
        executePhoenixAction(action);
    }

    public void requestTrackPushNotificationClick(String id) {
        final String secretToken = PushMessageManager.GCM_SECRET_TOKEN;
        final String accessToken = preferenceManager.getGCMToken();
        TrackPushClickAction action = new TrackPushClickAction(id,
                secretToken, accessToken);
        executePhoenixAction(action);
    }


    /**
     * The registration id is dropped when no current user is known yet. loginSignalAll sends it
     * again after each login.
     */
    public void requestSendGCMRegId(String registrationId) {
		User user = application.getUserManager().getCurrentUser();
		if (user != null) {
			String userId = user.getId();
			PushRegisterAction action = new PushRegisterAction(userId,
					registrationId);
			executePhoenixAction(action);
		}
	}

	/**
	 * Sends flirtcast Phoenix API
	 * 
	 * @param message
	 * @param flirtCastId
	 */
	public void requestSendFlirtCastPhoenix(String message, int flirtCastId) {
		SendFlirtcastAction action = new SendFlirtcastAction(message,
				flirtCastId);
		executePhoenixAction(action);
	}

	/**
	 * Returns the versionCode as text, or an empty string if the package lookup fails.
	 */
	public String getAppVersionCode() {
		String appVersion = "";
		try {
			appVersion = String.valueOf(context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return appVersion;
	}

	/**
	 * Only the encoded form is kept in the field.
	 */
	public void setPassword(String password) {
		this.password = SecurityHelper.encodeString(password);
	}

	public Handler getUiHandler() {
		return uiHandler;
	}

	public boolean getLastNetworkState() {
		return lastNetworkState;
	}

	/**
	 * Also written by checkNetworkStatus each time it runs.
	 */
	public void setLastNetworkState(boolean lastNetworkState) {
		this.lastNetworkState = lastNetworkState;
	}

	public String getPhoenixDomain() {
		return phoenixAPI.getServerUrl();
	}

	public void requestExampleLocation() {
		GeoExampleLocationAction ex = new GeoExampleLocationAction();
		executePhoenixAction(ex);
	}

	/**
	 * BusEventPaymentZonesRequestStarted is posted after the request has been handed to the
	 * client.
	 */
	public void requestPaymentZones() {
		PaymentZoneAction paymentZoneAction = new PaymentZoneAction();
		executePhoenixAction(paymentZoneAction);
        application.getEventBus().post(new BusEventPaymentZonesRequestStarted());
	}

	/**
	 * On success it asks for the own profile with afterLogin true, saves the tagged LoginData and
	 * connects sockets. connectSockets runs again when that profile arrives.
	 */
	public void onServerAction(LoginAction action) {
		ServerResponse<AuthData> response = action.getResponse();
		if (response != null
				&& response.getStatus() == ServerResponse.Status.SUCCESS) {
			application.getNetworkManager().requestCurrentUserInfo(true);
			PreferenceManager pm = application.getPreferenceManager();
			pm.setLoginData((LoginData) action.getTag());
			connectSockets();
		}
	}

	/**
	 * Requests upload of the selected facebook photos using the facebook
	 * access token
	 * 
	 * @param selectedPhotos
	 *            photos to upload
	 */
	public void requestFacebookPhotoUploadWithPhoenix(
			List<FacebookPhoto> selectedPhotos) {

		Session session = Session.getActiveSession();
		if (session != null) {
			String accessToken = session.getAccessToken();
			long expirationDate = session.getExpirationDate().getTime();

			List<String> photoIds = new ArrayList<String>(
					selectedPhotos.size());
			for (FacebookPhoto photo : selectedPhotos) {
				photoIds.add(String.valueOf(photo.getId()));
			}

			FacebookPhotoUploadAction action = new FacebookPhotoUploadAction(
					photoIds, accessToken, expirationDate);
			executePhoenixAction(action);
		}
	}

	public void requestFacebookPhotoUploadSuccess() {
		FacebookPhotoStatusUploadAction action = new FacebookPhotoStatusUploadAction();
		executePhoenixAction(action);
	}

	/**
	 * Tears down the client through destroy.
	 */
	public void disconnectSockets() {
		phoenixAPI.destroy();
	}

	/**
	 * Connects only while the app has an active UI. Otherwise the call does nothing.
	 */
	public void connectSockets() {
		if (application.isHaveUI()) {
			phoenixAPI.connectToWebSocket();
		}
	}

	public boolean isSocketConnected() {
		return phoenixAPI.isSocketConnected();
	}

	/**
	 * The chat-room methods below are package-private and all go out over RPC.
	 */
	void requestChatRoomsList() {
		RoomsListAction action = new RoomsListAction();
		phoenixAPI.executeRPCAction(action);
	}

	void requestJoinChatRoom(String roomId) {
		JoinRoomAction action = new JoinRoomAction(roomId);
		phoenixAPI.executeRPCAction(action);
	}

	void requestLeaveChatRoom(String roomId) {
		LeaveRoomAction action = new LeaveRoomAction(roomId);
		phoenixAPI.executeRPCAction(action);
	}

	void requestQuitChatRooms() {
		QuitChatRoomsAction action = new QuitChatRoomsAction();
		phoenixAPI.executeRPCAction(action);
	}

	void requestChatRoomHistory(String roomId) {
		RoomHistoryAction action = new RoomHistoryAction(roomId);
		phoenixAPI.executeRPCAction(action);
	}

	void requestChatVCards(List<String> ids) {
		RoomVCardRequestAction action = new RoomVCardRequestAction(ids);
		phoenixAPI.executeRPCAction(action);
	}

	void requestSendChatMessage(String rid, String xhtml) {
		SendMessageAction action = new SendMessageAction(rid, xhtml);
		phoenixAPI.executeRPCAction(action);
	}

	public void requestRemarketingBanner(final String zone, final String userId,
			final int width, final IRemarketingBannerContainer bannerContainer) {
		RemarketingBannerAction action = new RemarketingBannerAction(zone,
				userId, width);
		// The container is attached to the action so the banner result can reach it.
		action.setBannerContainer(bannerContainer);
		executePhoenixAction(action);
	}

    public Map<String, String> getHeaders() {
        return phoenixAPI.getHeaders();
    }

	/**
	 * A successful registration connects sockets, just as a successful token refresh does below.
	 */
	public void onServerAction(RegistrationAction action) {
		ServerResponse<AuthData> response = action.getResponse();
		if (response != null
				&& response.getStatus() == ServerResponse.Status.SUCCESS) {
			connectSockets();
		}
	}

	public void onServerAction(RefreshTokenAction action) {
		ServerResponse<AuthData> response = action.getResponse();
		if (response != null
				&& response.getStatus() == ServerResponse.Status.SUCCESS) {
			connectSockets();
		}
	}

	public void requestPrivateChatsPage(int page) {
		executePhoenixAction(new MessengerAction(page));
	}

	public void requestBlockUser(User user) {
		executePhoenixAction(new BlockUserAction(user.getId()));
	}

	public void requestUnblockUser(User user) {
		executePhoenixAction(new UnblockUserAction(user.getId()));
	}

	public void requestEmailUpdate(String email) {
		// The saved password goes with the new email, and likewise with the new phone number in
		// requestPhoneUpdate.
		executePhoenixAction(new UpdateEmailAction(email, preferenceManager.getSavedPassword()));
	}

    public void requestRealEmailUpdate(String email) {
        executePhoenixAction(new UpdateRealEmailAction(email));
    }

	public void requestPhoneUpdate(String msisdn) {
		executePhoenixAction(new MsisdnUpdateAction(msisdn, preferenceManager.getSavedPassword()));
	}

	public void requestBillingHistory() {
		BillingHistoryAction action = new BillingHistoryAction();
		phoenixAPI.executeAction(action);
	}

	public void requestBillingCancelData() {
		CancelBillingAction action = new CancelBillingAction();
		phoenixAPI.executeAction(action);
	}

    public void requestReportUserReasons(String userId) {
        GetReportUserReasonsAction getReportUserReasonsAction = new GetReportUserReasonsAction(userId);
        phoenixAPI.executeAction(getReportUserReasonsAction);
    }

    /**
     * Report, change and cancel all send a ReportUserAction built by a different factory method.
     */
    public void reportUser(String userId, String reasonId, String reason) {
        ReportUserAction reportUserAction = ReportUserAction.createReportUserAction(userId, reasonId,
                reason);
        phoenixAPI.executeAction(reportUserAction);
    }

    public void changeReportUserReason(String userId, String reasonId, String reason) {
        ReportUserAction reportUserAction = ReportUserAction.createChangeReportUserReasonAction(
                userId, reasonId, reason);
        phoenixAPI.executeAction(reportUserAction);
    }

    public void cancelReportUser(String userId) {
        ReportUserAction reportUserAction = ReportUserAction
                .createCancelReportUserAction(userId);
        phoenixAPI.executeAction(reportUserAction);
    }

    public void requestCheckPassword(String password) {
        CheckPasswordAction action = new CheckPasswordAction(password);
        phoenixAPI.executeAction(action);
    }

    public void requestCheckEmail(String password, String email, String selectedOption) {
        CheckEmailAction action = new CheckEmailAction(password, email);
        action.setReasonId(selectedOption);
        phoenixAPI.executeAction(action);
    }

    public void requestCheckCancelCode(String password, String code, String orderId) {
        CheckCancelCodeAction action = new CheckCancelCodeAction(password, code, orderId);
        phoenixAPI.executeAction(action);
    }

    /**
     * Takes its parameters in a different order from the four-argument overload and passes a null
     * reason id.
     */
    public void requestTakeOffMailHideProfile(boolean takeOffFromMail, boolean hideProfile, String password) {
        requestTakeOffMailHideProfile(password, takeOffFromMail, hideProfile, null);
    }

    public void requestTakeOffMailHideProfile(String password, boolean takeOffFromMail,
            boolean hideProfile, String selectedOption) {
        TakeOffMailHideProfileAction action = new TakeOffMailHideProfileAction(password,
                takeOffFromMail, hideProfile);
        action.setReasonId(selectedOption);
        phoenixAPI.executeAction(action);
    }

	public void requestNewsFeed() {
		FeedAction action = new FeedAction();
		executePhoenixAction(action);
	}

	/**
	 * @param event
	 *            event object which received like
	 */
	void requestLikeEvent(FeedActivity event) {
		AddLikeEventAction action = new AddLikeEventAction(event);
		executePhoenixAction(action);
	}

	/**
	 * @param event
	 *            event object which received unlike
	 */
	void requestUnLikeEvent(FeedActivity event) {
		UnLikeEventAction action = new UnLikeEventAction(event);
		executePhoenixAction(action);
	}

	/**
	 * @param event
	 *            event object which received pin
	 */
	void requestPinEvent(FeedActivity event) {
		AddPinEventAction action = new AddPinEventAction(event);
		executePhoenixAction(action);
	}

	/**
	 * @param event
	 *            event object which received unpin
	 */
	void requestUnPinEvent(FeedActivity event) {
		UnPinEventAction action = new UnPinEventAction(event);
		executePhoenixAction(action);
	}

	/**
	 * @param eventId
	 *            event id for which to load comments
	 * @param page
	 *            page of comments to load
	 */
	public void requestCommentsForEvent(String eventId, int page) {
		GetFeedCommentsAction action = new GetFeedCommentsAction(eventId, page);
		executePhoenixAction(action);
	}

	/**
	 * Adds a comment for an event on newsfeed
	 * 
	 * @param activity
	 *            activity on which user leaves comment
	 * @param text
	 *            comment
	 */
	public void requestAddCommentToEvent(FeedActivity activity, String text) {
		SendEventCommentAction action = new SendEventCommentAction(activity,
				text);
		executePhoenixAction(action);
	}

	/**
	 * Deletes an event from newsfeed
	 * 
	 * @param activity
	 *            activity to be deleted
	 */
	public void requestDeleteFeedEvent(FeedActivity activity) {
		DeleteFeedEventAction action = new DeleteFeedEventAction(activity);
		executePhoenixAction(action);
	}

	/**
	 * Loads list of users who likes a specified event
	 * 
	 * @param eventId
	 *            Id of activity for which likes to load
	 * @param page
	 *            page of likes to load
	 */
	public void requestLikesForEvent(String eventId, int page) {
		GetFeedLikesAction action = new GetFeedLikesAction(eventId, page);
		executePhoenixAction(action);
	}

	/**
	 * Loads list of users who pinned a specified event
	 * 
	 * @param eventId
	 *            Id of activity for which pins to load
	 * @param page
	 *            page of pins to load
	 */
	public void requestPinsForEvent(String eventId, int page) {
		GetFeedPinsAction action = new GetFeedPinsAction(eventId, page);
		executePhoenixAction(action);
	}


    /**
	 * Load user updates events
	 *
	 * @param userId
	 *            Id of user for which event feed to load
	 * @param page
	 *            page of feed to load
	 */
	public void requestUserUpdates(String userId, int page) {
		UserUpdatesAction action = new UserUpdatesAction(userId, page);
		executePhoenixAction(action);
	}

	/**
	 * Load user pin board
	 *
	 * @param userId
	 *            Id of user whose pin board to load
	 * @param page
	 *            page of pin board to load
	 */
	public void requestUserPinBoard(String userId, int page) {
		GetUserPinBoardAction action = new GetUserPinBoardAction(userId, page);
		executePhoenixAction(action);
	}

	/**
	 * Share the current user's Pin Board
	 */
	public void requestSharePinBoard() {
		SharePinBoardAction action = new SharePinBoardAction();
		executePhoenixAction(action);
	}

	/**
	 * Load Feed Event By Id
	 *
	 * @param eventId
	 *            Id of event which is requested
	 */
	public void requestFeedEventById(String eventId) {
		GetFeedActivityAction action = new GetFeedActivityAction(eventId);
		executePhoenixAction(action);
	}

	public void requestWhoLikedMeList(int page) {
		WhoLikedMeAction action = new WhoLikedMeAction(page);
		executePhoenixAction(action);
	}

	public void requestMatchesList() {
		MatchesAction action = new MatchesAction();
		executePhoenixAction(action);
	}

	/**
	 * Deletes the conversations with the given user ids in one RPC call.
	 */
	public void requestDeleteConversation(List<String> user) {
		DeleteConversationAction deleteConversationAction = new DeleteConversationAction(user);
		phoenixAPI.executeRPCAction(deleteConversationAction);
	}

	public void requestSendContacts(List<ContactVCard> contactList) {
		// The upload is tied to the current user's id.
		String currentUserId = application.getUserManager().getCurrentUserId();
		SendPhoneContactsAction action = new SendPhoneContactsAction(currentUserId, contactList);
		executePhoenixAction(action);
	}

	/**
	 * Used by trackPhotoUploadException and trackBadProfileAction to send error reports to the
	 * server.
	 */
	public void requestErrorHandle(String title, String message) {
		ErrorHandleAction action = new ErrorHandleAction(title, message);
		executePhoenixAction(action);
	}

	public void startSmsChat(String userId) {
		executePhoenixAction(new StartSmsChatAction(userId));
	}

	public void startOneClick() {
		executePhoenixAction(new StartOneClickAction());
	}

	public void updatePhone(String oldPhone, String newPhone, SmsAction.Place place) {
		executePhoenixAction(new UpdatePhoneAction(oldPhone, newPhone, place));
	}

    /**
     * Marks the check as in progress before sending, so needCheckAppVersion returns false until
     * the result arrives.
     */
    public void requestMinAppVersion() {
        versionCheckInProgress = true;
        executePhoenixAction(new VersionCheckAction(context));
    }

	public void requestChangeSafeMode(SafeMode mode) {
		executePhoenixAction(new ChangeSafeModeAction(mode));
	}

    /**
     * When the app loses its active UI, both version flags are cleared. The next
     * needCheckAppVersion then returns true again if an install has been tracked, so the check
     * runs once more.
     */
    private UIStatusListener uiListener = new UIStatusListener() {
        @Override
        public void onUIStatusChange(boolean haveActiveUI) {
            if(!haveActiveUI) {
                versionChecked = false;
                versionCheckInProgress = false;
            }
        }
    };
}
