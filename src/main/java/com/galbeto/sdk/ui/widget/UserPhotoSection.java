/*
 * A photo view built on ProgressImageSwitcher that loads a user's photo preview and shows an
 * online-status marker from a separately inflated attrs layout. parseAttrs reads whether the
 * marker is enabled and which layout to inflate. init inflates that layout, finds the marker and
 * applies the scale type and background. bindData stores the user, colours the marker, picks a
 * single or multiple photo frame and asks the application's resource manager for the preview. The
 * loading and normal states hide and show the marker.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.model.User;
import com.galbeto.sdk.util.Debug;

import tn.phoenix.api.data.Photo;

public class UserPhotoSection extends ProgressImageSwitcher {

	private final String TAG = "UserPhotoSection";
	protected View onlineStatus;
	protected String lastUrl = "";

	public UserPhotoSection(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	protected int attrsLayoutId;
    private boolean attrsVisible;
    protected View  attrsView;

    protected User user;

	@Override
	protected void parseAttrs(AttributeSet attrs) {
		super.parseAttrs(attrs);
		TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.UserPhotoSection);
		try {
			attrsVisible = array.getBoolean(R.styleable.UserPhotoSection_attrsVisible, true);
            // When the XML gives no attrs layout, subclasses can change the one used by overriding
            // getDefaultAttrsLayoutId.
            attrsLayoutId = array.getResourceId(R.styleable.UserPhotoSection_attrsLayoutId, getDefaultAttrsLayoutId());
		} finally {
			array.recycle();
		}
	}
	
	@Override
	protected int getDefaultBackgroundId() {
		return R.drawable.bg_photo_single;
	}
	
	@Override
	protected void init() {
		super.init();
        // Must come before findViewById, since the online-status view lives in the attrs layout.
        inflateAttrsLayout();
        onlineStatus = findViewById(R.id.user_photo_online_status);
        // If the layout itself ships the marker hidden, the marker stays disabled even when the
        // XML attribute enables it.
        attrsVisible &= onlineStatus.getVisibility() == View.VISIBLE;

		if(!isInEditMode()) {
			// imageScaleTypeId is used as a ScaleType ordinal; this styling is skipped in the
			// layout editor.
			super.setScaleType(ImageView.ScaleType.values()[imageScaleTypeId]);
			super.setBackgroundResource(imageBackgroundId);
            if(!attrsVisible) {
                onlineStatus.setVisibility(GONE);
            }
        }
    }

    final protected void inflateAttrsLayout() {
        attrsView = inflate(getContext(), attrsLayoutId, this);
    }

    protected int getDefaultAttrsLayoutId() {
        return R.layout.section_user_photo;
    }

	public User getUser() {
		return user;
	}

	public void bindData(User data) {
		bindData(data, 0, 0);
	}

	public void bindData(User data, int photoWidth, int photoHeight) {
		user = data;

        // The marker is shown before the null check, but a missing user or VCard hides it again
        // straight away through hideUserAttrs.
        if(attrsVisible) {
            onlineStatus.setVisibility(VISIBLE);
        }

		if (user != null && user.getVCard() != null) {
			updateOnlineStatus();
            setPhotoCount(data.getVCard().getPhotoCount());
			requestUserPhoto(data);
		} else {
			hideUserAttrs();
            setPhotoCount(0);
		}
	}

	public void updateOnlineStatus() {
		if(user != null && user.getVCard() != null)
			setOnlineStatus(user.getVCard().isOnline(), user.getVCard().isRecentlyOnline());
	}

    protected void requestUserPhoto(User data) {
        Photo photo = data.getVCard().getPhoto();
        ((DatingApplication) getContext().getApplicationContext()).getResourceManager().requestPhotoPreview(this, photo);
        if(photo != null) {
            lastUrl = photo.getPreviewUrl();
		} else {
            Debug.logE(TAG, "=========> photo is null: userId: " + data.getId());
		}
	}

	@Override
	public void setCurrentStateLoading() {
		super.setCurrentStateLoading();
		hideUserAttrs();
	}
	
	@Override
	public void setCurrentStateNormal() {
		super.setCurrentStateNormal();
		if(attrsVisible)
			showUserAttrs();
	}
	
	public void hideUserAttrs() {
		onlineStatus.setVisibility(GONE);
	}

	public void showUserAttrs() {
		onlineStatus.setVisibility(VISIBLE);
	}
	
	public void setOnlineStatus(boolean isOnline, boolean isRecentlyOnline) {
		// Online wins over recently online, which wins over offline.
		if(isOnline) {
			onlineStatus.setBackgroundResource(R.drawable.ic_status_online);
		} else if(isRecentlyOnline) {
			onlineStatus.setBackgroundResource(R.drawable.ic_status_recently_online);
		} else {
			onlineStatus.setBackgroundResource(R.drawable.ic_status_offline);
		}
	}

    public void setPhotoCount(int count) {
        // Only the two stock photo frames are swapped, so a custom background from XML is left
        // alone. A count of 3 gives the multiple frame; a count of 0 or 1 gives the single one.
        if(imageBackgroundId == R.drawable.bg_photo_single || imageBackgroundId == R.drawable.bg_photo_multiple) {
            super.setBackgroundResource(count > 1 ? R.drawable.bg_photo_multiple : R.drawable.bg_photo_single);
        }
    }

}
