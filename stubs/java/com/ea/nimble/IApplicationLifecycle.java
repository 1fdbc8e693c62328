// Stand-in for the maker's Nimble SDK (not available): the activity events components can listen to.
package com.ea.nimble;

import android.app.Activity;
import android.content.Intent;

/**
 * Types of the application lifecycle component.
 */
public interface IApplicationLifecycle {

    /** Activity events that ApplicationLifecycle hands on to registered components. */
    interface ActivityEventCallbacks {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

        void onWindowFocusChanged(boolean hasFocus);

        /** Returns false to keep the activity from handling Back itself. */
        boolean onBackPressed();
    }

    void registerActivityEventCallbacks(ActivityEventCallbacks callbacks);
}
