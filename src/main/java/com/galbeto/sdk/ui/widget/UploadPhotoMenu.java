/*
 * Floating action menu for choosing a photo source. Its child buttons post camera, gallery or
 * Facebook upload events on the application's event bus. The main button is built in
 * createMainMenuButton, and an update listener installed on attach switches its icon between open
 * and close drawables. Expanding or collapsing also fades an optional shadow view, and onLayout
 * snaps that shadow to the current state.
 */
package com.galbeto.sdk.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoCamera;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoFacebook;
import com.galbeto.sdk.events.actions.BusEventUploadPhotoGallery;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public class UploadPhotoMenu extends FloatingActionsMenu {
	private FloatingActionButton uploadButton;
	private View contentShadow;
	private DatingApplication application;
	private final int SHADOW_ANIMATION_DURATION = 300;

	public UploadPhotoMenu(Context context) {
		super(context);
	}

	public UploadPhotoMenu(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
	}

	public UploadPhotoMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected FloatingActionButton createMainMenuButton(Context context) {
		// Kept so initUploadButtons can skip it and checkIcon can change its icon; its colors come
		// from the superclass fields mAddButtonColorNormal and mAddButtonColorPressed.
		uploadButton = new FloatingActionButton(context);
		uploadButton.setColorNormal(mAddButtonColorNormal);
		uploadButton.setColorPressed(mAddButtonColorPressed);
		return uploadButton;
	}

	@Override
	protected void init(Context context, AttributeSet attributeSet) {
		super.init(context, attributeSet);

		// Cached for the event bus used by the click listener.
		application = (DatingApplication) context.getApplicationContext();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		setOnFloatingActionsMenuUpdateListener(menuUpdateListener);

		// Runs on each attach, so children added by inflation are present and get wired.
		initUploadButtons();
	}

	private void initUploadButtons() {
		int count = getChildCount();

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			// Every child except the main button gets the shared listener, which dispatches by
			// view id.
			if (child != uploadButton) {
				child.setOnClickListener(buttonClickListener);
			}
		}

		// Syncs the icon with the menu's current state, since the update listener fires only on
		// later changes.
		checkIcon();
	}

	private void checkIcon() {
		if (isExpanded()) {
			uploadButton.setIcon(R.drawable.ic_add_photo_close_normal);
		} else {
			uploadButton.setIcon(R.drawable.ic_add_photo_normal);
		}
	}

	private OnFloatingActionsMenuUpdateListener menuUpdateListener = new OnFloatingActionsMenuUpdateListener() {
		@Override
		public void onMenuExpanded() {
			checkIcon();
		}

		@Override
		public void onMenuCollapsed() {
			checkIcon();
		}
	};

	private View.OnClickListener buttonClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A view whose id matches none of the three posts nothing but still collapses the
			// menu.
			if (v.getId() == R.id.photo_upload_capture) {
				application.getEventBus().post(new BusEventUploadPhotoCamera());
			} else if (v.getId() == R.id.photo_upload_pick) {
				application.getEventBus().post(new BusEventUploadPhotoGallery());
			} else if (v.getId() == R.id.photo_upload_facebook) {
				application.getEventBus().post(new BusEventUploadPhotoFacebook());
			}

			collapse();
		}
	};

	public void animateShadowLayer(boolean show) {
		// Without a shadow view, expand and collapse change only the menu itself.
		if (contentShadow == null) {
			return;
		}
		float targetAlpha = show ? 1.0f : 0.0f;
		ViewPropertyAnimator animator = ViewPropertyAnimator.animate(contentShadow).alpha(targetAlpha).setDuration(SHADOW_ANIMATION_DURATION);
		animator.start();
		// Clickable while shown so the shadow catches taps meant for content behind it; the fade
		// takes SHADOW_ANIMATION_DURATION, 300 ms.
		contentShadow.setClickable(show);
	}

	@Override
	public void collapse() {
		super.collapse();
		// Every collapse, including the one after a button click, fades the shadow out.
		animateShadowLayer(false);
	}

	@Override
	public void expand() {
		super.expand();
		animateShadowLayer(true);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (contentShadow != null) {
			// Sets alpha without animation, so after a relayout the shadow matches isExpanded: 1
			// when open, 0 when closed.
			ViewHelper.setAlpha(contentShadow, isExpanded() ? 1.0f : 0);
		}
	}

}
