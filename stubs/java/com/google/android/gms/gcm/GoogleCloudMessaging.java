// Stand-in for Google Play services' GCM client (not available): registration without the network.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

/**
 * Registers the app for GCM messages. With no GCM server, the registration id is made on the first
 * registration for the senders and kept.
 */
public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    /** Returns the app's registration id for the senders. */
    public String register(String... senderIds) {
        SharedPreferences prefs = context.getSharedPreferences("gcm", Context.MODE_PRIVATE);
        String senders = TextUtils.join(",", senderIds);
        String registrationId = prefs.getString(senders, null);
        if (registrationId == null) {
            registrationId = UUID.randomUUID().toString();
            prefs.edit().putString(senders, registrationId).commit();
        }
        return registrationId;
    }
}
