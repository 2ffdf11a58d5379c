/*
 * Wraps one exposed Profile.ActivityCounters object, which is read through a getter.
 */
package tn.phoenix.api.messages;

import com.google.gson.annotations.Expose;

import tn.phoenix.api.data.Profile;

public class CountersMessage extends ServerMessage {

    @Expose
    private Profile.ActivityCounters counters;

    public Profile.ActivityCounters getCounters() {
        return counters;
    }
}
