package com.galbeto.sdk.events;

/**
 * Bus event is fired when login action finished successfully.
 */
public class BusEventLogin {

}
