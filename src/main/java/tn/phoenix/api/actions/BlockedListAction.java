package tn.phoenix.api.actions;

/**
 * The users the current user has blocked.
 */
public class BlockedListAction extends ActivityAction {

    @Override
    public String getUrl() {
        return "/blocked";
    }
}
