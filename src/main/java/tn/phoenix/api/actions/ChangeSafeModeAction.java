/*
 * Switches the account's safe mode by sending the chosen enum constant's name, lower-cased.
 */
package tn.phoenix.api.actions;

import com.loopj.android.http.RequestParams;

import java.util.Locale;

import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.SafeMode;
import tn.phoenix.api.data.ServerResponse;

public class ChangeSafeModeAction extends ServerAction<ServerResponse> {

    private SafeMode mode;

    public ChangeSafeModeAction(SafeMode mode) {
        this.mode = mode;
    }

    @Override
    public String getUrl() {
        return "/safeMode/set";
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {
        // Lets the base class's request setup run before the safe-mode value is added.
        super.onRequestCreate(params, session);
        params.put("safeMode", mode.name().toLowerCase(Locale.US));
    }

}
