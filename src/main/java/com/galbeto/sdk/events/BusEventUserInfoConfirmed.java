package com.galbeto.sdk.events;

/**
 * Bus event responsible for providing all user info is updated
 */
public class BusEventUserInfoConfirmed {

}
