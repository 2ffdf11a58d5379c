/*
 * Keeps the in-memory view of users: a roster of every known User by id, the current user, and the
 * friends and blocked lists, plus listeners told when a vCard arrives. Server payloads of several
 * shapes (full users, like-or-not users, matches and who-liked-me users) become User objects by
 * looking up the roster first, updating that object's VCard, and storing it back, so later
 * conversions of the same id update one shared object. The constructor registers handlers for
 * server actions, a room vCard RPC, a counters message and the login and logout bus events. Login
 * requests the friends and blocked lists again, and logout empties the roster and both lists. A
 * failed profile action whose first meta message is "wrong userId" purges that id from other
 * managers and from stored conversations and mails.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.text.TextUtils;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventLogin;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.events.EventBusMatchesLoaded;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.MatchesUser;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.model.VCard;
import com.galbeto.sdk.model.WhoLikedMeUser;
import com.galbeto.sdk.util.AdvancedObserver;
import com.galbeto.sdk.util.AdvancedObserverableList;
import com.galbeto.sdk.util.Debug;
import com.galbeto.sdk.util.UserProfileAdapter;
import com.galbeto.sdk.util.Utils;
import com.google.android.gms.maps.model.LatLng;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import tn.phoenix.api.actions.BlockedListAction;
import tn.phoenix.api.actions.FavoritesActivityAction;
import tn.phoenix.api.actions.MatchesAction;
import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.data.LikeOrNotUser;
import tn.phoenix.api.data.MatchesData;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.Profile;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.SplitType;
import tn.phoenix.api.messages.CountersMessage;
import tn.phoenix.api.rpc.chatrooms.RoomVCardRequestAction;

public class UserManager {

    /**
     * Callback for userVCardReceived; every listener registered through the pending queues is
     * called with the received user.
     */
    public interface UserInfoReceiveListener {
        public void vCardReceived(User user);
    }

    protected DatingApplication application;
    private NetworkManager networkManager;
    /**
     * Observable, so observers added through addFriendsObserver see changes; besides addFriend and
     * removeFriend, convertPhoenixUser also adds users whose favorite button is activated.
     */
    private AdvancedObserverableList<User> friends = new AdvancedObserverableList<User>();
    private AdvancedObserverableList<User> blockedList = new AdvancedObserverableList<User>();
    /**
     * Only read and written through its getter and setter; nothing else in this class uses it.
     */
    private int currentLikeOrNotOffset = 0;

    /**
     * Current user.
     */
    private User currentUser;

    /**
     * Listeners to whom send events, when vCard is received from server.
     */
    private List<UserInfoReceiveListener> userInfoListeners = new CopyOnWriteArrayList<UserInfoReceiveListener>();

    /**
     * Listeners to remove during vCard event handling. It should be
     * processed as a single transaction to prevent data corruption (prevent
     * listeners from being removed if they are already sent to listeners).
     */
    private List<UserInfoReceiveListener> pendingRemoveListeners = new LinkedList<UserInfoReceiveListener>();

    /**
     * Listeners to add during vCard event handling. It should be
     * processed as a single transaction to prevent data corruption (prevent
     * listeners from being added if they are already added).
     */
    private List<UserInfoReceiveListener> pendingAddListeners = new LinkedList<UserInfoReceiveListener>();

    /**
     * Created lazily by getInstance from the first Context passed in; contexts passed on later
     * calls are ignored once it exists.
     */
    private static UserManager instance;

    public static UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    /**
     * Keeps the application context rather than the caller's context, and registers this object by
     * type: four server actions, the login and logout bus events, the room vCard RPC and the
     * counters message, matching the parameter types of the handler overloads below.
     */
    public UserManager(Context context) {
        application = (DatingApplication) context.getApplicationContext();
        networkManager = application.getNetworkManager();
        networkManager.registerServerAction(this,
                FavoritesActivityAction.class, BlockedListAction.class,
                MatchesAction.class, ProfileAction.class);

        application.getEventBus().register(this, BusEventLogin.class, BusEventLogout.class);

        networkManager.registerRPCAction(this, RoomVCardRequestAction.class);
        networkManager.registerServerMessage(this, CountersMessage.class);
    }

    /**
     * Runs on every login: asks NetworkManager for the friends and blocked lists and increments
     * the mail session id in preferences.
     */
    public void onEvent(BusEventLogin event) {
        networkManager.requestFriendsList();
        networkManager.requestBlockedList();
        application.getPreferenceManager().incMailSessionId();
    }

    /**
     * Clears the roster and both lists, but leaves currentUser, the like-or-not offset and the
     * vCard listeners as they are.
     */
    public void onEvent(BusEventLogout event) {
        userRoster.clear();
        friends.clear();
        blockedList.clear();
    }

    public User getCurrentUser() {
        return currentUser;
    }

    public List<User> getBlockedList() {
        return blockedList;
    }

    public void addBlockedUsersObserver(AdvancedObserver<List<User>> blockedUsersObserver) {
        blockedList.addObserver(blockedUsersObserver);
    }

    public void deleteBlockedUsersObserver(AdvancedObserver<List<User>> blockedUsersObserver) {
        blockedList.deleteObserver(blockedUsersObserver);
    }

    /**
     * Returns the string "-1" when no current user is set, so callers such as isCurrentUserId
     * never receive null.
     */
    public String getCurrentUserId() {
        if (currentUser != null) {
            return currentUser.getId();
        } else {
            return "-1";
        }
    }

    /**
     * The map of all known users by id.
     */
    private Map<String, User> userRoster = new ConcurrentHashMap<String, User>();

    /**
     * The passed object replaces any entry with the same id and becomes what findUserById returns.
     * The user and its id must not be null, because ConcurrentHashMap rejects null keys.
     */
    public void addUser(User user) {
        if (userRoster.containsKey(user.getId())) {
            userRoster.remove(user.getId());
        }
        userRoster.put(user.getId(), user);
    }

    /**
     * Finds user with the specific id.
     *
     * @param id user identifier.
     * @return found user.
     */
    public User findUserById(String id) {
        // The null check is needed because ConcurrentHashMap.get throws on a null key; an unknown
        // id returns null.
        return id == null ? null : userRoster.get(id);
    }

    public List<User> getFriends() {
        return friends;
    }

    public void addFriendsObserver(AdvancedObserver<List<User>> advObserver) {
        friends.addObserver(advObserver);
    }

    public void deleteFriendsObserver(AdvancedObserver<List<User>> advObserver) {
        friends.deleteObserver(advObserver);
    }

    /**
     * The local list changes, and its observers are notified, before the request is sent and
     * independently of its outcome.
     */
    public void addFriend(User user) {
        friends.add(user);
        networkManager.requestFriendAdd(user);
    }

    public void removeFriend(User user) {
        friends.remove(user);
        networkManager.requestFriendRemove(user);
    }

    public boolean isFriend(User user) {
        return friends.contains(user);
    }

    /**
     * friends roster callback
     */
    private void onServerAction(FavoritesActivityAction action) {
        // A failed action or a null user list leaves friends unchanged.
        if (action.isSuccess()) {
            if (action.getResponse().getData().getUsers() != null) {
                Debug.logD("UserManager", "Received friends list");
                // Appends to the existing list, skipping users already in friends, including those
                // that convertPhoenixUser added while converting.
                List<User> receivedFriends = convertPhoenixUsers(action.getResponse().getData().getUsers());
                // Relies on User equality. Example: if A and B are received and B is already a
                // friend, only A is appended.
                receivedFriends.removeAll(friends);
                friends.addAll(receivedFriends);
            }
        }
    }

    /**
     * Appends every converted user; unlike the friends handler, it does not first remove users
     * already in the list.
     */
    private void onServerAction(BlockedListAction action) {
        if (action.isSuccess()) {
            if (action.getResponse().getData().getUsers() != null) {
                blockedList.addAll(convertPhoenixUsers(action.getResponse().getData().getUsers()));
            }
        }
    }

    /**
     * Null or empty input yields a new empty list. Otherwise each element goes through
     * convertPhoenixUser, so every user also lands in the roster, and output order matches input
     * order.
     */
    public List<User> convertPhoenixUsers(List<tn.phoenix.api.data.User> phoenixUsers) {
        List<User> sdkUsers = new ArrayList<User>();
        if (phoenixUsers != null && !phoenixUsers.isEmpty()) {
            for (tn.phoenix.api.data.User phoenixUser : phoenixUsers) {
                sdkUsers.add(convertPhoenixUser(phoenixUser));
            }
        }
        return sdkUsers;
    }

    /**
     * Reuses the roster's User and VCard when the id is known, so fields this payload leaves unset
     * keep their earlier values. City, country and geo data, statuses and marks are written only
     * when present.
     */
    public User convertPhoenixUser(tn.phoenix.api.data.User phoenixUser) {
        User sdkUser = findUserById(phoenixUser.getId());
        VCard vCard = null;
        if (sdkUser == null) {
            sdkUser = new User();
        } else {
            vCard = sdkUser.getVCard();
        }

        if (vCard == null) {
            vCard = new VCard();
        }

        sdkUser.setId(phoenixUser.getId());
        vCard.setScreenName(Utils.getPlainTextFromHtml(phoenixUser.getLogin()));
        vCard.setAge(phoenixUser.getAge());

        tn.phoenix.api.data.User.Geo geo = phoenixUser.getGeo();
        if (geo != null) {
            if (! TextUtils.isEmpty(geo.getCity())) {
                vCard.setCity(geo.getCity());
            }
            if (! TextUtils.isEmpty(geo.getCountry())) {
                vCard.setCountry(phoenixUser.getGeo().getCountry());
            }
            vCard.setDistance(geo.getDistanceToMe());
            vCard.setLocation(new LatLng(geo.getLatitude(), geo.getLongitude()));
        }
        if (phoenixUser.getStatuses() != null) {
            vCard.setOnline(phoenixUser.getStatuses().isOnlineStatus());
            vCard.setNew(phoenixUser.getStatuses().isNewStatus());
        }
        if (phoenixUser.getMarks() != null) {
            vCard.setVipInSearch(phoenixUser.getMarks().getTopInSearch() != null);
            vCard.setHot(phoenixUser.getMarks().getHotUser() != null);
        }
        vCard.setDescription(phoenixUser.getAbout());
        vCard.setRecentlyOnline(phoenixUser.getStatuses() != null && phoenixUser.getStatuses().isRecentlyOnlineStatus());
        // getPhotos and getButtons are used without null checks, so the payload must carry both.
        vCard.setPhotoCount(phoenixUser.getPhotos().getCount());
        vCard.setPhotoUrl(phoenixUser.getPhotos().getPrimaryPhotoUrl());
        // Genders other than female or male map to null.
        vCard.setGender(phoenixToSdkGender(phoenixUser.getGender()));
        vCard.setWinked(phoenixUser.getButtons().getWink().isActivated());
        vCard.setDescription(phoenixUser.getAbout());

        // Activity history takes precedence and clears the single activity. When neither is
        // present, the earlier values stay.
        if(phoenixUser.getActivityHistory() != null) {
            vCard.setActivityHistory(phoenixUser.getActivityHistory());

            vCard.setActivity(null);
        } else if(phoenixUser.getActivity() != null) {
            vCard.setActivity(phoenixUser.getActivity());
        }

        // Being a favorite adds the user to friends and notifies friends observers. A user without
        // the flag is not removed from friends here.
        if (phoenixUser.getButtons().getFavorite().isActivated()) {
            if (!getFriends().contains(sdkUser)) {
                friends.add(sdkUser);
            }
        }

        vCard.setTrusted(phoenixUser.isTrusted());

        // The primary photo URL serves as both the full-size and the preview URL of the vCard's
        // photo, which has an empty id.
        List<Photo> photos = new ArrayList<Photo>();
        Photo photo = new Photo();
        photo.setPhotoId("");
        photo.setFullSizeUrl(phoenixUser.getPhotos().getPrimaryPhotoUrl());
        photo.setPreviewUrl(phoenixUser.getPhotos().getPrimaryPhotoUrl());
        vCard.setPhoto(photo);
        photos.add(photo);

        sdkUser.setVCard(vCard);
        // Communication is allowed exactly when the payload does not mark the user as blocked.
        sdkUser.setCommunicationAllowed(!phoenixUser.isBlockedUser());

        // Storing the user back keeps the roster pointing at this object, including a newly
        // created one.
        addUser(sdkUser);
        return sdkUser;
    }

    private Gender phoenixToSdkGender(tn.phoenix.api.data.Gender phoenixGender) {
        if (phoenixGender == tn.phoenix.api.data.Gender.FEMALE) {
            return Gender.FEMALE;
        } else if (phoenixGender == tn.phoenix.api.data.Gender.MALE) {
            return Gender.MALE;
        }
        return null;
    }

    /**
     * Inverse of phoenixToSdkGender; a null or other value maps to null.
     */
    public tn.phoenix.api.data.Gender sdkToPhoenixGender(Gender sdkGender) {
        if (sdkGender == Gender.FEMALE) {
            return tn.phoenix.api.data.Gender.FEMALE;
        } else if (sdkGender == Gender.MALE) {
            return tn.phoenix.api.data.Gender.MALE;
        }
        return null;
    }

    /**
     * Marks the user as unable to communicate, adds it locally, then sends the block request.
     * removeBlockedUser reverses each step in the same order.
     */
    public void addBlockedUser(User user) {
        user.setCommunicationAllowed(false);
        blockedList.add(user);
        networkManager.requestBlockUser(user);
    }

    public void removeBlockedUser(User user) {
        user.setCommunicationAllowed(true);
        blockedList.remove(user);
        networkManager.requestUnblockUser(user);
    }

    /**
     * Adds vCard user info listener in pending mode. After invoking it, it will
     * be added to the list at the right time (to do not corrupt the listeners
     * list, because a vCard may be already received).
     *
     * @param listener listener to add.
     * @return whether the listener was queued for adding.
     */
    public boolean addUserInfoListener(UserInfoReceiveListener listener) {
        // LinkedList.add always returns true, so this is true even for a listener already queued
        // or registered; duplicates are filtered when the queue is applied.
        return pendingAddListeners.add(listener);
    }

    /**
     * Removes user info listener. After invoking it, it will be removed from
     * the list at the right time (to do not corrupt the listeners list, because
     * a vCard may be already received).
     *
     * @param listener listener to remove.
     * @return whether the listener was queued for removal.
     */
    public boolean removeUserInfoListener(UserInfoReceiveListener listener) {
        // The removal takes effect at the start of the next userVCardReceived, before any listener
        // is called, so the removed listener gets no further calls.
        return pendingRemoveListeners.add(listener);
    }

    /**
     * A null user is ignored and the pending queues are not applied. Otherwise queued changes are
     * applied first, then each listener is called in registration order. CopyOnWriteArrayList
     * iteration walks a snapshot, so a listener that adds or removes listeners during its callback
     * only changes the pending queues.
     */
    public void userVCardReceived(User user) {
        if (user != null) {
            updatePendingListeners();
            for (UserInfoReceiveListener object : userInfoListeners) {
                object.vCardReceived(user);
            }
        }
    }

    /**
     * Removes listeners from {@link #pendingRemoveListeners} from the
     * {@link #userInfoListeners}. And add listeners from
     * {@link #pendingAddListeners} to the {@link #userInfoListeners}. All
     * listeners in the {@link #pendingRemoveListeners} and
     * {@link #pendingAddListeners} are cleared after removing or adding. It guarantees
     * update of {@link #userInfoListeners} outside of vcard event handling
     */
    private void updatePendingListeners() {
        // Additions run before removals, so a listener queued for both ends up removed. Example:
        // add L, then remove L, then a vCard arrives: L is added, removed, and not called.
        for (UserInfoReceiveListener item : pendingAddListeners) {
            if (!userInfoListeners.contains(item)) {
                userInfoListeners.add(item);
            }
        }
        userInfoListeners.removeAll(pendingRemoveListeners);
        pendingAddListeners.clear();
        pendingRemoveListeners.clear();
    }

    /**
     * Builds the user from the profile through UserProfileAdapter and allows communication. It
     * then goes through setCurrentUser(User) so the paid flag carries over, and stores the user in
     * the roster, replacing any earlier object with that id.
     */
    public void setCurrentUser(Profile currentUser) {
        User user = new User(UserProfileAdapter.createUser(currentUser));
        user.setCommunicationAllowed(true);
        setCurrentUser(user);
        addUser(user);
    }

    /**
     * Keeps the paid status of the previous current user.
     */
    public void setCurrentUser(User currentUser) {
        // The old paid flag is copied only when both the old and the new user have a vCard;
        // otherwise the new user's own value stands. Passing null clears the current user.
        if (currentUser != null && currentUser.getVCard() != null) {
            if (this.currentUser != null && this.currentUser.getVCard() != null) {
                currentUser.getVCard().setPaid(this.currentUser.getVCard().isPaid());
            }
        }

        this.currentUser = currentUser;
    }

    /**
     * Requires a current user with a vCard. The main photo URL is evicted from both the Universal
     * Image Loader memory cache and its disk cache, so neither serves the old image.
     */
    public void clearUserMainPhotoCache() {
        VCard vCard = currentUser.getVCard();
        final String mainPhotoUrl = vCard.getPhotoUrl();

        MemoryCacheUtils.removeFromCache(mainPhotoUrl, ImageLoader.getInstance().getMemoryCache());
        DiskCacheUtils.removeFromCache(mainPhotoUrl, ImageLoader.getInstance().getDiscCache());
    }

    /**
     * The user must not be null; equality is decided by User.equals.
     */
    public boolean isCurrentUser(User user) {
        return user.equals(currentUser);
    }

    /**
     * While no user is logged in, the current id is "-1", so this is true only for that string.
     */
    public boolean isCurrentUserId(String userId) {
        return getCurrentUserId().equals(userId);
    }

    /**
     * The result data is cast without a check to a map from id to user. Only the values are
     * converted, and the call is made for its effect of updating or adding roster entries.
     */
    private void onRPCAction(RoomVCardRequestAction action) {
        if (action.isSuccess()) {
            Map<String, tn.phoenix.api.data.User> result = (Map<String, tn.phoenix.api.data.User>) action.getResponse().getResult().getData();
            List<tn.phoenix.api.data.User> users = new ArrayList<tn.phoenix.api.data.User>(result.values());
            convertPhoenixUsers(users);
            users.clear();
        }
    }

    /**
     * Null counters are ignored. Otherwise currentUser and its vCard must be set; the counters are
     * stored, then BusEventCurrentUserInfoReceived is posted so subscribers can read them.
     */
    private void onRPCAction(CountersMessage action) {
        if (action.getCounters() != null) {
            currentUser.getVCard().setActivityCounters(action.getCounters());
            application.getEventBus().post(new BusEventCurrentUserInfoReceived());
        }
    }

    /**
     * Reuses the roster entry like convertPhoenixUser. Name, age, gender and photo are always
     * overwritten, and photo entries are replaced only when the payload has a list.
     */
    public User convertLikeOrNotUser(LikeOrNotUser likeOrNotUser) {
        User sdkUser = findUserById(likeOrNotUser.getId());
        if (sdkUser == null) {
            sdkUser = new User(likeOrNotUser.getId());
        }

        VCard vCard = sdkUser.getVCard();
        if (sdkUser.getVCard() == null) {
            vCard = new VCard();
            sdkUser.setVCard(vCard);
        }
        vCard.setScreenName(likeOrNotUser.getName());
        vCard.setAge(likeOrNotUser.getAge());
        vCard.setGender(phoenixToSdkGender(likeOrNotUser.getGender()));
        Photo photo = new Photo();
        photo.setFullSizeUrl(likeOrNotUser.getPhoto());
        photo.setPreviewUrl(likeOrNotUser.getPhoto());
        vCard.setPhoto(photo);
        vCard.setPhotoUrl(likeOrNotUser.getPhoto());
        if (likeOrNotUser.getPhotos() != null){
            sdkUser.setPhotoEntries(likeOrNotUser.getPhotos());
        }

        addUser(sdkUser);
        return sdkUser;
    }

    public int getCurrentLikeOrNotOffset() {
        return currentLikeOrNotOffset;
    }

    public void setCurrentLikeOrNotOffset(int currentLikeOrNotOffset) {
        this.currentLikeOrNotOffset = currentLikeOrNotOffset;
    }

    /**
     * Name, age, country, city and gender are always overwritten. The photo URL and Photo are
     * filled only when the vCard lacks them, so a photo set earlier by another conversion is kept.
     */
    private User convertMatchesUserToUser(tn.phoenix.api.data.MatchesUser matchesUser) {

        User sdkUser = findUserById(matchesUser.getId());
        if (sdkUser == null) {
            sdkUser = new User(matchesUser.getId());
        }


        VCard vCard = sdkUser.getVCard();
        if (sdkUser.getVCard() == null) {
            vCard = new VCard();
            sdkUser.setVCard(vCard);
        }

        vCard.setScreenName(matchesUser.getName());
        vCard.setAge(matchesUser.getAge());
        vCard.setCountry(matchesUser.getCountry());
        vCard.setCity(matchesUser.getCity());
        vCard.setGender(phoenixToSdkGender(matchesUser.getGender()));
        if (TextUtils.isEmpty(vCard.getPhotoUrl())) {
            vCard.setPhotoUrl(matchesUser.getPhoto());
        }
        // With a photo list, the last entry marked primary becomes the vCard photo, and if none is
        // primary the photo stays null. Without a list, a non-empty single URL becomes both the
        // full-size and the preview URL.
        if (matchesUser.getPhotos() != null && vCard.getPhoto() == null){
            sdkUser.setPhotoEntries(matchesUser.getPhotos());
            for (Photo photo : matchesUser.getPhotos()){
                if (photo.isPrimary()){
                    vCard.setPhoto(photo);
                }
            }
        } else if (!TextUtils.isEmpty(matchesUser.getPhoto()) && vCard.getPhoto() == null){
            Photo photo = new Photo();
            photo.setFullSizeUrl(matchesUser.getPhoto());
            photo.setPreviewUrl(matchesUser.getPhoto());
            vCard.setPhoto(photo);
        }

        addUser(sdkUser);
        return sdkUser;
    }

    public MatchesUser convertMatchesUser(tn.phoenix.api.data.MatchesUser phoenixUser) {

        MatchesUser sdkUser = new MatchesUser();
        sdkUser.setUser(convertMatchesUserToUser(phoenixUser));

        return sdkUser;
    }

    public WhoLikedMeUser convertWhoLikedMeUser(tn.phoenix.api.data.WhoLikedMeUser phoenixUser) {

        WhoLikedMeUser sdkUser = new WhoLikedMeUser();
        // The who-liked-me payload is accepted by convertMatchesUserToUser, so the same field
        // rules apply; only the time is added on top.
        sdkUser.setUser(convertMatchesUserToUser(phoenixUser));
        sdkUser.setTime(phoenixUser.getTime());

        return sdkUser;
    }

    public List<MatchesUser> convertMatchesUsers(List<tn.phoenix.api.data.MatchesUser> phoenixUsers) {
        List<MatchesUser> sdkUsers = new ArrayList<MatchesUser>();
        if (phoenixUsers != null && !phoenixUsers.isEmpty()) {

            for (tn.phoenix.api.data.MatchesUser phoenixUser : phoenixUsers) {
                sdkUsers.add(convertMatchesUser(phoenixUser));
            }
        }
        return sdkUsers;
    }

    /**
     * Hides the progress indicator even for null or empty input, then converts every user, which
     * also updates the roster, before filtering.
     */
    public List<WhoLikedMeUser> convertWhoLikedMeUsers(List<tn.phoenix.api.data.WhoLikedMeUser> phoenixUsers) {
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        List<WhoLikedMeUser> sdkUsers = new ArrayList<WhoLikedMeUser>();
        if (phoenixUsers != null && !phoenixUsers.isEmpty()) {
            for (tn.phoenix.api.data.WhoLikedMeUser phoenixUser : phoenixUsers) {
                sdkUsers.add(convertWhoLikedMeUser(phoenixUser));
            }


            // Example: received A, B and C with B already in MatchesManager's items returns A and
            // C. Ids are compared, and a received id that appears several times is removed each
            // time.
            MatchesManager mm = application.getMatchesManager();
            Iterator<MatchesUser> wholikedListIterator = mm.getItems().iterator();
            while (wholikedListIterator.hasNext()) {
                MatchesUser inwholikedMe = wholikedListIterator.next();
                // Drop users who are already matched
                Iterator<WhoLikedMeUser> matchListIterator = sdkUsers.iterator();
                while (matchListIterator.hasNext()) {
                    WhoLikedMeUser don = matchListIterator.next();
                    if (don.getUser().getId().equals(inwholikedMe.getUser().getId())) {
                        matchListIterator.remove();
                    }
                }
            }
        }
        return sdkUsers;
    }

    /**
     * Hides progress and unregisters this object from the bus for MatchesAction before anything
     * else. Every path, including a failed response and a null user list, ends by posting exactly
     * one EventBusMatchesLoaded.
     */
    private void onServerAction(MatchesAction action) {
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        application.getEventBus().unregister(this, MatchesAction.class);
        ServerResponse<MatchesData> response = action.getResponse();
        if (response == null || response.getStatus() != ServerResponse.Status.SUCCESS || response.getData() == null) {
            application.getEventBus().post(new EventBusMatchesLoaded());
            return;
        }
        if (response.getData().getUsers() == null) {
            application.getEventBus().post(new EventBusMatchesLoaded());
            return;
        }
        List<MatchesUser> matchesUsers = convertMatchesUsers(response.getData().getUsers());

        MatchesManager mm = application.getMatchesManager();

        // Only the matches that filterReceivedMatches returns are added; a null or empty result
        // adds nothing.
        List<MatchesUser> newMatches = mm.filterReceivedMatches(matchesUsers);
        if (newMatches != null && newMatches.size() > 0) {

            mm.addItems(newMatches);
        }

        application.getEventBus().post(new EventBusMatchesLoaded());
    }

    /**
     * Acts only on failed responses that carry meta. When the first meta message is exactly "wrong
     * userId", the id is reported to NetworkManager and that user's items are removed from five
     * managers and from the stored conversations and mails.
     */
    private void onServerAction(ProfileAction action) {
        if (action.isSuccess() || action.getResponse() == null || action.getResponse().getMeta() == null) {
            return;
        }
        String metaMessage = action.getResponse().getMeta().getFirstMessage();
        if ("wrong userId".equals(metaMessage)) {
            String badUserId = action.getUserId();

            application.getNetworkManager().trackBadProfileAction(action.getUserId(), action.getRequestOrigin());

            application.getAskForManager().removeItemsByUser(badUserId);
            application.getVisitorsManager().removeItemsByUser(badUserId);
            application.getWinkManager().removeItemsByUser(badUserId);
            application.getWhoLikedMeManager().removeItemsByUser(badUserId);
            application.getMatchesManager().removeItemsByUser(badUserId);

            application.getDatabaseManager().getActivityUsersDAO().removeConversationById(badUserId);
            application.getDatabaseManager().getMessagesDAO().removeMailsByUserId(badUserId);
        }
    }

    /**
     * False when logged out or when the split is absent; otherwise true only for a group above
     * zero. Example: group 0 gives false, group 2 gives true. While logged in, currentUser and its
     * vCard must be set.
     */
    public boolean isCurrentUserForSplit(SplitType splitType) {
        boolean result = false;
        if (application.getNetworkManager().isLoggedIn()) {
            VCard vCard = currentUser.getVCard();
            Map<SplitType, Integer> splits = vCard.getSplits();
            if (splits != null && splits.containsKey(splitType)) {
                int group = splits.get(splitType);
                result = group > 0;
            }
        }
        return result;
    }
}
