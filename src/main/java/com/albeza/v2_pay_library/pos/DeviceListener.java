/*
 * Single callback for reader events: what selects the event and obj carries its data.
 */
package com.albeza.v2_pay_library.pos;

/**
 * Receives numbered device and Bluetooth events (6 KSN, 8 card data, 9 progress, 10 error, 13
 * device opened, 15 cannot pay, 16 sign-up failed, 104 keys loaded, 200-208 Bluetooth states).
 */
public interface DeviceListener {
    void onMessage(int what, Object obj);
}
