/*
 * Process-wide singleton that owns the Bluetooth adapter, picks the concrete card-reader device
 * for a numeric type, and turns system Bluetooth and headset broadcasts into listener events.
 * Callers select a device, register the receiver and then start discovery. Found devices whose
 * names match known reader names are passed to listeners. Link changes for the selected device's
 * address update both this manager's flag and the device's connected state, and are rebroadcast as
 * an Intent carrying a boolean "state" extra.
 */
package com.albeza.v2_pay_library.pos;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;

import com.albeza.v2_pay_library.app.CustomApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备和蓝牙管理类
 */
public class BluetoothDeviceManager {
    /**
     * Changes on connect or disconnect events of the selected device's Bluetooth link and on
     * headset unplug.
     */
    private boolean deviceConnected = false; //是否设备连接(蓝牙或者耳机)
    private boolean headsetPlugged = false; //耳机连接
    /**
     * -1 means no type has been selected yet; getDevice checks it to decide whether to rebuild the
     * device.
     */
    private int deviceType = -1;
    private BaseDevice device; //当前设备
    private List<DeviceListener> listeners = new ArrayList<DeviceListener>();
    private Context context;
    private BluetoothEventReceiver receiver;
    private boolean receiverRegistered;
    private BluetoothAdapter adapter;


    /**
     * volatile, so the double-checked locking in getInstance sees a fully constructed object.
     */
    private static volatile BluetoothDeviceManager instance = null;

