/*
 * Stand-in for com.zaldalia.p27.lib.bluetooth4.g, the scanned-device type of the P27/P84 card
 * reader SDK (a device vendor's library that no registry serves). Only the type is used, in
 * c_2.onDeviceListRefresh(List<g>).
 */
package com.zaldalia.p27.lib.bluetooth4;

public class g {
}
