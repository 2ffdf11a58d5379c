/*
 * Shows the signed-in user's own photos in a child grid fragment with an empty view, and drives
 * uploads from the camera, the gallery or Facebook. Bottom-menu bus events start a capture or
 * pick. The activity result goes through onActivityResult to a square crop with face selection,
 * then to uploadPhoto. The UploadPhotoAction reply triggers a profile reload, and its
 * ProfileAction reply refreshes photoEntries and the grid. Bus and server listeners are registered
 * in onStart and dropped in onStop, so replies that arrive while stopped are not delivered here.
 * photoEntries is the shared list read by the grid, the empty view and the 20-photo limit.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventBottomMenuCreated;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.BusEventFacebookPhotosDownloaded;
import com.galbeto.sdk.events.BusEventGestureDetected;
import com.galbeto.sdk.events.BusEventUserInfoChanged;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoCamera;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoFacebook;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoGallery;
import com.galbeto.sdk.manager.FacebookManager;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.MediaHelper;
import com.galbeto.sdk.util.crop.Crop;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.ProfileAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.ServerResponse;

public class OwnProfilePhotosFragment extends BaseContentFragment {

    /**
     * Argument key; when it is true in the arguments, init shows the upload prompt once.
     */
    public static final String EXTRA_KEY_SHOW_UPLOAD_DIALOG = "extra_key_show_upload_dialog";
    private final String FRAGMENT_TAG = "own_profile_photos_fragment";
    private final String UPLOAD_DIALOG_TAG = "upload_dialog_tag";
    /**
     * Current user taken in init and bound to the grid fragment.
     */
    protected User user;
    protected SquareUserPhotoGridFragment photosFragment;
    protected View emptyView;
    /**
     * Local copy of the user's photos, changed in place by updatePhotoEntries rather than
     * reassigned.
     */
    protected List<Photo> photoEntries = new ArrayList<Photo>();

    /**
     * Set while an upload request is outstanding; while it is set, setInProgressState ignores hide
     * requests until the upload reply arrives.
     */
    private boolean photoUploadInProgress;
    /**
     * String resource queued for display, where 0 means none; it is shown in onStart or at the end
     * of onActivityResult, and cleared in onStop.
     */
    private int pendingMessageId;
    private boolean showUploadDialog;
    /**
     * Makes sure the arguments flag is read only once, so a later init does not show the upload
     * prompt again.
     */
    private boolean isArgumentsRead;
    private boolean photoEntriesReceived;
    /**
     * True while the latest progress request was a show; onStart posts the show again so the
     * indicator survives a stop and start.
     */
    private boolean isNeedToShowProgress;

    @Override
    public String getTagForFragment() {
        return FRAGMENT_TAG;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The layout must be injected before init, because init and initEmptyView look up views
        // through getView().
        super.onActivityCreated(savedInstanceState);
        injectViewById(getLayoutId());
        setHasOptionsMenu(true);
        init();
        if (needToShowBottomMenuUploadPhotos()) {
            fragmentMediator.showBottomMenuUserPhotos();
        }
    }

    protected int getLayoutId() {
        return R.layout.fragment_own_profile_photos;
    }

    protected boolean needToShowBottomMenuUploadPhotos() {
        return true;
    }

    /**
     * Replays a result that arrived while no activity was attached; onActivityResult clears the
     * stored result once it runs with an activity.
     */
    private void processPendingOnActivityResult() {
        if(onActivityPendingResult != null) {
            onActivityResult(onActivityPendingResult.requestCode,onActivityPendingResult.resultCode,onActivityPendingResult.data);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        if(isNeedToShowProgress) {
            setInProgressState(true);
            isNeedToShowProgress = false;
        }
        if (pendingMessageId != 0) {
            showMessage(pendingMessageId);
            pendingMessageId = 0;
        }
        // Registration happens on every start and onStop unregisters, so events and replies reach
        // this fragment only while it is started.
        getApplication().getEventBus().register(this, BusEventUploadPhotoCamera.class,
                BusEventUploadPhotoGallery.class, BusEventUploadPhotoFacebook.class,
                BusEventUserInfoChanged.class, BusEventBottomMenuCreated.class,
                BusEventGestureDetected.class, BusEventFacebookPhotosDownloaded.class);
        getApplication().getNetworkManager().registerServerAction(this, UploadPhotoAction.class,
                ProfileAction.class);
        getApplication().getTrackingManager().trackPageView(GATracking.Pages.PROFILE_SELF_PHOTOS);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onStart, so a replayed result finds the listeners already registered.
        processPendingOnActivityResult();
    }

    /**
     * Clears the upload flag before hiding progress, because setInProgressState drops hide
     * requests while the flag is set. On success, a profile reload fetches the new photo list.
     * Unknown-host and socket errors show a connection dialog, and other exceptions show nothing.
     * A failed reply without an exception toasts the server's first message.
     */
    public void onServerAction(UploadPhotoAction action) {
        photoUploadInProgress = false;
        setInProgressState(false);
        ServerResponse<Photo> response = action.getResponse();
        if (action.isSuccess()) {
        	getDialogHelper().showDefaultDialog(null, null, getString(R.string.facebook_upload_success));
            loadUserProfile();
        } else if (action.getException() != null) {
            if (action.getException() instanceof UnknownHostException
                    || action.getException() instanceof SocketException) {
                getApplication().getDialogHelper().showConnectionProblem(null);
            }
        } else {
            String message = response.getMeta().getFirstMessage();
            showMessage(message);
        }
    }

    public void onServerAction(ProfileAction action) {
        setInProgressState(false);
        // Photos are refreshed only after a successful action whose user id is empty; any action
        // still hides progress, unless an upload is outstanding.
        if (action.isSuccess() && TextUtils.isEmpty(action.getUserId())) {
            updatePhotos();
        }
    }

    /**
     * Takes the photos from the user manager's current user, not from the action.
     */
    protected void updatePhotos() {
        updatePhotoEntries(getApplication().getUserManager().getCurrentUser().getPhotoEntries());
        refreshPhotoList();
    }

    /**
     * Shows progress and requests the current user's info; the reply arrives in
     * onServerAction(ProfileAction).
     */
    protected void loadUserProfile() {
        setInProgressState(true);
        getApplication().getNetworkManager().requestCurrentUserInfo(false);
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.user_profile_photos);
    }

    protected void init() {
        user = getApplication().getUserManager().getCurrentUser();
        updatePhotoEntries(user.getPhotoEntries());
        // Records whether photos were already known at startup; onEvent(BusEventBottomMenuCreated)
        // reads this flag.
        photoEntriesReceived = photoEntries.size() > 0;
        if(needSetFragmentAsCurrentContent()) {
            loadUserProfile();
        }
        initPhotosView();
        if (!isArgumentsRead && getArguments() != null) {
            showUploadDialog = getArguments().getBoolean(EXTRA_KEY_SHOW_UPLOAD_DIALOG, false);
            isArgumentsRead = true;
        }
        if (showUploadDialog) {
           showUploadDialog();
           showUploadDialog = false;
        }
        initEmptyView();
        setEmptyViewVisible(photoEntries.isEmpty());
    }

    /**
     * The list is replaced only when the size differs or an entry is missing. For example, old
     * [A,B] and new [B,A] keep the old order, while old [A,B] and new [A,C] are replaced. A null
     * list empties it.
     */
    protected void updatePhotoEntries(List<Photo> newEntries) {
        if(newEntries == null) {
            photoEntries.clear();
        } else if (photoEntries.size() != newEntries.size() || !photoEntries.containsAll(newEntries)) {
            photoEntries.clear();
            photoEntries.addAll(newEntries);
        }
    }

    /**
     * Each call creates a new grid fragment and replaces whatever is in photos_container.
     */
    protected void initPhotosView() {
        photosFragment = createPhotosFragment();
        photosFragment.bindUser(user);
        getChildFragmentManager().beginTransaction()
                .replace(R.id.photos_container, photosFragment).commit();
    }

    protected SquareUserPhotoGridFragment createPhotosFragment() {
        return new UserHeaderPhotoGridFragment();
    }

    protected void initEmptyView() {
        emptyView = getView().findViewById(R.id.own_photos_empty_view);
        // The cast requires the empty view to sit in a FrameLayout. The margin is half the bottom
        // menu height, so a 120 px menu gives a 60 px bottom margin.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) emptyView.getLayoutParams();
        params.bottomMargin = getFragmentMediator().getBottomMenuHeight() / 2;
        emptyView.setLayoutParams(params);
    }

    protected void setEmptyViewVisible(boolean isVisible) {
        // Initialises lazily, so callers need not run initEmptyView first.
        if (emptyView == null) {
            initEmptyView();
        }
        int i = isVisible ? View.VISIBLE : View.GONE;
        emptyView.setVisibility(i);
    }

    private void setInProgressState(boolean inProgress) {
        // A hide is dropped while an upload is in progress. For example, a ProfileAction reply
        // during an upload leaves the indicator showing.
        if (photoUploadInProgress && !inProgress) {
            return;
        }
        BusEventChangeProgressVisibility event;
        if(inProgress) {
            isNeedToShowProgress = true;
            event = BusEventChangeProgressVisibility.getEventShowProgressEnabledUI();;
        } else {
            event = BusEventChangeProgressVisibility.getEventHideProgress();
            isNeedToShowProgress = false;
        }
        getApplication().getEventBus().post(event);

    }

    public void onActivityResult(Context context, int requestCode, int resultCode, Intent data){
    	// With no context or no activity, the result is stored and replayed from onResume; any
    	// stored result is discarded once a result is processed here.
    	if (context == null || getActivity() == null) {
            onActivityPendingResult = new OnActivityPendingResult(requestCode,resultCode,data);
            return;
        } else {
            onActivityPendingResult = null;
        }
        switch (requestCode) {
            // Camera or gallery result: the URI comes from the returned intent, or from
            // MediaHelper's pending URI when the intent carries none.
            case 1:
                if (resultCode == Activity.RESULT_OK) {
                    Uri photoUri = null;
                    if (data != null) {
                        photoUri = data.getData();
                    }
                    if (photoUri == null) {
                        // then this is pending camera result
                        photoUri = MediaHelper.obtainPendingUri();
                    }
                    if (photoUri != null) {
                        // then we could process this photo
                        if (MediaHelper.isImageTooLarge(photoUri, context)) {
                            // The break leaves the switch, and the queued message is toasted below
                            // if the activity is still attached.
                            pendingMessageId = R.string.error_image_too_large;
                            break;
                        }
                        String encoded = photoUri.toString();
                        if (!TextUtils.isEmpty(encoded)) {
                            startSelectFaceCoordinates(photoUri);
                        }
                    }
                }
                break;
            // Crop result: the face rectangle from the extras becomes x, y, width and height. For
            // example, a rect from (10,20) to (110,140) gives x=10, y=20, w=100, h=120.
            case 6709:
                if (resultCode == Activity.RESULT_OK) {
                    Uri photoUri = data.getData();
                    Rect selectedFace = data.getExtras().getParcelable(
                            "RESULT_KEY_FACE_SELECTED_RECT");

                    Photo.FaceCoordinates coords = new Photo.FaceCoordinates();
                    coords.x = selectedFace.left;
                    coords.y = selectedFace.top;
                    coords.w = selectedFace.width();
                    coords.h = selectedFace.height();
                    uploadPhoto(photoUri, coords);
                }
                break;
        }
        // Shows any message queued by the switch; it is cleared after showing so it is not
        // repeated in onStart.
        if (pendingMessageId != 0 && getActivity() != null) {
            showMessage(pendingMessageId);
            pendingMessageId = 0;
        }
    }

    private void uploadPhoto(Uri photoUri, Photo.FaceCoordinates coords) {
        setInProgressState(true);
        getApplication().getNetworkManager()
                .requestPhotoUpload(photoUri.toString(), coords);
        // The flag is set after progress is shown, and it then blocks hides until the upload reply
        // clears it.
        photoUploadInProgress = true;
    }

    private void startSelectFaceCoordinates(Uri photoUri) {
        if(photoUri != null) {
            Crop crop = Crop.of(photoUri).asSquare();
            // The crop result goes to the fragment returned by getFragmentToProcessPhotoUpload,
            // which subclasses can redirect.
            crop.start(getActivity(), getFragmentToProcessPhotoUpload());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the application as context, so processing depends only on whether an activity is
        // attached.
        onActivityResult(getApplication(), requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }


    private void showMessage(String message) {
        Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
    }

    public void showMessage(int messageId) {
        String message = getResources().getString(messageId);
        Toast.makeText(getApplication(), message, Toast.LENGTH_SHORT).show();
    }

    private void showUploadDialog(){
        getDialogHelper().showDefaultDialog(UPLOAD_DIALOG_TAG, null, "Upload dialog",
                "Please, upload photo!");
    }


    public void onEvent(BusEventUserInfoChanged event) {
        loadUserProfile();
    }

    public void onEvent(BusEventBottomMenuCreated event) {
        // Pulses the upload menu only if photos were present at init and the list is now empty.
        if(photoEntriesReceived && photoEntries.size() == 0) {
            animateBottomMenu();
        }
    }


    public void onEvent(BusEventUploadPhotoCamera event) {
        // Each upload source first checks the 20-photo limit; the capture result comes back
        // through onActivityResult of the processing fragment.
        if (isMorePhotoAvailable()) {
            MediaHelper.capturePhoto(getFragmentToProcessPhotoUpload());
        } else {
            showMessage(R.string.no_more_photos_available);
        }
    }

    public void onEvent(BusEventUploadPhotoGallery event) {
        if (isMorePhotoAvailable()) {
            MediaHelper.pickPhoto(getFragmentToProcessPhotoUpload());
        } else {
            showMessage(R.string.no_more_photos_available);
        }
    }

    public void onEvent(BusEventUploadPhotoFacebook event) {
        if (isMorePhotoAvailable()) {
            FacebookManager fbManager = getApplication().getFacebookManager();
            // Photos are fetched without waiting; onEvent(BusEventFacebookPhotosDownloaded) then
            // opens the upload-from-Facebook screen.
            fbManager.requestUserPhotos();
        } else {
            showMessage(R.string.no_more_photos_available);
        }
    }

    public void onEvent(BusEventFacebookPhotosDownloaded event) {
        fragmentMediator.showUploadPhotoFromFbFragment();
    }

    protected Fragment getFragmentToProcessPhotoUpload() {
        return this;
    }

    /**
     * For example, 19 photos allow another upload and 20 do not.
     */
    public boolean isMorePhotoAvailable() {
        // at most 20 photos per profile
        return photoEntries.size() < 20;
    }

    protected void animateBottomMenu() {
        if (needToShowBottomMenuUploadPhotos()) {
            BottomMenuUserPhotos menu = getApplication().getFragmentMediator()
                    .findBottomMenuUserPhotos();
            if (menu != null) {
                menu.startPulseAnimation();
            }
        }
    }

    protected void refreshPhotoList() {
        photosFragment.setData(photoEntries);
        setEmptyViewVisible(photoEntries.isEmpty());
    }

    @Override
    public void onStop() {
        getApplication().getEventBus().unregister(this);
        getApplication().getNetworkManager().unregisterServerActions(this);
        // Drops queued messages so they are not shown on a later start.
        pendingMessageId = 0;
        super.onStop();
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_without_menu;
    }

    public GridView getPhotosGridView() {
        return photosFragment.getGridView();
    }

    public void onEvent(BusEventGestureDetected event) {
        // Only a RIGHT gesture does anything, opening the left menu.
        switch (event.getType()) {
            case RIGHT: {
                openLeftMenu();
                break;
            }
            default: {
                break;
            }
        }

    }

    /**
     * Holds at most one result; a newer one overwrites it.
     */
    private OnActivityPendingResult onActivityPendingResult;

    private class OnActivityPendingResult {
        int requestCode;
        int resultCode;
        Intent data;

        private OnActivityPendingResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

}
