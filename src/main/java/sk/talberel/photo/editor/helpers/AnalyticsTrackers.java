/*
 * Keeps a single process-wide instance, created by initialize and returned by getInstance, that
 * builds one analytics Tracker per Target on first request and caches it. getInstance throws until
 * initialize has run, and a second initialize replaces the instance together with its cached
 * trackers.
 */
package sk.talberel.photo.editor.helpers;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide holder of one analytics Tracker per Target, each made on first use.
 */
public final class AnalyticsTrackers {

    public enum Target {
        APP
    }

    private static AnalyticsTrackers sInstance;

    private final Map<Target, Tracker> mTrackers = new HashMap<>();
    private final Context mContext;

    private AnalyticsTrackers(Context context) {
        // Holding the application context keeps the process-wide instance from retaining an
        // activity.
        mContext = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        sInstance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return sInstance;
    }

    public synchronized Tracker get(Target target) {
        if (!mTrackers.containsKey(target)) {
            // Each tracker is named after the package; because get is synchronized, two first
            // calls for one target cannot build two trackers.
            mTrackers.put(target, GoogleAnalytics.getInstance(mContext).newTracker(mContext.getPackageName()));
        }
        return mTrackers.get(target);
    }
}
