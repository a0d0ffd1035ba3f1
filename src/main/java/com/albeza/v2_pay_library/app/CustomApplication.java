/*
 * Application that owns the shared Bluetooth device manager. At startup it stores itself in a
 * static field, enables Bluetooth, registers the manager's receiver, prepares preferences, and
 * applies device flags. Activities reach the manager through getInstance().getDeviceManager().
 */
package com.albeza.v2_pay_library.app;

import android.app.Application;

import com.albeza.v2_pay_library.pos.BaseDevice;
import com.albeza.v2_pay_library.pos.BluetoothDeviceManager;
import com.albeza.v2_pay_library.utils.PreferenceUtils;

public class CustomApplication extends Application {

    protected BluetoothDeviceManager deviceManager;

    public static String publicKey = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQD1mecWBLMB1snW3J089PGK/yICyWRzXnheUuIHD756S9g9XT0QqeR2l8k8L946VnTWLm3QmtpkS32c2ejfarvVnzkuJrYZyGZivN2hswz+PRxwresR8n/8NQOJ9hu9XVURL24owRKICQg5pD3lqRVL0MFxW+BJB/BZn+uSUFQMIwIDAQAB";

    public static CustomApplication instance;

    public static CustomApplication getInstance() {
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first, so getInstance returns a value by the time any activity asks for the
        // device manager.
        instance = this;
        deviceManager = BluetoothDeviceManager.getInstance();
        deviceManager.enableBluetooth();
        deviceManager.registerReceiver();
        PreferenceUtils.getInstance(instance);
        initDeviceFlags();
    }


    @Override
    public void onTerminate() {
        super.onTerminate();
        deviceManager.unregisterReceiver();
    }

    public BluetoothDeviceManager getDeviceManager(){
        return deviceManager;
    }
    protected void initDeviceFlags() {
        // A protected hook for subclasses; by default it turns BaseDevice logging off.
        BaseDevice.logEnabled = false;

    }
}
