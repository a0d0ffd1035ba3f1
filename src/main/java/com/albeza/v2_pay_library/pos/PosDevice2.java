/*
 * Drives the P27 and P84 card readers through a vendor SDK object and turns its callbacks into
 * BaseDevice messages for listeners. getInstance keeps one instance per model string. A typical
 * flow is connectDevice, then signUp with the work key, then pay, which passes the amount to the
 * SDK. The SDK then reports card data to DeviceCallback, which builds the cardData map that
 * listeners receive.
 */
package com.albeza.v2_pay_library.pos;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.app.CustomApplication;
import com.albeza.v2_pay_library.utils.AllUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * P27、P84 刷卡设备
 */
public class PosDevice2 extends BaseDevice {

    private static volatile PosDevice2 instance = null;

    private com.zaldalia.p27.lib.b.b_2 sdk = null; //P27
    private com.zaldalia.p27.lib.b.c_2 sdkListener;
    private String deviceType; //P27、P84
    /**
     * Model of the current instance; getInstance compares against it, so asking for P84 after P27
     * builds a new device.
     */
    static String lastDeviceType = "";
    private Map<String, String> cardData;

    public static PosDevice2 getInstance(String type) {
        // A request for a different model replaces the old instance and its sdk object, so
        // connected and ksn start fresh on the new one.
        if (instance == null || !type.equals(lastDeviceType)) {
            synchronized (PosDevice2.class) {
                if (instance == null || !type.equals(lastDeviceType)) {
                    lastDeviceType = type;
                    instance = new PosDevice2(type);
                }
            }
        }
        return instance;
    }

    private PosDevice2(String type) {
        deviceType = type;
        context = CustomApplication.getInstance();
        initSdk();
    }

    public void initSdk() {
        // Guarded so that repeated calls keep one sdk object and one callback.
        if (sdk == null) {
            sdkListener = new DeviceCallback();
            sdk = new com.zaldalia.p27.lib.b.b_2(context, sdkListener);
            log("初始P27设备对象");
        }
    }


    @Override
    public String getDeviceType() {
        return deviceType;
    }


    /**
     * 获取 skn
     */
    @Override
    public void fetchSkn() {
        // The SDK call runs on a new thread, so this method returns before it finishes.
        new Thread() {
            @Override
            public void run() {
                log("获取SKN");
                sdk.c();
            }
        }.start();
    }


    /**
     * 签到，写入工作密钥
     *
     * @param workKey 签到返回的120位数据
     */
    @Override
    public void signUp(int workKeyIndex, int mKeyType, String masterKey, String workKey, int times) {
        log("requestPosSignUp 更新工作密钥---进行签到!");
        // workKey must be exactly 120 characters, split into three 40-character parts: 0–39, 40–79
        // and 80–119. Null, empty or any other length sends message 16 and returns before the sdk
        // is called.
        if (TextUtils.isEmpty(workKey) || workKey.length() != 120) {
            log("------------------------写入密钥----no--------------------");
            sendMessage(16, "");
            return;
        }
        log("------------------------写入密钥----yes--------------------");
        String pinKeyValue = workKey.substring(0, 40);
        String macDes = workKey.substring(40, 80);
        String mWorkKey = workKey.substring(80);
        // Stays false for any deviceType other than P27 or P84, which leads to the failure branch.
        boolean workSetKeyFlag = false;
        // P27 passes empty strings for the first two arguments and P84 passes pinKeyValue first;
        // both pass the last 40 characters.
        if ("P27".equals(deviceType)) {
            workSetKeyFlag = sdk.a("", "", mWorkKey);
        } else if ("P84".equals(deviceType)) {
            workSetKeyFlag = sdk.a(pinKeyValue, "", mWorkKey);
        }
        if (workSetKeyFlag) {
            log("签到成功");
            sendMessage(104, null);
        } else {
            log("签到失败");
            // On failure the link is dropped through disconnect before code 16 is sent, here with
            // a null payload instead of the empty string used for a bad key length.
            if (isConnected()) {
                disconnect();
            }
            sendMessage(16, null);
        }
    }


    /**
     * 连接蓝牙
     */
    @Override
    public void connectDevice(Object device) {
        BluetoothDevice bd = (BluetoothDevice) device;
        // The address is stored before the name check, so isDeviceLink can match this device's ACL
        // events even when this call is rejected.
        address = bd.getAddress();
        // A null or empty name rejects the device with code 10, and the SDK is not called.
        if (TextUtils.isEmpty(bd.getName())) {
            sendMessage(10, "连接设备异常");
            log("没有蓝牙设备，连接失败");
        } else {
            log("蓝牙设备连接");
            sdk.a(bd.getAddress(), 20L);
        }
    }

    /**
     * 断开蓝牙
     */
    @Override
    public void disconnect() {
        log("断开蓝牙设备连接");
        sdk.a();
    }

    @Override
    public void stopReading() {
        sdk.b();
    }

