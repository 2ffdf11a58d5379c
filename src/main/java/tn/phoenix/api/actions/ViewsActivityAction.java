package tn.phoenix.api.actions;

/**
 * The users who viewed the current user's profile.
 */
public class ViewsActivityAction extends ActivityAction {

    @Override
    public String getUrl() {
        return "/activity/view";
    }
}
