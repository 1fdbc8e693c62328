package com.ea.nimble.pushtng;

import android.content.Intent;
import android.os.Bundle;

import com.ea.eadp.pushnotification.forwarding.GcmIntentService;
import com.ea.nimble.ApplicationEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 * Receives push messages delivered via Google Cloud Messaging (GCM) and processes them for delivery to the app.
 *
 * This is a subclass of the class in PushTNG with additional logic for handing messages in the old
 * message id key format to OldGCMIntentHandler.
 * </pre>
 *
 * @see {@link com.ea.eadp.pushnotification.forwarding.GcmIntentService}
 */
public class NimblePushTNGIntentService extends com.ea.eadp.pushnotification.forwarding.GcmIntentService {
	
	/**
	 * <pre>
	 * In this method, push intent will be passed into the corresponding handler.
	 * </pre>
	 *
	 * @param intent the received push intent
	 * @see {@link GcmIntentService#onHandleMessage(Intent)}
	 */
	@Override
	protected void onHandleMessage(Intent intent) {
        // Messages using the old "eamobile-message_" key format are redirected to OldGCMIntentHandler
        Bundle extras = intent.getExtras();
        // Any one key with the old prefix sends the whole message to OldGCMIntentHandler, which
        // skips the tracking and the superclass below.
        for (String strKey : extras.keySet()) {
            if (strKey.startsWith("eamobile-message_")) {
                OldGCMIntentHandler oldService = new OldGCMIntentHandler();
                oldService.onMessage(getApplicationContext(), intent);
                return;
            }
        }

        String pushId = extras.getString("pushId");
        String pnType = extras.getString("pnType");

        // Report that push notification was received if pushId/pnType is not null
        if (pushId != null && pnType != null) {
            Map<String, String> map = new HashMap<>();
            map.put(PushNotification.KEY_TRACKING_TYPE, "NIMBLESTANDARD::PN_RECEIVED");
            map.put("NIMBLESTANDARD::KEY_PN_MESSAGE_ID", pushId);
            map.put("NIMBLESTANDARD::KEY_PN_MESSAGE_TYPE", pnType);
            // The key is pushId plus the event name, so a redelivery replaces its record. The
            // record is only stored here and is sent on the next sendPendingTrackingRequests.
            PushNotificationImpl.persistTrackingData(getApplicationContext(), map, pushId + "_NIMBLESTANDARD::PN_RECEIVED");
        }
        // The intent is marked before the superclass handles it.
        intent.putExtra("PushNotification", "true");
        super.onHandleMessage(intent);
	}

    /**
     * This method overrides the superclass method in order to check whether the
     * application is in the foreground.
     */
    @Override
    protected boolean isInForeground() {
        // This is the same foreground test as in
        // NimblePushTNGBroadcastForwarder.handleNewPushNotification.
        return ApplicationEnvironment.isMainApplicationRunning() &&
                ApplicationEnvironment.getCurrentActivity() != null;
    }
}
