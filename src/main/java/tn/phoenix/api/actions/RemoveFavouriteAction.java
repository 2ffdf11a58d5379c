package tn.phoenix.api.actions;

/**
 * Sent as GET, with the user id as the "id" parameter, like AddFavouriteAction.
 */
public class RemoveFavouriteAction extends FavouriteAction {

    public RemoveFavouriteAction(String userId) {
        super(userId);
    }

    @Override
    public String getUrl() {
        return "/activity/removeFavourite/";
    }

    @Override
    public RequestType getType() {
        return RequestType.GET;
    }

}
