/*
 * Callback interface through which the swiper code reports found devices, purchase results,
 * connection state and numeric status codes to the app.
 */
package com.cylalix.bluetooth;

import org.json.JSONObject;

import java.util.Map;

/**
 * Events of BluetoothSwiper for its user. Codes: connect 4097 ok, 4098 failed, 4099 already
 * connected, 4105 bonding failed, 4114 a connection already exists; disconnect 4100 by us, 4101 close failed,
 * 4102 by the device; responses 0x9002 keys loaded and 0x5000-0x5004 read progress; errors 4103 not
 * connected, 4104 busy, 0x2000 timeout, 0x3000 bad data length and the device status codes.
 */
public interface BluetoothEventListener {

    void onFindDevice(Map<String, String> deviceMsg);

    void onDidPurchaseDone(JSONObject msg);

    void onGetDisconnectedRes(int data);

    void onGetConnectedRes(int data);

    void onDidError(int data);

    void onGetBtState(int data);

    void onGetCalcuMacRes(byte[] data);

    void onDidCancelSwiper(boolean isTimeout);

    void onDidGetTerminalInfo(byte[] data);

    void onDidCheckMacRes(int data);

    /**
     * The response codes 0x5000-0x5004 are the decimal values 20480-20484 that
     * SwiperListener.onProgress carries.
     */
    void onDidResponse(int data);
}
