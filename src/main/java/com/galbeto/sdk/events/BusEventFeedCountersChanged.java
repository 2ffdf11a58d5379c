/*
 * Empty marker event with no data, posted when the feed counters change.
 */
package com.galbeto.sdk.events;

public class BusEventFeedCountersChanged {

}
