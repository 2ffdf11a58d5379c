package com.galbeto.sdk.events;

/**
 * Bus event is sent from any child fragment/activity for notifying ActionBar
 * fragment to reset current loaded fragment as if it was changed
 */
public class BusEventResetCurrentFragment {

}
