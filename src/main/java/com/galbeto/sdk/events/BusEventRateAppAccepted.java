/*
 * Empty marker event with no data, posted when the rate-app prompt is accepted.
 */
package com.galbeto.sdk.events;

public class BusEventRateAppAccepted {

}
