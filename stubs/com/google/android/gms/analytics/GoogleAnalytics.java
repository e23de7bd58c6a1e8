/*
 * Stand-in for the analytics service's client, which no package registry serves. Its trackers
 * keep every hit in memory; nothing leaves the machine.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The id would name the property that receives the hits; here they stay on the tracker.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    /**
     * Hits are not queued for sending, so there is nothing to dispatch.
     */
    public void dispatchLocalHits() {
    }
}
