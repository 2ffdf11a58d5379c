package com.galbeto.sdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventFacebookPhotoUploaded;
import com.galbeto.sdk.events.BusEventFacebookPhotosDownloaded;
import com.galbeto.sdk.events.BusEventLogout;
import com.galbeto.sdk.model.FacebookAlbum;
import com.galbeto.sdk.model.FacebookPhoto;
import com.galbeto.sdk.network.parser.FacebookAlbumsParser;
import com.galbeto.sdk.network.parser.FacebookPhotosParser;
import com.galbeto.sdk.ui.activity.BaseActivity;
import com.galbeto.sdk.util.Debug;

import org.json.JSONException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import tn.phoenix.api.actions.FacebookPhotoUploadAction;

/**
 * Facebook session (SDK 3.x): logs the user in to the app once the session opens, reads the
 * user's photos album by album, and has chosen photos uploaded to the profile by the server.
 */
public class FacebookManager {

    private static final String TAG = "FacebookManager";
    private static final String PERMISSION_PHOTOS = "user_photos";
    private static final List<String> READ_PERMISSIONS = Collections.unmodifiableList(
            Arrays.asList("email", "user_birthday", PERMISSION_PHOTOS));
    private static final String PHOTO_FIELDS = "id,picture,source";
    private static final String PAGE_LIMIT = "200";

    private static FacebookManager instance;

    private final DatingApplication application;
    private final Handler uiHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> activityRef;
    /**
     * Set while the photos wait for the session to open or for the photo permission.
     */
    private boolean photosRequested;

    private final Session.StatusCallback statusCallback = new Session.StatusCallback() {
        @Override
        public void call(Session session, SessionState state, Exception exception) {
            if (exception != null) {
                Debug.logW(TAG, "Session state " + state + ": " + exception);
            }
            if (!state.isOpened()) {
                return;
            }
            // A session that opens while nobody is logged in to the app logs in with it.
            if (state == SessionState.OPENED && !application.getNetworkManager().isLoggedIn()) {
                application.getNetworkManager().requestFacebookLogin();
            }
            if (photosRequested) {
                photosRequested = false;
                if (session.getPermissions().contains(PERMISSION_PHOTOS)) {
                    requestUserPhotos();
                }
            }
        }
    };

    private FacebookManager(DatingApplication application) {
        this.application = application;
        application.getEventBus().register(this, BusEventLogout.class);
    }

    public static FacebookManager getInstance(DatingApplication application) {
        if (instance == null) {
            instance = new FacebookManager(application);
        }
        return instance;
    }

    /**
     * The activity that opens the login and permission screens. Held weakly.
     */
    public void initActivity(BaseActivity activity) {
        activityRef = new WeakReference<Activity>(activity);
    }

    public Session.StatusCallback getStatusCallback() {
        return statusCallback;
    }

    public List<String> getAllPermission() {
        return READ_PERMISSIONS;
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /**
     * True while an open session exists, also one restored from the token cache.
     */
    public boolean isLoggedInByFb() {
        Session session = getSession();
        return session != null && session.isOpened();
    }

    public boolean isFbTokenExpired() {
        Session session = getSession();
        Date expiration = session == null ? null : session.getExpirationDate();
        return expiration == null || expiration.before(new Date());
    }

    /**
     * Loads the photos of all the user's albums and posts them as BusEventFacebookPhotosDownloaded.
     * Without an open session or the photo permission, the login or permission screen opens first.
     */
    public void requestUserPhotos() {
        Session session = getSession();
        Activity activity = activityRef == null ? null : activityRef.get();
        if (session == null || !session.isOpened()) {
            if (activity == null) {
                return;
            }
            photosRequested = true;
            Session.openActiveSession(activity, true, READ_PERMISSIONS, statusCallback);
            return;
        }
        if (!session.getPermissions().contains(PERMISSION_PHOTOS)) {
            if (activity == null) {
                return;
            }
            photosRequested = true;
            session.requestNewReadPermissions(new Session.NewPermissionsRequest(activity, PERMISSION_PHOTOS));
            return;
        }
        photosRequested = false;
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressEnabledUI());
        final Session openSession = session;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<FacebookPhoto> photos = loadPhotos(openSession);
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (photos == null) {
                            application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
                        } else {
                            application.getEventBus().post(new BusEventFacebookPhotosDownloaded(photos));
                        }
                    }
                });
            }
        }, TAG).start();
    }

    /**
     * Sends the chosen photos' ids to the server, which copies them into the profile. Progress
     * shows until the answer; success posts BusEventFacebookPhotoUploaded.
     */
    public void uploadPhotosWithProgress(List<FacebookPhoto> photos) {
        NetworkManager networkManager = application.getNetworkManager();
        // Registered once, also when a second upload starts before the first one's answer.
        networkManager.unregisterServerAction(this, FacebookPhotoUploadAction.class);
        networkManager.registerServerAction(this, FacebookPhotoUploadAction.class);
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventShowProgressDisabledUI());
        networkManager.requestFacebookPhotoUploadWithPhoenix(new ArrayList<FacebookPhoto>(photos));
    }

    public void onServerAction(FacebookPhotoUploadAction action) {
        application.getNetworkManager().unregisterServerAction(this, FacebookPhotoUploadAction.class);
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());
        if (action.isSuccess()) {
            application.getEventBus().post(new BusEventFacebookPhotoUploaded());
        }
    }

    /**
     * Logging out of the app closes the session, so the next start does not log in with it again.
     */
    public void onEvent(BusEventLogout event) {
        Session session = Session.getActiveSession();
        if (session != null) {
            session.closeAndClearTokenInformation();
        }
    }

    private Session getSession() {
        Session session = Session.getActiveSession();
        if (session == null) {
            session = Session.openActiveSessionFromCache(application);
        }
        return session;
    }

    /**
     * Runs on a worker thread. Returns null when a request fails.
     */
    private List<FacebookPhoto> loadPhotos(Session session) {
        try {
            Response albumsResponse = graphRequest(session, "me/albums", "id");
            if (albumsResponse == null) {
                return null;
            }
            List<FacebookAlbum> albums = new FacebookAlbumsParser().parse(
                    albumsResponse.getGraphObject().getInnerJSONObject());
            List<FacebookPhoto> photos = new ArrayList<FacebookPhoto>();
            for (FacebookAlbum album : albums) {
                Response photosResponse = graphRequest(session, album.getId() + "/photos", PHOTO_FIELDS);
                if (photosResponse == null) {
                    return null;
                }
                photos.addAll(new FacebookPhotosParser().parse(photosResponse.getGraphObject().getInnerJSONObject()));
            }
            return photos;
        } catch (JSONException e) {
            Debug.logE(TAG, "Can't parse the photos", e);
            return null;
        }
    }

    private Response graphRequest(Session session, String path, String fields) {
        Bundle parameters = new Bundle();
        parameters.putString("fields", fields);
        parameters.putString("limit", PAGE_LIMIT);
        Response response = new Request(session, path, parameters, HttpMethod.GET).executeAndWait();
        if (response.getError() != null || response.getGraphObject() == null) {
            Debug.logE(TAG, "Request " + path + " failed: " + response.getError());
            return null;
        }
        return response;
    }
}
