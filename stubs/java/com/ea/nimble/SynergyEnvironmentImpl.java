// Stand-in for the maker's Nimble SDK (not available): the Synergy environment, without a director server.
package com.ea.nimble;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The environment of the stand-in servers. Its update (run by Base at start) gives the server URLs
 * below, the app's package and version as product and sell ids, and a device id and a Synergy id
 * made on the first run and kept in Persistence; then it sends
 * "nimble.environment.notification.startup_requests_finished" with result "1".
 */
public class SynergyEnvironmentImpl extends Component implements ISynergyEnvironment {

    /** Base URLs by key: the identity server (contract: "nexus.connect") and the push server. */
    private static final Map<String, String> SERVER_URLS = new HashMap<>();
    static {
        SERVER_URLS.put("nexus.connect", "https://accounts.example");
        SERVER_URLS.put("nexus.proxy", "https://accounts.example");
        SERVER_URLS.put("ens.url", "https://push.example");
    }

    private boolean dataAvailable = false;
    private String eaDeviceId;
    private String synergyId;
    private String productId;
    private String sellId;

    SynergyEnvironmentImpl() {
    }

    @Override
    public String getComponentId() {
        return SynergyEnvironment.COMPONENT_ID;
    }

    @Override
    public Error checkAndInitiateSynergyEnvironmentUpdate() {
        Context context = ApplicationEnvironment.getComponent().getApplicationContext();
        Persistence persistence = new Persistence(getComponentId());
        eaDeviceId = savedOrNew(persistence, "eaDeviceId", UUID.randomUUID().toString());
        synergyId = savedOrNew(persistence, "synergyId", String.valueOf(new SecureRandom().nextLong() >>> 1));
        productId = context.getPackageName();
        try {
            sellId = context.getPackageManager().getPackageInfo(productId, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            sellId = null;
        }
        dataAvailable = true;
        Map<String, String> result = new HashMap<>();
        result.put("result", "1");
        Utility.sendBroadcast("nimble.environment.notification.startup_requests_finished", result);
        return null;
    }

    private static String savedOrNew(Persistence persistence, String key, String newValue) {
        Object saved = persistence.getValue(key);
        if (saved == null) {
            persistence.setValue(key, newValue);
            return newValue;
        }
        return (String) saved;
    }

    @Override
    public boolean isDataAvailable() {
        return dataAvailable;
    }

    /** The update runs at once, so none is ever in progress. */
    @Override
    public boolean isUpdateInProgress() {
        return false;
    }

    @Override
    public String getServerUrlWithKey(String key) {
        return dataAvailable ? SERVER_URLS.get(key) : null;
    }

    @Override
    public String getEADeviceId() {
        return eaDeviceId;
    }

    @Override
    public String getEAHardwareId() {
        Context context = ApplicationEnvironment.getComponent().getApplicationContext();
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public String getSynergyId() {
        return synergyId;
    }

    @Override
    public String getProductId() {
        return productId;
    }

    @Override
    public String getSellId() {
        return sellId;
    }

    /** The stand-in servers take no client credentials, keys or director: these read null. */
    @Override
    public String getNexusClientId() {
        return null;
    }

    @Override
    public String getNexusClientSecret() {
        return null;
    }

    @Override
    public String getGosMdmAppKey() {
        return null;
    }

    @Override
    public String getSynergyDirectorServerUrl(NimbleConfiguration configuration) {
        return null;
    }

    /** No version check is served: 0, nothing newer. */
    @Override
    public int getLatestAppVersionCheckResult() {
        return 0;
    }

    /** Tracking writes to the log at once and posts nothing: 0 seconds. */
    @Override
    public int getTrackingPostInterval() {
        return 0;
    }

    // Public so that a wrapping environment (the app's CustomSynergyEnvironment) can drive them.

    @Override
    public void setup() {
    }

    @Override
    public void restore() {
    }

    @Override
    public void suspend() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void cleanup() {
        dataAvailable = false;
    }

    @Override
    public void teardown() {
    }
}
