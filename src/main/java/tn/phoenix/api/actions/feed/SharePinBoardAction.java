/*
 * Request to the share-pinboard endpoint with no parameters of its own; it overrides only the URL.
 */
package tn.phoenix.api.actions.feed;

import tn.phoenix.api.actions.ServerAction;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.feed.response.SharePinBoardResponseData;

public class SharePinBoardAction extends
        ServerAction<ServerResponse<SharePinBoardResponseData>> {

    public SharePinBoardAction() {
    }

    @Override
    public String getUrl() {
        return "/activity/SharePinboard/";
    }

}
