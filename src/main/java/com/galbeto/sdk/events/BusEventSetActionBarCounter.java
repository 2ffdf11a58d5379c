/*
 * Event carrying an action bar counter value that is fixed at construction.
 */
package com.galbeto.sdk.events;

public class BusEventSetActionBarCounter {

    private int counter;

    public BusEventSetActionBarCounter(int counter) {
        this.counter = counter;
    }

}
