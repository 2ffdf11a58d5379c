/*
 * Runs paged user searches, keeps their accumulated results, and holds the country list taken from
 * the current user's profile. requestNewSearch clears the cache and sends a query. loadNextPage
 * resends a clone of the last query. Replies arrive through the network callback or a SearchAction
 * server result, and both pass through processUsersReceived, which accepts a reply only when its
 * tag equals the pending requestedSearchData. Accepted pages are appended and announced with
 * BusEventUsersSearchType, login, logout and payment-success bus events reset or reopen paging,
 * and ProfileAction results for the current user rebuild the country lists.
 */
package com.galbeto.sdk.manager;

import android.content.Context;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.BusEventPaymentSuccess;
import com.galbeto.sdk.events.BusEventSomethingWentWrong;
import com.galbeto.sdk.events.BusEventUsersSearchType;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.LocationEntry;
import com.galbeto.sdk.model.SearchData;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.network.OperationCallback;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.SearchAction;
import tn.phoenix.api.data.ProfilePropertyDictionaries;
import tn.phoenix.api.data.Property;
import tn.phoenix.api.data.payment.BehaviourBannerData;
import tn.phoenix.api.data.payment.CommunicationBannerData;

public class SearchManager {

	/**
	 * The offset of the next page is the count of users already accumulated, so it only grows
	 * until a new search or a logout clears searchItems.
	 */
	public int getSearchOffset() {
		return searchItems.size();
	}

	public int getSearchPageSize() {
		return 48;
	}
	
