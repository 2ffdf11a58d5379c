/*
 * Pages through the current user's own photos and lets them set a photo as main or remove it. Menu
 * items, or a bottom menu when one is allowed, post bus events that this fragment handles itself.
 * Setting a photo as main first opens a square face-crop screen when the photo has a disk-cache
 * URI, and the main-photo request follows the crop result. Without such a URI the request is sent
 * directly. Removal asks for confirmation first. Server-action callbacks then update the pager and
 * show messages.
 */
package com.galbeto.sdk.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventCurrentUserInfoReceived;
import com.galbeto.sdk.events.BusEventMainPhotoChanged;
import com.galbeto.sdk.events.BusEventUserPhotoDeleted;
import com.galbeto.sdk.events.actions.BusEventActionPhotoRemove;
import com.galbeto.sdk.events.actions.BusEventActionPhotoSetAsMain;
import com.galbeto.sdk.model.GATracking;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.ui.dialog.DefaultDialog;
import com.galbeto.sdk.util.crop.Crop;

import java.net.SocketException;
import java.net.UnknownHostException;

import tn.phoenix.api.actions.ChangePrimaryPhotoAction;
import tn.phoenix.api.actions.RemovePhotoAction;
import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.actions.UploadPhotoAction;
import tn.phoenix.api.data.Photo;
import tn.phoenix.api.data.ServerResponse;

public class OwnPhotosPagerFragment extends UserPhotoPagerFragment {

