package com.galbeto.sdk.events;

/**
 * bus event is sent when login is needed
 * 
 */
public class BusEventShowLoginScreen {

}
