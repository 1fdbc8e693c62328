package com.ea.gp.thesims4companion.services;

import com.ea.nimble.pushtng.NimblePushTNGBroadcastReceiver;

/**
 * TSMGPushTNGBroadCastReveiver class is used to override the default function of NimblePushTNGBroadcastReceiver
 * so we can replace with custom intent service.
 */
public class TSMGPushTNGBroadCastReveiver extends NimblePushTNGBroadcastReceiver {
    @Override
    protected String getIntentServiceName() {
        // The base receiver uses this class name, so renaming or moving the intent service changes
        // what gets started.
        return TSMGPushTNGIntentService.class.getName();
    }
}
