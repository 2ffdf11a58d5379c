package com.galbeto.sdk.events;

/**
 * Bus event is fired for update main ui after all initial flow finishes.
 */
public class BusEventCurrentUserInfoReceived {

}
