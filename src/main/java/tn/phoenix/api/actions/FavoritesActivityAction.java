/*
 * Overrides only the path, so all else comes from ActivityAction.
 */
package tn.phoenix.api.actions;

/**
 * The current user's favourites.
 */
public class FavoritesActivityAction extends ActivityAction {

    @Override
    public String getUrl() {
        return "/activity/favourite";
    }
}
