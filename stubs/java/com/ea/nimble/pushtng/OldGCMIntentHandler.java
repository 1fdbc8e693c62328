// Stand-in for the maker's Nimble SDK (not available): shows pushes in the old message format.
package com.ea.nimble.pushtng;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ea.eadp.pushnotification.forwarding.PushBroadcastForwarder;

/**
 * A push in the old format carries its text under a key starting with "eamobile-message_"; it is
 * shown as a notification that opens the launch activity.
 */
public class OldGCMIntentHandler {

    public void onMessage(Context context, Intent intent) {
        Bundle extras = intent.getExtras();
        for (String key : extras.keySet()) {
            if (key.startsWith("eamobile-message_")) {
                PushBroadcastForwarder.showNotification(context, extras.getString(key), null, extras);
                return;
            }
        }
    }
}
