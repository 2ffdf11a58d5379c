/*
 * Empty class with no fields, so instances carry nothing beyond type.
 */
package com.galbeto.sdk.events.map;

public class BusEventFlirtbombSendingError {
}
