package com.galbeto.sdk.events;

/**
 * Bus event is fired after user photo has been deleted
 */
public class BusEventUserPhotoDeleted {

}
