package com.galbeto.sdk.events;

/**
 * Bus event fires if something went wrong with app
 * 
 * 
 */
public class BusEventSomethingWentWrong {

}
