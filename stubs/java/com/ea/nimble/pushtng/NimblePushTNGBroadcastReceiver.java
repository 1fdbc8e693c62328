// Stand-in for the maker's Nimble SDK (not available): receives GCM messages for the app.
package com.ea.nimble.pushtng;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the intent service named by getIntentServiceName with each GCM message. Registration
 * results need no handling: the GCM stand-in answers register() directly.
 */
public class NimblePushTNGBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            context.startService(new Intent(intent).setClassName(context, getIntentServiceName()));
        }
    }

    /** Returns the class name of the service that handles the messages. */
    protected String getIntentServiceName() {
        return NimblePushTNGIntentService.class.getName();
    }
}
