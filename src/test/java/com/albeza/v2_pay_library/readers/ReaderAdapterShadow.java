/*
 * Stand-in for Bluetooth discovery under Robolectric (android.bluetooth.BluetoothAdapter): a
 * started discovery finds the readers switched on nearby (bonded, named as the test names them)
 * and reports them with the system's discovery broadcasts. reset() gives a test fresh SDK reader
 * singletons bound to its own application.
 */
package com.albeza.v2_pay_library.readers;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;

import com.albeza.v2_pay_library.app.CustomApplication;
import com.albeza.v2_pay_library.pos.BluetoothDeviceManager;
import com.albeza.v2_pay_library.pos.PosDevice;
import com.albeza.v2_pay_library.pos.PosDevice2;
import com.cylalix.bluetooth.BluetoothSwiper;
import com.zaldalia.p27.lib.b.b_2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.util.ReflectionHelpers;

@Implements(BluetoothAdapter.class)
public class ReaderAdapterShadow extends ShadowBluetoothAdapter {

    /**
     * Devices a discovery reports, in the order they were added; the list is static, so reset()
     * must clear it between tests.
     */
    private static final List<BluetoothDevice> nearby = new ArrayList<BluetoothDevice>();
    /**
     * b_2's ksn, card and PIN block as they are when this class loads; reset() restores them after
     * a test changes them.
     */
    private static final String P27_KSN = b_2.ksn;
    /**
     * A copy, so later changes to b_2.card do not alter the saved card.
     */
    private static final Map<String, String> P27_CARD = new HashMap<String, String>(b_2.card);
    private static final String P27_PIN = b_2.pinBlock;

    @Implementation
    @Override
    protected boolean startDiscovery() {
        // Sends started, then one found broadcast per nearby device, then finished, so a receiver
        // has the whole list before discovery ends.
        boolean started = super.startDiscovery();
        Context app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        for (BluetoothDevice device : nearby) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        return started;
    }

    /** A bonded Bluetooth device switched on nearby (a reader of the P27 SDK needs nothing more). */
    public static BluetoothDevice nearby(String name, String address) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        // Reported by every later discovery until reset() clears the list.
        nearby.add(device);
        return device;
    }

    /**
     * Nothing nearby, the P27 reader back to its own card, and new reader singletons: the SDK
     * keeps them in static fields, which outlive the application of an earlier test.
     */
    public static void reset() {
        for (SwiperStandIn s : SwiperStandIn.all) {
            s.close();
        }
        SwiperStandIn.all.clear();
        nearby.clear();
        // Restores b_2 from the values saved at class load, with a fresh map each time so one
        // test's edits to the card do not carry over.
        b_2.ksn = P27_KSN;
        b_2.card = new HashMap<String, String>(P27_CARD);
        b_2.pinBlock = P27_PIN;
        CustomApplication app = CustomApplication.getInstance();
        try {
            // Unregisters the old manager's receiver before its singleton is dropped.
            app.getDeviceManager().unregisterReceiver();
        } catch (IllegalArgumentException e) {
            // registered with the application of an earlier test
        }
        // All four singletons are cleared together, so each getInstance call builds a new one in
        // this test's application.
        ReflectionHelpers.setStaticField(BluetoothSwiper.class, "instance", null);
        ReflectionHelpers.setStaticField(PosDevice.class, "instance", null);
        ReflectionHelpers.setStaticField(PosDevice2.class, "instance", null);
        ReflectionHelpers.setStaticField(BluetoothDeviceManager.class, "instance", null);
        BluetoothDeviceManager manager = BluetoothDeviceManager.getInstance();
        // Bluetooth is switched on and the receiver registered on the new manager before any test
        // connects.
        manager.enableBluetooth();
        manager.registerReceiver();
        // The application keeps its own reference to the manager; replacing it gives tests that
        // reach the manager through the application this fresh one.
        ReflectionHelpers.setField(app, "deviceManager", manager);
    }
}
