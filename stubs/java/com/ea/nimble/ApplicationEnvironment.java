// Stand-in for the maker's Nimble SDK (not available): the application's context and its current activity.
package com.ea.nimble;

import android.app.Activity;
import android.content.Context;

/**
 * Holds the application context once Base has started, and follows the app's activities as
 * ApplicationLifecycle reports them.
 */
public class ApplicationEnvironment {

    private static ApplicationEnvironment component = null;
    private static volatile Activity currentActivity = null;
    private static volatile int createdActivities = 0;

    private final Context applicationContext;

    private ApplicationEnvironment(Context context) {
        applicationContext = context.getApplicationContext();
    }

    /** Makes the environment of the context's application; Base calls it at start. */
    static void setup(Context context) {
        component = new ApplicationEnvironment(context);
    }

    /** Returns the environment, or null before Base has started. */
    public static ApplicationEnvironment getComponent() {
        return component;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    /** Returns the resumed activity, or null while none of the app's activities is in front. */
    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /** True while at least one of the app's activities exists, i.e. its UI is running. */
    public static boolean isMainApplicationRunning() {
        return createdActivities > 0;
    }

    /** Counts an activity created (+1) or destroyed (-1). */
    static void countActivity(int change) {
        createdActivities += change;
    }
}
