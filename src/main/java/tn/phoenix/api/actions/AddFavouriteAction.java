/*
 * Requests /activity/addFavourite/ for one user, sent as GET; the user id goes out through the id
 * parameter that FavouriteAction adds.
 */
package tn.phoenix.api.actions;

public class AddFavouriteAction extends FavouriteAction {

    public AddFavouriteAction(String userId) {
        super(userId);
    }

    @Override
    public String getUrl() {
        return "/activity/addFavourite/";
    }

    @Override
    public RequestType getType() {
        return RequestType.GET;
    }

}
