/*
 * Drives a Bluetooth card reader through the BluetoothSwiper SDK and turns its asynchronous
 * callbacks into numbered messages for the caller. getInstance keeps one instance per device type,
 * and its constructor registers a DeviceCallback with the SDK. Requests such as fetchSkn,
 * connectDevice, pay and signUp call the SDK and record the request in the shared command field.
 * Results come back on the callback, which reads command, md5 and deviceType written by those
 * requests. So pay must run before a purchase result arrives if the MAC input is to carry the
 * current md5.
 */
package com.albeza.v2_pay_library.pos;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.albeza.v2_pay_library.R;
import com.albeza.v2_pay_library.app.CustomApplication;
import com.cylalix.bluetooth.BluetoothEventListener;
import com.cylalix.bluetooth.BluetoothSwiper;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PosDevice extends BaseDevice {

    /**
     * Static, so getInstance can write it before construction; the constructor then copies it into
     * deviceType.
     */
    static String currentDeviceType = "";
    /**
     * Volatile so a thread reading instance outside the synchronized block sees the assigned
     * reference.
     */
    private static volatile PosDevice instance = null;

    private BluetoothSwiper device;
    private BluetoothEventListener listener;
    private String deviceType;
    private String deviceName;
    private String terminalKsn;

    /**
     * Replaced with a fresh map on every purchase result, so fields from an earlier card never
     * carry over.
     */
    private Map<String, String> cardData;
    /**
     * Set when a purchase result arrives and reused in the MAC input together with the md5 stored
     * by pay.
     */
    String transTime;
    String md5;
    /**
     * Holds the last request. onDidError checks it to choose between codes 16 and 10, and it
     * starts empty, so errors before any request take the code 10 path.
     */
    private String command = "";

    boolean reading = false;
    String defaultAmount = "100";
    private boolean retrying = false;
    private int timeoutMillis = 3000;

    private PosDevice(){
        context = CustomApplication.getInstance();
        deviceType = currentDeviceType;
        initSdk();
    }

    /**
     * Builds a new instance when none exists or the type differs. For example, "ANF_01" followed
     * by "G30" builds a G30 instance, and a second "G30" returns that same one. type must be
     * non-null because equals is called on it.
     */
    public static PosDevice getInstance(String type) {
        if (instance == null || !type.equals(currentDeviceType)) {
            synchronized (PosDevice.class) {
                currentDeviceType = type;
                instance = new PosDevice();
            }
        }
        return instance;
    }

    public void initSdk(){
        // The constructor already calls this, so device is non-null afterwards and later calls do
        // nothing.
        if(null == device) {
            device = BluetoothSwiper.getInstance();
            listener = new DeviceCallback();
            device.setCallback(listener);
            device.registerReceivers(context);
            log("\u521d\u59cbANFPOS\u8bbe\u5907\u5bf9\u8c61");
        }
    }

    @Override
    public String getDeviceType(){
        return deviceType;
    }

    @Override
    public void fetchSkn() {
        log("\u83b7\u53d6SKN");
        // Set before the SDK call so an error callback sees this request and reports code 10; the
        // KSN itself arrives in onDidGetTerminalInfo.
        command = "getSKN";
        if (null != device) {
            device.getTerminalInfo();
        } else {
            sendMessage(10, deviceType + "\u83b7\u53d6\u673a\u5177\u53f7\u5931\u8d25");
        }
    }

    @Override
    public void connectDevice(Object bluetoothDevice) {
        // A non-BluetoothDevice argument fails here with ClassCastException; the address is stored
        // even when the name check below rejects the device.
        BluetoothDevice dev = (BluetoothDevice) bluetoothDevice;
        this.address = dev.getAddress();
        deviceName = dev.getName();
        if (deviceName != null && deviceName.length() > 0) {
            log("\u84dd\u7259\u8bbe\u5907\u8fde\u63a5");
            if (null != device) {
                // The outcome is delivered later to onGetConnectedRes, not returned here.
                device.connect(dev.getAddress(), 30);
            } else {
                sendMessage(10, "\u8fde\u63a5\u8bbe\u5907\u5f02\u5e38");
            }
        } else {
            sendMessage(10, "\u8fde\u63a5\u8bbe\u5907\u5f02\u5e38");
            log("\u6ca1\u6709\u84dd\u7259\u8bbe\u5907\uff0c\u8fde\u63a5\u5931\u8d25");
        }
    }

    @Override
    public void disconnect() {
        log("\u65ad\u5f00\u84dd\u7259\u8bbe\u5907\u8fde\u63a5");
        if(null != device) {
            device.disconnect();
        }
        log(" stopConnectionDevice");
    }

    @Override
    public void stopReading(){
        log("\u53d6\u6d88\u5237\u5361");
        if(null != device) {
            device.cancelTrade();
        }
        log(" cancelswiperCard");
    }

    @Override
    public void pay(HashMap<String, String> data) {
        // command and md5 are recorded before any check, so a failed start still marks this as the
        // current request.
        command = "swiperCard";
        md5 = data.get("md5");
        PosUtils.setMode(3);
        if(connected) {
            if(null != device) {
                // deviceType picks the last startPayment flag, false for ANF_01 and true for G30.
                // Any other type gets code 15. The timestamp pattern gives 12 characters, with a
                // two-digit year.
                if ("ANF_01".equals(deviceType)) {
                    device.startPayment(AmountUtils.toAmount(data.get("money")), DateUtils.formatNow("yyMMddHHmmss"), false, false);
                } else if("G30".equals(deviceType)) {
                    device.startPayment(AmountUtils.toAmount(data.get("money")), DateUtils.formatNow("yyMMddHHmmss"), false, true);
                } else {
                    sendMessage(15, deviceType + "\u6682\u4e0d\u652f\u6301\u6b64\u8bbe\u5907");
                }
            } else {
                sendMessage(15, deviceType + context.getString(R.string.no_device));
            }
        } else {
            sendMessage(15, deviceType + context.getString(R.string.no_device));
        }
    }

    @Override
    public void signUp(int workKeyIndex, int mKeyType, String masterKey, String workKey, int times) {
        log("requestPosSignUp \u66f4\u65b0\u5de5\u4f5c\u5bc6\u94a5---\u8fdb\u884c\u7b7e\u5230!");
        command = "requestPosSignUp";

        // the 120-character key string holds three 40-character parts
        if (!TextUtils.isEmpty(workKey) && workKey.length() == 120) {
            log("------------------------\u5199\u5165\u5bc6\u94a5----yes--------------------");
            // The slices go to the SDK in the order first, last, middle: characters 0–39 as the
            // PIN key, 80–119 as the MAC key and 40–79 as the third argument.
            String pinKeyValue = workKey.substring(0, 40);
            String macDes = workKey.substring(40, 80);
            String macKeyValue = workKey.substring(80);
            if (null != device) {
                device.loadWorkingKeys(pinKeyValue, macKeyValue, macDes);
            } else {
                // Code 16 with empty text is the same code onDidError uses for sign-up errors, so
                // the caller sees one failure path.
                sendMessage(16, "");
            }
        } else {
            log("------------------------\u5199\u5165\u5bc6\u94a5----no--------------------");
            sendMessage(16, "");
        }
    }

    /*************************** Listener **********************************/

    class DeviceCallback implements BluetoothEventListener{

        @Override
        public void onFindDevice(Map<String, String> deviceMsg) {}

        @Override
        public void onDidPurchaseDone(JSONObject msg) {
            log(" \u8fd4\u56de\u5361\u7247\u4fe1\u606f onDidPurchaseDone");
            cardData = new HashMap<>();
            try {
                String iccardsign = msg.getString("isIC");//卡类型  1：磁条卡，2：IC卡
                transTime = DateUtils.formatNow("yyyyMMddHHmmss");
                cardData.put("cardNo", msg.getString("cardNum"));                // 卡号
                cardData.put("divNo", msg.getString("ksn"));                // 机具号
                cardData.put("trackMsgTwo", msg.getString("track2"));        // 二磁道信息
                cardData.put("Div_random", msg.getString("randomNum"));            // 分散因子
                cardData.put("diviDevice", deviceType);
                cardData.put("transTime", transTime);
                // Only a 6-character validDate is used, and its first four characters are kept;
                // for example "250612" becomes "2506". Otherwise expiryDate is left out.
                if (!TextUtils.isEmpty(msg.getString("validDate")) && msg.getString("validDate").length() == 6) {
                    cardData.put("expiryDate", msg.getString("validDate").substring(0, 4));    // 有效期
                }

                if("1".equals(iccardsign)) {
                    cardData.put("isICcard", "No");
                    cardData.put("readCardType", "track");
                } else if("2".equals(iccardsign)) {
                    cardData.put("isICcard", "Yes");
                    cardData.put("readCardType", "ic");
                    // The sequence is prefixed with "0"; for example, cardSequence "01" becomes
                    // "001".
                    cardData.put("seq", "0" + msg.getString("cardSequence"));
                    cardData.put("icMsg", msg.getString("icData"));
                } else if("3".equals(iccardsign)) {
                    cardData.put("isICcard", "Yes");
                    cardData.put("readCardType", "quickPass");
                    cardData.put("seq", "0" + msg.getString("cardSequence"));
                    cardData.put("icMsg", msg.getString("icData"));
                } else {
                    sendMessage(10, deviceType + "\u8fd4\u56de\u5361\u7247\u4fe1\u606f\u6709\u8bef");
                    return;
                }

                if("G30".equals(deviceType)) {
                    // G30 sends the pinBlock, matching the flag pay passes only for that type.
                    cardData.put("cardPwd", msg.getString("pinBlock"));                // 密码
                }
                // formatNow is called again here, so mbsSeqNo's timestamp can differ from
                // transTime by a tick.
                String mbsSeqNo = DateUtils.formatNow("yyyyMMddHHmmss") + PosUtils.getSerialSuffix();
                // The MAC is the MD5 of ksn, track2, md5, transTime and mbsSeqNo joined in that
                // order. Any receiver that recomputes it must join them the same way.
                String macData = msg.getString("ksn") + msg.getString("track2") + md5 + transTime + mbsSeqNo;
                String mac = Md5Utils.md5(macData);
                cardData.put("transMac", mac);
                cardData.put("mbsSeqNo", mbsSeqNo);

                sendMessage(8, cardData);

            } catch (Exception e) {
                e.printStackTrace();
                sendMessage(10, deviceType + "\u83b7\u53d6\u5361\u7247\u4fe1\u606f\u5f02\u5e38");
            }
        }

        @Override
        public void onGetDisconnectedRes(int data) {
        }

        @Override
        public void onGetConnectedRes(int data) {
            // 0x1001 is treated as success with code 13; every other value is reported as code 10.
            if (0x1001 == data) {
                sendMessage(13, "\u6253\u5f00\u8bbe\u5907\u6210\u529f");
            } else {
                sendMessage(10, "ANF_01\u6253\u5f00\u8bbe\u5907\u5931\u8d25");
            }
        }

        @Override
        public void onDidError(int data) {
            // A sign-up error closes a live connection before reporting code 16. Every other
            // request's error gets code 10, prefixed with deviceType and followed by
            // getErrorMessage's text.
            if ("requestPosSignUp".equals(command)) {
                log("\u7b7e\u5230\u5931\u8d25");
                if(isConnected()) {
                    disconnect();
                }
                sendMessage(16, deviceType + getErrorMessage(data));
            } else {
                sendMessage(10, deviceType + getErrorMessage(data));
            }
        }

        @Override
        public void onGetBtState(int data) {
        }

        @Override
        public void onGetCalcuMacRes(byte[] data) {
        }

        @Override
        public void onDidCancelSwiper(boolean isTimeout) {
            // Only the timeout case sends a message; a cancel with isTimeout false is silent.
            if (isTimeout) {
                sendMessage(10, deviceType + "\u7528\u6237\u53d6\u6d88\u5237\u5361");
            }
        }

        @Override
        public void onDidGetTerminalInfo(byte[] data) {
            try {
                // ASCII is a charset every Java platform must support, so the catch branch is not
                // expected to run.
                terminalKsn = new String(data, "ASCII");
                setKsn(terminalKsn);
                log(" \u8fd4\u56de\u8bbe\u5907\u4fe1\u606f onReturnDeviceInfo....tempKsn=" + terminalKsn);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sendMessage(10, deviceType + "\u83b7\u53d6\u673a\u5177\u53f7\u9519\u8bef");
            }

            // Sent after the try block, so it runs whichever branch was taken.
            sendMessage(6, terminalKsn);
        }

        @Override
        public void onDidCheckMacRes(int data) {
        }

        @Override
        public void onDidResponse(int data) {
            log("onDidResponse="+data);
            // 0x9002 sends 104 with null. 0x5000 through 0x5004 send code 9 with a progress text,
            // and several of them share the same text. Any other value is only logged.
            if (0x9002 == data) {
                log("\u7b7e\u5230\u6210\u529f");
                sendMessage(104, null);
            } else if (0x5001 == data) {
                sendMessage(9, "\u8bc6\u522b\u5361\u7c7b\u578b");
            } else if (0x5002 == data) {
                sendMessage(9, "\u8bc6\u522b\u5361\u7c7b\u578b");
            } else if (0x5003 == data) {
                sendMessage(9, "\u83b7\u53d6\u5361\u7247\u4fe1\u606f");
            } else if (0x5004 == data) {
                sendMessage(9,"\u9a6c\u4e0a\u5c31\u597d..");
            } else if (0x5000 == data) {
                sendMessage(9, "\u8bc6\u522b\u5361\u7c7b\u578b");
            }
        }

    }

    /**
     * Maps SDK error codes to display text; callers prefix the result with deviceType.
     */
    private String getErrorMessage(int data) {
        String error = "";
        switch (data) {
            case 0x1002: // 连接设备失败
                error = "\u8fde\u63a5\u8bbe\u5907\u5931\u8d25";
                break;
            case 0x1003:
                error = "\u91cd\u590d\u8fde\u63a5\u8bbe\u5907";
                break;
            case 0x1007: // 设备未连接
                error = "\u8bbe\u5907\u672a\u8fde\u63a5";
                break;
            case 0x1008: // 刷卡器设备正在使用中，请稍候重试
                error = "\u5237\u5361\u5668\u8bbe\u5907\u6b63\u5728\u4f7f\u7528\u4e2d\uff0c\u8bf7\u7a0d\u5019\u91cd\u8bd5";
                break;
            case 0x1009: // 与刷卡器配对不成功
                error = "\u4e0e\u5237\u5361\u5668\u914d\u5bf9\u4e0d\u6210\u529f";
                break;
            case 0x1010:
                error = "\u6821\u9a8c\u9519\u8bef";
                break;
            case 0x1012:
                error = "\u8bbe\u5907\u5730\u5740\u9519\u8bef";
                break;
            case 0x2000: // 超时
                error = "\u8d85\u65f6";
                break;
            case 0x3000: // 输入的数据长度错误
                error = "\u8f93\u5165\u7684\u6570\u636e\u957f\u5ea6\u9519\u8bef";
                break;
            case 0x5005: // 交易失败
                error = "\u4ea4\u6613\u5931\u8d25";
                break;
            case 0x5006: // 交易数据格式错误
                error = "\u4ea4\u6613\u6570\u636e\u683c\u5f0f\u9519\u8bef";
                break;
            case 0x6E03: // 等待刷卡或插卡超时
                error = "\u7b49\u5f85\u5237\u5361\u6216\u63d2\u5361\u8d85\u65f6";
                break;
            case 0x6E05: // 获取卡数据失败
                error = "\u83b7\u53d6\u5361\u6570\u636e\u5931\u8d25";
                break;
            case 0x6E08: // 不允许降级使用，请插卡
                error = "\u4e0d\u5141\u8bb8\u964d\u7ea7\u4f7f\u7528\uff0c\u8bf7\u63d2\u5361";
                break;
            default:
                // Unlisted codes get the fixed text plus lowercase hex from toHexString; for
                // example, 0x6E10 ends in "6e10".
                error = "\u9519\u8bef" + Integer.toHexString(data);
                break;
        }
        return error;
    }
}
