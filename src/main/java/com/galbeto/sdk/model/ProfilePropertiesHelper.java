/*
 * Contract for handling one category of profile properties: supplying an icon resource for a
 * property and parsing a user JSON object into typed property objects.
 */
package com.galbeto.sdk.model;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public interface ProfilePropertiesHelper {
    public int getPropertyIcon(ProfileProperty property);
    public List<? extends ProfileProperty> parseProfileProperties (JSONObject userObject, ProfileProperty.PropertyType[] availableTypes) throws JSONException;
}
