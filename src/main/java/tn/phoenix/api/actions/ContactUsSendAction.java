/*
 * Submits a contact message to /site/contactUs, the same path ContactUsGetAction reads from, with
 * category, subject and message text as params.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.ContactUsSendStatus;
import tn.phoenix.api.data.ServerResponse;

public class ContactUsSendAction extends ServerAction<ServerResponse<ContactUsSendStatus>> {

    private String categoryId;
    private String subjectId;
    private String message;

    /**
     * Category and subject ids are expected to come from the data ContactUsGetAction returns; they
     * are sent as given.
     */
    public ContactUsSendAction(String categoryId, String subjectId, String message) {
        this.categoryId = categoryId;
        this.subjectId = subjectId;
        this.message = message;
    }

    @Override
    public String getUrl() {
        return "/site/contactUs";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // Params are put directly, without calling the base class's request setup.
        params.put("categoryId", categoryId);
        params.put("subjectId", subjectId);
        params.put("message", message);
    }
}
