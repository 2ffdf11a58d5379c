package com.talvodor.sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Describes a crash by its thread name and the full stack trace (class, message and causes).
 */
public class DefaultExceptionParser implements TrackingExceptionParser {

    @Override
    public String getDescription(Thread thread, Throwable throwable) {
        StringWriter trace = new StringWriter();
        throwable.printStackTrace(new PrintWriter(trace));
        return "Thread: " + (thread != null ? thread.getName() : null) + "\n" + trace;
    }
}
