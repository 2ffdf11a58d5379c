package com.galbeto.sdk.util;

import android.text.format.DateUtils;

import com.galbeto.sdk.DatingApplication;

/**
 * Formats event times relative to now ("5 minutes ago").
 */
public class DateTimeUtils {

    private static DateTimeUtils instance;

    private final DatingApplication application;

    private DateTimeUtils(DatingApplication application) {
        this.application = application;
    }

    public static DateTimeUtils getInstance(DatingApplication application) {
        if (instance == null) {
            instance = new DateTimeUtils(application);
        }
        return instance;
    }

    public String getTimeDiffString(long time) {
        long now = System.currentTimeMillis();
        // A time in the future (clock skew against the server) reads as "now".
        return DateUtils.getRelativeTimeSpanString(Math.min(time, now), now, DateUtils.MINUTE_IN_MILLIS,
                DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }
}
