/*
 * Wraps the synergy environment component that is registered when overrideCurentSynergyEnvironment
 * runs, and takes its place under the same component ID. Each getter forwards to the wrapped
 * instance and returns an empty string, 0, false or null while none has been captured.
 * getSynergyId is the one changed answer: it returns the ID given to setCustomSynergyId, but only
 * while the wrapped environment reports a non-empty ID of its own. Lifecycle callbacks pass
 * through only to a wrapped object whose simple class name is SynergyEnvironmentImpl.
 */
package com.ea.gp.thesims4companion;

import com.ea.nimble.Base;
import com.ea.nimble.Component;
import com.ea.nimble.ISynergyEnvironment;
import com.ea.nimble.Log;
import com.ea.nimble.NimbleConfiguration;
import com.ea.nimble.SynergyEnvironment;
import com.ea.nimble.SynergyEnvironmentImpl;

/**
 * Custom ISynergyEnvironment implementor class with override methods
 */
public class CustomSynergyEnvironment extends Component implements ISynergyEnvironment {

    /**
     * Null until overrideCurentSynergyEnvironment captures the earlier component; every forwarding
     * method tests it before delegating.
     */
    private ISynergyEnvironment synergyEnvInstance = null;
    /**
     * Null until setCustomSynergyId is called; getSynergyId returns it unchanged, so it can still
     * return null when the wrapped ID is non-empty.
     */
    private String customSynergyId;

    @Override
    public String getEADeviceId() {
        // An empty string, not null, is the fallback for string getters when nothing is wrapped;
        // getSynergyId alone differs.
        String deviceId = "";
        if (synergyEnvInstance != null) {
            deviceId = synergyEnvInstance.getEADeviceId();
        }
        return deviceId;
    }

    @Override
    public String getNexusClientId() {
        String clientId = "";
        if (synergyEnvInstance != null) {
            clientId = synergyEnvInstance.getNexusClientId();
        }
        return clientId;
    }

    @Override
    public String getNexusClientSecret() {
        String clientSecret = "";
        if (synergyEnvInstance != null) {
            clientSecret = synergyEnvInstance.getNexusClientSecret();
        }
        return clientSecret;
    }

    /**
     *  Overrides the synergy ID of the original environment with the custom enviornment ID
     */
    @Override
    public String getSynergyId() {
        // Starts as null, so the result is null when nothing is wrapped or the wrapped ID is null
        // or empty. Example: wrapped "abc" with custom "xyz" gives "xyz"; wrapped "" gives null.
        String synergyId = null;
        if (synergyEnvInstance != null) {
            String originalSynergyId = synergyEnvInstance.getSynergyId();
            // The wrapped ID serves only as a gate; its own value is discarded.
            if(originalSynergyId != null && originalSynergyId.length() > 0){
                synergyId = customSynergyId;
                Log.Helper.LOGDS(null, "Using custom synergy environment to retrieve synergy ID");
            }
        }
        return synergyId;
    }

    @Override
    public String getGosMdmAppKey() {
        String appKey = "";
        if (synergyEnvInstance != null) {
            appKey = synergyEnvInstance.getGosMdmAppKey();
        }
        return appKey;
    }

    @Override
    public String getSellId() {
        String sellId = "";
        if (synergyEnvInstance != null) {
            sellId = synergyEnvInstance.getSellId();
        }
        return sellId;
    }

    @Override
    public String getProductId() {
        String productId = "";
        if (synergyEnvInstance != null) {
            productId = synergyEnvInstance.getProductId();
        }
        return productId;
    }

    @Override
    public String getEAHardwareId() {
        String hardwareId = "";
        if (synergyEnvInstance != null) {
            hardwareId = synergyEnvInstance.getEAHardwareId();
        }
        return hardwareId;
    }

    @Override
    public String getServerUrlWithKey(String key) {
        String server = "";
        if (synergyEnvInstance != null) {
            server = synergyEnvInstance.getServerUrlWithKey(key);
        }
        return server;
    }

    @Override
    public String getSynergyDirectorServerUrl(NimbleConfiguration nimbleEnvironment) {
        String url = "";
        if (synergyEnvInstance != null) {
            url = synergyEnvInstance.getSynergyDirectorServerUrl(nimbleEnvironment);
        }
        return url;
    }

    @Override
    public int getLatestAppVersionCheckResult() {
        // Numeric and boolean getters fall back to 0 or false when nothing is wrapped.
        int result = 0;
        if (synergyEnvInstance != null) {
            result = synergyEnvInstance.getLatestAppVersionCheckResult();
        }
        return result;
    }

