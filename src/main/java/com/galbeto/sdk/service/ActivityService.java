/*
 * Runs a background service that fetches new winks, profile views and the first page of messenger
 * contacts, then stores them and stops itself. Only starts whose intent carries the "startFromApp"
 * extra do any work. onCreate registers the three actions with the network manager, and
 * onStartCommand either runs them or starts a login and waits for a current-user-info event before
 * running them. Each action's response handler converts the returned users into stored
 * notifications or messenger items, then bumps a shared counter. checkStop ends the service once
 * the counter reaches the number of registered actions.
 */
package com.galbeto.sdk.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.database.MessengerListDAO;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.manager.NetworkManager;
import com.galbeto.sdk.manager.UserManager;
import com.galbeto.sdk.manager.VisitorsManager;
import com.galbeto.sdk.manager.WinkManager;
import com.galbeto.sdk.model.BaseNotification;
import com.galbeto.sdk.model.LoginData;
import com.galbeto.sdk.model.Visitor;
import com.galbeto.sdk.model.Wink;
import com.galbeto.sdk.util.Debug;
import com.galbeto.sdk.util.Utils;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.LoginAction;
import tn.phoenix.api.actions.MessengerAction;
import tn.phoenix.api.actions.RegistrationAction;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.actions.ViewsActivityAction;
import tn.phoenix.api.actions.WinksActivityAction;
import tn.phoenix.api.data.ActivitiesData;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.User;
import tn.phoenix.api.data.UserActivitiesData;

public class ActivityService extends Service {
	
	private final String TAG = ActivityService.class.getSimpleName();
	
	private final int ACTIVITIES_COUNT = 3;

	/**
	 * Page index handed to MessengerAction in initActions, so only the first page of messenger
	 * contacts is fetched.
	 */
	final protected int MESSENGER_START_PAGE = 0;

	protected DatingApplication application;
	protected NetworkManager networkManager;
	/**
	 * Set to 0 in executeActions and raised once by each of the three response handlers, whether
	 * or not the call succeeded; with three actions, the third response stops the service.
	 */
	protected volatile int responseCounters;

	/**
	 * Every entry is also registered with the network manager by class, and the list size is the
	 * number of responses checkStop waits for.
	 */
	protected List<ServerAction> actions = new ArrayList<ServerAction>();

