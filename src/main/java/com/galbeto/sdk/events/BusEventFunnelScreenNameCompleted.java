package com.galbeto.sdk.events;

/**
 * Bus event responsible for fire name completed event to funnel sequence.
 */
public class BusEventFunnelScreenNameCompleted {

}
