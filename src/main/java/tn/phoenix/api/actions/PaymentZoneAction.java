/*
 * Requests the payment status and the behaviour_banner object through the graph mechanism. Every
 * key is sent with an empty string value, so what changes the request is which key names appear.
 */
package tn.phoenix.api.actions;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import tn.phoenix.api.data.ServerResponse;
import tn.phoenix.api.data.payment.PaymentZoneData;

public class PaymentZoneAction extends GraphAction<ServerResponse<PaymentZoneData>> {

    @Override
    protected JsonElement createGraphObject() {
        JsonObject jsonObject = new JsonObject();
        // Top-level key asked for next to the banner group.
        jsonObject.addProperty("payment_status", "");
        // Nested object that holds the banner slot names, added under behaviour_banner.
        JsonObject bannerObject = new JsonObject();
        bannerObject.addProperty("mysettings_upstatus", "");
        // Each key is one banner slot in the request; adding or removing a line here changes which
        // slots go out in the behaviour_banner object.
        bannerObject.addProperty("sidebar_communbanner", "");
        bannerObject.addProperty("userprofile_communbanner", "");
        bannerObject.addProperty("userprofile_bigphoto", "");
        bannerObject.addProperty("userprofile_morephoto", "");
        bannerObject.addProperty("userprofile_lookingfor", "");
        bannerObject.addProperty("userprofile_uptoread", "");
        bannerObject.addProperty("userprofile_uptowrite", "");
        bannerObject.addProperty("safe_mode_full", "");
        bannerObject.addProperty("search", "");
        bannerObject.addProperty("who_liked_me", "");
        bannerObject.addProperty("like_or_not", "");
        bannerObject.addProperty("full_member", "");
        bannerObject.addProperty("top_in_like_gallery", "");
        bannerObject.addProperty("special_delivery", "");
        bannerObject.addProperty("disable_adds", "");
        bannerObject.addProperty("show_sexy_photos", "");
        // Added only after all slots are set, so the nested object is complete when attached.
        jsonObject.add("behaviour_banner", bannerObject);
        return jsonObject;
    }

}
