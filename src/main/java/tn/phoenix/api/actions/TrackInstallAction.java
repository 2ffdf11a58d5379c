/*
 * Builds the install tracking request from the base parameters and adds the referrer from the
 * store.
 */
package tn.phoenix.api.actions;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;

/**
 * Tracks the install with the referrer the store passed on.
 */
public class TrackInstallAction extends BaseTrackInstallAction {

    private final String referrer;

    public TrackInstallAction(Context context, String referrer) {
        super(context);
        this.referrer = referrer;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // The shared parameters come from BaseTrackInstallAction, so only the referrer key belongs
        // to this class.
        addBaseRequestParams(params, session);
        params.put("referrer", referrer);
    }
}
