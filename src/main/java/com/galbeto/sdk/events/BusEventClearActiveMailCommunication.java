package com.galbeto.sdk.events;

/**
 * Bus event is fired for notifying UI eliminate all old kept mails that used as
 * support divider between previous chat actions.
 */
public class BusEventClearActiveMailCommunication {

}
