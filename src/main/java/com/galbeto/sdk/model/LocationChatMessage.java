/*
 * Chat message that also carries an Android Location, null until assigned.
 */
package com.galbeto.sdk.model;

import android.location.Location;

public class LocationChatMessage extends ChatMessage {

    public Location location;
}
