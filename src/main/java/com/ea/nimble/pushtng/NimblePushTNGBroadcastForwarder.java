package com.ea.nimble.pushtng;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.ea.eadp.pushnotification.forwarding.PushBroadcastForwarder;
import com.ea.nimble.ApplicationEnvironment;
import com.ea.nimble.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Extends PushBroadcastForwarder to allow Nimble to force show messages when
 * the application is running.
 */
public class NimblePushTNGBroadcastForwarder extends PushBroadcastForwarder {

    /**
     * This method overrides the superclass method in order to check whether the
     * application is in the foreground before letting the superclass finish handling the
     * new push notification message.
     *
     * @param context the application context
     * @param extras data received in the push notification
     */
    @Override
    protected void handleNewPushNotification(Context context, Bundle extras) {

        String pushId = extras.getString("pushId");
        String pnType = extras.getString("pnType");

        // Foreground means the main application is running and has a current activity;
        // NimblePushTNGIntentService.isInForeground uses the same test. Otherwise the superclass
        // handles the message.
        if (ApplicationEnvironment.isMainApplicationRunning() &&
            ApplicationEnvironment.getCurrentActivity() != null) {
            // An AssertionError raised here is swallowed, and the superclass path is then not
            // taken either.
            try {
                showMessage(extras);

                // Track if pushId/pnType exists
                if (pushId != null && pnType != null) {
                    Map<String, String> map = new HashMap<>();
                    map.put(PushNotification.KEY_TRACKING_TYPE, "NIMBLESTANDARD::PN_SHOWN_TO_USER");
                    map.put("NIMBLESTANDARD::KEY_PN_MESSAGE_ID", pushId);
                    map.put("NIMBLESTANDARD::KEY_PN_MESSAGE_TYPE", pnType);
                    // The key is pushId plus the event name, so a repeated delivery of the same
                    // push replaces its record instead of adding another.
                    PushNotificationImpl.persistTrackingData(context, map, pushId + "_NIMBLESTANDARD::PN_SHOWN_TO_USER");
                }
                // This runs even when nothing was stored above, so earlier records such as
                // PN_RECEIVED are flushed as well.
                PushNotification.getComponent().sendPendingTrackingRequests();
            } catch (AssertionError e) {
            }
        } else {
            super.handleNewPushNotification(context, extras);
        }
    }

    /**
     * Called with the data of a push notification received while the application
     * is in the foreground.
     *
     * Does nothing by default; displaying relevant information from the data is left
     * to applications.
     *
     * @param payload the data received in the new push notification
     */
    protected void showMessage(Bundle payload) {
        // implement by the app.
    }

    /**
     * @see {@link PushBroadcastForwarder#getPushTargetActivity(Context)}
     *
     */
    @Override
    protected String getPushTargetActivity(Context context) {
        // This stays empty when the package info cannot be read.
        String pushActivityName = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;

            if (bundle != null && bundle.containsKey("com.ea.nimble.pushtng.notification.activity.name")) {
                // The metadata value is read as an int resource id, so the manifest entry must
                // reference a string resource.
                pushActivityName = context.getResources().getString(bundle.getInt("com.ea.nimble.pushtng.notification.activity.name"));
            } else {
                Log.Helper.LOGIS("PushTNG", "Could not locate target activity. PN delivered to launch activity");
                Context appContext = context.getApplicationContext();
                // The fallback is the class name of the package's launch activity.
                pushActivityName = appContext.getPackageManager().getLaunchIntentForPackage(appContext.getPackageName()).resolveActivity(appContext.getPackageManager()).getClassName();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.Helper.LOGWS("PushTNG", "Could not locate target activity. PN Not delivered.");
        }

        return pushActivityName;
    }
}