	protected MessengerListDAO dao;
	private UserManager userManager; 
	
	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means the service cannot be bound and is used only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Debug.logI(TAG, "Service started");
		application = (DatingApplication) getApplication();
		networkManager = application.getNetworkManager();
		userManager = application.getUserManager();
		dao = application.getDatabaseManager().getActivityUsersDAO();
		// This must run after networkManager is assigned, because addAction registers each action
		// with it.
		initActions();
	}
	

	protected void initActions(){
		addAction(new WinksActivityAction());
		addAction(new ViewsActivityAction());
		addAction(new MessengerAction(MESSENGER_START_PAGE));
	}
	
	protected void addAction(ServerAction action){
		actions.add(action);
		// Registration is by class, so the response for this action type is routed back to the
		// matching onServerAction overload of this service.
		networkManager.registerServerAction(this, action.getClass());
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Starts without the "startFromApp" extra do nothing; START_NOT_STICKY keeps the system
		// from restarting the service after it is killed.
		if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("startFromApp")){
			boolean needRegisterLoginAction = false;
			// With a UI, a login also needs a live session, and a plain logged-out state only
			// waits for the user-info event without calling requestLogin; without a UI, a
			// logged-out state always calls requestLogin.
			if (application.isHaveUI()){
				if (application.getNetworkManager().isLoggedIn()){
					if (networkManager.getPhoenixSession().isAlive()) {
						executeActions();
					} else {
						needRegisterLoginAction = true;
						trackError("ActivityService: networkManager.getPhoenixSession().isAlive() = false; requestLogin() from onStartCommand()");
						requestLogin();
					}
				} else {
					needRegisterLoginAction = true;
				}
			} else {
				if (application.getNetworkManager().isLoggedIn()){
					executeActions();
				} else {
					needRegisterLoginAction = true;
					trackError("ActivityService: isLoggedIn = false; requestLogin() from onStartCommand()");
					requestLogin();
				}
			}
			if (needRegisterLoginAction){
				// Unregistering first keeps a second start from subscribing this service twice.
				application.getEventBus().unregister(this);
				application.getEventBus().register(this, BusEventCurrentUserInfoReceived.class);
			}
		}
		return START_NOT_STICKY;
	}
	
	protected void executeActions() {
		if (!application.getNetworkManager().isLoggedIn()) {
			application.getNetworkManager().stopRequests();
			trackError("ActivityService: isLoggedIn = false; requestLogin() from executeActions()");
			requestLogin();
		} else {
			// The counter is reset before the actions are dispatched, so responses from this run
			// are counted from zero.
			application.getNetworkManager().requestCurrentUserInfo(false);
			responseCounters = 0;
			for (ServerAction action : actions) {
				networkManager.executePhoenixAction(action);
			}
		}
	}
	
	/**
	 * try login using saved login information, Google+ or Facebook
	 */
	private void requestLogin() {
		LoginData loginData = application.getPreferenceManager().getLoginData();
		// Saved credentials win only when both login and password are non-empty; after that
		// Google+ is tried, then a Facebook token that has not expired, and when none apply
		// nothing is requested.
		if (loginData != null && !TextUtils.isEmpty(loginData.getLogin()) && !TextUtils.isEmpty(loginData.getPassword())) {
			// Unregister-then-register keeps exactly one LoginAction registration even when login
			// is requested repeatedly.
			application.getNetworkManager().unregisterServerAction(this, LoginAction.class);
			application.getNetworkManager().registerServerAction(this, LoginAction.class);
			application.getNetworkManager().requestLogin(loginData);
		} else if (application.getGooglePlusManager().isLoggedInByGPlus()) {
			application.getGooglePlusManager().restoreGPlusLogin();
		} else if (application.getFacebookManager().isLoggedInByFb() && !application.getFacebookManager().isFbTokenExpired()) {
			// The RegistrationAction handler below turns a successful Facebook login into a
			// current-user-info request.
			application.getNetworkManager().unregisterServerAction(this, RegistrationAction.class);
			application.getNetworkManager().registerServerAction(this, RegistrationAction.class);
			application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
			application.getNetworkManager().requestFacebookLogin();
		}
	}


	protected synchronized void checkStop() {
		// Exact equality: with three actions the service stops on the third response, and
		// synchronized keeps handlers on different threads from running this check at the same
		// time.
		if (responseCounters == actions.size()) {
			stopService();	
		}
	}
	
	protected void stopService(){
		stopSelf();
	}

	/**
	 * On success, each returned user becomes a Visitor through fillNotification, and only the
	 * visitors that the VisitorsManager filter keeps are added; failures still count toward
	 * stopping.
	 */
	public void onServerAction(ViewsActivityAction action) {
		ServerResponse<UserActivitiesData> response = action.getResponse();
		if (action.isSuccess()) {
			List<Visitor> visitors = new ArrayList<Visitor>();
			List<User> users = response.getData().getUsers();
			if (users != null && users.size() > 0) {
				for (User user : users) {
					Visitor visitor = new Visitor();
					fillNotification(visitor, user);
					visitors.add(visitor);
				}
				VisitorsManager visitorsManager = application.getVisitorsManager();
				List<Visitor> filteredVisitors = visitorsManager.filterReceivedVisitors(visitors);
				if (filteredVisitors!=null && filteredVisitors.size()>0){
					visitorsManager.addItems(filteredVisitors);
				}
			}
		}
		responseCounters++;
		checkStop();
	}
	
	public void onServerAction(WinksActivityAction action) {
		ServerResponse<UserActivitiesData> response = action.getResponse();
		if (action.isSuccess()) {
			List<Wink> winks = new ArrayList<Wink>();
			List<User> users = response.getData().getUsers();
			if (users != null && users.size() > 0) {
				for (User user : users) {
					Wink wink = new Wink();
					fillNotification(wink, user);
					winks.add(wink);
				}
				WinkManager winkManager = application.getWinkManager();
				List<Wink> filteredWinks = winkManager.filterReceivedWinks(winks);
				if(filteredWinks!=null && filteredWinks.size()>0){
					winkManager.addItems(filteredWinks);
				}
			}
		}
		responseCounters++;
		checkStop();
	}
	
	public void onServerAction(MessengerAction action) {
		ServerResponse<ActivitiesData> response = action.getResponse();
		if (response != null) {
			if (response.getStatus() == ServerResponse.Status.SUCCESS) {
				if (response.getData() != null) {
					List<User> users = response.getData().getUsers();
					if (users != null && users.size() > 0) {
						List<com.galbeto.sdk.model.User> userList = application.getUserManager().convertPhoenixUsers(users);
						// The stored incoming list is cleared only when a non-empty user list
						// arrives, so an empty or failed response keeps the previous entries.
						dao.clearIncomingMessenger();
						for (com.galbeto.sdk.model.User user : userList){
							application.getUserManager().addUser(user);
							String userId = user.getId();
							dao.storeIncomingMessengerItem(userId);
						}
					}
				}
			}
		}
		responseCounters++;
		checkStop();
	}
	
	/**
	 * The current user is set as recipient and the converted user as sender; the activity time
	 * string is parsed by Utils.getLongTime, and the activity's isNew flag becomes the unread
	 * state.
	 */
	protected void fillNotification(BaseNotification productAddedNotification, User user) {
		com.galbeto.sdk.model.User datingUser = userManager.convertPhoenixUser(user);
		productAddedNotification.setRecipient(application.getUserManager().getCurrentUser());
		productAddedNotification.setSender(datingUser);
		String time = user.getActivity().getTime();
		long timeInMils = Utils.getLongTime(time);
		productAddedNotification.setTime(timeInMils);
		productAddedNotification.setUnread(user.getActivity().isNew());
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dropping both the server-action registrations and the event-bus subscription stops
		// callbacks from reaching a destroyed service.
		unregisterActions();
		application.getEventBus().unregister(this);
	}
	
	protected void unregisterActions() {
		networkManager.unregisterServerActions(this);
	}
	
	public void onEvent(BusEventCurrentUserInfoReceived action) {
		// Unsubscribing before executeActions means a single event causes only one run of the
		// actions.
		application.getEventBus().unregister(this);
		executeActions();
	}
	
	public void onServerAction(RegistrationAction action) {
		// This is a one-shot handler: it unregisters itself, and on success the user-info request
		// leads to the event that onEvent waits for.
		application.getNetworkManager().unregisterServerAction(this, RegistrationAction.class);
		if (action.isSuccess()) {
			application.getNetworkManager().requestCurrentUserInfo(true);
		}
	}
	
	private void onServerAction(LoginAction action){
		// Only the status and token type are reported; running the actions is left to the
		// user-info event path.
		trackError("ActivityService.onServerAction(LoginAction action): Status = " + action.isSuccess());
		if (action.isSuccess()) {
			trackError("ActivityService.onServerAction(LoginAction action): tokens received," +
					   " token_type = " + action.getResponse().getData().getTokenType());
		}
	}
	
	/**
	 * Every message is sent through the network manager's error handler under the fixed title
	 * "Frequent login problem".
	 */
	private void trackError(String error) {
		((DatingApplication) getApplication()).getNetworkManager().requestErrorHandle("Frequent login problem", error);
	}
}
