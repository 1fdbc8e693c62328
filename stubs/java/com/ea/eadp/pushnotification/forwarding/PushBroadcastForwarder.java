// Stand-in for the maker's push library (not available): hands a push to the running app and shows notifications.
package com.ea.eadp.pushnotification.forwarding;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

/**
 * Receives a push that GcmIntentService forwards while the app is in front. By default it shows a
 * notification that opens getPushTargetActivity with the push's data.
 */
public class PushBroadcastForwarder extends BroadcastReceiver {

    private static final String CHANNEL_ID = "push";

    @Override
    public void onReceive(Context context, Intent intent) {
        handleNewPushNotification(context, intent.getExtras());
    }

    protected void handleNewPushNotification(Context context, Bundle extras) {
        showNotification(context, extras.getString("message"), getPushTargetActivity(context), extras);
    }

    /** Returns the class name of the activity a tapped notification opens; null means the launch activity. */
    protected String getPushTargetActivity(Context context) {
        return null;
    }

    /**
     * Posts a notification with the text (titled with the app's name) that opens the activity (the
     * launch activity when null) with the extras.
     */
    public static void showNotification(Context context, String text, String activityName, Bundle extras) {
        Intent open = activityName == null ? context.getPackageManager().getLaunchIntentForPackage(context.getPackageName())
                : new Intent().setClassName(context, activityName);
        open.putExtras(extras);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(text)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        manager.notify((int) System.currentTimeMillis(), builder.build());
    }
}
