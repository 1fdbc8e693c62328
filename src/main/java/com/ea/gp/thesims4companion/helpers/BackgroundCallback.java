package com.ea.gp.thesims4companion.helpers;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;
import android.util.Log;

public class BackgroundCallback implements ComponentCallbacks2 {
    /**
     * Only TRIM_MEMORY_UI_HIDDEN, sent when all of the app's UI is hidden, is handled, and only by
     * logging; other levels are ignored.
     */
    public void onTrimMemory(int level) {

        // Determine which lifecycle or system event was raised.
        switch (level) {

            case ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN:

                /*
                   The user interface has moved to the background.
                */
                Log.d("BACKGROUND", "The App is in the Background!");

                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Nothing to do here.
    }

    @Override
    public void onLowMemory() {
        // Nothing to do here.
    }

}
