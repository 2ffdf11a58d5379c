/*
 * Requests /site/logout and carries a user id that callers can set and read back.
 */
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ServerResponse;

public class LogoutAction extends ServerAction<ServerResponse> {

    /**
     * Stored only for callers; it is not added to the request.
     */
    private String userId;

    @Override
    public String getUrl() {
        return "/site/logout";
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
