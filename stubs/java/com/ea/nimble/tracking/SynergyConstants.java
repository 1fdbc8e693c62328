// Stand-in for the maker's Nimble SDK (not available): the tracking key types the app sends.
package com.ea.nimble.tracking;

/**
 * Numbers of the key types of custom tracking events; 0 is left for "no key type".
 */
public enum SynergyConstants {
    EVT_KEYTYPE_EVENT_COUNT(1),
    EVT_KEYTYPE_SCREEN_NAME(2);

    public final int value;

    SynergyConstants(int value) {
        this.value = value;
    }
}
