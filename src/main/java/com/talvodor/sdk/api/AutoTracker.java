/*
 * Makes sure an install event exists: on start it looks up stored events of type INSTALL and, when
 * none is found, creates one and hands it to BMT.track.
 */
package com.talvodor.sdk.api;

import android.content.Context;

import com.talvodor.sdk.db.DatabaseManager;
import com.talvodor.sdk.tracking.BMT;
import com.talvodor.sdk.tracking.Event;

import java.util.List;

public class AutoTracker {
    private static volatile AutoTracker instance;
    private static Object lock = new Object();

    public static AutoTracker getInstance(Context context) {
        AutoTracker localInstance = instance;
        if (localInstance == null) {
            synchronized (lock) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new AutoTracker(context);
                }
            }
        }
        return localInstance;
    }

    private Context context;

    private AutoTracker(Context context) {
        this.context = context;
    }

    public void start() {
        checkIntallEvent();
    }

    /**
     * When several install events are stored, returns the first one. A newly created event is
     * returned right after being passed to tracking, so later calls find it only if tracking
     * stored it.
     */
    public Event checkIntallEvent() {
        List<Event> install = DatabaseManager.getInstance(context).getEventDAO().readItemsByType(Event.Type.INSTALL);
        Event event;
        if (install.isEmpty()) {
            event = new Event(Event.Type.INSTALL, "First run");
            BMT.track(event);
        } else event = install.get(0);
        return event;
    }
}
