/*
 * Photo section for a chat list row that adds a "new" marker and an online indicator over the
 * rounded user photo from the base class. bindData records whether the bound user changed before
 * delegating, and requestUserPhoto consults that record. Online state is read only from the user's
 * vCard.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;

public class ChatListUserPhotoSection extends UserRoundedPhoto {
    /**
     * Starts true, so a photo request made before any bindData still goes through.
     */
    private boolean needRequestPhoto = true;
    private ImageView newMarker;

    public ChatListUserPhotoSection(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getDefaultAttrsLayoutId() {
        return R.layout.section_chat_list_user_photo;
    }

    @Override
    protected int getDefaultBackgroundId() {
        return android.R.color.transparent;
    }

    @Override
    protected void init() {
        super.init();
        newMarker = (ImageView) findViewById(R.id.chat_counter);
    }

    public void setNewMarkerVisible(boolean visible) {
        // INVISIBLE rather than GONE keeps the marker's space reserved in the layout.
        int visibility = visible
                ? VISIBLE
                : INVISIBLE;

        newMarker.setVisibility(visibility);
    }

    public void setOnlineStatus(boolean isOnline) {
        int visibility = isOnline
                ? VISIBLE
                : INVISIBLE;
        onlineStatus.setVisibility(visibility);
    }

    @Override
    public void showUserAttrs() {
        // When the user or its vCard is missing, the indicator keeps whatever visibility it had
        // before.
        if (user != null && user.getVCard() != null) {
            setOnlineStatus(user.getVCard().isOnline());
        }
    }

    public void hideOnlineStatus() {
        setOnlineStatus(false);
    }

    public void hideCounter() {
        newMarker.setVisibility(INVISIBLE);
    }


    /**
     * The incoming user must be non-null because equals is called on it. A null this.user compares
     * unequal and forces a request.
     */
    @Override
    public void bindData(User user, int width, int height) {
        // skip the photo request when the same user is bound again
        needRequestPhoto = !user.equals(this.user);

        super.bindData(user, width, height);
    }

    @Override
    protected void requestUserPhoto() {
        // False only when the same user was just rebound, so the previous photo stays and no new
        // request is made.
        if (needRequestPhoto) {
            super.requestUserPhoto();
        }
    }
}
