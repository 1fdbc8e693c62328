// Stand-in for the maker's Nimble SDK (not available): tracking, which writes events to Nimble's log.
package com.ea.nimble.tracking;

import com.ea.nimble.Base;
import com.ea.nimble.Component;
import com.ea.nimble.Log;

import java.util.Map;

/**
 * There is no tracking server: while enabled, each event is written to Nimble's log. Off until the
 * app enables it.
 */
public class Tracking extends Component implements ITracking {

    public static final String COMPONENT_ID = "com.ea.nimble.tracking";

    private volatile boolean enabled = false;

    private static void initialize() {
        Base.registerComponent(new Tracking(), COMPONENT_ID);
    }

    public static ITracking getComponent() {
        return (ITracking) Base.getComponent(COMPONENT_ID);
    }

    @Override
    public String getComponentId() {
        return COMPONENT_ID;
    }

    @Override
    public void setEnable(boolean enable) {
        enabled = enable;
    }

    @Override
    public void logEvent(String type, Map<String, String> parameters) {
        if (enabled) {
            Log.Helper.LOGIS("Tracking", type + " " + parameters);
        }
    }
}
