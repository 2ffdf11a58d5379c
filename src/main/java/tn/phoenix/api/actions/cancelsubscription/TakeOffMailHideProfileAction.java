/*
 * Sends two independent booleans at the takeOffMailHideProfile stage, so both options, one, or
 * neither can be requested. Each is added as a JSON boolean after the base class's properties.
 */
package tn.phoenix.api.actions.cancelsubscription;

import com.google.gson.JsonObject;

/**
 * Cancel-billing request at stage takeOffMailHideProfile: stop the mails and/or hide the profile.
 */
public class TakeOffMailHideProfileAction extends BaseCancelBillingAction {

    private final boolean takeOffFromMail;
    private final boolean hideProfile;

    public TakeOffMailHideProfileAction(String password, boolean takeOffFromMail, boolean hideProfile) {
        super(password);
        this.takeOffFromMail = takeOffFromMail;
        this.hideProfile = hideProfile;
        // Assigned after super(password), so this stage value overrides whatever the base
        // constructor set.
        stage = "takeOffMailHideProfile";
    }

    @Override
    protected void fillProperties(JsonObject data) {
        super.fillProperties(data);
        data.addProperty("takeOffFromMail", takeOffFromMail);
        data.addProperty("hideProfile", hideProfile);
    }
}
