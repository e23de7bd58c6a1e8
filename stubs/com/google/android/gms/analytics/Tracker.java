/*
 * Stand-in for the analytics tracker, which no package registry serves: it keeps each hit it is
 * sent, in order, with the screen name set at that time, so a run can read them back.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    private final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Map<String, String> kept = new LinkedHashMap<>(hit);
        if (screenName != null) {
            kept.put("screenName", screenName);
        }
        hits.add(kept);
    }

    public synchronized List<Map<String, String>> getHits() {
        return new ArrayList<>(hits);
    }
}
