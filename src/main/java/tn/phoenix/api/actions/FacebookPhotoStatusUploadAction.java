/*
 * Polls /photo/fbphotosuploadstatus for the progress of a Facebook photo import.
 */
package tn.phoenix.api.actions;

import tn.phoenix.api.data.PhotoUploadStatusData;
import tn.phoenix.api.data.ServerResponse;

public class FacebookPhotoStatusUploadAction extends ServerAction<ServerResponse<PhotoUploadStatusData>> {

    public FacebookPhotoStatusUploadAction() {
        // The GET type is set here through setType rather than by overriding getType.
        setType(RequestType.GET);
    }

    @Override
    public String getUrl() {
        return "/photo/fbphotosuploadstatus";
    }

}
