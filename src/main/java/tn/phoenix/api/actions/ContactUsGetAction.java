/*
 * Loads contact-form data from /site/contactUs with no parameters.
 */
package tn.phoenix.api.actions;

import tn.phoenix.api.data.ContactUsData;
import tn.phoenix.api.data.ServerResponse;

public class ContactUsGetAction extends ServerAction<ServerResponse<ContactUsData>> {

    @Override
    public String getUrl() {
        return "/site/contactUs";
    }
}
