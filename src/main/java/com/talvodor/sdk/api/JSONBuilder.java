/*
 * Turns a session, its events and its extra data into the org.json arrays and objects that
 * NetworkManager places in the upload form. Each event and each extra-data entry becomes its own
 * object. addSessionData appends the app id, session id and configuration id to each one, so the
 * server can group rows without a wrapper. Device facts are gathered separately into one system
 * object read from DeviceInspector.
 */
package com.talvodor.sdk.api;

import android.content.Context;

import com.talvodor.sdk.tracking.BMT;
import com.talvodor.sdk.tracking.Event;
import com.talvodor.sdk.tracking.ExtraData;
import com.talvodor.sdk.tracking.Session;
import com.talvodor.sdk.util.DeviceInspector;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class JSONBuilder {

    /**
     * Keeps the order of the given list; an empty list yields an empty array.
     */
    public static JSONArray buildEventJSONArray(Session session, List<Event> events) throws JSONException {
        final JSONArray events_json = new JSONArray();
        for (Event event : events)
            events_json.put(buildEventJSON(session, event));
        return events_json;
    }

    private static JSONObject buildEventJSON(Session session, Event event) throws JSONException {
        final JSONObject event_json = new JSONObject();

        event_json.put("Type", event.getType().getServerValue());

        // Title and Content each fall back to the other field. With only a title, both carry the
        // title; with only a place, both carry the place; with neither, both are empty strings.
        if (event.getTitle() == null && event.getPlace() == null) {
            event_json.put("Title", "");
            event_json.put("Content", "");
        } else {
            event_json.put("Title", event.getTitle() != null ? event.getTitle() : event.getPlace());
            event_json.put("Content", event.getPlace() != null ? event.getPlace() : event.getTitle());
        }

        // putOpt leaves the key out when the value is null, so these fields appear only when set.
        event_json.putOpt("Name", event.getName());
        event_json.putOpt("Referrer", event.getReferrer());
        event_json.putOpt("CustomAttribute1", event.getCustomAttribute1());
        event_json.putOpt("CustomAttribute2", event.getCustomAttribute2());
        event_json.putOpt("CustomAttribute3", event.getCustomAttribute3());
        event_json.putOpt("Value", event.getValue());

        // The creation date is shifted by a fixed offset before sending; changing it moves every
        // timestamp the server receives.
        event_json.put("TimeStamp", event.getCreationDate() + 62135604000000l);
        addSessionData(session, event_json);
        return event_json;
    }

    /**
     * Reads the extra data already attached to the session, so the caller must fill that list from
     * the database before this call.
     */
    public static JSONArray buildExtraDataJSONArray(Session session) throws JSONException {
        final JSONArray extra_data_json = new JSONArray();
        for (ExtraData extraData : session.getExtraDataList())
            extra_data_json.put(buildExtraDataJSON(session, extraData));
        return extra_data_json;
    }

    private static Object buildExtraDataJSON(Session session, ExtraData extraData) throws JSONException {
        final JSONObject extra_data_json = new JSONObject();

        extra_data_json.put("Name", extraData.getKey());
        extra_data_json.put("Value", extraData.getValue());

        addSessionData(session, extra_data_json);

        return extra_data_json;
    }

    public static JSONObject buildSystemDataJSON(Context context) throws JSONException {
        final JSONObject system_data_json = new JSONObject();

        system_data_json.put("Platform", "android");
        system_data_json.put("DeviceType", DeviceInspector.getDeviceManufacturer());
        system_data_json.put("DeviceName", DeviceInspector.getDeviceModel());
        system_data_json.put("DeviceID", DeviceInspector.getDeviceID(context));
        system_data_json.put("ScreenResolution", DeviceInspector.getScreenResolution(context));
        system_data_json.put("Languages", DeviceInspector.getSystemLanguage());
        system_data_json.put("ScreenOrientation", DeviceInspector.getOrientation(context));
        system_data_json.put("Battery", DeviceInspector.getBatteryStatus(context));
        system_data_json.put("NetworkStatus", DeviceInspector.getNetworkType(context));
        system_data_json.put("AppVersion", DeviceInspector.getAppVersion(context));

        return system_data_json;
    }

    private static void addSessionData(Session session, JSONObject json) throws JSONException {
        json.put("SiteID", BMT.getAppId());
        json.put("ExternalID", session.getSessionID());
        json.put("ConfigurationID", session.getConfigurationID());
    }
}
