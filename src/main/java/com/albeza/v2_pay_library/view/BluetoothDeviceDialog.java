/*
 * Lets the user pick a card reader, either one of two audio reader generations or a Bluetooth
 * device found by discovery, and takes it through opening, KSN fetch, server registration and
 * sign-up. The constructor picks the list mode and wires row clicks to the shared device manager.
 * In Bluetooth mode it also drops any current connection before it starts discovery. Events from
 * both the manager and the chosen reader arrive in the single deviceListener, which moves the flow
 * on: a KSN triggers registerDevice, whose server reply starts signUp, and the sign-up result
 * closes the dialog and is passed to the caller's listeners. dismiss stops discovery and detaches
 * deviceListener.
 */
package com.albeza.v2_pay_library.view;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.adapter.DeviceListAdapter;
import com.albeza.v2_pay_library.app.CustomApplication;
import com.albeza.v2_pay_library.model.JsonHeader;
import com.albeza.v2_pay_library.pos.BaseDevice;
import com.albeza.v2_pay_library.pos.BluetoothDeviceManager;
import com.albeza.v2_pay_library.pos.DeviceListener;
import com.albeza.v2_pay_library.utils.ApiUtil;
import com.albeza.v2_pay_library.utils.DialogUtil;
import com.albeza.v2_pay_library.utils.LogUtils;
import com.albeza.v2_pay_library.utils.OkHttpClientManager;
import com.google.gson.Gson;
import com.squareup.okhttp.Request;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BluetoothDeviceDialog extends Dialog {
    /**
     * Set by a row click, or by the connected-device check in the constructor; messages 6, 13 and
     * 104 and registerDevice dereference it, so they rely on a reader having been chosen first.
     */
    BaseDevice cardReader = null;
    private View contentView;
    private Context context;
    BluetoothDeviceManager deviceManager;
    /**
     * Receives 6 with the message on case 102 and 0 with the KSN on case 104, while extraListener
     * receives only the case 104 call.
     */
    DeviceListener listener;
    DeviceListener extraListener;
    /**
     * Keyed by Bluetooth address so that repeated discovery reports of one device add a single
     * row; dismiss clears it and sets it to null.
     */
    ArrayMap<String, BluetoothDevice> discoveredDevices = null;
    protected DeviceListAdapter deviceAdapter;
    private TextView selectHint;

    public BluetoothDeviceDialog(Context context) {
        // An empty type selects Bluetooth mode, since only "audio" is treated differently.
        this(context, "");
    }
    public BluetoothDeviceDialog(Context context, String deviceType) {
        super(context);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = LayoutInflater.from(context).inflate(R.layout.v2pay_bluetooth_device_list_dialog, null);
        selectHint = contentView.findViewById(R.id.tv_select);
        discoveredDevices = new ArrayMap<>();
        deviceManager =  CustomApplication.getInstance().getDeviceManager();
        // deviceListener is already non-null here because field initializers run after
        // super(context) and before the rest of the constructor body.
        deviceManager.setListener(deviceListener);
        ListView discoveredDeviceList = contentView.findViewById(R.id.discoveredDeviceList);
        // Any value other than "audio", null included, falls through to the Bluetooth branch.
        if ("audio".equals(deviceType)) {
            selectHint.setText("请先插入设备后选择音频设备类型");
            discoveredDeviceList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new String[]{"音频设备一代", "音频设备二代"}));
            discoveredDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The manager is read again at click time rather than reusing the one fetched
                    // in the constructor.
                    deviceManager = CustomApplication.getInstance().getDeviceManager();
                    // Row 1 maps to selectDevice(2) and row 0 to selectDevice(1); without a
                    // plugged headset jack only a toast is shown and no reader is chosen.
                    if (position == 1) {
                        if (deviceManager.isHeadsetPlugged()) {
                            showProgress("打开设备中");
                            deviceManager.selectDevice(2);
                            cardReader = deviceManager.getDevice();
                            cardReader.addListener(deviceListener);
                            // The KSN comes back asynchronously through deviceListener as message
                            // 6, which stores it and starts registration.
                            cardReader.fetchSkn();
                        } else {
                            showToast("请插入音频刷卡器");
                        }
                    } else if (position == 0 ) {
                        if (deviceManager.isHeadsetPlugged()) {
                            showProgress("打开设备中");
                            deviceManager.selectDevice(1);
                            cardReader = deviceManager.getDevice();
                            cardReader.addListener(deviceListener);
                            cardReader.fetchSkn();
                        } else {
                            showToast("请插入音频刷卡器");
                        }
                    }
                }
            });
        } else {
            deviceAdapter = new DeviceListAdapter(context);
            discoveredDeviceList.setAdapter(deviceAdapter);
            discoveredDeviceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showProgress("打开设备中");
                    // Rows of DeviceListAdapter hold the BluetoothDevice objects added in case
                    // 200.
                    BluetoothDevice bd = (BluetoothDevice) parent.getItemAtPosition(position);
                    // 根据蓝牙设备名称选择设备类型
                    if (bd.getName().startsWith("M188")) {
                        deviceManager.selectDevice(3);
                    } else if(bd.getName().startsWith("TY63250")) {
                        deviceManager.selectDevice(4);
                    } else if(bd.getName().contains("ME15")) { //ME15
                        deviceManager.selectDevice(5);
                    } else if(bd.getName().contains("P27")) { //P27
                        deviceManager.selectDevice(6);
                    } else if(bd.getName().startsWith("M198")) {
                        deviceManager.selectDevice(7);
                    } else if(bd.getName().contains("YPOS_10")) { //YPOS10
                        deviceManager.selectDevice(8);
                    } else if(bd.getName().contains("YPOS_8") || bd.getName().contains("MiniPOS")) {
                        deviceManager.selectDevice(9);
                    } else if(bd.getName().contains("M368")) { //m368
                        deviceManager.selectDevice(16);
                    } else if(bd.getName().contains("P8")) { //p8
                        deviceManager.selectDevice(17);
                    } else if(bd.getName().startsWith("TY633")) {
                        deviceManager.selectDevice(18);
                    } else if(bd.getName().contains("ANF")) {
                        deviceManager.selectDevice(19);
                    } else if(bd.getName().contains("G30")) {
                        deviceManager.selectDevice(20);
                    }
                    cardReader = deviceManager.getDevice();
                    cardReader.addListener(deviceListener);
                    cardReader.connectDevice(bd);
                }
            });
            // The broadcast carries state false before the disconnect, and the connected flag is
            // cleared on both branches, so discovery starts from a disconnected state.
            if (deviceManager.isDeviceConnected()) {   //如果已连接设备，先断开连接
                context.sendBroadcast(new Intent("com.cn.albeza.device.blue").putExtra("state", false));
                cardReader = deviceManager.getDevice();
                if (cardReader != null) {
                    cardReader.disconnect();
                    deviceManager.setDeviceConnected(false);
                } else {
                    deviceManager.setDeviceConnected(false);
                }
            }
            // Each device found arrives in deviceListener as message 200.
            deviceManager.startDiscovery();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        DisplayMetrics dm = new DisplayMetrics();
        window.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The dialog takes 90% of the screen width, for example 1080 px gives 972 px; the height
        // is left as the layout sets it.
        attributes.width = (int) (width * 0.90f);
        getWindow().setAttributes(attributes);
    }
    @Override
    public void dismiss() {
        // Also reached from cases 102, 103 and 104, so the listener is detached as soon as a
        // sign-up result arrives. It is removed from both the reader (added with addListener) and
        // the manager (set with setListener).
        deviceManager.cancelDiscovery();
        if(cardReader != null) {
            cardReader.removeListener(deviceListener);
        }
        if (deviceManager!= null) {
            deviceManager.removeListener(deviceListener);
        }
        if (discoveredDevices != null) {
            discoveredDevices.clear();
            discoveredDevices = null;
        }
        super.dismiss();
    }
    @Override
    public void show() {
        super.show();
    }

    DeviceListener deviceListener = new DeviceListener() {
        @Override
        public void onMessage(int msgId, Object msg) {
            LogUtils.d("what=" + msgId + "obj=" + msg);
            switch (msgId) {
                case 6: //获取设备ksn成功
                    // Storing the KSN on the reader is what lets case 104 later forward it with
                    // getKsn.
                    cardReader.setKsn((String) msg);
                    registerDevice((String)msg);
                    break;
                case 208:
                    showToast("208  插入设备");
                    break;
                case 10:
                    hideProgress();
                    // msg must be a String here; the driver's own text is shown.
                    Toast.makeText(context, (String) msg, Toast.LENGTH_SHORT).show();
                    break;
                case 13: //获取KSN失败
                    // The drivers send 13 once, when the reader has opened (打开设备成功); its KSN is
                    // fetched then. A failed fetch comes back as 10.
                    cardReader.fetchSkn();
                    break;
                case 14:
                    hideProgress();
                    break;
                case 200: //发现蓝牙
                    // deviceAdapter is null in audio mode, so discovery results are ignored there.
                    if(deviceAdapter != null) {
                        BluetoothDevice bluetoothDevice = (BluetoothDevice) msg;
                        LogUtils.d("TAG", "device name = " + bluetoothDevice.getName());
                        // Only the first report for an address adds a row.
                        if (!discoveredDevices.containsKey(bluetoothDevice.getAddress())) {
                            deviceAdapter.addItem(bluetoothDevice);
                            discoveredDevices.put(bluetoothDevice.getAddress(), bluetoothDevice);
                        }
                    }
                    break;
                case 204: //搜索蓝牙结束
                    LogUtils.d("搜索结束");
                    break;
                case 16: //签到失败
                    hideProgress();
                    showToast("签到失败");
                    break;
                case 15: //签到失败
                    hideProgress();
                    // Unlike case 16, which always shows fixed text, this case shows the passed
                    // message; the errMsg sent with 16 from registerDevice is therefore not
                    // displayed.
                    showToast((String)msg);
                    break;
                case 102: // 签到成功
                    hideProgress();
                    // Progress is hidden and the dialog dismissed before the caller is told, so
                    // the caller's callback runs with this dialog already closed.
                    dismiss();
                    showToast("绑定机具成功 ");
                    if (listener != null) {
                        listener.onMessage(6, (String) msg);
                    }
                    break;
                case 103:
                    hideProgress();
                    dismiss();
                    showToast("绑定机具失败");
                    break;
                case 104:
                    hideProgress();
                    dismiss();
                    if (listener != null) {
                        // Both listeners get code 0 with the KSN stored in case 6.
                        listener.onMessage(0, cardReader.getKsn());
                    }
                    if (extraListener != null) {
                        extraListener.onMessage(0, cardReader.getKsn());
                    }
                break;
                case 206:
                    LogUtils.d("蓝牙断开");
                    hideProgress();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Posts the KSN and reader type. A header marked succeeded leads to sign-up with the keys from
     * the response body; otherwise, or when the reply cannot be read, the failure goes through
     * case 16.
     */
    private void registerDevice(String ksn){
        Map<String,String> params = new HashMap<>();
        params.put("deviceSn", ksn);
        params.put("deviceName",cardReader.getDeviceType());
        // The request is asynchronous; the callbacks below continue the flow and the progress
        // dialog stays up until a message handler hides it.
        OkHttpClientManager.postAsyn(ApiUtil.work_url, params, new OkHttpClientManager.ResultCallback() {
            @Override
            public void onResponse(Object response) {
                handleResponse((String)response);
            }
            @Override
            public void onError(Request request, Exception e) {
                hideProgress();
                showToast(context.getString(R.string.network_err));
            }
            public void handleResponse(String response) {
                LogUtils.d("sign up : response = " + response);
                try {
                    Gson gson = new Gson();
                    JsonHeader jsonHeader = gson.fromJson(response, JsonHeader.class);
                    if (jsonHeader.getHeader().getSucceed()) {
                        JSONObject jsonObject = new JSONObject(response);
                        JSONObject body = jsonObject.getJSONObject("body");
                        // The body's deviceSn field is passed to signUp as the master key,
                        // together with workKey.
                        String masterKey = body.getString("deviceSn");
                        String workKey = body.getString("workKey");
                        cardReader.signUp(0, 1, masterKey, workKey,3000 );
                    } else {
                        hideProgress();
                        // Failures go through deviceListener so they are handled the same way as
                        // driver messages.
                        deviceListener.onMessage(16, jsonHeader.getHeader().getErrMsg());//签到失败
                        LogUtils.d("获取工作秘钥失败");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    deviceListener.onMessage(16, null);//签到失败
                }
            }
        });
    }
    /**
     * Created on the first showProgress call and reused afterwards.
     */
    protected CustomDialog progressDialog;

    public void setListener(DeviceListener listener) {
        this.listener = listener;
    }

    public void setExtraListener(DeviceListener extraListener) {
        this.extraListener = extraListener;
    }

    public void showProgress(String msg) {
        // The dialog is built only once, so the text of the first call stays; later messages are
        // not applied. Being cancelable, it can be closed by the user without stopping the device
        // work.
        if (progressDialog == null) {
            progressDialog = DialogUtil.getHorizontalProgressDialog(context, msg);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
    }

    public void hideProgress() {
        // Does nothing when no progress dialog exists or it is already hidden, so any handler can
        // call it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
