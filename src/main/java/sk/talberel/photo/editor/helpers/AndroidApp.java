/*
 * Stores the application context and its own instance in static fields during onCreate, so other
 * code can reach them through getAppContext and getInstance. It also sets up the app's analytics
 * tracker through AnalyticsTrackers. Helper methods send screen views, non-fatal exceptions and
 * events to that tracker. Each helper catches every error, so a tracking problem never reaches the
 * caller.
 */
package sk.talberel.photo.editor.helpers;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

public class AndroidApp extends Application {

    private static AndroidApp mInstance;
    private static Context context;

    /**
     * Null until onCreate has stored the context.
     */
    public static Context getAppContext() {
        return AndroidApp.context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // Assigned before the analytics setup, so the context is available even if that setup
            // throws.
            AndroidApp.context = getApplicationContext();
            mInstance = this;

            AnalyticsTrackers.initialize(this);
            AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP);
        }catch (Throwable ignored){}
    }

    public static synchronized AndroidApp getInstance() {
        return mInstance;
    }

    /**
     * synchronized locks on the application instance, so concurrent callers fetch the tracker one
     * at a time.
     */
    public synchronized Tracker getGoogleAnalyticsTracker() {
        AnalyticsTrackers analyticsTrackers = AnalyticsTrackers.getInstance();
        return analyticsTrackers.get(AnalyticsTrackers.Target.APP);
    }

    /***
     * Tracking screen view
     *
     * @param screenName screen name to be displayed on GA dashboard
     */
    public void trackScreenView(String screenName) {
        try {
            Tracker t = getGoogleAnalyticsTracker();

            // Set screen name.
            t.setScreenName(screenName);

            // Send a screen view.
            t.send(new HitBuilders.ScreenViewBuilder().build());

            // Sends locally queued hits right away instead of waiting for the next scheduled
            // dispatch.
            GoogleAnalytics.getInstance(this).dispatchLocalHits();
        } catch (Throwable ignored) {
        }
    }

    /**
     * Reports the class's simple name, e.g. MainActivity rather than the package-qualified name.
     */
    public void trackScreenView(Class screen) {
        trackScreenView(screen.getSimpleName());
    }

    /**
     * A null exception is ignored; otherwise the description includes the current thread's name
     * and the hit is marked non-fatal.
     */
    public void trackException(Exception e) {
        if (e != null) {
            try {
                Tracker t = getGoogleAnalyticsTracker();

                t.send(new HitBuilders.ExceptionBuilder()
                                .setDescription(
                                        new StandardExceptionParser(this, null)
                                                // Context and optional collection of package names
                                                // to be used in reporting the exception.
                                                .getDescription(Thread.currentThread().getName(), e))
                                .setFatal(false)
                                .build()
                );


            } catch (Throwable ignored) {
            }
        }
    }

    public void trackEvent(String category, String action, String label) {
        try {
            Tracker t = getGoogleAnalyticsTracker();

            t.send(new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .build());
        } catch (Throwable ignored) { }
    }
}
