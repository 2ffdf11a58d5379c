package tn.phoenix.api.actions.askfor;

/**
 * Asks a user to upload a photo.
 */
public class AskForPhotoAction extends BaseAskForAction {

    public AskForPhotoAction(String userId) {
        super(userId);
    }

    @Override
    protected String getActivityType() {
        return "photo";
    }
}
