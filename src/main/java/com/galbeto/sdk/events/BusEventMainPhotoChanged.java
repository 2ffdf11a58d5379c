package com.galbeto.sdk.events;

/**
 * Bus event is fired when main user photo changed on server. We need to update
 * UI with new photo
 */
public class BusEventMainPhotoChanged {

}
