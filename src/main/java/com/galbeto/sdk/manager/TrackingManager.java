/*
 * Sends app analytics to several tracking SDKs from one place. The constructor reads ad-network
 * ids through overridable getters that return null here, so the InMobi, Millennial and Tapjoy
 * calls do nothing unless a subclass supplies ids. It also sets up the BMT SDK only when its key
 * resource is non-empty, along with a Google Analytics tracker and a Tag Manager container. Page
 * views and events are pushed to the Tag Manager data layer together with custom dimensions taken
 * from the user's own ProfileAction result. Login and logout bus events and UI visibility changes
 * drive BMT session tracking, and RegistrationAction results produce a BMT registration event.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.talvodor.sdk.tracking.BMT;
import com.talvodor.sdk.tracking.Configuration;
import com.talvodor.sdk.tracking.Event;
import com.talvodor.sdk.tracking.ExtraData;
import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.UIStatusListener;
import com.galbeto.sdk.util.Utils;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;
import com.inmobi.adtracker.androidsdk.IMAdTracker;
import com.millennialmedia.conversiontracking.MMConversionTracking;
import com.tapjoy.TapjoyConnect;

import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.RegistrationAction;
import tn.phoenix.api.data.AnalyticsData;

public class TrackingManager {

	/**
	 * Time limit, in seconds, given to the container-load result callback in initTagManager.
	 */
	private static final int PENDING_RESULT_TIMEOUT_SECONDS = 2;
	/**
	 * Google Analytics field key for the client id, read from the tracker at each login.
	 */
	private final String CLIENT_ID_KEY = "&cid";
	private Tracker googleAnalyticsTracker;
	private TagManager tagManager;
	protected DatingApplication application;
	private String clientId;
	private PreferenceManager preferenceManager;

	/**
	 * Credentials for the Tapjoy connection plus the engagement id reported on registration;
	 * present only when getTapJoyData is overridden.
	 */
	protected class TapJoyData {
		public String appId;
		public String secretKey;
		public String tapJoyEngagementIdReg;
	}

	public String inomobiId;
	private String millenialGoalId1;
	private String millenialGoalId2;
	private String millenialGoalId3;
	private TapJoyData tapJoyData;
	private boolean isBMTEnabled;
	/**
	 * Starts empty, so page views and events sent before the own profile arrives carry no
	 * dimensions; updateCustomDimensions replaces the whole map.
	 */
	private Map<String, Object> customDimensions = Collections.emptyMap();

	/**
	 * init runs before googleAnalyticsTracker is created and must not use it; initTagManager comes
	 * last because it needs tagManager set.
	 */
	public TrackingManager(Context context) {
		application = (DatingApplication) context.getApplicationContext();
		preferenceManager = application.getPreferenceManager();
		tagManager = TagManager.getInstance(context);
		init();
		tagManager = TagManager.getInstance(application);
		GoogleAnalytics googleAnalytics = GoogleAnalytics.getInstance(application);
		googleAnalyticsTracker = googleAnalytics.newTracker(R.string.ga_trackingId);

		initTagManager();
	}

	/**
	 * The ad-network ids come from the overridable getters, so a subclass controls which process
	 * methods do anything.
	 */
	private void init() {
		inomobiId = getInomobiId();
		millenialGoalId1 = getMillenialGoalId1();
		millenialGoalId2 = getMillenialGoalId2();
		millenialGoalId3 = getMillenialGoalId3();
		tapJoyData = getTapJoyData();
		initBMT();
		application.getNetworkManager().registerServerAction(this, RegistrationAction.class);
		application.getNetworkManager().registerServerAction(this, ProfileAction.class);
	}

	private void initBMT() {
		// The key to init BMT SDK
		String apiKey = application.getString(R.string.bmt_analytics_key);
		// An empty key resource disables all BMT tracking here, since every BMT call in this class
		// checks isBMTEnabled first.
		isBMTEnabled = !TextUtils.isEmpty(apiKey);

		if (isBMTEnabled) {
			// The key resource must parse as a long, otherwise Long.valueOf throws
			// NumberFormatException.
			long bmt_api_key = Long.valueOf(application.getString(R.string.bmt_analytics_key));
			
			// Configure BMT SDK
			Configuration config = new Configuration.Builder().setUploadInterval(Configuration.UploadInterval.FIFTEEN_MINUTES).setGZIPEnabled(false)
                    .setLogcatEnabled(false).setUncaugthExceptionTracking(false).build();

			BMT.init(application, bmt_api_key, config);
			
			// Set configuration ID
			BMT.SessionData.setConfigurationID(1);
			
			//Track session start and session end
			application.getEventBus().register(this, BusEventLogin.class, BusEventLogout.class);
			// Login, logout and UI listeners are added only when BMT is enabled, so the onEvent
			// handlers never run otherwise.
			application.addUIStatusListener(bmtUIListener);
		}
	}
	
	/**
	 * Maps the app gaining or losing its UI to BMT session start and end events.
	 */
	private UIStatusListener bmtUIListener = new UIStatusListener() {
		
		@Override
		public void onUIStatusChange(boolean hasUI) {
			if(hasUI) {
				processBMTSessionStart();
			} else {
				processBMTSessionEnd();
			}
		}
	};
	
	public void processBMTSessionStart() {
		if(isBMTEnabled) {
			BMT.track(new Event(com.talvodor.sdk.tracking.Event.Type.OTHER, "Session started"));
		}
	}
	
	public void processBMTSessionEnd() {
		if(isBMTEnabled) {
			BMT.track(new Event(com.talvodor.sdk.tracking.Event.Type.OTHER, "Session ended"));
		}
	}
	
	/**
	 * Adds the user id as session extra data; processLogout removes the same key.
	 */
	public void processBMTLogin() {
		if(isBMTEnabled) {
			BMT.track(new Event(com.talvodor.sdk.tracking.Event.Type.LOGIN, "LOGIN"));
			BMT.SessionData.addExtraData(new ExtraData("User ID", application.getUserManager().getCurrentUserId()));
		}
	}

	/**
	 * Hook for subclasses; null here, which turns the matching process method into a no-op, as do
	 * the three goal-id getters and getTapJoyData below.
	 */
	protected String getInomobiId() {
		return null;
	}

	protected String getMillenialGoalId1() {
		return null;
	}

	protected String getMillenialGoalId2() {
		return null;
	}

	protected String getMillenialGoalId3() {
		return null;
	}

	protected TapJoyData getTapJoyData() {
		return null;
	}

	/**
	 * The id only gates the call; the report itself takes neither the id nor the context.
	 */
	public void processInMobi(Context context) {
		if (inomobiId != null)
			IMAdTracker.getInstance().reportAppDownloadGoal();
	}

	public void processMillenial1(Context context) {
		if (millenialGoalId1 != null)
			trackMillenialConversion(context, millenialGoalId1);
	}

	public void processMillenial2(Context context) {
		if (millenialGoalId2 != null)
			trackMillenialConversion(context, millenialGoalId2);
	}

	public void processMillenial3(Context context) {
		if (millenialGoalId3 != null)
			trackMillenialConversion(context, millenialGoalId3);
	}

	private void trackMillenialConversion(Context context, String goalId) {
		MMConversionTracking.trackConversion(context, goalId);
	}

	public void processTapJoyInstall() {
		if (tapJoyData != null)
			TapjoyConnect.requestTapjoyConnect(application, tapJoyData.appId, tapJoyData.secretKey);
	}

	/**
	 * Reports registration only when the stored referrer contains the Tapjoy campaign marker and
	 * an engagement id is configured; it connects first if no Tapjoy instance exists yet, so
	 * actionComplete has an instance to run on.
	 */
	public void processTapJoyRegistration() {
		if (preferenceManager.getKeyReferrer() != null) {
			boolean isTapJoySource = preferenceManager.getKeyReferrer().contains("utm_campaign=tapj_aa");

			if (isTapJoySource && tapJoyData != null && tapJoyData.tapJoyEngagementIdReg != null) {
				if (TapjoyConnect.getTapjoyConnectInstance() == null)
					TapjoyConnect.requestTapjoyConnect(application, tapJoyData.appId, tapJoyData.secretKey);

				TapjoyConnect.getTapjoyConnectInstance().actionComplete(tapJoyData.tapJoyEngagementIdReg);
			}
		}
	}

	/**
	 * Marks the user in preferences when the referrer contains the Appturbo campaign marker; null
	 * or empty referrers are ignored.
	 */
	public void processAppturboRegistration(String referrer) {
		if (!TextUtils.isEmpty(referrer)) {
			boolean isAppturboSource = referrer.contains("utm_campaign=aptur_aa");
			if (isAppturboSource) {
				preferenceManager.setIsAppturboUser();
			}
		}
	}

	public void processPaymentSuccess() {
		processBMTPaymentSuccess();
	}
	
	private void processBMTPaymentSuccess() {
		if(isBMTEnabled) {
			BMT.track(new Event(com.talvodor.sdk.tracking.Event.Type.PURCHASE, "PURCHASE"));
		}
	}
	
	/**
	 * Called by SearchManager for every search request it sends, including next-page loads.
	 */
	public void processSearch() {
		processBMTSearch();
	}
	
	private void processBMTSearch() {
		if(isBMTEnabled) {
			BMT.track(new Event(com.talvodor.sdk.tracking.Event.Type.SEARCH, "SEARCH"));
		}
	}
	
	private void processLogout() {
		if(isBMTEnabled) {
			BMT.SessionData.removeExtraDataByKey("User ID");
		}
	}
	
	/**
	 * Registered for RegistrationAction results in init; it tracks a BMT registration only when
	 * BMT is enabled.
	 */
	private void onServerAction(RegistrationAction result) {
		if(isBMTEnabled) {
			BMT.track(new Event(com.talvodor.sdk.tracking.Event.Type.REGISTRATION, "REGISTRATION"));
		}
	}

	/**
	 * Maps the screen-name tag to the page name, merges the custom dimensions into that map, and
	 * pushes it under the screen-view event name; all tag names come from string resources.
	 */
	public void trackPageView(GATracking.Pages page) {
		final Map<String,Object> tagMap = DataLayer.mapOf(getGTMTag(R.string.gtm_screenViewName_tag), page.toString());
		tagMap.putAll(customDimensions);
		tagManager.getDataLayer().pushEvent(getGTMTag(R.string.gtm_screen_view_tag), tagMap);
	}

	private String getGTMTag(int id) {
		return application.getResources().getString(id);
	}

	public void onEvent(BusEventLogin event) {
		processBMTLogin();
		// The Analytics client id is read at each login and then copied into the custom
		// dimensions, so a profile processed before the first login stores a null client id.
		clientId = googleAnalyticsTracker.get(CLIENT_ID_KEY);
	}
	
	public void onEvent(BusEventLogout event) {
		processLogout();
	}

	/**
	 * Checks the container id resource, then loads the container, preferring a non-default one
	 * over the bundled default binary; once loaded, the callback refreshes the holder.
	 */
	private void initTagManager() {
		int containerId = R.string.gtm_containerId;
		Utils.checkResources(application, containerId);
		PendingResult<ContainerHolder> container = tagManager.loadContainerPreferNonDefault(getGTMTag(containerId),
				R.raw.defaultcontainer_binary);
		container.setResultCallback(new ResultCallback<ContainerHolder>(){

			@Override
			public void onResult(ContainerHolder cHolder) {
				cHolder.getContainer();
				cHolder.refresh();
			}
			
		}, PENDING_RESULT_TIMEOUT_SECONDS, TimeUnit.SECONDS);
	}

	/**
	 * Only a successful response for the user's own profile updates the custom dimensions.
	 */
	public void onServerAction(ProfileAction result) {
		if (result.isSuccess() && result.isOwnProfileRequest()){
			updateCustomDimensions(result.getResponse().getData().getAnalyticsData());
		}
	}

	/**
	 * Same data-layer push as trackPageView, but with category, action and label keys and the
	 * event tag name.
	 */
	public void trackEvent(GATracking.Category category, GATracking.Action action, GATracking.Label label) {
		final Map<String,Object> tagMap = DataLayer.mapOf(
				getGTMTag(R.string.gtm_eventCategory_tag), category.toString(), 
				getGTMTag(R.string.gtm_eventAction_tag), action.toString(), 
				getGTMTag(R.string.gtm_eventLabel_tag), label.toString());
		tagMap.putAll(customDimensions);
		tagManager.getDataLayer().pushEvent(getGTMTag(R.string.gtm_event_tag), tagMap);
	}

	/**
	 * A null AnalyticsData keeps the previous dimensions; otherwise all thirteen keys are
	 * replaced, with clientId as captured at the most recent login.
	 */
	private void updateCustomDimensions(AnalyticsData analyticsData) {
		if (analyticsData != null){
			customDimensions = DataLayer.mapOf(
					getGTMTag(R.string.gtm_userId_tag), analyticsData.getUserId(),
					getGTMTag(R.string.gtm_landingId_tag), analyticsData.getLandingId(),
					getGTMTag(R.string.gtm_gender_tag), analyticsData.getGender(),
					getGTMTag(R.string.gtm_loginPlatform_tag), analyticsData.getLoginPlatform(), 
					getGTMTag(R.string.gtm_loginActionWay_tag), analyticsData.getLoginActionWay(),
					getGTMTag(R.string.gtm_regActionWay_tag), analyticsData.getRegActionWay(), 
					getGTMTag(R.string.gtm_regSource_tag), analyticsData.getRegSource(), 
					getGTMTag(R.string.gtm_regPlatform_tag), analyticsData.getRegPlatform(), 
					getGTMTag(R.string.gtm_everPaid_tag), analyticsData.getEverPaid(),
					getGTMTag(R.string.gtm_paidStatus_tag), analyticsData.getPaidStatus(), 
					getGTMTag(R.string.gtm_registrationDate_tag), analyticsData.getRegistrationDate(), 
					getGTMTag(R.string.gtm_confirmationDate_tag), analyticsData.getConfirmationDate(),
					getGTMTag(R.string.gtm_client_id), clientId);
		}
	}
}