    private BluetoothDeviceManager() {
        context = CustomApplication.getInstance();
        receiver = new BluetoothEventReceiver();
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public static BluetoothDeviceManager getInstance() {
        if (instance == null) {
            synchronized (BluetoothDeviceManager.class) {
                if (instance == null) {
                    instance = new BluetoothDeviceManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取设备
     */
    public BaseDevice getDevice() {
        // Re-runs selectDevice when a type is stored but no device object exists; for a type with
        // no case below this repeats on every call and still returns null.
        if (deviceType != -1 && device == null) {
            selectDevice(deviceType);
        }
        return device;
    }

    /**
     * 选择设备  单例  生成具体的实体 BaseDevice
     */
    public void selectDevice(int deviceType) {
        this.deviceType = deviceType;
        // Types 19 and 20 map to PosDevice and types 6 and 17 map to PosDevice2, each with its
        // model string. Any other value still updates deviceType but leaves device unchanged.
        switch (deviceType) {
            case 19:
                device = PosDevice.getInstance("ANF_01");
                break;
            case 6:
                device = PosDevice2.getInstance("P27");
                break;
            case 17:
                device = PosDevice2.getInstance("P84");
                break;
            case 20:
                device = PosDevice.getInstance("G30");
                break;
        }
    }

    /**
     * 打开蓝牙
     */
    public boolean enableBluetooth() {
        try {
            // Enabling is requested only when the adapter is off, and the method returns true even
            // when that throws.
            if (!adapter.isEnabled()) {
                adapter.enable();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Pay", "打开蓝牙异常");
        }
        return true;
    }

    /**
     * 搜索蓝牙设备
     */
    public boolean startDiscovery() {
        // A running scan is cancelled first so a fresh one starts; the return value is the
        // adapter's own result.
        if (adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        Log.d("Pay", "开始搜索蓝牙");
        return adapter.startDiscovery();
    }

    /**
     * 取消搜索蓝牙
     */
    public boolean cancelDiscovery() {
        if (adapter.isDiscovering()) {
            Log.d("Pay", "取消搜索蓝牙");
            adapter.cancelDiscovery();
        }
        return true;
    }

    /**
     * 注册蓝牙事件
     */
    public synchronized void registerReceiver() {
        // The flag stops the same receiver from being registered twice. Both methods are
        // synchronized, so the flag and the registration change together.
        if (!receiverRegistered) {
            final IntentFilter filter = new IntentFilter();
            filter.addAction(BluetoothDevice.ACTION_FOUND); //搜索一个新设备时调用此放法,一次找到一个设备
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED); //蓝牙适配器状态改变时调用此放法
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED); //发现结束
            filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED); //搜索开始
            filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED); //获取断开通讯连接
            filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED); //获取连接通讯连接
            filter.addAction(Intent.ACTION_HEADSET_PLUG);//监听耳机状态
            context.registerReceiver(receiver, filter);
            receiverRegistered = true;
        }
    }

    /**
     * 注销
     */
    public synchronized void unregisterReceiver() {
        // Unregistering only while registered avoids the IllegalArgumentException Android throws
        // for a receiver it does not know.
        if (receiverRegistered) {
            context.unregisterReceiver(receiver);
            receiverRegistered = false;
        }
    }

    public boolean isDeviceConnected() {
        return deviceConnected;
    }

    public void setDeviceConnected(boolean deviceConnected) {
        this.deviceConnected = deviceConnected;
    }

    public boolean isHeadsetPlugged() {
        return headsetPlugged;
    }


    public void setListener(DeviceListener listener) {
        // Clears any earlier listeners first, leaving exactly this one in the list.
        listeners.removeAll(listeners);
        listeners.add(listener);
    }

    public void removeListener(DeviceListener listener) {
        // remove(Object) drops only the first equal entry.
        if (listeners.contains(listener)) {
            listeners.remove(listener);
        }
    }


    private class BluetoothEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only devices whose names contain P27, P8, ANF or G30 are reported, each with code
            // 200 and the BluetoothDevice as payload. Unnamed or other devices are ignored.
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                Log.d("Pay", "搜索到蓝牙  name:" + device.getName() + " adds:" + device.getAddress());

                String deviceName = device.getName();
                if (!TextUtils.isEmpty(deviceName)) {
                    if (deviceName.contains("P27")) {
                        notifyListeners(200, device);
                    } else if (deviceName.contains("P8")) {
                        notifyListeners(200, device);
                    } else if (deviceName.contains("ANF")) {
                        notifyListeners(200, device);
                    } else if (deviceName.contains("G30")) {
                        notifyListeners(200, device);
                    }
                }

            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                notifyListeners(203, null);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                notifyListeners(204, null);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                notifyListeners(205, null);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) && isDeviceLink(intent)) {
                deviceConnected = false;
                // Keeps the device's own connected flag in step; getKsn and PosDevice2.pay read
                // that flag.
                if (device != null) device.setConnected(deviceConnected);
                notifyListeners(206, null);

                // Also rebroadcasts the change as an Intent with a boolean state extra, for
                // receivers outside the listener list.
                BluetoothDeviceManager.this.context.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", false));

            } else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) && isDeviceLink(intent)) {
                deviceConnected = true;
                if (device != null) device.setConnected(deviceConnected);
                notifyListeners(207, null);

                BluetoothDeviceManager.this.context.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", true));

            } else if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                // Any state other than 1, including a missing extra that defaults to 0, counts as
                // unplugged and also marks the device disconnected.
                int state = intent.getIntExtra("state", 0);
                if (state == 1) { //1：耳机被插入  0被拔出
                    headsetPlugged = true;
                } else {
                    headsetPlugged = false;
                    deviceConnected = false;
                    if (device != null) device.setConnected(deviceConnected);
                    notifyListeners(208, null);

                    BluetoothDeviceManager.this.context.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", false));
                }
            }

        }
    }


    /**
     * 是否当前设备的蓝牙连接（耳机等其他蓝牙设备的连接不算）
     */
    private boolean isDeviceLink(Intent intent) {
        // The comparison is false while the selected device's address is still null, for example
        // before connectDevice has run.
        BluetoothDevice remote = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        return device != null && remote.getAddress().equals(device.address);
    }

    /**
     * 通知所有的监听器
     */
    private void notifyListeners(int what, Object obj) {
        // Runs on the thread that delivers the broadcast, with no Handler hop such as the one
        // BaseDevice uses.
        for (DeviceListener listener : listeners) {
            listener.onMessage(what, obj);
        }
    }


}
