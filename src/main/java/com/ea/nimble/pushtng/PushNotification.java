package com.ea.nimble.pushtng;

import com.ea.nimble.Base;
import com.ea.nimble.Log;

/**
 * <pre>
 * A push notification component interface that enables an application to use the identity and brand information
 * to register a user's device and send/receive push notification related to the user.
 * </pre>
 */
public class PushNotification {
	
	public final static String NOTIFICATION_PUSHTNG_COMPONENT_SETUP_COMPLETE = "nimble.pushtng.componentSetupComplete";
	public final static String COMPONENT_ID = "com.ea.nimble.pushtng";

    public final static String KEY_TRACKING_TYPE = "trackingType";
	
	/**
	 * Registers a new PushNotificationImpl under COMPONENT_ID, the id getComponent looks up.
	 */
	private static void initialize() {
		Log.Helper.LOGDS("PN","initialize");
		Base.registerComponent(new PushNotificationImpl(), COMPONENT_ID);
	}
	
	public static IPushNotification getComponent() {
        // The cast requires that whatever is registered under COMPONENT_ID implements
        // IPushNotification.
        return (IPushNotification)Base.getComponent(COMPONENT_ID);
    }
}
