// Stand-in for the maker's push library (not available): where the push service gets the device id.
package com.ea.eadp.deviceid;

/**
 * Gives the id a device registers for pushes under.
 */
public interface DeviceIdService {
    String getDeviceId();
}
