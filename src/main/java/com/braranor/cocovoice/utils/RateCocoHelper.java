package com.braranor.cocovoice.utils;

/**
 * The rate-the-app state of OpenCountTracker under the names the session list uses.
 */
public class RateCocoHelper extends OpenCountTracker {

    /** True once the app was opened often enough and the user has not rated it. */
    public static boolean isNeedShowRateSOMA() {
        return shouldShowRating();
    }

    public static void setSOMARated(boolean rated) {
        setRated(rated);
    }
}