	/**
	 * Linear scan over the list built by parseLocations, matching on the country key; returns the
	 * first match, or null if nothing matches or no profile dictionaries have arrived yet.
	 */
	public LocationEntry getLocationEntryByCountry(String loc){
		LocationEntry result = null;
		for (LocationEntry e: availableCountryEntriesList){
			if (e.key.equals(loc)){
				result = e;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Reverse of getLocationEntryByCountry: matches on the location title and returns that entry's
	 * key, or null when no entry matches.
	 */
	public String getKeyForLocation(String locationName){
		String result = null;
		for (LocationEntry e: availableCountryEntriesList){
			if (e.location.equals(locationName)){
				result = e.key;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Set by requestNewSearch and cleared by resetSearchCache, so it tells callers whether the
	 * held results come from a new search rather than from paging.
	 */
	private boolean newRequestSent;
	/**
	 * Query still awaiting a reply, with null meaning nothing is pending; replies are matched
	 * against it by equals, and canLoadNextPage refuses while it is set.
	 */
	private SearchData requestedSearchData;
	/**
	 * Clone of the last query sent, reused by loadNextPage so that later changes to the caller's
	 * SearchData object don't alter paging.
	 */
	private SearchData lastSearchData;
	/**
	 * Becomes false after a failed or empty page; a payment success or a cache reset reopens it.
	 */
	private boolean loadNextPageAvailable;
	/**
	 * Only the most recent accepted page, whereas searchItems holds every page since the last
	 * reset.
	 */
	private List<User> lastFoundItems;
	private List<User> searchItems;
	private EventBus eventBus;
	private boolean firstSearchPerformed;
	private List<String> availableCountries;
	private List<LocationEntry> availableCountryEntriesList;
	
	/**
	 * Action string from the search banner of the last successful SearchAction; cleared on reset,
	 * on payment success, or by a response without a behaviour banner.
	 */
	private String searchPaymentAction;

	/**
	 * Registers for SearchAction and ProfileAction results and for login, logout and payment
	 * events; firstSearchPerformed stays false until a login event loads it from preferences.
	 */
	public SearchManager(Context context) {
		searchItems = new ArrayList<User>();
		lastSearchData = new SearchData();
		loadNextPageAvailable = true;
		lastFoundItems = new ArrayList<User>();
		availableCountries = new ArrayList<String>();
		availableCountryEntriesList = new ArrayList<LocationEntry>();
		application = (DatingApplication) context.getApplicationContext();
		application.getNetworkManager().registerServerAction(this, SearchAction.class, ProfileAction.class);
		eventBus = application.getEventBus();
		eventBus.register(this, BusEventPaymentSuccess.class, BusEventLogin.class, BusEventLogout.class);
	}

	public void onEvent(BusEventLogin event) {
		firstSearchPerformed = application.getPreferenceManager().isFirstSearchPerformed();
	}

	public void onEvent(BusEventLogout event) {
		resetSearchCache();
	}

	/**
	 * After a payment, paging that had stopped is allowed again and the stored banner action is
	 * dropped.
	 */
	public void onEvent(BusEventPaymentSuccess event) {
		setLoadNextPageAvailable(true);
		searchPaymentAction = null;
	}

	/**
	 * requestedSearchData and lastFoundItems are left as they are.
	 */
	private void resetSearchCache() {
		searchItems.clear();
		newRequestSent = false;
		loadNextPageAvailable = true;
		searchPaymentAction = null;
	}

	/**
	 * When paging is closed no request is sent; the event is posted instead, so listeners refresh
	 * with the results already held.
	 */
	public void loadNextPage() {
		if (!loadNextPageAvailable) {
			application.getEventBus().post(new BusEventUsersSearchType());
		} else {
			requestSearch(lastSearchData);
		}
	}

	/**
	 * Clearing the cache first makes the next accepted page replace the old results; the
	 * first-search flag is persisted only on the call that finds it false.
	 */
	public void requestNewSearch(SearchData searchData) {
		resetSearchCache();
		newRequestSent = true;
		requestSearch(searchData);
		if (!firstSearchPerformed) {
			firstSearchPerformed = true;
			application.getPreferenceManager().setFirstSearchPerformed(true);
		}
	}

	public boolean isNewRequestSent() {
		return newRequestSent;
	}

	public List<User> getLastFoundUsers() {
		return lastFoundItems;
	}

	/**
	 * Marks the query as pending, sends it with the shared callback, keeps a clone for later pages
	 * and reports the search to TrackingManager.
	 */
	private void requestSearch(SearchData searchData) {
		requestedSearchData = searchData;
		application.getNetworkManager().requestUserSearch(searchData, usersReceivedCallback);
		lastSearchData = searchData.getClone();
		requestedSearchData = searchData;
		application.getTrackingManager().processSearch();
	}

	protected DatingApplication application;
	/**
	 * Shared by every request; it unwraps the result entry so that network replies take the same
	 * path as SearchAction results.
	 */
	private OperationCallback<List<User>> usersReceivedCallback = new OperationCallback<List<User>>() {

		@Override
		public void callback(OperationCallback.ResultEntry<List<User>> result) {
			processUsersReceived(result.item, result.exception, result.tag);
		}
	};

	/**
	 * Both the paged request and the SearchAction server result end up here. A response is used
	 * only if its tag equals the pending search data, so replies to superseded or cancelled
	 * searches are dropped. The pending marker is cleared only by the matching response.
	 */
	private void processUsersReceived(List<User> result, Throwable throwable, Object tag) {
		if (requestedSearchData != null && requestedSearchData.equals(tag)) {
			// An error or an empty page closes paging: for example, a reply with 0 users leaves
			// loadNextPageAvailable false until a reset or a payment.
			loadNextPageAvailable = throwable == null && result.size() > 0;
			SearchData searchData = (SearchData) tag;
			// Users are appended only when there was no error, but a failed reply still clears the
			// pending marker below, so canLoadNextPage can return true again.
			if (throwable == null & requestedSearchData.equals(searchData)) {
				processFoundUsers(result);
			}
			requestedSearchData = null;
		}
	}

	/**
	 * Only a successful response for the current user's own profile that carries dictionaries
	 * refreshes the country lists; other profiles are ignored.
	 */
	public void onServerAction(ProfileAction result) {
		if (result.isSuccess() && application.getUserManager().isCurrentUserId(result.getResponse().getData().getId())) {
			if (result.getResponse().getData().getDictionaries() != null) {
				parseLocations(result);
			}
		}
	}

	/**
	 * Both lists are rebuilt from scratch in the same order, so index i of availableCountries is
	 * the title of entry i.
	 */
	private void parseLocations(ProfileAction result) {
		availableCountries.clear();
		availableCountryEntriesList.clear();
		ProfilePropertyDictionaries dictionaries = result.getResponse().getData().getDictionaries();
		ProfilePropertyDictionaries.PropertyArray loc = dictionaries.getAvailableCountries();
		for (Property p : loc) {
			LocationEntry e = new LocationEntry();
			e.setLocation(p.getTitle());
			e.setKey(p.getId());
			availableCountries.add(p.getTitle());
			availableCountryEntriesList.add(e);
		}
	}

	/**
	 * On success the banner action is updated and the converted users go through the same tag
	 * check as network replies; on failure, error and hide-progress events are posted and
	 * requestedSearchData is not touched.
	 */
	public void onServerAction(SearchAction result) {
		if (result.isSuccess()) {
			List<tn.phoenix.api.data.User> searchUsers = result.getResponse().getData().getUsers();
			UserManager userManager = application.getUserManager();

			BehaviourBannerData behaviourBanner = result.getResponse().getData().getBehaviourBanner();
			// A behaviour banner without a search banner keeps the previous action; only a missing
			// behaviour banner clears it.
			if(behaviourBanner!=null) {
				CommunicationBannerData searchBanner = behaviourBanner.getSearchBanner();
				if(searchBanner!=null) {
					searchPaymentAction = searchBanner.getAction();
				}
			} else {
				searchPaymentAction = null;
			}

			List<User> users = userManager.convertPhoenixUsers(searchUsers);
			processUsersReceived(users, result.getException(), result.getTag());
		} else {
			eventBus.post(new BusEventSomethingWentWrong());
			eventBus.post(BusEventChangeProgressVisibility.getEventHideProgress());
		}
	}

	public String getSearchPaymentAction() {
		return searchPaymentAction;
	}

	// ------------------------------------------------------------------------------------------------------------
	// search logic
	// ------------------------------------------------------------------------------------------------------------

	protected void processFoundUsers(List<User> newFoundItems) {
		// lastFoundItems refers to the received list itself, so listeners of
		// BusEventUsersSearchType can read just the new page through getLastFoundUsers.
		searchItems.addAll(newFoundItems);
		lastFoundItems = newFoundItems;
		application.getEventBus().post(new BusEventUsersSearchType());
	}

	/**
	 * True only when no reply is pending and the last page was neither empty nor failed.
	 */
	public boolean canLoadNextPage() {
		return requestedSearchData == null && loadNextPageAvailable;
	}

	public void setLoadNextPageAvailable(boolean loadNextPageAvailable) {
		this.loadNextPageAvailable = loadNextPageAvailable;
	}

	public List<User> getFoundUsers() {
		return searchItems;
	}

	/**
	 * Clearing the pending query also lets canLoadNextPage return true without waiting for the
	 * reply.
	 */
	public void cancelSearchRequests() {
		requestedSearchData = null;
	}

	/**
	 * Example: a 30-year-old targeting men gets 25; targeting women gets 30-20=10, raised to 18.
	 * An age over 79 is replaced by 18, giving 18. With no user or vCard the result is 18.
	 */
	public int getMinAgeInRange() {
		int result = 18;
		User user = application.getUserManager().getCurrentUser();
		if (user != null && user.getVCard() != null) {
			Gender targetGender = getTargetGender();
			int age = user.getVCard().getAge();
			if (age > 79)
				age = 18;
			else
				age += targetGender.equals(Gender.MALE) ? -5 : -20;
			result = Math.max(age, 18);
		}
		return result;
	}

	/**
	 * Uses the same age substitution: age 30 gives 45 when targeting men and 35 when targeting
	 * women; age 76 targeting men gives 91, capped to 79; an age over 79 becomes 18, giving 33 or
	 * 23.
	 */
	public int getMaxAgeInRange() {
		int result = 79;
		User user = application.getUserManager().getCurrentUser();
		if (user != null && user.getVCard() != null) {
			Gender targetGender = getTargetGender();
			int age = user.getVCard().getAge();
			int add = targetGender.equals(Gender.MALE) ? 15 : 5;
			if (age > 79)
				age = 18;
			age += add;
			result = Math.min(age, 79);
		}
		return result;
	}

	/**
	 * Uses the stated target gender, otherwise the opposite of the user's own gender; it needs a
	 * current user with a vCard, which both age methods check before calling it.
	 */
	protected Gender getTargetGender() {
		Gender result;
		UserManager userManager = application.getUserManager();
		User user = userManager.getCurrentUser();
		Gender targetGender = user.getVCard().getTargetGender();
		if (targetGender == null) {
			Gender currentUserGender = user.getVCard().getGender();
			result = currentUserGender.equals(Gender.MALE) ? Gender.FEMALE : Gender.MALE;
		} else {
			result = targetGender;
		}
		return result;
	}
}
