// Stand-in for the maker's Nimble SDK (not available): the device id push registration uses.
package com.ea.nimble.pushtng;

import com.ea.eadp.deviceid.DeviceIdService;
import com.ea.nimble.SynergyEnvironment;

/**
 * Registers the device for pushes under its Synergy (EA) device id.
 */
public class NimbleDeviceIdService implements DeviceIdService {

    @Override
    public String getDeviceId() {
        return SynergyEnvironment.getComponent().getEADeviceId();
    }
}
