/*
 * Callbacks that report a ScannedDevice being found or removed, each with an int position.
 */
package com.zaldalia.p27.lib.callback;

import com.zaldalia.p27.lib.bluetooth4.ScannedDevice;

public interface DeviceListener {
    public void onDeviceFound(int i, ScannedDevice device);

    public void onDeviceRemoved(int i, ScannedDevice device);
}