    /**
     * Set once a main-photo request is sent and never cleared in this class. After that,
     * current-user-info events stop refreshing the adapter and menu.
     */
    private boolean mainPhotoWasChanged;
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(needSetFragmentAsCurrentContent()) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Bus events and server actions are registered in onStart, so handlers run only while the
        // fragment is started.
        getApplication().getEventBus().register(this, BusEventActionPhotoSetAsMain.class,
                BusEventActionPhotoRemove.class, BusEventUserPhotoDeleted.class);
        getApplication()
                .getNetworkManager()
                .registerServerAction(this, RemovePhotoAction.class,
                        ChangePrimaryPhotoAction.class, UploadPhotoAction.class);
    }

    @Override
    public void onStop() {
        super.onStop();
        getApplication().getEventBus().unregister(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_own_photos_pager;
    }

    @Override
    protected User getUserFromArguments() {
        return getApplication().getUserManager().getCurrentUser();
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.user_profile_photos);
    }

    @Override
    protected void createOptionsMenu(Menu menu, MenuInflater inflater) {
        if (!needSetFragmentAsCurrentContent()) {
            return;
        }

        // The options menu is inflated only when there is no bottom menu and the user has at least
        // one photo. When a bottom menu is allowed, it provides these actions instead.
        if (!hasBottomMenu() && user != null && getUser().getPhotoEntries().size() > 0) {
            inflater.inflate(R.menu.menu_photo_action, menu);
        }
    }

    @Override
    public int getActionBarTitleView() {
        return R.layout.action_bar_title_text;
    }

    @Override
    protected void trackScreenView() {
        getApplication().getTrackingManager().trackPageView(GATracking.Pages.PROFILE_SELF_PHOTOS);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.photo_action_set_main) {
            getApplication().getEventBus().post(new BusEventActionPhotoSetAsMain());
        } else if (item.getItemId() == R.id.photo_action_remove) {
            getApplication().getEventBus().post(new BusEventActionPhotoRemove());
        }

        // Returns true for every item, including ids that are not handled here.
        return true;
    }
    
    private Photo getCurrentPhoto() {
        // lastSelectedPosition must index into the photo list, since List.get throws for an
        // out-of-range index.
        return (Photo) user.getPhotoEntries().get(lastSelectedPosition);
    }

    public void onEvent(BusEventActionPhotoSetAsMain event) {
        trySelectFaceCoordinates();
    }
    
    private void setCurrentPhotoAsMain() {
        getApplication().getNetworkManager().requestPhotoMainUpdate(getCurrentPhoto());
        mainPhotoWasChanged = true;
    }

    /**
     * A photo in the disk cache goes through face selection first, and the main-photo request is
     * then sent from onActivityResult. A photo not in the cache is set as main at once, with its
     * existing coordinates.
     */
    private void trySelectFaceCoordinates() {
        Photo photo = getCurrentPhoto();
        Uri uri = getApplication().getResourceManager().getUriForDiskCache(photo);

        if (uri != null) {
            startSelectFaceCoordinates(photo, uri);
        } else {
            setCurrentPhotoAsMain();
        }
    }

    public void onServerAction(ChangePrimaryPhotoAction action) {
        hideActionBarProgress();
        ServerResponse response = action.getResponse();

        // A null response counts as a failure and is passed to processException.
        if (response != null && response.getStatus() == ServerResponse.Status.SUCCESS) {
            showMessage(R.string.photo_setted_as_main);

            getApplication().getUserManager().clearUserMainPhotoCache();
            getApplication().getEventBus().post(new BusEventMainPhotoChanged());

        } else {
            processException(action);
        }
    }

    public void onServerAction(RemovePhotoAction action) {
        hideActionBarProgress();
        ServerResponse response = action.getResponse();

        if (response != null && response.getStatus() == ServerResponse.Status.SUCCESS) {
            // The action's tag carries the Photo that was removed. It is removed from the user's
            // list and from the pager before the deleted event is posted.
            Photo removedPhoto = (Photo) action.getTag();
            getUser().getPhotoEntries().remove(removedPhoto);

            removePhotoFromPager(removedPhoto);

            getApplication().getEventBus().post(new BusEventUserPhotoDeleted());
            getApplication().getUserManager().clearUserMainPhotoCache();
            showMessage(R.string.photo_removed);

            // Runs after the list update so it sees the shortened photo list.
            processEmptyPhotosList();

        } else {
            processException(action);
        }
    }

    @Override
    public void onEvent(BusEventCurrentUserInfoReceived event) {
        if (!mainPhotoWasChanged) {
            photoAdapter.notifyDataSetChanged();
            getActivity().supportInvalidateOptionsMenu();
        }
    }
    
    @Override
    protected User getUser() {
        return getApplication().getUserManager().getCurrentUser();
    }

    /**
     * Only unknown-host and socket errors show a dialog. With no exception but a response, the
     * server's first message is shown.
     */
    private void processException(ServerAction<ServerResponse> action) {
        if (action.getException() != null) {
            if (action.getException() instanceof UnknownHostException
                    || action.getException() instanceof SocketException) {
                getApplication().getDialogHelper().showConnectionProblem(null);
            }
        } else if (action.getResponse() != null) {
            String failMsg = action.getResponse().getMeta().getFirstMessage();
            showMessage(failMsg);
        }
    }

    public void onEvent(BusEventActionPhotoRemove event) {
        String dialogMessage = getApplication().getResources().getString(R.string.remove_photo);
        getDialogHelper().showDefaultDialog("remove_photo_confirm_dialog_tag", new DefaultDialog.DefaultDialogContract() {

                    @Override
                    public void onPositiveButtonClicked(String input) {
                        // The index is re-checked when the user confirms, because the photo list
                        // can shrink while the dialog is open.
                        if (getUser().getPhotoEntries().size() > lastSelectedPosition) {
                            showActionBarProgress(true);
                            getApplication().getNetworkManager().requestPhotoRemove(
                                (Photo) getUser().getPhotoEntries().get(lastSelectedPosition));
                        }
                    }
                }, null, dialogMessage,
                new DefaultDialog.ButtonType[]{DefaultDialog.ButtonType.POSITIVE, DefaultDialog.ButtonType.NEGATIVE});
    }
    
    @Override
    protected void init() {
        super.init();
        // When a bottom menu is allowed, it is shown here and createOptionsMenu inflates nothing.
        if (hasBottomMenu()) {
            getFragmentMediator().showBottomMenuOwnPhotosPager();
        }
    }

    @Override
    protected boolean hasBottomMenu() {
        return getFragmentMediator().isAllowedBottomMenu(
                BottomMenuUserPhotosPager.class);
    }

    @Override
    public boolean isOwnActionBarTitle() {
        return true;
    }

    public void onEvent(BusEventUserPhotoDeleted event) {
        updateCounter();
        // Rebuilding the menu lets createOptionsMenu drop the photo actions once the last photo is
        // gone.
        getActivity().supportInvalidateOptionsMenu();
    }

    public void onServerAction(UploadPhotoAction action) {
        // Only a successful upload triggers a new request for the current user's info. Failures
        // are ignored here.
        if (action.isSuccess()) {
            getApplication().getNetworkManager().requestCurrentUserInfo(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 6709 is the request code used by the face crop screen
        if (requestCode == 6709) {
            // A cancelled crop does nothing, so the main photo is left unchanged.
            if (resultCode == Activity.RESULT_OK) {
                Rect rect = (Rect) intent.getExtras().getParcelable("RESULT_KEY_FACE_SELECTED_RECT");
                // The crop rectangle becomes origin and size. For example, Rect(10, 20, 110, 140)
                // gives x 10, y 20, w 100 and h 120.
                Photo.FaceCoordinates coords = new Photo.FaceCoordinates();
                coords.x = rect.left;
                coords.y = rect.top;
                coords.w = rect.width();
                coords.h = rect.height();

                Photo photo = getCurrentPhoto();
                photo.setCoords(coords);

                // The coordinates are stored on the photo before the main-photo request so that
                // the request can carry them.
                setCurrentPhotoAsMain();
            }
        }
    }

    private void startSelectFaceCoordinates(Photo photo, Uri uri) {
        if (uri != null) {
            // The crop is square. When the photo already has face coordinates, they set the
            // starting crop area, and otherwise the crop's default area is used.
            Crop crop = Crop.of(uri).asSquare();
            Photo.FaceCoordinates coords = photo.getCoords();
            if (!coords.isEmpty()) {
                crop.cropArea(coords.x, coords.y, coords.w, coords.h);
            }
            crop.start(getActivity(), this);
        }
    }
}
