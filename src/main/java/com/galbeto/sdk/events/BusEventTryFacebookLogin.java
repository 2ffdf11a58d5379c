package com.galbeto.sdk.events;

/**
 * bus event is sent when login via Facebook is needed
 * 
 */
public class BusEventTryFacebookLogin {

}
