/*
 * Abstract base for favourite requests that sends the target user's id as the only param.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ServerResponse;

public abstract class FavouriteAction extends ServerAction<ServerResponse> {

    private final String userId;

    public FavouriteAction(String userId) {
        this.userId = userId;
    }

    @Override
    public final void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("id", userId);
    }
}