    /**
     * 读卡完成之后调用
     */
    private void startCardRead() {
        // Sends code 10 with "device_error" when no sdk object exists.
        if (sdk != null) {
            sdk.a(30);
        } else {
            sendMessage(10, "device_error");
        }
    }

    /**
     * 刷卡支付操作
     */
    @Override
    public void pay(HashMap<String, String> params) {
        // The mode is set before the connected check, so it applies even when no device is
        // connected.
        PosUtils.setMode(3);
        // connected is the flag BluetoothDeviceManager updates from ACL events; when it is false,
        // code 15 carries the no_device string resource.
        if (connected) {
            sdk.a(1, new Integer(2));
            //发起支付，超时 30
            sdk.b(params.get("money"), 30L);
        } else {
            sendMessage(15, context.getString(R.string.no_device));
        }
    }

    class DeviceCallback implements com.zaldalia.p27.lib.b.c_2 {

        @Override
        public void onDetectedCard() {
            log(" ");
        }

        @Override
        public void onDeviceConnected() {
            log(" ");
            sendMessage(13, "打开设备成功");
        }

        @Override
        public void onDeviceConnectedFailed() {
            log(" 设备连接失败 ");
            sendMessage(10, "device_error");
        }

        @Override
        public void onDeviceDisconnected() {
            log(" 设备断开连接 ");
            sendMessage(10, "机具连接失败");
        }

        @Override
        public void onDeviceListRefresh(List<com.zaldalia.p27.lib.bluetooth4.g> list) {
            log(" 扫描到设备返回设备列表  ");
        }

        public void onDeviceScanning() {
            log(" 扫描设备中 ");
        }

        @Override
        public void onDeviceScanStopped() {
            log(" 扫描结束 ");
        }


        @Override
        public void onError(int ncode) {
            log("出现错误 ---》  " + String.valueOf(ncode));
            StringBuffer sb = new StringBuffer();
            sb.append("状态码:" + ncode + "\n");
            String desc = "异常错误";
            // Codes not listed keep the default description. Every code ends as message 10
            // carrying its description; for example 2003 sends 10 with the Bluetooth-off text.
            if (ncode == 10001) {
                desc = "异常错误";
            } else if (ncode == 1002) {
                desc = "读卡号错误";
            } else if (ncode == 1003) {
                desc = "读卡号错误";
            } else if (ncode == 1004) {
                desc = "读卡号错误";
            } else if (ncode == 1005) {
                desc = "读卡号错误";
            } else if (ncode == 1006) {
                desc = "请刷IC卡";
            } else if (ncode == 1007) {
                desc = "设备正在通信中";
            } else if (ncode == 1008) {
                desc = "卡操作错误";
            } else if (ncode == 2000) {
                desc = "交易拒绝";
            } else if (ncode == 2001) {
                desc = "服务不允许";
            } else if (ncode == 2002) {
                desc = "交易异常";
            } else if (ncode == 2003) {
                desc = "蓝牙没有打开";
            }
            sendMessage(10, desc);
        }

        @Override
        public void onNeedInsertICCard() {
            log(" 请插入IC卡，刷带磁条的IC卡时得到这个事件通知 ");

            // Any other deviceType sends nothing here.
            if ("P27".equals(deviceType)) {
                sendMessage(10, "请插卡交易");
            } else if ("P84".equals(deviceType)) {
                sendMessage(10, "请插卡或拍卡交易");
            }
        }

        @Override
        public void onPressCancleKey() {
            sendMessage(10, "取消刷卡");
        }

        public void onReturnAPDUInfo(Map<String, String> findCard) {

        }

        @Override
        public void onReturnFindCardData(Map<String, String> param) {
        }

        public void onReturnICState(boolean ja) {

        }


