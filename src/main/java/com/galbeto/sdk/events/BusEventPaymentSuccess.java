package com.galbeto.sdk.events;

/**
 * Bus event responsible for provide callback after success payment made.
 */
public class BusEventPaymentSuccess {

}
