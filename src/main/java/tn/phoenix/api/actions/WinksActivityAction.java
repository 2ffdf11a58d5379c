package tn.phoenix.api.actions;

/**
 * The users who winked at the current user.
 */
public class WinksActivityAction extends ActivityAction {

    @Override
    public String getUrl() {
        return "/activity/wink";
    }
}