        @Override
        public void onReturnCardInfo(Map<String, String> cardInfo) {
            log(" 返回卡片信息 onReturnCardInfo....");
            // cardData is replaced on each card read, so onReturnPinBlock always adds to the
            // latest card.
            cardData = new HashMap<String, String>();

            String icFlag = cardInfo.get("ICCARDFLAG");

            log(" track2length :" + cardInfo.get("TRACK2LENGTH"));
            log(" track3length :" + cardInfo.get("TRACK3LENGTH"));
            log(" CRDSQN :" + cardInfo.get("CRDSQN"));


            String cardNumber = cardInfo.get("CARDNUMBER");
            String divNo = cardInfo.get("KSN");
            String trackMsgTwo = cardInfo.get("TRACK2");
            String trackMsgThree = cardInfo.get("TRACK3");
            String pin = cardInfo.get("NEEDPIN");
            String randomNum = cardInfo.get("RANDOM");


            SimpleDateFormat formatDate = new SimpleDateFormat("yyMMddHHmmss");
            String now = formatDate.format(Calendar.getInstance().getTime());
            String expiryDate = cardInfo.get("EXPIRED");
            // Longer values are cut to their first four characters, so "123456" becomes "1234".
            if (expiryDate.length() > 4) {
                expiryDate = expiryDate.substring(0, 4);
            }
            String seq = cardInfo.get("CRDSQN");
            String icMsg = cardInfo.get("ICDATA");


            StringBuffer sb = new StringBuffer();
            sb.append("安全芯片号:" + "\n" + divNo + "\n");
            sb.append("终端号：" + "\n" + divNo + "\n");
            sb.append("等效二磁道加密数据:" + "\n" + trackMsgTwo + "\n");
            sb.append("加密的pin:" + "\n" + pin + "\n");
            sb.append("生成的随机数:" + "\n" + randomNum + "\n");
            sb.append("卡号明文:" + "\n" + cardNumber + "\n");
            sb.append("23域卡片序列号:" + "\n" + seq + "\n");
            sb.append("55域数据:" + "\n" + icMsg);

            // An ICCARDFLAG of "02" or "03" selects the IC branch; null or any other value is
            // handled as a magnetic-stripe card.
            if (icFlag == null || (!icFlag.equals("02") && !icFlag.equals("03"))) {
                log("当前为磁条卡");

                cardData.put("cardNo", cardNumber);
                cardData.put("divNo", divNo);
                cardData.put("trackMsgTwo", trackMsgTwo);
                cardData.put("Div_random", randomNum);
                cardData.put("transTime", now);
                cardData.put("expiryDate", expiryDate);
                cardData.put("isICcard", "No");

                cardData.put("readCardType", "track");

                // P27 sends the map at once with code 8. P84 calls startCardRead instead, and its
                // map is sent later from onReturnPinBlock with cardPwd added.
                if ("P27".equals(deviceType)) {
                    cardData.put("diviDevice", "P27");
                    sendMessage(8, cardData);
                } else if ("P84".equals(deviceType)) {
                    cardData.put("diviDevice", "P84");
                    startCardRead();
                }
            } else {
                log("前为IC卡");
                cardData = new HashMap<String, String>();
                cardData.put("cardNo", cardNumber);
                cardData.put("divNo", divNo);
                cardData.put("trackMsgTwo", trackMsgTwo);
                cardData.put("transTime", now);
                cardData.put("expiryDate", expiryDate);

                cardData.put("Div_random", randomNum);

                // A two-character sequence number is left-padded to three, so "01" becomes "001";
                // other lengths are kept as they are.
                if (seq.length() == 2) {
                    seq = "0" + seq;
                }
                cardData.put("seq", seq);
                cardData.put("icMsg", icMsg);

                if ("P27".equals(deviceType)) {
                    // "02" sets readCardType to ic and "03" sets it to quickPass; in this branch
                    // the flag is already known to be one of the two.
                    if (icFlag.equals("02")) {
                        cardData.put("isICcard", "Yes");
                        cardData.put("readCardType", "ic");
                        cardData.put("diviDevice", "P27");

                    } else if (icFlag.equals("03")) {
                        cardData.put("isICcard", "Yes");
                        cardData.put("readCardType", "quickPass");
                        cardData.put("diviDevice", "P27");
                    }
                    sendMessage(8, cardData);
                } else if ("P84".equals(deviceType)) {
                    if (icFlag.equals("02")) {
                        cardData.put("isICcard", "Yes");
                        cardData.put("readCardType", "ic");
                        cardData.put("diviDevice", "P84");

                    } else if (icFlag.equals("03")) {
                        cardData.put("isICcard", "Yes");
                        cardData.put("readCardType", "quickPass");
                        cardData.put("diviDevice", "P84");
                    }
                    startCardRead();
                }
            }
            log("onReturnCardInfo..end.");
        }

        /***
         * 获取设备信息
         */
        @Override
        public void onReturnDeviceInfo(Map<String, String> deviceInfo) {
            log(" 返回设备信息 onReturnDeviceInfo....");
            log("\tTERMINALSN: " + deviceInfo.get("TERMINALSN"));
            log("\tKSN: " + deviceInfo.get("KSN"));
            // Stores the reported KSN on the device, where getKsn exposes it only while connected,
            // and sends it with code 6.
            ksn = deviceInfo.get("KSN");
            sendMessage(6, ksn);
        }

        @Override
        public void onReturnPinBlock(String pinBlockStr) {
            // cardData is null only if no card info has arrived since this instance was created;
            // in that case code 10 reports the failure.
            if (cardData != null) {
                cardData.put("cardPwd", pinBlockStr);
                sendMessage(8, cardData);
            } else {
                sendMessage(10, "加密异常");
            }
        }

        @Override
        public void onTimeout() {
            log(" 刷卡超时 ");
            // A swipe timeout goes to AllUtils.exitSdk with a message, not to a listener event.
            AllUtils.exitSdk(null, context, false, "刷卡超时");

        }

        @Override
        public void onWaitingForCardSwipe() {
            log("已经检测到刷卡器，进入等待刷卡或者其他指令状态  onWaitingForCardSwipe()");
            // Code 9 is sent when the reader waits for a swipe, carrying a short status text.
            sendMessage(9, "马上就好..");
        }

        @Override
        public void onWaitingForDevice() {
            log(" 等待插入刷卡器 设备未插入时启动刷卡器会得到这个事件通知  ");
        }


    }

}
