package com.galbeto.sdk.events;

/**
 * Bus event sent after user info updated Appropriate final action must be made
 * to show all updates have been made
 */
public class BusEventUserInfoChanged {

}
