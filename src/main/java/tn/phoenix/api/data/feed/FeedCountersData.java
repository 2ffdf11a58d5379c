/*
 * Wraps the like, pin and comment counts read from the counters JSON key.
 */
package tn.phoenix.api.data.feed;

import com.google.gson.annotations.Expose;

public class FeedCountersData {
    @Expose
    private FeedCounters counters;

    public FeedCounters getCounters() {
        return counters;
    }

    /**
     * A non-static inner class; SendEventResponseData also uses it directly as its counters type.
     */
    public class FeedCounters {

        @Expose
        private int countLikes;
        @Expose
        private int countPins;
        @Expose
        private int countComments;

        public int getCountLikes() {
            return countLikes;
        }

        public int getCountPins() {
            return countPins;
        }

        public int getCountComments() {
            return countComments;
        }

    }
}
