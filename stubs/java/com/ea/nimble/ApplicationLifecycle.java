// Stand-in for the maker's Nimble SDK (not available): receives the activity events NimbleActivity hands on.
package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts Nimble when the app's first activity is created, keeps ApplicationEnvironment's current
 * activity, and hands activity results, focus changes and Back presses to registered components.
 */
public class ApplicationLifecycle implements IApplicationLifecycle {

    private static final ApplicationLifecycle component = new ApplicationLifecycle();
    private final List<ActivityEventCallbacks> callbacks = new ArrayList<>();

    public static IApplicationLifecycle getComponent() {
        return component;
    }

    @Override
    public void registerActivityEventCallbacks(ActivityEventCallbacks callbacks) {
        component.callbacks.add(callbacks);
    }

    /** Starts Nimble on the first activity, then counts the activity as running. */
    public static void onActivityCreate(Activity activity) {
        if (ApplicationEnvironment.getComponent() == null) {
            Base.setup(activity);
        }
        ApplicationEnvironment.countActivity(1);
    }

    public static void onActivityResume(Activity activity) {
        ApplicationEnvironment.setCurrentActivity(activity);
    }

    public static void onActivityPause(Activity activity) {
        if (ApplicationEnvironment.getCurrentActivity() == activity) {
            ApplicationEnvironment.setCurrentActivity(null);
        }
    }

    public static void onActivityDestroy(Activity activity) {
        ApplicationEnvironment.countActivity(-1);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActivityEventCallbacks cb : component.callbacks) {
            cb.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    public static void onActivityWindowFocusChanged(boolean hasFocus) {
        for (ActivityEventCallbacks cb : component.callbacks) {
            cb.onWindowFocusChanged(hasFocus);
        }
    }

    /** Returns true when every registered component lets the activity handle Back. */
    public static boolean onBackPressed() {
        boolean handleBack = true;
        for (ActivityEventCallbacks cb : component.callbacks) {
            handleBack &= cb.onBackPressed();
        }
        return handleBack;
    }
}
