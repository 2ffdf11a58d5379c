package com.galbeto.sdk.util;

import java.util.Calendar;

public class CommonUtils {

    private static final int MIN_ALLOWED_AGE = 18;

    /**
     * True when the birthday lies at least 18 years back from today.
     */
    public static boolean isBirthdayAllowed(long birthdayTime) {
        Calendar latestAllowed = Calendar.getInstance();
        latestAllowed.add(Calendar.YEAR, -MIN_ALLOWED_AGE);
        return birthdayTime <= latestAllowed.getTimeInMillis();
    }
}
