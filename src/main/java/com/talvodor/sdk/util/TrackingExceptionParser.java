package com.talvodor.sdk.util;

/**
 * Turns an uncaught exception into the text of a CRASH event.
 */
public interface TrackingExceptionParser {

    String getDescription(Thread thread, Throwable throwable);
}
