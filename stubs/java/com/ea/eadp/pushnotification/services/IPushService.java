// Stand-in for the maker's push library (not available): the push service's interface.
package com.ea.eadp.pushnotification.services;

import com.ea.eadp.pushnotification.listeners.IPushListener;
import com.ea.eadp.pushnotification.models.PushNotificationConfig;

/**
 * Registers the device for pushes.
 */
public interface IPushService {

    void setPushListener(IPushListener listener);

    /** Registers with the config; the answer goes to listener, or to the set listener when null. */
    void startWithConfig(PushNotificationConfig config, IPushListener listener);
}
