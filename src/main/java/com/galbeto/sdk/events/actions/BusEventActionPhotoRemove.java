/*
 * Empty class whose instances hold no state; only the type itself matters.
 */
package com.galbeto.sdk.events.actions;

public class BusEventActionPhotoRemove {
}
