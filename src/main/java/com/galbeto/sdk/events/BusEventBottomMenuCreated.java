package com.galbeto.sdk.events;

/**
 * Bus event dispatches if bottom bar menu responsible for create of select
 * gender bottom bar finished
 */
public class BusEventBottomMenuCreated {

}
