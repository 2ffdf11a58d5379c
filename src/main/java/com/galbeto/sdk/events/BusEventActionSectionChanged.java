/*
 * Empty marker event with no data, posted when the action section changes.
 */
package com.galbeto.sdk.events;

public class BusEventActionSectionChanged {

}
