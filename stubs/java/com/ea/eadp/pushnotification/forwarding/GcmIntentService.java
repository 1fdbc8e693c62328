// Stand-in for the maker's push library (not available): handles a push message GCM delivered.
package com.ea.eadp.pushnotification.forwarding;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

/**
 * Started with a GCM message. In the background it shows the message ("message" extra) as a
 * notification; while the app is in front it forwards the message to the app's PushBroadcastForwarder
 * receivers, which decide.
 */
public class GcmIntentService extends IntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        onHandleMessage(intent);
    }

    protected void onHandleMessage(Intent intent) {
        Bundle extras = intent.getExtras();
        if (!isInForeground()) {
            PushBroadcastForwarder.showNotification(this, extras.getString("message"), null, extras);
            return;
        }
        try {
            for (ActivityInfo receiver : getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_RECEIVERS).receivers) {
                if (PushBroadcastForwarder.class.isAssignableFrom(Class.forName(receiver.name))) {
                    sendBroadcast(new Intent().setClassName(this, receiver.name).putExtras(extras));
                }
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            Log.w("GcmIntentService", "Cannot forward the push: " + e);
        }
    }

    /** True while one of the app's screens is in front. */
    protected boolean isInForeground() {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(process);
        return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }
}
