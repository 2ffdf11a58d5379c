/*
 * Shows one randomly chosen remarketing banner in a dialog. Banner data comes from
 * setBannerListData or saved state; otherwise it is requested from RemarketingManager, with this
 * dialog passed as the banner container. Placement, user id and closeOnlyAfterImageLoaded are read
 * in onActivityCreated, so their setters must be called before then. The close button appears once
 * the image load succeeds or fails. With closeOnlyAfterImageLoaded, back and outside taps do
 * nothing until the load completes.
 */
package com.galbeto.sdk.ui.dialog;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galbeto.sdk.DatingApplication;
import com.galbeto.sdk.R;
import com.galbeto.sdk.remarketing.BannerImageView;
import com.galbeto.sdk.remarketing.IRemarketingBannerContainer;
import com.galbeto.sdk.remarketing.RemarketingManager;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;
import java.util.Random;

import tn.phoenix.api.data.BannerListData;
import tn.phoenix.api.data.RemarketingBanner;

public class RemarketingDialog extends DialogFragment implements IRemarketingBannerContainer {

    private final String BANNER_LIST_DATA_KEY = "banner_list_data_key";

    private DatingApplication application;
    private BannerImageView bannerView;
    private View closeButton;
    private BannerListData bannerListData;
    private RemarketingManager.RemarketingPlacement placement;
    /**
     * When true, the dialog cannot be cancelled until the image listener reports a completed load.
     */
    private boolean closeOnlyAfterImageLoaded = false;
    private String userId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast requires the app's application class to be DatingApplication.
        application = (DatingApplication) activity.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_remarketing, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Restored banner data means onActivityCreated binds it directly instead of requesting it
        // again.
        if (savedInstanceState != null) {
            bannerListData = savedInstanceState.getParcelable(BANNER_LIST_DATA_KEY);
        }
        // setStyle must be called before the dialog is created, so it comes before super.onCreate.
        setStyle(STYLE_NO_TITLE, R.style.Dialog_NoBackground);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (closeOnlyAfterImageLoaded) {
            setCancelable(false);
        } else {
            setCancelable(true);
        }

        initUI();

        // A user id given through setUserId is used when non-empty; otherwise the current user's
        // id is used.
        if (TextUtils.isEmpty(userId)) {
            userId = application.getUserManager().getCurrentUserId();
        }

        if (bannerListData != null) {
            bindBannerData(bannerListData);
        } else {
            application.getRemarketingManager().requestBanner(this, placement, userId);
        }
    }

    private void initUI() {
        bannerView = (BannerImageView)getView().findViewById(R.id.remarketing_banner);
        bannerView.setImageLoadingListener(imageLoadingListener);
        bannerView.setBannerClickClickListener(onLinkClickListener);

        closeButton = getView().findViewById(R.id.close_button);
        closeButton.setOnClickListener(onCloseClickListener);
    }

    @Override
    public void bindBannerData(BannerListData bannerData) {
        // An empty list closes the dialog. Otherwise a uniform random index from 0 to size-1 is
        // picked; for 3 banners that is 0, 1 or 2. The data is kept only when non-empty, so only a
        // bound list is saved.
        if (bannerData.getBannersList().isEmpty()) {
            dismiss();
        } else {
            List<RemarketingBanner> list = bannerData.getBannersList();
            int rand = new Random().nextInt(list.size());
            bannerView.bindBanner(list.get(rand));
            bannerListData = bannerData;
        }
    }

    private View.OnClickListener onLinkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismiss();
        }
    };

    private ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
        }

        // A failed load still shows the close button but leaves cancelability unchanged, so with
        // closeOnlyAfterImageLoaded the close button is the only way out.
        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            closeButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            closeButton.setVisibility(View.VISIBLE);
            setCancelable(true);
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    };

    public void setPlacement(RemarketingManager.RemarketingPlacement placement) {
        this.placement = placement;
    }

    public void setCloseOnlyAfterImageLoaded(boolean closeOnlyAfterImageLoaded) {
        this.closeOnlyAfterImageLoaded = closeOnlyAfterImageLoaded;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBannerListData(BannerListData bannerListData) {
        this.bannerListData = bannerListData;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the list last set or bound, which may be null; onCreate reads it back on
        // recreation.
        outState.putParcelable(BANNER_LIST_DATA_KEY, bannerListData);
        super.onSaveInstanceState(outState);
    }
}
