package com.galbeto.sdk.events;

/**
 * Bus event responsible for updating current user profileData
 */
public class BusEventEditableItemClick {

}
