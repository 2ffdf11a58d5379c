/*
 * Loads one page of the like-or-not gallery from /userLikes/getUserLikeGallery, starting at the
 * given offset.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.LikeOrNotGalleryData;
import tn.phoenix.api.data.ServerResponse;

public class LikeOrNotGalleryAction extends ServerAction<ServerResponse<LikeOrNotGalleryData>> {

    /**
     * Position in the gallery where this page starts, fixed in the constructor.
     */
    private int offset;

    public LikeOrNotGalleryAction(int offset) {
        this.offset = offset;
    }

    @Override
    public String getUrl() {
        return "/userLikes/getUserLikeGallery";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // The offset is put before the base class's request setup runs.
        params.put("offset", offset);
        super.onRequestCreate(params, session);
    }
}
