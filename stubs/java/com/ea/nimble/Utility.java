// Stand-in for the maker's Nimble SDK (not available): broadcasts inside the app and small helpers.
package com.ea.nimble;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Nimble's notifications go through the app's LocalBroadcastManager, where TSMGApp also listens.
 */
public class Utility {

    private static LocalBroadcastManager broadcasts() {
        return LocalBroadcastManager.getInstance(ApplicationEnvironment.getComponent().getApplicationContext());
    }

    /** Registers the receiver for one action; a receiver may be registered for several. */
    public static void registerReceiver(String action, BroadcastReceiver receiver) {
        broadcasts().registerReceiver(receiver, new IntentFilter(action));
    }

    /** Unregisters the receiver from every action it was registered for. */
    public static void unregisterReceiver(BroadcastReceiver receiver) {
        broadcasts().unregisterReceiver(receiver);
    }

    /** Sends the action with the map's entries as string extras; a null map sends no extras. */
    public static void sendBroadcast(String action, Map<String, String> extras) {
        sendBroadcastSerializable(action, extras == null ? null : new HashMap<String, Serializable>(extras));
    }

    /** Sends the action with the map's entries as Serializable extras; a null map sends no extras. */
    public static void sendBroadcastSerializable(String action, Map<String, Serializable> extras) {
        Intent intent = new Intent(action);
        if (extras != null) {
            for (Map.Entry<String, Serializable> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        broadcasts().sendBroadcast(intent);
    }

    /** Reads the whole stream as UTF-8 text and closes it. */
    public static String readStringFromStream(InputStream stream) throws IOException {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n = stream.read(buffer); n >= 0; n = stream.read(buffer)) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            stream.close();
        }
    }

    /** Formats the date in UTC, e.g. "2015-03-01 17:04:05 UTC". */
    public static String getUTCDateStringFormat(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss 'UTC'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }
}
