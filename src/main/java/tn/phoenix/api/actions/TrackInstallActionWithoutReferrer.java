/*
 * Sends the install tracking request with only the base parameters.
 */
package tn.phoenix.api.actions;

import android.content.Context;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;

/**
 * Tracks the install when no referrer came.
 */
public class TrackInstallActionWithoutReferrer extends BaseTrackInstallAction {

    public TrackInstallActionWithoutReferrer(Context context) {
        super(context);
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // Same call as in TrackInstallAction without the referrer key, so the two requests differ
        // only by that parameter.
        addBaseRequestParams(params, session);
    }
}