    @Override
    public int getTrackingPostInterval() {
        int interval = 0;
        if (synergyEnvInstance != null) {
            interval = synergyEnvInstance.getTrackingPostInterval();
        }
        return interval;
    }

    @Override
    public boolean isDataAvailable() {
        boolean dataAvailable = false;
        if (synergyEnvInstance != null) {
            dataAvailable = synergyEnvInstance.isDataAvailable();
        }
        return dataAvailable;
    }

    @Override
    public boolean isUpdateInProgress() {
        boolean updateInProgress = false;
        if (synergyEnvInstance != null) {
            updateInProgress = synergyEnvInstance.isUpdateInProgress();
        }
        return updateInProgress;
    }

    @Override
    public com.ea.nimble.Error checkAndInitiateSynergyEnvironmentUpdate() {
        // Returns null when nothing is wrapped, and no update is requested.
        return (synergyEnvInstance != null) ? synergyEnvInstance.checkAndInitiateSynergyEnvironmentUpdate() : null;
    }

    @Override
    public String getComponentId() {
        // Same ID that overrideCurentSynergyEnvironment registers under, so this component
        // occupies the slot of the one it wraps.
        return "com.ea.nimble.synergyEnvironment";
    }

    @Override
    protected void setup() {
        if (synergyEnvInstance != null) {
            // need to type cast here to use protected methods of class
            if (synergyEnvInstance.getClass().getSimpleName().equalsIgnoreCase("SynergyEnvironmentImpl")){
                // Reached only when the simple class name equals SynergyEnvironmentImpl, ignoring
                // case; any other implementation gets no setup call, and the same check guards
                // each lifecycle method below.
                final SynergyEnvironmentImpl synergyEnvImpl = (SynergyEnvironmentImpl)synergyEnvInstance;
                synergyEnvImpl.setup();
            }
        }
    }

    @Override
    protected void restore() {
        if (synergyEnvInstance != null) {
            // need to type cast here to use protected methods of class
            if (synergyEnvInstance.getClass().getSimpleName().equalsIgnoreCase("SynergyEnvironmentImpl")){
                final SynergyEnvironmentImpl synergyEnvImpl = (SynergyEnvironmentImpl)synergyEnvInstance;
                synergyEnvImpl.restore();
            }
        }
    }

    @Override
    protected void suspend() {
        if (synergyEnvInstance != null) {
            // need to type cast here to use protected methods of class
            if (synergyEnvInstance.getClass().getSimpleName().equalsIgnoreCase("SynergyEnvironmentImpl")){
                final SynergyEnvironmentImpl synergyEnvImpl = (SynergyEnvironmentImpl)synergyEnvInstance;
                synergyEnvImpl.suspend();
            }
        }
    }

    @Override
    protected void resume() {
        if (synergyEnvInstance != null) {
            // need to type cast here to use protected methods of class
            if (synergyEnvInstance.getClass().getSimpleName().equalsIgnoreCase("SynergyEnvironmentImpl")){
                final SynergyEnvironmentImpl synergyEnvImpl = (SynergyEnvironmentImpl)synergyEnvInstance;
                synergyEnvImpl.resume();
            }
        }
    }

    @Override
    protected void cleanup() {
        if (synergyEnvInstance != null) {
            // need to type cast here to use protected methods of class
            if (synergyEnvInstance.getClass().getSimpleName().equalsIgnoreCase("SynergyEnvironmentImpl")){
                final SynergyEnvironmentImpl synergyEnvImpl = (SynergyEnvironmentImpl)synergyEnvInstance;
                synergyEnvImpl.cleanup();
            }
        }
    }

    @Override
    protected void teardown() {
        if (synergyEnvInstance != null) {
            // need to type cast here to use protected methods of class
            if (synergyEnvInstance.getClass().getSimpleName().equalsIgnoreCase("SynergyEnvironmentImpl")){
                final SynergyEnvironmentImpl synergyEnvImpl = (SynergyEnvironmentImpl)synergyEnvInstance;
                synergyEnvImpl.teardown();
            }
        }
    }

    /**
     * Overrides current synergy environment
     */
    public void overrideCurentSynergyEnvironment() {
        // Captured before this object is registered, so the wrapped instance is the component that
        // was in place before the override.
        this.synergyEnvInstance = SynergyEnvironment.getComponent();
        // Registers this object under the ID that getComponentId returns; forwarding and the
        // custom ID only work once this call has set synergyEnvInstance.
        Base.registerComponent(this, "com.ea.nimble.synergyEnvironment");
    }

    /**
     * Set the custom synergy ID
     * @param synergyId the synergy ID to report
     */
    public void setCustomSynergyId(String synergyId){
        // Can be set before or after the override; getSynergyId reads it on each call.
        customSynergyId = synergyId;
    }
}
