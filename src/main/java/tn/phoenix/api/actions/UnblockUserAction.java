package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

/**
 * Unblocks a user; the id goes in the path, as for BlockUserAction.
 */
public class UnblockUserAction extends ServerAction<ServerResponse> {

    private String userId;

    public UnblockUserAction(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return "/blocked/unblock/id/" + userId;
    }
}
