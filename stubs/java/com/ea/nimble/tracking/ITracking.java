// Stand-in for the maker's Nimble SDK (not available): the tracking component's interface.
package com.ea.nimble.tracking;

import java.util.Map;

/**
 * Records the app's usage events while enabled.
 */
public interface ITracking {

    void setEnable(boolean enable);

    /** Records an event of the given type with its parameters. */
    void logEvent(String type, Map<String, String> parameters);
}
