/*
 * Sends the chosen flirtcast message text and its numeric id as two POST parameters to the
 * flirtcast send path; the response is typed as ServerResponse of FlirtCastData.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.FlirtCastData;
import tn.phoenix.api.data.ServerResponse;

/**
 * Sends a flirtcast: one of the offered messages, by id, to many users.
 */
public class SendFlirtcastAction extends ServerAction<ServerResponse<FlirtCastData>> {

    private final String message;
    private final int id;

    public SendFlirtcastAction(String message, int id) {
        this.message = message;
        this.id = id;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        params.put("message", message);
        // The id goes as a number next to the text; both are set once in the constructor.
        params.put("id", id);
    }

    @Override
    public String getUrl() {
        return "/flirtcast/send";
    }
}
