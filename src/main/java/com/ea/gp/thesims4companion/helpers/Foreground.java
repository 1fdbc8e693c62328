/*
 * Tracks whether any of the app's activities is showing, using the lifecycle callbacks of one
 * instance registered with the Application. It tells listeners when the app crosses between
 * foreground and background. A resume marks the app foreground at once. A pause schedules a check
 * 500 ms later that marks it background only if nothing resumed in between, so moving from one
 * activity to the next fires no events. init or get must run with the Application before the state
 * means anything.
 */
package com.ea.gp.thesims4companion.helpers;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Foreground implements Application.ActivityLifecycleCallbacks {

    public static interface Listener {
            public void onBecameForeground();
            public void onBecameBackground();
    }

    /**
     * Created once; later init or get calls do not register the callbacks again.
     */
    private static Foreground mInstance;
    /**
     * The app starts out as background and paused, so the first resume is reported as a move to
     * the foreground.
     */
    private boolean mForeground = false, mPaused = true;

    /**
     * A Handler built with no arguments binds to the Looper of the thread that creates the
     * instance, so the delayed check runs on that thread.
     */
    private Handler mHandler = new Handler();
    /**
     * The copy-on-write list lets listeners be added or removed while a notify loop is iterating.
     */
    private List<Listener> mListeners = new CopyOnWriteArrayList<Listener>();
    private Runnable mCheck;

    private Foreground() {}

    public static void init(Application app) {
        if (mInstance == null) {
            mInstance = new Foreground();
            app.registerActivityLifecycleCallbacks(mInstance);
        }
    }

    public static Foreground get(Application app) {
        if (mInstance == null) {
            init(app);
        }
        return mInstance;
    }

    public boolean isForeground() {
        return mForeground;
    }

    public boolean isBackground() {
        return ! mForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        mPaused = true;

        if (mCheck != null)
            mHandler.removeCallbacks(mCheck);

        // Example: activity A pauses at 0 ms and schedules the check for 500 ms. Activity B
        // resumes at 100 ms, sets mPaused to false and removes the check, so no background event
        // fires. If nothing resumes, the check finds mForeground and mPaused both true and
        // notifies listeners.
        mHandler.postDelayed(mCheck = new Runnable() {
            @Override
            public void run() {
                if (mForeground && mPaused) {
                    mForeground = false;
                    Log.i("Foreground", "went background");
                    for (Listener l : mListeners) {
                        // Each listener is wrapped in its own try, so one that throws does not
                        // stop the rest from being told.
                        try {
                            l.onBecameBackground();
                        } catch (Exception exc) {
                            Log.e("Foreground", "Listener threw exception!", exc);
                        }
                    }
                } else
                    Log.i("Foreground", "still foreground");
            }
        }, 500);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        // Read before mForeground is set, so listeners hear onBecameForeground only on a real
        // transition.
        boolean wasBackground = !mForeground;
        mForeground = true;

        // Cancels a pending background check from the previous pause, which would otherwise still
        // run but find mPaused false.
        if (mCheck != null)
            mHandler.removeCallbacks(mCheck);

        if (wasBackground) {
            Log.i("Foreground", "went foreground");
            for (Listener l : mListeners) {
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    Log.e("Foreground", "Listener threw exception!", exc);
                }
            }
        } else
            Log.i("Foreground", "still foreground");
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }
}
