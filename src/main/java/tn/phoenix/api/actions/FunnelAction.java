/*
 * Sends or loads the sign-up funnel through /funnel, then fills the titles of the default search
 * properties from the server's label arrays. The no-argument constructor loads the funnel with no
 * data, and the other one sends the given funnel data. One Gson instance is created lazily and
 * shared by every FunnelAction.
 */
package tn.phoenix.api.actions;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import tn.phoenix.api.GsonConfig;
import tn.phoenix.api.ServerSession;
import tn.phoenix.api.data.Property;
import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.funnel.DefaultSearchParams;
import tn.phoenix.api.data.funnel.FunnelData;
import tn.phoenix.api.data.funnel.FunnelLabels;

public class FunnelAction extends ServerAction<ServerResponse<FunnelData>> {

    private FunnelData funnelData;
    /**
     * Flag callers set and read back; it plays no part in building the request.
     */
    private boolean fromFunnelDialog;
    private static Gson gson;

    public FunnelAction() {

    }

    public FunnelAction(FunnelData funnelData) {
        this.funnelData = funnelData;
    }

    @Override
    public String getUrl() {
        return "/funnel";
    }

    /**
     * The Gson is created on first use and reused after that.
     */
    public static Gson getGson() {
        if (gson == null) {
            gson = GsonConfig.createGson();
        }
        return gson;
    }

    @Override
    public void onRequestCreate(RequestParams params, ServerSession session) {

        // With no funnel data, no data param is sent at all.
        if (funnelData != null) {
            params.put("data", getGson().toJson(funnelData));
        }
    }

    public FunnelData getFunnelData() {
        return funnelData;
    }

    @Override
    public void onResponseReceived(ServerResponse.Status status) {
        if (status == ServerResponse.Status.SUCCESS) {
            // Assumes the successful response has both default search params and labels.
            DefaultSearchParams searchParams = getResponse().getData().getDefaultSearchParams();
            FunnelLabels labels = getResponse().getData().getLabels();
            fillPropertyTitles(searchParams.getNaughtyMode(), labels.getNaughtyMode());
            fillPropertyTitles(searchParams.getReligion(), labels.getReligion());
            // Race and photo level are single properties, so each is wrapped in a one-element
            // array to reuse fillPropertyTitles.
            if (searchParams.getRace() != null) {
                fillPropertyTitles(new Property[]{searchParams.getRace()}, labels.getRace());
            }
            if (searchParams.getPhotoLevel() != null) {
                fillPropertyTitles(new Property[]{searchParams.getPhotoLevel()}, labels.getPhotoLevel());
            }
        }
    }

    /**
     * A property's id is taken as an index into labels. For example, id "2" with labels
     * {"A","B","C"} sets the title to "C", and id "5" with the same labels leaves the title
     * unchanged. Either array being null skips the whole step, and an id that is not numeric
     * throws NumberFormatException.
     */
    private static void fillPropertyTitles(Property[] properties, String[] labels) {
        if (properties == null || labels == null) {
            return;
        }
        for (Property property : properties) {
            int indx = Integer.valueOf(property.getId());
            if (labels.length > indx) {
                property.setTitle(labels[indx]);
            }
        }
    }

    public boolean isFromFunnelDialog() {
        return fromFunnelDialog;
    }

    public void setFromFunnelDialog(boolean fromFunnelDialog) {
        this.fromFunnelDialog = fromFunnelDialog;
    }

    /**
     * True only when the response meta redirect equals "start"; a null or empty redirect gives
     * false. Call it only after a response has been received.
     */
    public boolean isRedirectToStart() {
        boolean result = false;
        ServerResponse.Meta meta = getResponse().getMeta();
        String redirect = meta.getRedirect();
        if (!TextUtils.isEmpty(redirect) && redirect.equals("start")) {
            result = true;
        }
        return result;
    }
}
