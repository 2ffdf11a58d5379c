/*
 * Decides whether the flirtcast and flirtbomb banners may show and handles the result of sending.
 * A successful SearchAction supplies the flirtbomb messages, and a stored send time enforces a
 * 72-hour wait between sends. Registered banner listeners add or remove their banner based on
 * these checks. A successful SendFlirtcastAction records the time, runs the stored callback and
 * refreshes the banners. A failure shows either a photo-upload dialog or an error toast, and posts
 * a sending-error event.
 */
package com.galbeto.sdk.manager;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.BusEventChangeProgressVisibility;
import com.galbeto.sdk.events.map.BusEventFlirtbombSendingError;
import com.galbeto.sdk.model.Gender;
import com.galbeto.sdk.model.flirtcast.FlirtCastCategory;
import com.galbeto.sdk.model.flirtcast.FlirtCastSubject;
import com.galbeto.sdk.network.OperationCallback;
import com.galbeto.sdk.ui.dialog.FlirtbombPhotoUploadDialog;

import java.util.ArrayList;
import java.util.List;

import tn.phoenix.api.actions.SearchAction;
import tn.phoenix.api.actions.SendFlirtcastAction;
import tn.phoenix.api.data.FlirtCastData;

public class FlirtCastManager {

    private final String TAG = "FlirtCastManager";

    private NetworkManager networkManager;
    private PreferenceManager pm;
    private Context context;
    private DatingApplication application;
    private List<FlirtCastCategory> categoryList = null;
    private List<FlirtCastSubject> subjectList = null;
    private List<String> flirtcastMessages;
    private boolean isFlirtCastWasSent;

    private OperationCallback flirtbombCallback;

    /**
     * 1000*60*60*24*3 = 259,200,000 ms, which still fits in int arithmetic before it is widened to
     * long.
     */
    private final long flirtBombDelay = 1000 * 60 * 60 * 24 * 3;//72 hours
    private List<FlirtcastBannerListener> flirtCastBannerListeners = new ArrayList<FlirtcastBannerListener>();


    public FlirtCastManager(Context context) {
        this.context = context;
        application = (DatingApplication) context.getApplicationContext();
        networkManager = application.getNetworkManager();
        networkManager.registerServerAction(this, SearchAction.class, SendFlirtcastAction.class);
        pm = application.getPreferenceManager();
    }

    /**
     * True only when both the subject list and the category list are set and no flirtcast is
     * marked as sent.
     */
    public boolean isFlirtcastsAlowed() {
        return (subjectList != null) && (categoryList != null) && !isFlirtcastWasSent();
    }

    /**
     * Requires messages from a successful search first. Once those exist, sending is allowed when
     * more than 72 hours have passed since the stored send time.
     */
    public boolean isFlirtBombAllowed() {
        return (flirtcastMessages == null) ? false : isFlirtBombSentTimeExp();
    }

    /**
     * Example: a send stored one day ago puts the deadline two days ahead, so the result is false.
     * With no stored time, the start is six days back and the deadline three days past, so the
     * result is true.
     */
    private boolean isFlirtBombSentTimeExp() {
        long flirtBombSentTime = pm.getFlirtBombSendTime();

        if (flirtBombSentTime == 0)
            flirtBombSentTime = System.currentTimeMillis() - 518400000L;//never sent: treat as sent 6 days ago

        return System.currentTimeMillis() > flirtBombSentTime + flirtBombDelay;
    }

    private boolean isFlirtcastWasSent() {
        return isFlirtCastWasSent;
    }

    /**
     * Returns null for any gender other than MALE or FEMALE.
     */
    public String getTargetSexString(Gender gender) {
        return gender.equals(Gender.MALE)
                ? context.getString(R.string.user_list_item_gender_male)
                : gender.equals(Gender.FEMALE) ? context.getString(R.string.user_list_item_gender_female) : null;
    }


    /**
     * Banner type 10 follows the flirtcast check and type 11 the flirtbomb check; listeners of any
     * other type are left as they are.
     */
    public void notifyFlirtCastBannerListeners() {
        for (FlirtcastBannerListener fl : flirtCastBannerListeners) {
            switch (fl.getBannerType()) {
                case 10:
                    if (isFlirtcastsAlowed()) {
                        fl.addFlirtCastBanner();
                    } else {
                        fl.removeFlirtCastBanner();
                    }
                    break;
                case 11:
                    if (isFlirtBombAllowed()) {
                        fl.addFlirtCastBanner();
                    } else {
                        fl.removeFlirtCastBanner();
                    }
                    break;
            }
        }
    }


    /**
     * Only one callback is held, so each call replaces the previous one.
     */
    public void setFlirtbombCallback(OperationCallback flirtbombCallback) {
        this.flirtbombCallback = flirtbombCallback;
    }

    public void executeFlirtbombCallback() {
        if (flirtbombCallback != null) {
            flirtbombCallback.callback(new OperationCallback.ResultEntry());
        }
    }

    public List<String> getFlirtcastMessages() {
        return flirtcastMessages;
    }

    /**
     * Actions
     */
    public void onServerAction(SearchAction action) {
        // An empty or missing message list keeps the messages received earlier.
        if (action.isSuccess() && action.getResponse().getData().getFlirtcastForm() != null) {

            List<String> messages = action.getResponse().getData().getFlirtcastForm().getMessages();
            if (messages != null && !messages.isEmpty())
                flirtcastMessages = messages;
        }
    }

    public void onServerAction(SendFlirtcastAction action) {

        // The progress indicator is hidden first, whatever the outcome.
        application.getEventBus().post(BusEventChangeProgressVisibility.getEventHideProgress());


        if (action.isSuccess()) {
            executeFlirtbombCallback();
            // Storing the time makes isFlirtBombAllowed false for the next 72 hours, so a banner
            // refresh that follows removes type-11 banners.
            pm.setFlirtBombSendTime(System.currentTimeMillis());
            FlirtCastData data = action.getResponse().getData();

            if (data.getMessage() != null) {
                application.getFlirtCastManager().notifyFlirtCastBannerListeners();
                showToast(data.getMessage());
            }

        } else {
            // A server redirect containing photoupload_motivation opens the photo-upload dialog
            // instead of the error toast. Every failure path, including a missing response, posts
            // the sending-error event.
            if (action.getResponse() != null) {
                String redirect = action.getResponse().getMeta().getRedirect();
                if (!TextUtils.isEmpty(redirect) && redirect.contains("photoupload_motivation")) {
                    showFlirtbombPhotoUploadDialog();
                } else {
                    showToast(application.getResources().getString(R.string.error_send_flirtcast));
                }
                processFlirtbombSendingError();
            } else {
                processFlirtbombSendingError();
            }
        }
    }

    /**
     * Show toast with message
     *
     * @param message text to show
     */
    public void showToast(String message) {
        Toast.makeText(application, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Show photo upload dialog
     */
    protected void showFlirtbombPhotoUploadDialog() {
        application.getDialogHelper().showDialog(new FlirtbombPhotoUploadDialog(), FlirtbombPhotoUploadDialog.class.getSimpleName());
    }

    public void processFlirtbombSendingError() {
        application.getEventBus().post(new BusEventFlirtbombSendingError());
    }

    /**
     * Listener that shows or hides a flirtcast banner of its type
     */
    public interface FlirtcastBannerListener {
        public void addFlirtCastBanner();

        public void removeFlirtCastBanner();

        public int getBannerType();
    }
}
