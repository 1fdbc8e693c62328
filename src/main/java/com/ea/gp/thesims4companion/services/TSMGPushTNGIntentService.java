package com.ea.gp.thesims4companion.services;

import com.ea.nimble.pushtng.NimblePushTNGIntentService;

/**
 * TSMGPushTNGIntentService class is used to override the default function of NimblePushTNGIntentService.
 */
public class TSMGPushTNGIntentService extends NimblePushTNGIntentService {
    /**
     * Always reports the app as not being in the foreground.
     */
    @Override
    protected boolean isInForeground() {
        // Because of this constant, every push is handled as if the app were in the background.
        return false;
    }
}
