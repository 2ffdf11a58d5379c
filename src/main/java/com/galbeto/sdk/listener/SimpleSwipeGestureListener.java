/*
 * Both swipe callbacks are empty, so a subclass overrides only the ones it needs.
 */
package com.galbeto.sdk.listener;

public class SimpleSwipeGestureListener {
    public void onSwipeTop() {}
    public void onSwipeBottom() {}
}
