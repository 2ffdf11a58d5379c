package com.galbeto.sdk.events;

/**
 * Bus event for resetting the quick return view of the action bar
 */
public class BusEventResetQuickReturnView {

}
