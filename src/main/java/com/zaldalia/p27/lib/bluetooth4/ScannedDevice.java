package com.zaldalia.p27.lib.bluetooth4;

/**
 * A reader found by a Bluetooth scan, as reported to CardReaderCallback and DeviceListener.
 */
public class ScannedDevice {
}
