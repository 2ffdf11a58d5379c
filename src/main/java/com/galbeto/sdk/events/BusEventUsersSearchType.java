package com.galbeto.sdk.events;

/**
 * Bus event responsible for set all temporary data except system action
 */
public class BusEventUsersSearchType {

}
