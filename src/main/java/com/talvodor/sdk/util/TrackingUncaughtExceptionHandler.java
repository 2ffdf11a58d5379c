package com.talvodor.sdk.util;

import com.talvodor.sdk.tracking.BMT;
import com.talvodor.sdk.tracking.Event;

/**
 * Tracks an uncaught exception as a CRASH event, then hands it on to the handler that was
 * installed before (if any).
 */
public class TrackingUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler previousHandler;
    private final TrackingExceptionParser parser;

    public TrackingUncaughtExceptionHandler(Thread.UncaughtExceptionHandler previousHandler, TrackingExceptionParser parser) {
        this.previousHandler = previousHandler;
        this.parser = parser;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            BMT.track(new Event(Event.Type.CRASH, parser.getDescription(thread, ex)));
        } catch (Exception e) {
            Logster.e("Can't track the crash", e);
        }
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, ex);
        }
    }
}
