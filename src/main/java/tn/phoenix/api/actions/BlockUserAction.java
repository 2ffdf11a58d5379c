/*
 * Blocks one user by putting their id in the URL path rather than in the params.
 */
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

public class BlockUserAction extends ServerAction<ServerResponse> {

    private String userId;

    public BlockUserAction(String userId) {
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        // For example, id 42 gives /blocked/block/id/42; a null id would become the text "null".
        return "/blocked/block/id/" + userId;
    }

}
