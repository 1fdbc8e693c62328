// Stand-in for the maker's Nimble SDK (not available): the Synergy environment's values.
package com.ea.nimble;

/**
 * The server URLs and ids Nimble's components and the app read. The values are there once
 * isDataAvailable() is true; until then they read null.
 */
public interface ISynergyEnvironment {
    String getEADeviceId();

    String getEAHardwareId();

    String getNexusClientId();

    String getNexusClientSecret();

    String getSynergyId();

    String getGosMdmAppKey();

    String getSellId();

    String getProductId();

    /** Returns the base URL of the server known by the key, e.g. "nexus.connect". */
    String getServerUrlWithKey(String key);

    String getSynergyDirectorServerUrl(NimbleConfiguration configuration);

    int getLatestAppVersionCheckResult();

    int getTrackingPostInterval();

    boolean isDataAvailable();

    boolean isUpdateInProgress();

    /** Updates the values; returns an error when no update could be started, else null. */
    Error checkAndInitiateSynergyEnvironmentUpdate();
}
