/*
 * Carries one banner as an HTML fragment and an action string; after Gson fills it, only the
 * action has a setter.
 */
package tn.phoenix.api.data.payment;

import com.google.gson.annotations.Expose;

public class CommunicationBannerData {

    @Expose
    private String html;

    @Expose
    private String action;

    public String getAction() {
        return action;
    }

    public String getHtml() {
        return html;
    }

    public void setAction(String action) {
        this.action = action;
    }
}
