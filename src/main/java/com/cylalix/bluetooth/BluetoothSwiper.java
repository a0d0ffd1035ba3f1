/*
 * Manages one Bluetooth link from an Android app to a card-reading terminal and turns the
 * terminal's replies into results for a BluetoothEventListener. Callers get the shared instance,
 * register its broadcast receivers with a Context, set a callback, then connect by MAC address.
 * Connecting bonds the device first if needed, opens an RFCOMM socket on background threads, wraps
 * it in a BluetoothSwiper2 and asks for the COS version before reporting success. Commands such as
 * payment or key loading pass a busy gate and are answered through the SwiperListener methods
 * here, which clear the gate and repackage card data as JSON. The receivers, connect threads and
 * listener methods all share the socket, tradeCommand, remoteDevice and flag fields, and the
 * disconnect receiver resets them when the link drops.
 */
package com.cylalix.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothSwiper implements SwiperListener{
    /**
     * Receives every result code and data object; most call sites skip the report when it is null.
     */
    private BluetoothEventListener callback;
    private static final String TAG = BluetoothSwiper.class.getSimpleName();
    private Set<BluetoothDevice> foundDevices = null;
    /**
     * Devices seen during discovery, one map per device with keys name and identifier, where
     * identifier holds the MAC address; foundReceiver searches it by address so each device is
     * reported once.
     */
    private ArrayList<Map<String,String>> deviceList = new ArrayList<Map<String,String>>();
    /**
     * Device being bonded or connected; set by connect2Device and bondDevice, compared by
     * disconnectReceiver to ignore other devices' links, and set back to null on every teardown
     * path.
     */
    BluetoothDevice remoteDevice = null;
    /**
     * RFCOMM socket to remoteDevice; replaced by connectSocket's fallback attempt and closed by
     * disconnect.
     */
    BluetoothSocket socket = null;
    /**
     * Last address given to connect, reused by connectSocket when it retries after unpairing.
     */
    private String remoteAddress = null;
    /**
     * Set only after a socket connects; a non-null value is what the rest of the class treats as
     * connected, and every teardown path resets it to null.
     */
    BluetoothSwiper2 tradeCommand = null;
    /**
     * Set by disconnect once the socket closes, so disconnectReceiver can report 4100 for a
     * host-side close instead of 4102 for a device-side drop.
     */
    private boolean closeRequested = false;
    /**
     * Created lazily by getInstance; the private constructor keeps it the only instance.
     */
    private static BluetoothSwiper instance;
    /**
     * One-command gate: isDeviceAvailable sets it and refuses further commands with 4104, while
     * response callbacks, disconnect and the link-drop receiver clear it.
     */
    private boolean busy = false;
    /**
     * KSN text put into every purchase JSON; filled by onKsnReceived or setKsn.
     */
    private String ksn = "";
    private boolean cancelled = false;
    /**
     * Set from trade status in onProgress; buildIcResult reports isIC 3 when true and 2 otherwise.
     */
    private boolean icMode = false;
    private char pendingChar = 0;
    private String deviceNamePrefix = "";
    private static UUID serialUuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    /**
     * Context the receivers were registered with; being non-null also marks that registration
     * already happened.
     */
    private Context context;

    /**
     * Watches adapter on/off changes: turning off closes any link and clears connection state, on
     * and off are forwarded to the callback as 4115 and 4116 from a new thread, and the turning
     * states are only logged.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int btState = 0;
            Log.d("TAG", "btStateChanged");
            switch (intent.getAction()) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // With the default 0 no case matches, so an intent without the extra leaves
                    // btState at 0 and nothing is reported.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    switch (state) {
                        case BluetoothAdapter.STATE_OFF:
                            Log.d("onReceive", "STATE_OFF");
                            btState = 4116;
                            // disconnect runs before the fields are cleared, since it only closes
                            // the socket while tradeCommand and socket are still set.
                            BluetoothSwiper.this.disconnect();
                            tradeCommand = null;
                            closeRequested = false;
                            remoteDevice = null;
                            socket = null;
                            break;
                        case BluetoothAdapter.STATE_ON:
                            btState = 4115;
                            Log.d("onReceive", "STATE_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_ON:
                            Log.d("onReceive", "STATE_TURNING_ON");
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                            Log.d("onReceive", "STATE_TURNING_OFF");
                            break;
                    }
                    break;
            }
            LogUtil.debug(TAG, "线程：" + Thread.currentThread().getId());
            if(btState==4115|| btState==4116){
            // The callback runs off the receiver thread. btState is reassigned above, so the
            // anonymous Runnable cannot capture it directly; withState copies the value into the
            // Runnable's own field before start.
            new Thread(new Runnable() {
                private int btState = 0;
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onGetBtState(btState);
                    }
                }
                public Runnable withState(int state) {
                    btState = state;
                    return this;
                }
            }.withState(btState)).start();}
        }
    };
    //bluetooth logic controller
    private BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

    /**
     * 单例
     *
     * @return BluetoothSwiper
     */
    public static BluetoothSwiper getInstance() {
        // Double-checked creation: the outer check skips locking once the instance exists, and the
        // inner check under the class lock keeps two first callers from both constructing one.
        if (null == instance) {
            synchronized (BluetoothSwiper.class){
                if (null == instance) {
                    instance = new BluetoothSwiper();
                }
            }
        }
        return instance;
    }

    /**
     * 设置回调函数
     * @param callback
     */
    public void setCallback(BluetoothEventListener callback){
        this.callback=callback;
    }

    /**
     * Reports discovered devices whose name starts with deviceNamePrefix, once per MAC address.
     */
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A device may report no name; it becomes an empty string so startsWith can be
                // called on it.
                String deviceName = device.getName() == null ? "" : device.getName();
                String deviceAddress = device.getAddress();
                if(deviceName.startsWith(deviceNamePrefix)) {
                    boolean exist = false;
                    // Linear search over deviceList by address; a repeated ACTION_FOUND for the
                    // same device, which discovery can send more than once, adds nothing and
                    // triggers no callback.
                    for (Map<String, String> deviceCell : deviceList) {
                        if (deviceCell.get("identifier").compareTo(deviceAddress) == 0) {
                            exist = true;
                            break;
                        }
                    }
                    if (exist == false) {
                        LogUtil.debug(TAG, "保存新设备 ：" + deviceName + "---" + deviceAddress);
                        Map<String, String> foundDevice = new HashMap<String, String>();
                        foundDevice.put("name", deviceName);
                        foundDevice.put("identifier", deviceAddress);
                        deviceList.add(foundDevice);
                        if (callback != null) {
                            callback.onFindDevice(foundDevice);
                        }
                    }
                }
            }
        }
    };

    /**
     * Continues a connection that had to bond first: when a bond completes it starts a
     * ConnectThread with the mode saved by connect.
     */
    private final BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The tradeCommand check keeps bond changes during an existing connection from
            // starting a second connect.
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)&&tradeCommand==null) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    Log.d("TAG", "配对成功,设备 ： " + device);
                    // Waits two seconds after bonding before opening the socket; this runs on the
                    // thread delivering the broadcast, which for receivers registered without a
                    // handler is the main thread.
                    SystemClock.sleep(2000);
                    ConnectThread connectThread = new ConnectThread(connectType);
                    connectThread.start();
                } else if (device.getBondState() == BluetoothDevice.BOND_NONE) {
                    Log.d("TAG", "配对失败，设备 ：" + device);
                }
            }
        }
    };
    /**
     * Handles ACL disconnects, decides which result, if any, the callback gets, and resets the
     * connection fields.
     */
    private BroadcastReceiver disconnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(remoteDevice!=null&&!remoteDevice.equals(intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE))) return; // another device's link
            // busy is cleared for any drop of the tracked device, so a command cut off by the drop
            // no longer blocks the next one.
            busy=false;
            BluetoothDevice device=intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            Log.d(TAG,"设备名称："+device.getName());
            Log.d(TAG,"设备地址："+device.getAddress());
            // Set by onCosVersion when the COS check fails; that path already reported 4098, so
            // here the drop is only cleaned up, with no disconnect callback.
            if(disconnectWhenConnecting){
                LogUtil.debug(TAG,"disconnect when connecting");
                disconnectWhenConnecting=false;
                tradeCommand=null;
                closeRequested=false;
                remoteDevice=null;
                socket=null;
            }else {
                // A bond state of NONE here means the pairing is gone or never formed: with a live
                // link that is reported as disconnect 4100, without one as connect failure 4105.
                if (remoteDevice!=null&&remoteDevice.getBondState()==BluetoothDevice.BOND_NONE){
                    if(tradeCommand!=null){
                        tradeCommand=null;
                        closeRequested=false;
                        remoteDevice=null;
                        socket=null;
                        if(callback!=null){
                            Log.d(TAG,"后台取消配对_断开连接");
                            callback.onGetDisconnectedRes(4100);
                        }
                    }else{
                        if(callback!=null) {
                            Log.d(TAG, "ERROR_BONDED_FAILED");
                            callback.onGetConnectedRes(4105);
                        }
                    }

                }else{
                    // Ordinary drop: closeRequested tells whether disconnect closed the link
                    // (4100) or the device did (4102). With no link up nothing is reported and the
                    // fields are left as they are.
                    if(tradeCommand!=null){
                        if(!closeRequested) {
                            if(callback!=null){
                                Log.d("Disconnect","设备主动断开连接");
                                callback.onGetDisconnectedRes(4102);
                            }
                        }else{
                            if(callback!=null) {
                                Log.d("Disconnect","上位机断开连接");
                                callback.onGetDisconnectedRes(4100);
                                closeRequested = false;
                            }
                        }
                        tradeCommand=null;
                        closeRequested=false;
                        remoteDevice=null;
                        socket=null;
                    }
                }
            }
        }
    };
    /**
     * Selects how onMacResult reports: false compares the reply against a success value, true
     * hands the raw bytes to onGetCalcuMacRes.
     */
    private boolean calcMacMode;
    /**
     * Raised by onCosVersion before it disconnects; read and cleared by disconnectReceiver.
     */
    private boolean disconnectWhenConnecting=false;
    /**
     * Connect mode saved by connect so bondReceiver can pass it to the ConnectThread it starts
     * after bonding.
     */
    int connectType;

    private BluetoothSwiper(){

    }


    /**
     * 注册广播
     * @param context
     */
    public void registerReceivers(Context context){
        if (this.context != null) {
            return; // registered once already; the receivers read this instance's fields
        }
        this.context =context ;
        // Register for broadcasts when a device is discovered
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        this.context.registerReceiver(foundReceiver, filter);
        IntentFilter bondFilter=new IntentFilter(BluetoothDevice.ACTION_PAIRING_REQUEST);
        bondFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        this.context.registerReceiver(bondReceiver,bondFilter);
        IntentFilter disconnectFilter=new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        this.context.registerReceiver(disconnectReceiver,disconnectFilter);
        IntentFilter stIntentFilter=new IntentFilter();
        stIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

        this.context.registerReceiver(stateReceiver,stIntentFilter);
    }


    /**
     * 连接设备Thread
     */
    private class ConnectThread extends Thread {
        /**
         * Mode passed through to connectSocket, which does the socket connect on a further thread.
         */
        private int connectMode;
        public ConnectThread(int connectMode){
            this.connectMode=connectMode;
        }
        @Override
        public void run() {
            Log.e("Connect","Connect Thread ");
            // A link that is already up is reported as 4114 and no second socket is made.
            if(tradeCommand!=null){
                callback.onGetConnectedRes(4114);
                Log.e("Connect","Connect Thread,tradeCommand!=null ");
                return;
            }
            int sdk = Build.VERSION.SDK_INT;
            try {
                // The insecure RFCOMM factory exists from SDK level 10; older levels use the
                // secure one.
                if (sdk >= 10) {
                    socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(serialUuid);
                } else {
                    socket = remoteDevice.createRfcommSocketToServiceRecord(serialUuid);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if(socket!=null) {
                connectSocket(connectMode);
            }
        }
    }

    /**
     * Closes the socket only while a link is up; the link-drop broadcast that follows resets the
     * fields and reports 4100 using closeRequested set here. A close that throws reports 4101
     * instead, and busy is cleared in every case.
     */
    public void disconnect() {
        LogUtil.trace(TAG);
        if (tradeCommand != null) {
            if(socket!=null) {
                LogUtil.info(TAG, "开始断开蓝牙");
                try {
                    socket.close();
                    closeRequested = true;
                } catch (IOException e) {
                    if(callback!=null){
                        callback.onGetDisconnectedRes(4101);
                    }
                    e.printStackTrace();
                }
            }
        }
        busy=false;
    }

    /**
     * start  bonding a Device
     * @param remoteAddress
     */
    private void bondDevice(String remoteAddress){
        // Starts pairing through the createBond method found by reflection, only for an unbonded
        // device; the outcome arrives later in bondReceiver, which starts the connection once
        // bonded. Errors are logged and nothing is reported.
        Log.e("TAG","start  bonding2Device");
        if(remoteAddress!=null) {
            remoteDevice = bluetoothAdapter.getRemoteDevice(remoteAddress);
            try {
                if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
                    Method createbond = BluetoothDevice.class.getMethod("createBond");
                    Log.d("TAG", "开始配对");
                    createbond.invoke(remoteDevice);
                }
            }catch (Exception e){
                Log.e("TAG","配对失败");
                e.printStackTrace();
            }
            Log.d("TAG","配对函数DONE");
        }
    }

    /**
     * Connect to a bluetooth device by given device MAC address.
     *
     * @param remoteAddress: device MAC address
     */
    public void connect(final String remoteAddress,int connectMode) {
        // A null address only reports 4114 when already connected. Discovery is cancelled before
        // any connect work, and an existing link answers 4099 if its socket is connected;
        // otherwise connect2Device chooses between bonding and connecting.
        LogUtil.trace(TAG);
        this.remoteAddress = remoteAddress;
        if (remoteAddress == null) {
            if(tradeCommand!=null) {
                callback.onGetConnectedRes(4114);
            }
            return;
        }
        connectType = connectMode;
        bluetoothAdapter.cancelDiscovery();
        if (tradeCommand != null) {
            if (socket.isConnected()) {
                callback.onGetConnectedRes(4099);
            }
            return;
        }
        connect2Device(remoteAddress, connectType);
    }
    /**
     * 连接,通过MAC地址
     * @param remoteAddress
     * @param connectMode
     */
    private void connect2Device(String remoteAddress,int connectMode){
        // Branches on bond state: bonded starts ConnectThread now, unbonded starts pairing and
        // leaves the connect to bondReceiver, and a bond in progress does nothing here because
        // bondReceiver will see it complete.
        remoteDevice = bluetoothAdapter.getRemoteDevice(remoteAddress);
        this.remoteAddress=remoteAddress;
        if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
            LogUtil.info(TAG,"设备已配对开启连接线程");
            new ConnectThread(connectMode).start();
        } else if (remoteDevice.getBondState() == BluetoothDevice.BOND_NONE) {
            LogUtil.warn(TAG,"设备未配对,开始配对");
            bondDevice(remoteAddress);
        } else if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDING) {
            LogUtil.info(TAG,"设备正在配对");
        } else {
            LogUtil.warn(TAG,"设备状态错误");
        }
    }


    /**
     * Connect the socket of the remote device on a new thread.
     * @param connectMode
     */
    private void connectSocket(int connectMode){
        // Two attempts: the socket from ConnectThread, then a fresh one from the reflective
        // createRfcommSocket on channel 1. If both fail the device is unpaired and connect is
        // called again, and this attempt still reports 4098. On success tradeCommand wraps the
        // socket and the COS version query follows; its answer in onCosVersion gives the final
        // connect result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean succeed = true;
                try {
                    // Discovery is cancelled again because a running discovery can slow or break
                    // an RFCOMM connect.
                    bluetoothAdapter.cancelDiscovery();
                    Log.d("connect2Device","第一次连接");
                    socket.connect();
                } catch (IOException e) {
                    try {
                        Log.d("connect2Device","第二次连接");
                        // The failed socket is closed before socket is reassigned, so the first
                        // one is not left open.
                        socket.close();
                        socket = (BluetoothSocket) remoteDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class}).invoke(remoteDevice, 1);
                        socket.connect();
                    } catch (Exception e1) {
                        //unpair Device
                        Log.d("connect2Device","取消配对");
                        unpairDevice(remoteDevice);
                        SystemClock.sleep(2000);
                        // connect runs on this thread; mode 30 replaces connectType, and since
                        // tradeCommand is still null it reaches connect2Device, which picks
                        // bonding or connecting from the bond state at that moment.
                        connect(remoteAddress,30);
                        try {
                            socket.close();
                        } catch (IOException e2) {
                            e2.printStackTrace();
                        }
                        succeed = false;
                    }
                    e.printStackTrace();
                }
                if (!succeed) {
                    if(callback!=null){
                        Log.e("connect2Device","设备连接失败");
                        callback.onGetConnectedRes(4098);
                    }
                } else {
                    tradeCommand = new BluetoothSwiper2(socket);
                    // getInstance returns this object, so the wrapper reports back to these
                    // listener methods.
                    tradeCommand.setListener(getInstance());
                    //检查cos版
                    if (tradeCommand != null) {
                        LogUtil.debug(TAG,"CHECK COS");
                        tradeCommand.queryCosVersion();
                    } else {
                        Log.e(TAG,"创建实例对象失败");
                        if(callback!=null) {
                            callback.onGetConnectedRes(4098);
                        }
                    }
                }
            }
        }).start();

    }


    /**
     * callback with the result of a device command
     * @param code : result code
     * @param op : the command it answers (2 for the working-key load)
     */
    @Override
    public void onStatus(int code, int op) {
        // Command replies: code 36864 is passed on as a response, rewritten to 36865 for op 1 and
        // 36866 for op 2, e.g. (36864, 2) gives onDidResponse(36866); any other code, 8192
        // included, goes to onDidError unchanged. busy is cleared either way.
        LogUtil.info(TAG, "onDidResponse : " + String.format("%04x", code));
        busy = false;
        if (code == 36864) {
            if (op == 1) {
                code = 36865;
            } else if (op == 2) {
                code = 36866;
            }
            if (callback != null) {
                callback.onDidResponse(code);
            }
        } else {
            if (code == 8192) {
                Log.d(TAG, "onDid 上位机超时");
                code = 8192;
            }
            if (callback != null) {
                callback.onDidError(code);
            }
        }
    }

    /**
     * callback when the trade status changes
     * @param status : trade status code
     */
    @Override
    public void onProgress(final int status) {
        // Trade status updates. 20480 turns icMode on and 20481 or 20482 turn it off, which later
        // sets isIC in buildIcResult. busy is not cleared here, so the gate stays shut until a
        // final result arrives; the status goes to onDidResponse on a new thread.
        LogUtil.trace(TAG);
        if (status == 20480) {
            icMode = true;
        } else if (status == 20481 || status == 20482) {
            icMode = false;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onDidResponse(status);
                }
            }
        }).start();
    }

    /**
     * callback with the MAC check or MAC calculation result
     * @param data : device response
     */
    @Override
    public void onMacResult(byte[] data) {
        // Reply bytes become upper-case hex with two digits per byte, e.g. {0x90, 0x00} gives
        // 9000, which parses to 36864 and reports 4113; any other value reports 4112. In
        // calculation mode the raw bytes go out instead. Hex above the int range, such as four
        // bytes starting at 0x80, makes Integer.valueOf throw NumberFormatException.
        LogUtil.trace(TAG);
        busy = false;
        String hexString = "";
        for (int i = 0; i < data.length; ++i) {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hexString += hex.toUpperCase();
        }
        if (callback != null) {
            if (!calcMacMode) {
                if (Integer.valueOf(hexString, 16).intValue() == 36864) {
                    callback.onDidCheckMacRes(4113);
                } else {
                    callback.onDidCheckMacRes(4112);
                }
            } else {
                callback.onGetCalcuMacRes(data);
            }
        }
    }

    /**
     * callback when get card data
     * @param tradeData : tag values read from the card
     * @param cardType : 1 IC card, 0 mag card
     */
    @Override
    public void onTags(Map tradeData, int cardType) {
        // For IC cards the 5A value is cut at its first F beyond position 0 before buildIcResult
        // reads it, and buildIcResult cuts again after skipping four characters. cardType 1 goes
        // to buildIcResult, 0 to buildMagStripeResult, other values are dropped; busy is cleared
        // for all.
        LogUtil.trace(TAG);
        busy = false;
        String cardNum = (String) tradeData.get("5A");
        if (1 == cardType && cardNum.indexOf('F') > 0) {
            tradeData.put("5A", cardNum.substring(0, cardNum.indexOf('F')));
        }
        if (callback != null) {
            if (1 == cardType) {
                buildIcResult(tradeData);
            } else if (cardType == 0) {
                buildMagStripeResult(tradeData);
            }
        }
    }

    /**
     * return Trade Info of a mag card
     * @param mag : tag values read from the mag card
     */
    private void buildMagStripeResult(Map<String, String> mag) {
        // Each value appears to hold its key and a one-byte hex length before the data, as the
        // 9F1E value built in buildIcTradeResult does, so substring(4) keeps only the data, e.g.
        // F303123456 gives 123456.
        String cardNumber = "";
        String validDate = "";
        String track2 = "";
        String track3 = "";
        String pinBlk = "";
        String randomNum = "";
        if (mag.get("F3") != null) {
            cardNumber = mag.get("F3").substring(4);
        }
        // Padding starts at the first F, e.g. 1234567890123456F gives 1234567890123456; an F at
        // position 0 is not cut because the test is greater than 0.
        String cardNum = cardNumber.indexOf('F') > 0 ? cardNumber.substring(0, cardNumber.indexOf('F')) : cardNumber;
        if (mag.get("F4") != null) {
            validDate = mag.get("F4").substring(4);
        }
        if (mag.get("F7") != null) {
            track2 = mag.get("F7").substring(4);
        }
        if (mag.get("F8") != null) {
            track3 = mag.get("F8").substring(4);
        }
        if (mag.get("F2") != null) {
            randomNum = mag.get("F2").substring(4);
        }
        if (mag.get("FA") != null) {
            pinBlk = mag.get("FA").substring(4);
        }
        String cardHolderName = mag.get("FC") != null ? mag.get("FC").substring(4) : "";
        JSONObject jsonObject = new JSONObject();
        try {
            // Uses isIC 1 and cardSequence FF like buildMagResult; pinBlock is added only when FA
            // supplied data beyond its four leading characters.
            jsonObject.put("isIC", 1);
            jsonObject.put("ksn", ksn);
            jsonObject.put("track2", track2);
            jsonObject.put("track3", track3);
            jsonObject.put("randomNum", randomNum);
            jsonObject.put("cardNum", cardNum);
            jsonObject.put("validDate", validDate);
            jsonObject.put("cardSequence", "FF");
            jsonObject.put("cardHolderName", cardHolderName);
            if (pinBlk.length() != 0) {
                jsonObject.put("pinBlock", pinBlk);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (callback != null) {
            callback.onDidPurchaseDone(jsonObject);
        }
        LogUtil.info(TAG,">>> 磁条卡交易完成");
    }

    /**
     * callback when connect result
     * @param result : result code, 64 means a wrong COS version
     * @param version : firmware version
     */
   @Override
    public void onCosVersion(int result, byte[] version) {
       // Final step of a connect. Result 64 raises disconnectWhenConnecting before disconnect, so
       // the ACL drop that follows only resets fields instead of reporting a disconnect, and the
       // connect is reported failed with 4098; any other result reports 4097.
       LogUtil.trace(TAG);
       if(result==64){
           LogUtil.warn(TAG,"COS 版本异常");
           disconnectWhenConnecting=true;
           disconnect();
           if (callback != null) {
               callback.onGetConnectedRes(4098);
           }
       } else {
           LogUtil.debug(TAG,"连接正常");
           if (callback != null) {
               Log.e(TAG,"CONNECT_SUCCESS");
               callback.onGetConnectedRes(4097);
           }
       }
    }

    /**
     * callback when error occured
     * @param code : result code
     * @param op : the command it answers (0x35 for the key load)
     */
    @Override
    public void onFailure(int code, int op) {
        // Error replies: code 12336 becomes a response, 36866 when op is 0x35 and 36864 otherwise,
        // e.g. (12336, 0x35) gives onDidResponse(36866); other codes go to onDidError, and 8192
        // stays the same since 0x2000 equals it. busy is cleared even when callback is null.
        LogUtil.trace(TAG);
        LogUtil.debug(TAG,"code : " + String.format("%04x", code));
        busy = false;
        if (callback != null) {
                if (code == 12336) {
                    if (op == 0x35) {
                        code = 36866;
                    } else {
                        code = 36864;
                    }
                    callback.onDidResponse(code);
                } else {
                    if (code == 8192){
                        Log.d(TAG,"onDid 上位机超时");
                        code = 0x2000;
                    }
                    if (callback != null) {
                        callback.onDidError(code);
                    }
                }
            }
    }

    /**
     * callback when get devie terminal information
     * @param systemInfo
     */
    @Override
    public void onRawTerminalInfo(byte[] systemInfo) {
        // Passes the raw bytes to the same callback as onTerminalInfo, without the length-prefix
        // parsing done there.
        LogUtil.trace(TAG);
        busy = false;
        if (callback != null) {
            callback.onDidGetTerminalInfo(systemInfo);
        }

    }

    /**
     * callback with an error code of a trade.
     * @param code : error code
     */
    @Override
    public void onError(int code) {
        // Trade errors pass straight through and release the busy gate.
        LogUtil.trace(TAG);
        busy = false;
        if (callback != null) {
            callback.onDidError(code);
        }
    }

    /**
     * callback when get trasaction IC data or Magcard data.
     * @param tradeData
     * @param cardType : IC card or MC card
     */
    @Override
    public void onTradeTags(Map<String, String> tradeData, int cardType) {
        // Card data from the two-character key set: 20481 goes to buildIcTradeResult, 20482 to
        // buildMagResult, and other values only clear busy.
        LogUtil.trace(TAG);
        busy = false;
        if(cardType==20481){
        buildIcTradeResult(tradeData);
        } else if (cardType == 20482) {
            buildMagResult(tradeData);
        }
    }

    /**
     * return Trade INFO
     * @param tags : tag values read from the IC card
     */
    private void buildIcResult(Map<String, String> tags) {
        // Card number, track 2, PIN block and 59 skip four leading characters, while the
        // four-character keys 5F24 and 5F34 skip six, e.g. 5F2403251231 gives 251231.
        LogUtil.trace(TAG);
        String validDate = "";
        String track2 = "";
        String ic5F34 = "";
        String randomNum = "";
        String pinBlk = "";
        String cardNum = tags.get("5A").substring(4);
        if (cardNum.indexOf("F") > 0) {
            cardNum = cardNum.substring(0, cardNum.indexOf("F"));
        }
        if (tags.get("5F24") != null) {
            validDate = tags.get("5F24").substring(6);
        }
        if (tags.get("57") != null) {
            track2 = tags.get("57").substring(4);
        }
        if (tags.get("99") != null) {
            pinBlk = tags.get("99").substring(4);
        }
        if (tags.get("5F34") != null) {
            ic5F34 = tags.get("5F34").substring(6);
        }
        if (tags.get("59") != null) {
            randomNum = tags.get("59").substring(4);
        }

            // icData is the listed tag values joined in this fixed order, each still carrying its
            // key and length; a missing tag adds the text null, as string concatenation does with
            // null.
            String tag9f26 = tags.get("9F26");
            String tag9f27 = tags.get("9F27");
            String tag9f10 = tags.get("9F10");
            String tag9f37 = tags.get("9F37");
            String tag9f36 = tags.get("9F36");
            String tag95 = tags.get("95");
            String tag9a = tags.get("9A");
            String tag9c = tags.get("9C");
            String tag9f02 = tags.get("9F02");
            String tag5f2a = tags.get("5F2A");
            String tag82 = tags.get("82");
            String tag9f1a = tags.get("9F1A");
            String tag9f03 = tags.get("9F03");
            String tag9f33 = tags.get("9F33");
            String tag9f34 = tags.get("9F34");
            String tag9f35 = tags.get("9F35");
            String tag9f1e = tags.get("9F1E");
            String tag84 = tags.get("84");
            String tag9f09 = tags.get("9F09");
            String tag9F41 = tags.get("9F41");
            String retInfo = tag9f26 +
                    tag9f27 +
                    tag9f10 +
                    tag9f37 +
                    tag9f36 +
                    tag95 +
                    tag9a +
                    tag9c +
                    tag9f02 +
                    tag5f2a +
                    tag82 +
                    tag9f1a +
                    tag9f03 +
                    tag9f33 +
                    tag9f34 +
                    tag9f35 +
                    tag9f1e +
                    tag84 +
                    tag9f09 +
                    tag9F41;
            JSONObject jsonObject = new JSONObject();
            try {
                // isIC is 2 or 3 depending on icMode from the last onProgress status.
                if (icMode == false) {
                    jsonObject.put("isIC", 2);
                } else {
                    jsonObject.put("isIC", 3);
                }
                jsonObject.put("ksn", ksn);
                jsonObject.put("track2", track2);
                jsonObject.put("randomNum", randomNum);
                jsonObject.put("cardNum", cardNum);
                jsonObject.put("validDate", validDate);
                jsonObject.put("icData", retInfo);
                jsonObject.put("cardSequence", ic5F34);
                if (pinBlk.length() != 0) {
                    jsonObject.put("pinBlock", pinBlk);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (callback != null) {
                callback.onDidPurchaseDone(jsonObject);
            }
            LogUtil.info(TAG,">>> IC 卡交易完成");
    }

    /**
     * return Trade INFO of an IC card trade
     * @param tags : tag values read from the IC card
     */
    private void buildIcTradeResult(Map<String, String> tags) {
        // Same shape as buildIcResult but for onTradeTags data: the random number comes from key
        // 02, isIC is always 2, there is no PIN block, and the 9F1E and 9F09 values are set here
        // before icData is joined.
        LogUtil.trace(TAG);
        String validDate = "";
        String track2 = "";
        String ic5F34 = "";
        String randomNum = "";
        String cardNumber = tags.get("5A").substring(4);
        String cardNum = cardNumber.indexOf("F") > 0 ? cardNumber.substring(0, cardNumber.indexOf("F")) : cardNumber;
        if (tags.get("5F24") != null) {
            validDate = tags.get("5F24").substring(6);
        }
        if (tags.get("57") != null) {
            track2 = tags.get("57").substring(4);
        }
        if (tags.get("5F34") != null) {
            ic5F34 = tags.get("5F34").substring(6);
        }
        if (tags.get("02") != null) {
            randomNum = tags.get("02").substring(4);
        }
        // 9F1E is built from the hex of the last 8 characters of the KSN
        tags.put("9F1E", "9F1E08" + LogUtil.bytesToHex(ksn.substring(ksn.length() - 8, ksn.length()).getBytes()).substring(0, 16));
        // ksn must hold at least eight characters or the substring above throws; eight characters
        // give 16 hex digits, matching the 08 length. These puts change the caller's map as well.
        tags.put("9F09", "9F09020001");
        Log.d(TAG, "IFD == : " + tags.get("9F1E"));
        String retInfo = tags.get("9F26") + tags.get("9F27") + tags.get("9F10")
                + tags.get("9F37") + tags.get("9F36") + tags.get("95") + tags.get("9A")
                + tags.get("9C") + tags.get("9F02") + tags.get("5F2A") + tags.get("82")
                + tags.get("9F1A") + tags.get("9F03") + tags.get("9F33")
                + tags.get("9F34") + tags.get("9F35") + tags.get("9F1E")
                + tags.get("84") + tags.get("9F09") + tags.get("9F41");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isIC", 2);
            jsonObject.put("ksn", ksn);
            jsonObject.put("track2", track2);
            jsonObject.put("randomNum", randomNum);
            jsonObject.put("cardNum", cardNum);
            jsonObject.put("validDate", validDate);
            jsonObject.put("icData", retInfo);
            jsonObject.put("cardSequence", ic5F34);
        } catch (JSONException e) {
            // A JSON failure is reported as response 20486 and no purchase result is sent.
            if (callback != null) {
                callback.onDidResponse(20486);
            }
            return;
        }
        if (callback != null) {
            callback.onDidPurchaseDone(jsonObject);
        }
        LogUtil.info(TAG,">>> IC 卡交易完成");
    }

    /**
     * return Trade Info
     * @param mag : tag values read from the mag card
     */
    private void buildMagResult(Map<String, String> mag) {
        // Magnetic card result from keys 05, 06, 0A, 0B and 04, each skipping four characters;
        // unlike buildMagStripeResult it has no PIN block or holder name, and a JSON failure
        // reports 20486.
        String cardNum = "";
        String cardDate = "";
        String track2 = "";
        String track3 = "";
        String randomNum = "";
        if (mag.get("05") != null) {
            cardNum = mag.get("05").substring(4);
        }

        if (cardNum.indexOf('F') > 0) {
            cardNum = cardNum.substring(0, cardNum.indexOf('F'));
        }
        if (mag.get("06") != null) {
            cardDate = mag.get("06").substring(4);
        }
        if (mag.get("0A") != null) {
            track2 = mag.get("0A").substring(4);
        }
        if (mag.get("0B") != null) {
            track3 = mag.get("0B").substring(4);
        }
        if (mag.get("04") != null) {
            randomNum = mag.get("04").substring(4);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("isIC", 1);
            jsonObject.put("ksn", ksn);
            jsonObject.put("track2", track2);
            jsonObject.put("track3", track3);
            jsonObject.put("randomNum", randomNum);
            jsonObject.put("cardNum", cardNum);
            jsonObject.put("validDate", cardDate);
            jsonObject.put("cardSequence", "FF");
        } catch (JSONException e) {
            LogUtil.warn(TAG,"MC DATA Format error");
            if (callback != null) {
                callback.onDidResponse(20486);
            }
            return;
        }
        if (callback != null) {
            callback.onDidPurchaseDone(jsonObject);
        }
        LogUtil.info(TAG,">>> 磁条卡交易完成");
    }

    /**
     * callback when get device TERMINALTYPE
     * @param data : device TERMINALTYPE, first byte is the length
     */
    @Override
    public void onTerminalInfo(byte[] data) {
        // The first byte is a signed length and the model bytes follow it, e.g. {3, A, B, C, 9}
        // copies three bytes. A length above 127 reads as negative and, like one longer than the
        // remaining bytes, is rejected with only a log line; busy is cleared before any check.
        busy = false;
        if (data == null || data.length < 1) {
            return;
        }
        int size = data[0];
        if (size < 0 || size > data.length - 1) {
            LogUtil.warn(TAG, "TERMINALTYPE length error");
            return;
        }
        byte[] model = new byte[size];
        System.arraycopy(data, 1, model, 0, model.length);
        if (callback != null) {
            callback.onDidGetTerminalInfo(model);
        }
    }

    /**
     * call back when get KSN
     * @param response : KSN
     */
    @Override
    public void onKsnReceived(byte[] response) {
        // The bytes become hex and are parsed back, which yields the same bytes, so ksn ends up as
        // the response read as ASCII, e.g. {0x31, 0x32} gives 12. A decoding failure keeps the
        // previous ksn, and busy is cleared only at the end.
        LogUtil.trace(TAG);
        String hexString = "";
        for (int i = 0; i < response.length; ++i) {
            String hex = Integer.toHexString(response[i] & 0xFF);
            if (hex.length() == 1) {
                hex = '0' + hex;
            }
            hexString += hex.toUpperCase();
        }

        byte[] ksnBytes = new byte[hexString.length() / 2];
        for (int i = 0; i < ksnBytes.length; ++i) {
            try {
                int value = (Integer.parseInt(hexString.substring(i * 2,
                        i * 2 + 2), 16) & 0xFF);
                ksnBytes[i] = (byte) value;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            ksn = new String(ksnBytes, "ASCII");
        } catch (Exception e) {
            e.printStackTrace();
        }

        busy = false;
    }

    /**
     * set KSN
     * @param ksn
     */
    @Override
    public void setKsn(String ksn) {
        // Replaces ksn directly, so the next purchase JSON and the 9F1E value in
        // buildIcTradeResult use it.
        LogUtil.trace(TAG);
        this.ksn=ksn;
    }



    /**
     * callback when receive CancelSwiper CMD
     * @param isCardDetected : true detected  false not detected
     */
    @Override
    public void onCancelled(boolean isCardDetected) {
        Log.d(TAG,"onDidCanelSwiper: " + isCardDetected);
        if (callback != null) {
            callback.onDidCancelSwiper(isCardDetected);
        }
        busy = false;
        cancelled = true;
    }

    /**
     * check swiper state
     * @return true or false
     */
    private boolean isDeviceAvailable(){
       // Gate in front of every command: no link reports 4103, a pending command reports 4104,
       // otherwise busy is set and true returned, so the command sent next must end in a callback
       // that clears busy. E.g. startPayment while a key load is still unanswered gets 4104.
       boolean retval = false;
        if (tradeCommand == null) {
            Log.e("deviceAvi","设备未连接");
            if(callback != null) {
                Log.e("deviceAvi","设备未连接");
                callback.onDidError(4103);
            }
        } else {
            Log.e("deviceAvi","设备连接正常");
            if (busy) {
                Log.e("deviceAvi","设备忙");
                if(callback != null) {
                    Log.e("deviceAvi","设备忙");
                    callback.onDidError(4104);
                }
            } else {
                Log.e("deviceAvi","设备可用");
                busy = true;
                retval = true;
            }
        }
        return retval;
    }

    /**
     * load the working keys through controller
     * @param pinKey : PIN key
     * @param macKey : MAC key
     * @param trackKey : track data key
     */
    public void loadWorkingKeys(String pinKey,String macKey,String trackKey) {
        if (isDeviceAvailable()) {
            tradeCommand.startLoadKeys(pinKey,macKey,trackKey);
        }
    }

    /**
     * read the terminal KSN; it comes back through onDidGetTerminalInfo
     */
    public void getTerminalInfo() {
        LogUtil.trace(TAG);
        if (isDeviceAvailable()) {
            tradeCommand.readTerminalInfo();
        }
    }

    /**
     * cancel trade
     */
    public void cancelTrade() {
        LogUtil.trace(TAG);
        if (isDeviceAvailable()) {
            tradeCommand.readTerminalInfo();
        }
    }

    /**
     * start Payment
     * @param amount : trade amount
     * @param date : trade date
     * @param hasPassword : is input password
     */
    public void startPayment(double amount, String date, boolean hasPassword,boolean inputPINonDevice) {
        // The amount is sent in hundredths as a zero-padded 12-digit string rounded by %.0f, e.g.
        // 12.34 gives about 1234 and then 000000001234.
        LogUtil.trace(TAG);
        if (isDeviceAvailable()) {
            Log.d("Swiper","设备正常");
            String amountInFen = String.format("%012.0f", amount * 100);
            tradeCommand.startReadCard(amountInFen, date, hasPassword,inputPINonDevice);
        }
    }

    /**
     * check is swiper ready
     * @return true or false
     */
    public boolean checkReady() {
        // Bypasses the busy gate: it asks the connected reader to cancel and returns that result.
        // With no link, or a false result, the callback gets onDidCancelSwiper(false).
        LogUtil.trace(TAG);
        boolean retval=tradeCommand != null;
        if (retval) {
            retval=tradeCommand.cancelTrade();
        }
        if (!retval && callback != null) {
            callback.onDidCancelSwiper(false);
        }
        return retval;
        
    }

    /**
     * forget Device
     * @param device
     */
    private void unpairDevice(BluetoothDevice device) {
        // Removes the bond through the removeBond method found by reflection, logging failures
        // only; connectSocket calls it before retrying through connect.
        if(device!=null){
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e("unpairDevice", e.getMessage());
        }
            Log.d("unpairDevice","取消配对成功,设备 : "+device);

        }
    }

}
